/*
 * Checks that PreferenceStore reads and writes string settings in the private shared-preferences
 * file QR_AND_BARCODE_PREF, and returns the given default when a key is missing.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void storesStringsInTheSharedFile() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("none", PreferenceStore.getPref(context, "fill", "none"));

        PreferenceStore.setPref(context, "fill", "\ud83d\ude00");

        assertEquals("\ud83d\ude00", PreferenceStore.getPref(context, "fill", "none"));
        // Reading the file directly shows where setPref writes, and that an emoji surrogate pair
        // round-trips unchanged.
        assertEquals("\ud83d\ude00", context.getSharedPreferences("QR_AND_BARCODE_PREF",
                Context.MODE_PRIVATE).getString("fill", null));
    }
}
