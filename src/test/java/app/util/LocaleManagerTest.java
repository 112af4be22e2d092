/*
 * Checks the app's language choice. LocaleManager.applySavedLocale reads the language key from the
 * default shared preferences, after which LocaleStorage reports it as saved and it becomes the JVM
 * default locale. wrapConfiguration then carries the locale into a context's resources.
 * LocaleStorage.localizeContext gives a context whose resources follow a code. Extending
 * DeviceTest clears the in-memory locale after each test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.brarolor.emojilettermaker.R;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.brarolor.emojilettermaker.DeviceTest;

public class LocaleManagerTest extends DeviceTest {

    @Test
    public void appliesAndKeepsTheChosenLanguage() {
        Context context = RuntimeEnvironment.getApplication();
        LocaleManager.applySavedLocale(context);
        // With no language preference set, applying saves nothing.
        assertNull(LocaleStorage.getSavedLangCode(context));

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.key_app_ui_language), "iw").apply();
        LocaleManager.applySavedLocale(context);

        assertEquals("iw", LocaleStorage.getSavedLangCode(context));
        assertEquals(new Locale("iw"), Locale.getDefault());
        LocaleManager.INSTANCE.wrapConfiguration(context, context.getResources().getConfiguration());
        // is_right_to_left is a resource boolean, which reads true once the configuration carries
        // the iw locale.
        assertTrue(context.getResources().getBoolean(R.bool.is_right_to_left));
    }

    @Test
    public void localizesAContext() {
        Context context = RuntimeEnvironment.getApplication();
        Context hebrew = LocaleStorage.localizeContext(context, "iw");

        assertTrue(hebrew.getResources().getBoolean(R.bool.is_right_to_left));
        // An empty code returns a context equal to the one passed in.
        assertEquals(context, LocaleStorage.localizeContext(context, ""));
    }
}
