/*
 * Checks what MyApp does at start and as screens come and go, by reading what the app writes to
 * the Robolectric log. The first test checks the analytics and premium setup messages, that ads
 * start enabled, and that getTracker returns one shared object. It also runs MainActivity and
 * PreferencesActivity through their full lifecycle and checks the CrashLogger and EmojiApp lines
 * this leaves. The second test checks that a language saved before the app attaches reaches its
 * resources.
 */
package com.brarolor.emojilettermaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarolor.emojilettermaker.ui.MainActivity;
import com.brarolor.emojilettermaker.ui.PreferencesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.stream.Collectors;

import app.util.AdsHelper;
import app.util.LocaleStorage;

public class AppStartTest extends DeviceTest {

    /**
     * Returns only the messages for one tag, in logging order, dropping levels and throwables.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void startServicesRunAndTheObserversSeeEachScreen() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertEquals(List.of("activate(YOUR_APPMETRICA_API_KEY)", "enableActivityAutoTracking()"), logs("YandexMetrica"));
        String premium = logs("PremiumHelper").get(0);
        // The premium setup message must carry the banner id, product id, terms link and the
        // layout's resource id, all read here from the app's resources.
        assertTrue(premium, premium.contains(app.getString(R.string.ad_banner_id))
                && premium.contains(app.getString(R.string.main_sku))
                && premium.contains(app.getString(R.string.terms_link))
                && premium.contains(String.valueOf(R.layout.dimension_premium_activity_main)));
        assertFalse(AdsHelper.isAdsDisabled());
        // Two calls give the same instance, so the tracker is created once and kept.
        assertSame(app.getTracker(), app.getTracker());

        // Walking each activity through to destroy fires every lifecycle step the loop below
        // checks.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Robolectric.buildActivity(PreferencesActivity.class).setup().pause().stop().destroy();

        String main = MainActivity.class.getName();
        String settings = PreferencesActivity.class.getName();
        for (String step : new String[]{"created", "started", "resumed", "paused", "stopped", "destroyed"}) {
            // Each CrashLogger line reads "screen_" plus the step, a colon and the activity's full
            // class name.
            assertTrue(step, logs("CrashLogger").contains("screen_" + step + ": " + main));
            assertTrue(step, logs("CrashLogger").contains("screen_" + step + ": " + settings));
        }
        List<String> appLog = logs("EmojiApp");
        // This log uses simple class names and records fragments too, so the settings screen's
        // PrefsFragment shows up.
        assertTrue(appLog.contains("onCreated_ Activity: MainActivity"));
        assertTrue(appLog.contains("onDestroyed_ Activity: PreferencesActivity"));
        assertTrue(appLog.contains("onCreated_ Fragment: PrefsFragment"));
        assertTrue(appLog.contains("onDestroyed_ Fragment: PrefsFragment"));
    }

    @Test
    public void theStoredLanguageIsAppliedAtStart() {
        Context device = RuntimeEnvironment.getApplication().getBaseContext();
        LocaleStorage.saveLanguage(device, "iw");

        // A fresh MyApp, not the running one, so attachBaseContext runs against the device context
        // that already holds the saved language.
        MyApp app = new MyApp();
        // attachBaseContext is protected, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(app, "attachBaseContext", ClassParameter.from(Context.class, device));
        assertTrue(app.getResources().getBoolean(R.bool.is_right_to_left));
    }
}
