package com.brarolor.emojilettermaker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app on a Robolectric device: MyApp is up, the device has an ANDROID_ID, and background work
 * (AsyncTask) runs at once, so a render or a post is done when the call that started it returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

    @Before
    public void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Runs what is due on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
