package com.brarolor.emojilettermaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

import ads.AdManager;
import app.util.LocaleManager;
import com.brarolor.emojilettermaker.ui.MainActivity;

/**
 * The app on a Robolectric device: MyApp is up, the device has an ANDROID_ID, and background work
 * (AsyncTask) runs at once, so a render or a post is done when the call that started it returns.
 * The app's statics, which outlive a test's app, start afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    @Before
    public void device() throws Exception {
        MainActivity.preferences = null;
        setStatic(AdManager.class, "adsDisabled", false);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A chosen locale stays in memory, where the next test's MyApp would apply it. */
    @After
    public void forgetTheLocale() throws Exception {
        setStatic(LocaleManager.class, "currentLocale", null);
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
