/*
 * Checks the settings screen's preferences and their effects on the main screen under Robolectric.
 * Each test builds a PreferencesActivity and reaches its PrefsFragment by fragment id, then drives
 * preferences directly: enter() replays what an edit dialog does, while clicks and change-listener
 * calls drive the rest. Results are read from stored preferences, toasts, started intents and
 * tagged log lines, which logs() joins into one string. Static fields are set with setStatic where
 * a test needs a new process or a paid state.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.MyApp;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.fragments.PrefsFragment;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ads.AdManager;
import app.util.LocaleManager;
import app.util.LocaleStorage;

public class SettingsTest extends DeviceTest {
    private static PrefsFragment open(PreferencesActivity activity) {
        return (PrefsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.prefs_fragment);
    }

    private static PrefsFragment openSettings() {
        return open(Robolectric.buildActivity(PreferencesActivity.class).setup().get());
    }

    /**
     * Each message gets its own trailing newline, so items "a" and "b" give "a\nb\n", and a tag
     * with no logs gives an empty string.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /** As the preference's dialog does: the value is kept only when the listener accepts it. */
    private static boolean enter(EditTextPreference preference, String value) {
        // The fragment's listener decides first; setText runs only on acceptance, so a refused
        // value is never written by this method itself.
        boolean accepted = preference.callChangeListener(value);
        if (accepted) {
            preference.setText(value);
        }
        return accepted;
    }

    @Test
    public void sampleEmojiBecomesTheTitleAndTheStudioButton() {
        PrefsFragment prefs = openSettings();
        EditTextPreference sample = prefs.findPreference(prefs.getString(R.string.pref_sketch_editor_sample_emoji));
        // Before any edit the title shows the default red heart.
        assertEquals(prefs.getString(R.string.emoji_red_heart), sample.getTitle());

        assertTrue(enter(sample, "⭐"));
        assertEquals("⭐", sample.getTitle());

        // A new main activity reads the changed sample, so the studio's emoji button must show the
        // star once the studio item is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(main).clickMenuItem(R.id.checkbox_studio);
        assertEquals("⭐", ((Button) main.findViewById(R.id.button_emoji)).getText().toString());
    }

    @Test
    public void blankOrDotSampleValuesAreRefusedAndTheHeartIsStored() {
        PrefsFragment prefs = openSettings();
        EditTextPreference sample = prefs.findPreference(prefs.getString(R.string.pref_sketch_editor_sample_emoji));
        String heart = prefs.getString(R.string.emoji_red_heart);
        // Each refused value comes right after a star was accepted, yet the stored value and title
        // must then be the heart, so a refusal resets the setting to the heart rather than keeping
        // the star.
        for (String refused : new String[]{"", " ", "  ", ".", ".."}) {
            enter(sample, "⭐");
            assertFalse(refused, enter(sample, refused));
            assertEquals(prefs.getString(R.string.pref_sketch_editor_sample_emoji_binding_failure), ShadowToast.getTextOfLatestToast());
            assertEquals(heart, MainActivity.preferences.getString(sample.getKey(), null));
            assertEquals(heart, sample.getTitle());
        }
    }

    @Test
    public void anotherLanguageIsStoredAppliedAndTheAppRestartsAndStartsInIt() throws Exception {
        PrefsFragment prefs = openSettings();
        // The cursive Hebrew font option is absent in the starting language.
        assertNull(prefs.findPreference("enable_cursive_hebrew_font"));
        ListPreference language = prefs.findPreference(prefs.getString(R.string.key_app_ui_language));
        // The listener must accept the code, and setValue then stores it as the list dialog would.
        assertTrue(language.callChangeListener("iw"));
        language.setValue("iw");

        assertEquals("iw", MainActivity.preferences.getString(language.getKey(), null));
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("iw", LocaleStorage.getSavedLangCode(app));
        // The change must start MainActivity from the application with exactly NEW_TASK and
        // CLEAR_TASK set.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Starting the main screen from that intent must load right-to-left resources, after which
        // the settings screen shows the cursive font option.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(main.getResources().getBoolean(R.bool.is_right_to_left));
        assertNotNull(openSettings().findPreference("enable_cursive_hebrew_font"));

        // the next start: a new process (no locale in memory) makes MyApp as the host does
        setStatic(LocaleManager.class, "currentLocale", null);
        MyApp next = new MyApp();
        // attachBaseContext is protected on ContextWrapper, so reflection is used to attach the
        // running application's base context before onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(next, ((ContextWrapper) app).getBaseContext());
        next.onCreate();
        // Both the new application and a screen started afterwards must resolve right-to-left
        // resources from the saved code alone.
        assertTrue(next.getResources().getBoolean(R.bool.is_right_to_left));
        PreferencesActivity first = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        assertTrue(first.getResources().getBoolean(R.bool.is_right_to_left));
    }

    @Test
    public void choosingTheSameLanguageDoesNothing() {
        PrefsFragment prefs = openSettings();
        ListPreference language = prefs.findPreference(prefs.getString(R.string.key_app_ui_language));
        // Passing the current value as the new one must start nothing and save no locale code.
        language.callChangeListener(language.getValue());

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(LocaleStorage.getSavedLangCode(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void premiumSupportAndLinksReachTheAdStandIn() {
        PrefsFragment prefs = openSettings();
        assertTrue(prefs.findPreference("premium_category").isVisible());
        // The six preferences are clicked in this order; the log lines checked below follow the
        // same order.
        for (String key : new String[]{"pref_remove_ads", "pref_customer_support", "pref_share", "pref_privacy", "pref_terms", "pref_rate_app"}) {
            prefs.findPreference(key).performClick();
        }
        // The ad log must hold exactly these four lines, in this order.
        assertEquals("showAd(settings-remove-ads)\ndestroy(PreferencesActivity)\npause(PreferencesActivity)\nshowFragmentAd()\n", logs("AdManager"));
        // hide() lines are dropped before comparing, so only the show and check calls and their
        // order are checked.
        assertEquals("show(Emoji Letter Maker, Brarolor)\ncheck(PreferencesActivity)\n", logs("RateDialog").replace("hide()\n", ""));
        assertEquals("3.4.0", prefs.findPreference("pref_version").getSummary());
    }

    @Test
    public void oncePaidThePremiumCategoryGoesAndSupportIsPremium() throws Exception {
        // adsDisabled is set before the screen is built, so the fragment is created in the paid
        // state.
        setStatic(AdManager.class, "adsDisabled", true);
        PrefsFragment prefs = openSettings();

        assertNull(prefs.findPreference("premium_category"));
        assertNull(prefs.findPreference("extra_padding"));
        Preference support = prefs.findPreference("pref_customer_support");
        assertEquals(prefs.getString(R.string.pref_customer_support_premium_title), support.getTitle());
    }

    @Test
    public void backReportsTheTogglesAndTheMainScreenRendersWithThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((EditText) main.findViewById(R.id.edit_text_letter)).setText("I");
        ((EditText) main.findViewById(R.id.edit_text_emoji)).setText("⭐❤");
        idle();
        EditText output = main.findViewById(R.id.edit_text_output);
        assertFalse(output.getText().toString().contains("❤"));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // Settings open for a result with request code 123, and the settings screen is built from
        // that same intent.
        assertEquals(123, opened.requestCode);
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class, opened.intent).setup().get();
        open(settings).findPreference(main.getString(R.string.pref_single_emoji_per_letter)).performClick();
        // Going back must set RESULT_OK and log tracker hits for all four toggles with their
        // current values, not only the one clicked.
        settings.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        String hits = logs("Tracker");
        for (String hit : new String[]{"ea=single_emoji_per_letter, el=multiple", "ea=random_order, el=sequential", "ea=thickness, el=thick", "ea=letter_size, el=large"}) {
            assertTrue(hit, hits.contains(hit));
        }
        // Returning the settings result to the main screen must redraw the output with the toggle
        // applied, so the heart now appears.
        shadowOf(main).receiveResult(opened.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        assertTrue(output.getText().toString().contains("❤"));
    }
}
