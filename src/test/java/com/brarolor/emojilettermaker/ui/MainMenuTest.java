/*
 * Tests the main screen's floating menu and each of its items against the MainActivity set up by
 * MainScreenTest's launch(). It covers opening and closing the menu by button, outside touch and
 * Back. It then checks that items start the sketch editor and settings with their request codes
 * and show the share dialog. Further tests check the font-size dialog and pinch scaling, the
 * stored orientation and direction toggles that change the rendered rows, and the background
 * colour picked from a swatch or from the slider picker. Each toggle is applied twice to show it
 * is stored and that the rows return to their first form.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.android.colorpicker.ColorPickerSwatch;
import com.brarolor.emojilettermaker.R;
import com.brarolor.emojilettermaker.features.editor.SketchEditor;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dialogs.ThemedDialog;

/** The floating menu and what its items do. */
public class MainMenuTest extends MainScreenTest {

    /**
     * Two single-code-point emoji used as the drawing emojis.
     */
    private static final String A = "😀", B = "😍";

    @Test
    public void theMenuOpensAndClosesAndItsItemsStartTheEditorTheShareDialogAndTheSettings() {
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Child count of the content with the menu closed, the baseline for each later check.
        int closed = content.getChildCount();
        activity.findViewById(R.id.action_button_id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Opening adds seven views to the content, and each way of closing removes them all again.
        assertEquals(closed + 7, content.getChildCount());
        // a touch outside it closes it
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(closed, content.getChildCount());
        // so does Back, and a second Back leaves
        activity.findViewById(R.id.action_button_id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With the menu open, Back only closes it, and the activity keeps running.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(closed, content.getChildCount());
        assertFalse(activity.isFinishing());

        ShadowActivity shadow = shadowOf(activity);
        menuItem(R.string.sketch_editor);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The editor is started for a result with request code 456, and settings with 123.
        assertEquals(456, started.requestCode);
        assertEquals(SketchEditor.class.getName(), started.intent.getComponent().getClassName());
        menuItem(R.string.settings);
        started = shadow.getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        assertEquals(PreferencesActivity.class.getName(), started.intent.getComponent().getClassName());
        menuItem(R.string.share);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ThemedDialog && share.isShowing());
        assertNotNull(share.findViewById(R.id.action_share_image));

        activity.onBackPressed();
        // With the menu closed, Back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFontSizeDialogStoresTheSizeAndAPinchScalesTheOutput() {
        launch();
        float sp = activity.getResources().getDisplayMetrics().scaledDensity;
        menuItem(R.string.font_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.font_size_seek_bar)).setProgress(30);
        // getTextSize is in pixels, hence the scaledDensity factor.
        assertEquals(40 * sp, output.getTextSize(), 0.01f); // progress + 20 - 10
        find(dialog.getWindow().getDecorView(), activity.getString(android.R.string.ok)).performClick();
        // OK stores the size as a float under font_size.
        assertEquals(40f, prefs().getFloat("font_size", 0), 0f);
        idle(); // the dismiss that follows OK stores the size no second time
        // Exactly one "fontSize: " log line means the size was stored once, not again on dismiss.
        assertEquals(1, ShadowLog.getLogsForTag("EmojiApp").stream().filter(log -> log.msg.startsWith("fontSize: ")).count());

        // over the output, whose views take the first finger: two fingers 100 px apart, then 150:
        // 50 px more doubles the ratio (1) over the base 20 sp
        activity.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 0));
        // The second finger's pointer index, 1, is shifted into the action bits, as Android
        // expects for ACTION_POINTER_DOWN.
        activity.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        activity.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 150));
        // The expected size follows the 20 sp base, not the 40 sp just stored.
        assertEquals(22 * sp, output.getTextSize(), 0.01f);
    }

    /**
     * Builds a two-pointer event where only the first `fingers` pointers count. Pointer 0 sits 10
     * px into the output, and pointer 1 sits `apart` pixels to its right on the same row.
     */
    private MotionEvent pinch(int action, int fingers, float apart) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        int[] xy = new int[2];
        output.getLocationInWindow(xy);
        at[0].x = xy[0] + 10;
        at[0].y = at[1].y = xy[1] + 10;
        at[1].x = xy[0] + 10 + apart;
        // Pointer count is `fingers`, so a one-finger event carries only pointer 0 even though two
        // slots are filled.
        return MotionEvent.obtain(0, 0, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void orientationSetsTheBlocksSideBySideAndBackAndIsStored() {
        launch();
        // The default, top-to-bottom rendering of L and I, kept to compare after the second
        // toggle.
        List<String> horizontal = render("LI", A + B);
        menuItem(R.string.change_orientation);
        assertTrue(prefs().getBoolean("orientation", false));
        List<String> l = block("english.txt", "L", A);
        assertEquals(l.size() + 1, rows().size());
        // The first row starts with L's first row and ends with B, I's emoji.
        assertTrue(rows().get(0).startsWith(l.get(0)) && rows().get(0).endsWith(B));

        menuItem(R.string.change_orientation);
        assertFalse(prefs().getBoolean("orientation", true));
        assertEquals(horizontal, rows());
    }

    @Test
    public void directionReversesEachRowAndBackAndIsStored() {
        launch();
        List<String> g = render("G", A);
        menuItem(R.string.change_direction);
        assertTrue(prefs().getBoolean("right_to_left", false));
        List<String> reversed = new ArrayList<>();
        for (String row : g) {
            // StringBuilder.reverse keeps surrogate pairs together, so each emoji survives the
            // reversal. Both sides are trimmed, because padding spaces change sides when a row is
            // reversed.
            reversed.add(new StringBuilder(row).reverse().toString().trim());
        }
        List<String> rows = new ArrayList<>();
        for (String row : rows()) {
            rows.add(row.trim());
        }
        assertEquals(reversed, rows);

        menuItem(R.string.change_direction);
        assertFalse(prefs().getBoolean("right_to_left", true));
        // Toggling again stores false and restores the exact left-to-right rows.
        assertEquals(g, rows());
    }

    @Test
    public void aSwatchOrAMoreColoursPickColoursTheOutputAndItsTextAndIsStored() {
        launch();
        menuItem(R.string.background_color);
        // The swatch dialog is found by its "colorPicker" fragment tag.
        DialogFragment swatches = (DialogFragment) activity.getFragmentManager().findFragmentByTag("colorPicker");
        all(swatches.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class).get(1).performClick(); // white
        idle();
        assertEquals(Color.WHITE, prefs().getInt("bgColor", 0));
        // The output's background is a GradientDrawable whose colour is set to the pick.
        assertEquals(Color.WHITE, ((GradientDrawable) output.getBackground()).getColor().getDefaultColor());
        // On the light background the text turns black. On the red background below it turns
        // white.
        assertEquals(Color.BLACK, output.getCurrentTextColor());

        menuItem(R.string.background_color);
        swatches = (DialogFragment) activity.getFragmentManager().findFragmentByTag("colorPicker");
        find(swatches.getDialog().getWindow().getDecorView(), activity.getString(R.string.more_colors)).performClick();
        idle();
        // The slider picker is found by its "d" fragment tag.
        DialogFragment more = (DialogFragment) activity.getFragmentManager().findFragmentByTag("d");
        all(more.getDialog().getWindow().getDecorView(), SeekBar.class).get(0).setProgress(255); // red on black
        ((AlertDialog) more.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.RED, prefs().getInt("bgColor", 0));
        // A colour from the slider picker is also stored as the "more" colour, with a flag marking
        // it as the current choice.
        assertEquals(Color.RED, prefs().getInt("bg_color_more", 0));
        assertTrue(prefs().getBoolean("bg_color_more_selected", false));
        assertEquals(Color.RED, ((GradientDrawable) output.getBackground()).getColor().getDefaultColor());
        assertEquals(Color.WHITE, output.getCurrentTextColor());
    }
}
