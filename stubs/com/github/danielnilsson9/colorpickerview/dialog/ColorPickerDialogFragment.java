// Replacement for the colorpickerview dialog (not served): a colour preview with red, green, blue (and alpha) sliders.
package com.github.danielnilsson9.colorpickerview.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with red, green, blue and optional alpha sliders under a preview. The library
 * dialog instead shows its ColorPickerView, with a saturation-value square and a hue bar.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    public interface ColorPickerDialogListener {
        void onColorSelected(int dialogId, int color);

        void onDialogDismissed(int dialogId);
    }

    // Bit shifts of the channels, in slider order: red, green, blue, alpha.
    private static final int[] SHIFTS = {16, 8, 0, 24};
    private static final String[] LABELS = {"R", "G", "B", "A"};

    private int color;

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okButtonText,
                                                        int initialColor, boolean showAlphaSlider) {
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("ok", okButtonText);
        args.putInt("color", initialColor);
        args.putBoolean("alpha", showAlphaSlider);
        ColorPickerDialogFragment fragment = new ColorPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        Context context = getActivity();
        color = (savedInstanceState != null ? savedInstanceState : args).getInt("color");
        if (!args.getBoolean("alpha")) {
            // Without the alpha slider the colour is opaque.
            color |= Color.BLACK;
        }
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, 0);
        final View preview = new View(context);
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad));

        int sliders = args.getBoolean("alpha") ? 4 : 3;
        for (int i = 0; i < sliders; i++) {
            final int shift = SHIFTS[i];
            LinearLayout row = new LinearLayout(context);
            row.setPadding(0, pad / 2, 0, 0);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            row.addView(label, new LinearLayout.LayoutParams(2 * pad, LinearLayout.LayoutParams.WRAP_CONTENT));
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((color >>> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xFF << shift)) | (progress << shift);
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            content.addView(row);
        }

        return new AlertDialog.Builder(context, getTheme())
                .setTitle(args.getString("title"))
                .setView(content)
                .setPositiveButton(args.getString("ok"), (dialog, which) ->
                        listener().onColorSelected(args.getInt("id"), color))
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("color", color);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener().onDialogDismissed(getArguments().getInt("id"));
    }

    private ColorPickerDialogListener listener() {
        return (ColorPickerDialogListener) getActivity();
    }
}
