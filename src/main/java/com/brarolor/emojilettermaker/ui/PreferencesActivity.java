/*
 * Shows the app's settings screen: the activity sets the title, loads a banner ad, hosts a
 * preference fragment and records a screen view, then on Up or Back reads four boolean display
 * settings, sends each as an analytics event and navigates up. The nested fragment builds the
 * preference list from XML and wires change listeners for the sample emoji and the UI language,
 * plus click listeners for the social page link and the version entry. The static analyticsTracker
 * is assigned in the activity's onCreate and read by both the activity and the fragment's
 * listeners. MainActivity.preferences is shared static state that the fragment fills lazily
 * whenever it is still null.
 */
package com.brarolor.emojilettermaker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.brarolor.emojilettermaker.AnalyticsApplication;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.util.AdManager;
import com.brarolor.emojilettermaker.util.AnalyticsHelper;
import com.brarolor.emojilettermaker.util.AppUtils;
import com.brarolor.emojilettermaker.util.LocaleHelper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PreferencesActivity extends BaseActivity {
    /**
     * appName and facebookPageUrl are fixed once in the static block and read only by
     * getFacebookUrl.
     */
    private static String appName;
    private static String facebookPageUrl;
    /**
     * Static so the static nested fragment can reach it; reassigned from the application object on
     * every onCreate.
     */
    private static Tracker analyticsTracker;

    static {
        appName = "SampleFanPage";
        // Order matters here: the page URL concatenates appName, so assigning appName afterwards
        // would leave the text null in the URL.
        facebookPageUrl = "https://www.facebook.com/" + appName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(getResources().getString(R.string.settings));
        }

        // Ad loading and the fragment transaction share one try block, so an exception from
        // loadBannerAd also skips adding the preferences fragment, while the analytics setup below
        // still runs.
        try {
            AdManager.getInstance().loadBannerAd(R.id.adLayout, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);

            // Display the fragment as the main content.
            getFragmentManager().beginTransaction()
                    .replace(R.id.preferences_content, new PreferencesFragment())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EmojiApp", Log.getStackTraceString(e));
        }

        // The cast requires the manifest's Application class to be AnalyticsApplication; otherwise
        // it throws ClassCastException.
        AnalyticsApplication app = (AnalyticsApplication) getApplication();
        analyticsTracker = app.getTracker();
        AnalyticsHelper.trackScreen(analyticsTracker, this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value;
        switch (item.getItemId()) {
            // The action bar Up button; reportPreferences both reports and navigates up, and
            // returning true stops the superclass from handling it again.
            case android.R.id.home:
                reportPreferences();
                value = true;
                break;

            default:
                value = super.onOptionsItemSelected(item);
                break;
        }

        return value;
    }

    @Override
    public void onBackPressed() {
        // Reports and sets the result before the default back handling finishes the activity.
        reportPreferences();
        super.onBackPressed();
    }

    /**
     * Reads the four boolean settings, using the bool resources as defaults when a key is absent,
     * logs them and sends each as a Preference event with a two-word label, then sets RESULT_OK
     * with the incoming intent and navigates up to the declared parent. When
     * MainActivity.preferences is null the reporting is skipped, but the result and navigation
     * still happen.
     */
    private void reportPreferences() {
        if (MainActivity.preferences != null) {
            // defaultValue is reused, and it is reassigned before each lookup so every key falls
            // back to its own default.
            boolean defaultValue = getResources().getBoolean(R.bool.enable_single_emoji_per_each_letter_default);
            boolean enableSingleEmojiPerEachLetter = MainActivity.preferences.getBoolean(getString(R.string.enable_single_emoji_per_each_letter), defaultValue);

            defaultValue = getResources().getBoolean(R.bool.enable_random_multiple_emojis_default);
            boolean enableRandomMultipleEmoji = MainActivity.preferences.getBoolean(getString(R.string.enable_random_multiple_emojis), defaultValue);

            defaultValue = getResources().getBoolean(R.bool.pref_thickness_default);
            boolean thickLetters = MainActivity.preferences.getBoolean(getString(R.string.pref_thickness), defaultValue);

            defaultValue = getResources().getBoolean(R.bool.pref_letter_size_default);
            boolean largeLetters = MainActivity.preferences.getBoolean(getString(R.string.pref_size), defaultValue);

            Log.d("EmojiApp", "mySharedPreferences summary:");
            Log.d("EmojiApp", (enableSingleEmojiPerEachLetter ? "single" : "multiple"));
            Log.d("EmojiApp", (enableRandomMultipleEmoji ? "random" : "sequential"));
            Log.d("EmojiApp", (largeLetters ? "large" : "small"));
            Log.d("EmojiApp", (thickLetters ? "thick" : "thin"));

            // Example: with single-emoji mode on, this sends category Preference, action
            // single_emoji_per_letter, label single.
            AnalyticsHelper.trackEvent(analyticsTracker, "Preference", "single_emoji_per_letter", (enableSingleEmojiPerEachLetter ? "single" : "multiple"));
            AnalyticsHelper.trackEvent(analyticsTracker, "Preference", "random_order", (enableRandomMultipleEmoji ? "random" : "sequential"));
            AnalyticsHelper.trackEvent(analyticsTracker, "Preference", "thickness", (thickLetters ? "thick" : "thin"));
            AnalyticsHelper.trackEvent(analyticsTracker, "Preference", "letter_size", (largeLetters ? "large" : "small"));
        }

        setResult(Activity.RESULT_OK, getIntent());
        NavUtils.navigateUpFromSameTask(this);
    }

    private static String getFacebookUrl(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String facebookUrl;

        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;

            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl = "fb://facewebmodal/f?href=" + facebookPageUrl;
            } else { //older versions of fb app
                facebookUrl = "fb://page/" + appName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl = facebookPageUrl; //normal web url
        }
        return facebookUrl;
    }

    public static class PreferencesFragment
            extends PreferenceFragment
            implements Preference.OnPreferenceChangeListener {

        /**
         * Per-fragment lookup state: latestVersion keeps its initial value until a Play Store
         * lookup delivers a result, and the version click uses that to choose between starting a
         * lookup and acting on the result.
         */
        String versionStatus = "";
        String latestVersion = "";
        /**
         * Only meaningful once onPostExecute has run; until then it stays false.
         */
        boolean isLatestVersion;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Preference data model objects
            try {
                addPreferencesFromResource(R.xml.pref_general);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("EmojiApp", Log.getStackTraceString(e));
            }

            // The enable_emojiconize entry is declared in the XML but removed from the appearance
            // category here, so it never appears on this screen.
            PreferenceCategory category = (PreferenceCategory) findPreference("appearance_options");
            Preference autoEmojiconize = findPreference("enable_emojiconize");
            category.removePreference(autoEmojiconize);

            // The lines below read from the shared reference, so it is filled from the default
            // SharedPreferences if nothing has set it yet.
            if (MainActivity.preferences == null) {
                MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
            // The title shows the stored sample emoji, falling back to the red heart string
            // resource when none is stored.
            String sampleEmoji = MainActivity.preferences.getString(getString(R.string.pref_sketch_editor_sample_emoji), getString(R.string.emoji_red_heart));
            EditTextPreference editTextPreference = (EditTextPreference) findPreference(getString(R.string.pref_sketch_editor_sample_emoji));
            editTextPreference.setTitle(sampleEmoji);
            // This fragment handles changes for both the emoji and language entries in
            // onPreferenceChange.
            editTextPreference.setOnPreferenceChangeListener(this);

            ListPreference editLanguage = (ListPreference) findPreference(getString(R.string.key_app_ui_language));
            editLanguage.setOnPreferenceChangeListener(this);

            // Produces "3.0 (82)"; the number is already a string, so the locale does not change
            // its digits.
            String version = String.format(Locale.getDefault(), "%1$s (%2$s)", "3.0", Integer.toString(82));

            Preference fbPage = findPreference(getString(R.string.facebook_app_page_key));
            fbPage.setSummary("\uD83D\uDC4D");
            // A click sends an analytics event, then opens the URI from getFacebookUrl with
            // ACTION_VIEW. Any failure, such as no activity able to handle the URI, is logged, and
            // the click is still reported as handled.
            fbPage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "Facebook", "App Page");

                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                        facebookIntent.setData(Uri.parse(getFacebookUrl(getActivity())));
                        startActivity(facebookIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EmojiApp", Log.getStackTraceString(e));
                    }
                    return true;
                }
            });

            final Preference version_pref = findPreference("pref_version");
            version_pref.setSummary(version);
            // A click has three outcomes. Before any result arrives, it starts a lookup. After a
            // result that differs from the installed version, it opens the update link. After a
            // matching result, it does nothing.
            version_pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    try {
                        // Each click made before a result arrives starts another task, because
                        // latestVersion is only set in onPostExecute.
                        if (latestVersion.equals("")) {
                            Log.d("EmojiApp", "versionChecker started");
                            // The lookup runs off the main thread. onPostExecute handles its result on
                            // the main thread, so the summary, snackbar and analytics below all use
                            // the fetched value.
                            AppUtils.PlayStoreVersionTask playStoreVersionTask = new AppUtils.PlayStoreVersionTask(getActivity()) {
                                @Override
                                protected void onPostExecute(String result) {
                                    super.onPostExecute(result);
                                    // The screen may have been left while the lookup ran.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    latestVersion = result;
                                    Log.d("EmojiApp", "versionChecker ended");
                                    // Compares the fetched text with the hard-coded "3.0". Any
                                    // other value counts as not latest, so a result of 3.1 gives
                                    // the newer_version status and an update action.
                                    isLatestVersion = "3.0".equals(latestVersion);
                                    String snackbarAction;
                                    String summaryPrefix;
                                    if (isLatestVersion) {
                                        versionStatus = getActivity().getString(R.string.latest_version);
                                        snackbarAction = getString(android.R.string.ok);
                                        summaryPrefix = versionStatus;
                                    } else {
                                        versionStatus = getActivity().getString(R.string.newer_version);
                                        summaryPrefix = getActivity().getString(R.string.update);
                                        snackbarAction = summaryPrefix;
                                    }
                                    // Prepends the status to the existing summary, so it becomes
                                    // the status line above "3.0 (82)".
                                    preference.setSummary(summaryPrefix + "\n" + preference.getSummary());

                                    // The snackbar is anchored to the preferences container. Its
                                    // text is versionStatus and its action label is OK or the
                                    // update string.
                                    final Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.preferences_content), versionStatus, Snackbar.LENGTH_LONG);
                                    snackbar.setAction(snackbarAction, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            snackbar.dismiss();
                                            // Reads the field at click time, so a current install
                                            // only dismisses the snackbar.
                                            if (!isLatestVersion) {
                                                AppUtils.openShortLink(getActivity());
                                            }
                                        }
                                    });
                                    snackbar.show();

                                    Log.d("EmojiApp", "latestVersion: " + latestVersion);
                                    if (analyticsTracker != null) {
                                        // The label is the installed version literal, not the
                                        // fetched result.
                                        analyticsTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("Action")
                                                .setAction("versionChecker")
                                                .setLabel("3.0")
                                                .build());
                                    }
                                }
                            };
                            playStoreVersionTask.execute();

                        } else if (!isLatestVersion) {
                            // Once a lookup has reported an older install, later clicks go
                            // straight to the update link without checking again.
                            AppUtils.openShortLink(getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("EmojiApp", Log.getStackTraceString(e));
                    }
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Repeats the lazy initialisation so the shared reference is set whenever the screen
            // comes back into view.
            if (MainActivity.preferences == null) {
                MainActivity.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Log.d("EmojiApp", "pref: " + newValue.toString());
            if (preference instanceof EditTextPreference) {
                if (preference.getKey().equals(getString(R.string.pref_sketch_editor_sample_emoji))) {
                    EditTextPreference editTextPreference = (EditTextPreference) preference;
                    // Takes the text from the dialog's edit field rather than from newValue.
                    String emoji = editTextPreference.getEditText().getText().toString();

                    List<String> emojisToExclude = new ArrayList<>();
                    // Matching is exact, so three spaces or any other text passes the check.
                    Collections.addAll(emojisToExclude, new String[]{" ", "  ", ".", ".."});
                    if (emoji.isEmpty() || emojisToExclude.contains(emoji)) {
                        Toast.makeText(getActivity(), R.string.cannot_be_empty, Toast.LENGTH_SHORT).show();
                        emoji = getString(R.string.emoji_red_heart);

                        if (MainActivity.preferences != null) {
                            MainActivity.preferences.edit().putString(getString(R.string.pref_sketch_editor_sample_emoji), emoji).apply();
                        }

                        editTextPreference.setTitle(emoji);
                        // Returning false keeps the framework from overwriting the stored heart
                        // with the rejected text.
                        return false;
                    } else {
                        editTextPreference.setTitle(emoji);
                        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "pref_sketch_editor_sample_emoji", emoji);
                    }
                }

            } else if (preference instanceof ListPreference) {
                if (preference.getKey().equals(getString(R.string.key_app_ui_language))) {
                    // getValue still returns the stored code, because this listener runs before
                    // the framework saves newValue.
                    String oldLangCode = ((ListPreference) preference).getValue();
                    String newLangCode = newValue.toString();

                    // Developers see a toast such as "en -> de". Everyone else sends an analytics
                    // event, even when the code is unchanged.
                    if (MainActivity.isDeveloper) {
                        String text = oldLangCode + " -> " + newLangCode;
                        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                    } else {
                        AnalyticsHelper.trackEvent(analyticsTracker, "Action", "pref_app_ui_language", newLangCode);
                    }

                    // Picking the same language does nothing more. A different code is written to
                    // storage here, ahead of applying the stored locale and restarting, since the
                    // framework's own save only happens after this method returns.
                    if (!oldLangCode.equals(newLangCode)) {
                        try {
                            if (MainActivity.preferences != null) {
                                MainActivity.preferences.edit().putString(getString(R.string.key_app_ui_language), newLangCode).apply();
                            }

                            LocaleHelper.applyStoredLocale((Context) getActivity());

                            restartApp();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("EmojiApp", Log.getStackTraceString(e));
                        }
                    }
                }
            }

            return true;
        }

        /**
         * This activity needs a restart so the app UI will be translated into the selected language
         */
        private void restartApp() {
            // Finishes every activity with this task's affinity and turns off transitions. It then
            // starts MainActivity and relaunches this activity's own intent, so the settings
            // screen is recreated on top of it in the new language.
            getActivity().finishAffinity(); // Finish all activities

            getActivity().overridePendingTransition(0, 0); // turn off the screen animation
            // Restart the activity
            startActivity(new Intent(getActivity(), MainActivity.class));
            startActivity(getActivity().getIntent());
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
