/*
 * Walks the background-colour path through two library dialogs shown from a host activity. The
 * swatch ColorPickerDialog reports a pick through its colour listener and a "more colours" press
 * through the OnMoreColorsListener set after show(). The slider ColorPickerDialogFragment reports
 * to the host activity through ColorPickerDialogListener. Each callback appends a line to the
 * host's event list, and the test compares that list after each step. find and collect search a
 * showing dialog's view tree by type, and the index-based picks rely on the tree order they
 * return.
 */
package com.brarolor.emojilettermaker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.android.colorpicker.ColorPickerDialog;
import com.android.colorpicker.ColorPickerSwatch;
import com.android.colorpicker.OnMoreColorsListener;
import com.brarolor.emojilettermaker.R;
import com.github.danielnilsson9.colorpickerview.dialog.ColorPickerDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The background-colour path: the swatch picker, its "more colours" button, then the slider picker. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundColorPickersTest {

    /**
     * The slider dialog reports to its host activity, so the host implements the listener and
     * records each call.
     */
    public static class Host extends Activity implements ColorPickerDialogFragment.ColorPickerDialogListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onColorSelected(int dialogId, int color) {
            // Recorded as "selected <dialog id> <hex colour>". The hex includes alpha, as in
            // "ffff0080".
            events.add("selected " + dialogId + " " + Integer.toHexString(color));
        }

        @Override
        public void onDialogDismissed(int dialogId) {
            events.add("dismissed " + dialogId);
        }
    }

    /**
     * Five colours; index 2 is red, which the first pick relies on.
     */
    private final int[] palette = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE};

    @Test
    public void swatchPickAndMoreColoursThenSliderPickerReportsTheChangedColour() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> events = host.events;

        ColorPickerDialog swatches = showSwatches(host);
        List<ColorPickerSwatch> found = find(swatches, ColorPickerSwatch.class);
        assertEquals(palette.length + 1, found.size()); // the palette and the "more colours" container
        // Clicks the third swatch, red. Its colour is masked to six hex digits by the listener,
        // giving "swatch ff0000".
        found.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[swatch ff0000]", events.toString());
        // A pick closes the swatch dialog, so a new one is shown for the next step.
        assertEquals(false, swatches.isAdded());

        swatches = showSwatches(host);
        Button more = find(swatches, Button.class).stream()
                .filter(b -> b.getText().toString().equals("More colours")).findFirst().get();
        more.performClick();
        assertEquals("[swatch ff0000, more]", events.toString());

        // Cleared so the slider dialog's events are compared on their own.
        events.clear();
        // Dialog id 0, starting colour 0xFF000080: alpha FF, red 00, green 00, blue 80.
        ColorPickerDialogFragment picker = ColorPickerDialogFragment.newInstance(0, "Choose", "OK", 0xFF000080, true);
        picker.setStyle(0, R.style.LightPickerDialogTheme);
        picker.show(host.getFragmentManager(), "d");
        shadowOf(Looper.getMainLooper()).idle();
        List<SeekBar> sliders = find(picker, SeekBar.class);
        assertEquals(4, sliders.size()); // red, green, blue, alpha
        // The third slider, blue, starts at the initial blue value 0x80.
        assertEquals(0x80, sliders.get(2).getProgress());
        // Red from 00 to FF makes the reported colour 0xFFFF0080.
        sliders.get(0).setProgress(255);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK reports the chosen colour first and then the dismissal, both with dialog id 0.
        assertEquals("[selected 0 ffff0080, dismissed 0]", events.toString());
    }

    /** Shows the swatch picker as the app does: the "more colours" listener is set after show(). */
    private ColorPickerDialog showSwatches(Host host) {
        ColorPickerDialog d = new ColorPickerDialog();
        d.initialize(R.string.app_name, palette, Color.BLACK, 4, 2);
        // Masking with 0xFFFFFF drops the alpha, so the recorded hex is always six digits, or
        // fewer with leading zeros removed.
        d.setOnColorSelectedListener(color -> host.events.add("swatch " + Integer.toHexString(color & 0xFFFFFF)));
        d.show(host.getFragmentManager(), "colorPicker");
        d.setOnMoreColorsListener(new OnMoreColorsListener() {
            @Override
            public void onMoreColorsClick() {
                host.events.add("more");
            }

            @Override
            public void onMoreColorsContainerClick(int color) {
            }

            @Override
            public String buttonText() {
                return "More colours";
            }

            @Override
            public int getBackgroundColor() {
                return Color.BLACK;
            }
        });
        // Runs the posted work so the dialog and its views exist before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /**
     * Needs the fragment's dialog to be showing, since the search starts from its window's decor
     * view.
     */
    private static <T extends View> List<T> find(DialogFragment f, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(f.getDialog().getWindow().getDecorView(), type, out);
        return out;
    }

    /**
     * A depth-first, parent-before-children walk. Results come in view-tree order, and that order
     * gives the swatch and slider indexes used above.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
