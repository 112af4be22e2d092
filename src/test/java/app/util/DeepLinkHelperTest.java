/*
 * Runs DeepLinkHelper.resolveDeepLink on Robolectric activities started with and without a link.
 * Each listener call appends to links, so the test sees every delivery in order.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkHelperTest {

    private final List<String> links = new ArrayList<>();

    private void resolve(Intent intent) {
        DeepLinkHelper.resolveDeepLink(Robolectric.buildActivity(Activity.class, intent).setup().get(), links::add);
        // Running the work queued on the main looper means any callback posted to it has arrived
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void handsTheLaunchLinkToTheListenerAndNothingWithoutOne() {
        resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?msg=HELLO")));
        resolve(new Intent(Intent.ACTION_MAIN));

        // Only the ACTION_VIEW intent's URI arrives, exactly once. The ACTION_MAIN launch adds
        // nothing.
        assertEquals(List.of("https://app.example/?msg=HELLO"), links);
    }
}
