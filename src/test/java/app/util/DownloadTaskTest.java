/*
 * Drives DownloadTask in Robolectric activities and collects each value its callback receives in
 * results. One test serves a file from a temporary directory through a LocalServer, then uses a
 * bad URL, and compares both results in order. The other cancels the progress dialog during the
 * download and checks the cleanup.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    private final List<String> results = new ArrayList<>();

    private void download(String url) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // get waits up to ten seconds for the background work, and the idle then delivers the
        // result posted to the main thread.
        new DownloadTask(activity, "title", "message", results::add).execute(url).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returnsTheCleanedTextOrAnErrorForABadUrl() throws Exception {
        Path dir = Files.createTempDirectory("download");
        Files.writeString(dir.resolve("help"), "<p>Hello <b>world</b></p><br>two<hr>\n<i>three</i>");
        LocalServer server = new LocalServer(0, dir);
        try {
            download("http://127.0.0.1:" + server.start() + "/uc?export=download&id=help");
        } finally {
            // The server is stopped even when the download throws.
            server.stop();
        }
        // A string with no scheme fails URL parsing, and the callback gets "Error: " followed by
        // the exception's message.
        download("no-such-url");

        // The tags are gone, <br> became a line break, <hr> became a --- line, and every line ends
        // in a newline.
        assertEquals(List.of("Hello world\ntwo\n---\nthree\n", "Error: no protocol: no-such-url"), results);
    }

    @Test
    public void cancellingTheProgressDialogReleasesTheWakeLockAndCallsBack() {
        ShadowPausedAsyncTask.overrideExecutor(work -> { }); // still downloading when cancelled
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DownloadTask(activity, "title", "message", results::add).execute("http://127.0.0.1/");
        // This cancels the progress dialog that the task showed while its work was still pending.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // The task's wake lock must be released by the cancel alone.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // singletonList is used because List.of rejects null. The callback ran exactly once, with
        // null.
        assertEquals(Collections.singletonList(null), results);
    }
}
