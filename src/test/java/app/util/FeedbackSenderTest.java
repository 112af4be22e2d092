/*
 * Checks that FeedbackSender posts its values as form fields to a URL and reports each outcome
 * through a callback. A LocalServer on a free port records the forms it receives. The test sends
 * once while the server runs and once after it stops, and it collects every callback result in the
 * shared list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSenderTest {

    /**
     * Filled by the sender's callback with one Boolean per send, in the order the main looper
     * delivers them.
     */
    private final List<Boolean> results = new ArrayList<>();

    private void send(String url, String... values) throws Exception {
        // The get call bounds the background post at ten seconds. The assertion below shows how
        // values pair with field names: the first value goes to entry.2 and the second to entry.1.
        new FeedbackSender(results::add, url, "entry.2", "entry.1").execute(values).get(10, TimeUnit.SECONDS);
        // The result callback is posted to the main thread, so the looper must run before the
        // results list can be read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsTheEncodedFieldsInOrderAndReportsSuccessOrFailure() throws Exception {
        // Port 0 lets the server pick a free port, and start returns the port it bound.
        LocalServer server = new LocalServer(0, Paths.get("."));
        String url = "http://127.0.0.1:" + server.start() + "/formResponse";
        send(url, "a b&c=d", "\u05e9\u05dc\u05d5\u05dd");
        server.stop();
        // With the server stopped the connection fails, which gives the false in the expected
        // results.
        send(url, "x", "y");

        // Only the first send reached the server, and its space, ampersand and equals sign arrive
        // intact in one field.
        assertEquals("[{entry.2=a b&c=d, entry.1=\u05e9\u05dc\u05d5\u05dd}]", server.forms().toString());
        assertEquals(List.of(true, false), results);
    }
}
