/*
 * Checks how the sketch editor writes custom sketches to sketch_table and reads them back, using a
 * real SketchEditor activity built under Robolectric. Each test saves through saveSketch and reads
 * through loadCustomSketch (via stored), which returns the sketch text and its used flag for
 * whichever size and thickness the loaded preferences select. The settings helper must run before
 * a save or a read, so that both follow the same pair of settings. Other tests cover the used
 * flag, single deletion, and the reset that empties the table and the draft cache only once
 * confirmed.
 */
package com.brarolor.emojilettermaker.features.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.brarolor.emojilettermaker.DeviceTest;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The rules the editor's jobs rest on: its columns, rows and flags in sketch_table. */
public class SketchStoreRulesTest extends DeviceTest {

    /**
     * The default preferences of the test application, shared by the tests and by the static
     * MainActivity.preferences field.
     */
    private SharedPreferences preferences;
    private SketchEditor editor;

    @Before
    public void launch() {
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Assigned before the activity is built, so the static field already holds these
        // preferences when setup() runs.
        MainActivity.preferences = preferences;
        editor = Robolectric.buildActivity(SketchEditor.class).setup().get();
    }

    /**
     * Returns a two-element array: the sketch text and its used flag as "true" or "false". For a
     * letter with no row, the first element is the no_saved_sketch string.
     */
    private String[] stored(char letter) {
        return SketchEditor.loadCustomSketch(letter, editor.getDatabase(), editor);
    }

    /**
     * apply() updates the in-memory preferences at once. loadPreferences then re-reads them, so
     * the editor's next save or load uses the new size and thickness pair.
     */
    private void settings(boolean large, boolean thick) {
        preferences.edit().putBoolean(editor.getString(R.string.pref_size_large_key), large)
                .putBoolean(editor.getString(R.string.pref_mode_thick_key), thick).apply();
        SketchEditor.loadPreferences(editor);
    }

    @Test
    public void theSizeAndThicknessSettingsChooseTheColumns() {
        settings(true, true);
        editor.saveSketch("A", "english", "thick", true);
        settings(true, false);
        editor.saveSketch("A", "english", "thin", false);
        settings(false, true); // small letters have no thick form
        editor.saveSketch("A", "english", "small", true);

        // Each of the three saves landed in its own column, so reading under each setting returns
        // only that save. Example: under small and thick, the read gives "small"/"true", not the
        // thick save's values.
        assertArrayEquals(new String[]{"small", "true"}, stored('A'));
        settings(true, false);
        assertArrayEquals(new String[]{"thin", "false"}, stored('A'));
        settings(true, true);
        assertArrayEquals(new String[]{"thick", "true"}, stored('A'));
    }

    @Test
    public void aSecondSaveUpdatesTheLettersRowOnly() {
        // The first save of a letter inserts a row and returns a positive id.
        assertTrue(editor.saveSketch("A", "english", "first", true) > 0);
        editor.saveSketch("B", "english", "other", true);
        // Saving a letter that already has a row returns -1, and that row is updated in place.
        assertEquals(-1L, editor.saveSketch("A", "english", "second", false));

        assertArrayEquals(new String[]{"second", "false"}, stored('A'));
        assertArrayEquals(new String[]{"other", "true"}, stored('B'));
        // Two rows, for A and B: the second save of A added no row.
        assertEquals(2, DatabaseUtils.queryNumEntries(editor.getDatabase(), "sketch_table"));
    }

    @Test
    public void theUsedFlagRoundTrips() {
        editor.saveSketch("A", "english", "sketch", false);
        // updateUsed returns the number of rows changed: 1 for a stored letter.
        assertEquals(1, editor.updateUsed('A', true));
        assertEquals("true", stored('A')[1]);
        assertEquals(1, editor.updateUsed('A', false));
        assertEquals("false", stored('A')[1]);
        // B was never saved, so no row matches and the count is 0.
        assertEquals(0, editor.updateUsed('B', true));
    }

    @Test
    public void deleteRemovesTheLettersRowOnce() {
        editor.saveSketch("A", "english", "sketch", true);
        editor.saveSketch("B", "english", "other", true);
        // True only while a row exists. The second call finds nothing and returns false.
        assertTrue(editor.deleteSketch('A'));
        assertFalse(editor.deleteSketch('A'));
        // With A's row gone, the read falls back to the no_saved_sketch string, and B is
        // untouched.
        assertEquals(editor.getString(R.string.no_saved_sketch), stored('A')[0]);
        assertEquals("other", stored('B')[0]);
    }

    @Test
    public void resetDeletesEveryRowAndTheDraftsOnlyOnceConfirmed() {
        editor.saveSketch("A", "english", "sketch", true);
        editor.saveSketch("\u05d0", "hebrew", "sketch", true);
        // A draft for a letter with no row, which shows that reset clears the cache as well as the
        // table.
        SketchEditor.getFetchSketchCache().put('C', "draft");

        // Selecting item -10 shows an AlertDialog. Its negative button must leave both rows in
        // place.
        editor.onOptionsItemSelected(new RoboMenuItem(-10));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets posted work run before the rows are counted.
        idle();
        assertEquals(2, DatabaseUtils.queryNumEntries(editor.getDatabase(), "sketch_table"));

        editor.onOptionsItemSelected(new RoboMenuItem(-10));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button, both the English and the Hebrew rows are gone, as is the
        // cached draft.
        assertEquals(0, DatabaseUtils.queryNumEntries(editor.getDatabase(), "sketch_table"));
        assertEquals(0, SketchEditor.getFetchSketchCache().size());
    }
}
