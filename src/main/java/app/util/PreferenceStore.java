/*
 * Reads and writes string values in a single private SharedPreferences file that both methods open
 * by the same name.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static String getPref(Context context, String key, String def) {
        SharedPreferences mPreferences = context.getSharedPreferences(
                "QR_AND_BARCODE_PREF", Context.MODE_PRIVATE);
        return mPreferences.getString(key, def);
    }

    public static void setPref(Context context, String key, String value) {
        SharedPreferences.Editor pref_edit = context.getSharedPreferences(
                "QR_AND_BARCODE_PREF", Context.MODE_PRIVATE).edit();
        pref_edit.putString(key, value);
        // apply() writes to disk in the background, but the new value is visible to getPref
        // straight away.
        pref_edit.apply();
    }
}
