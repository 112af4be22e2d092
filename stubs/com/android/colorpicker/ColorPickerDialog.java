// Replacement for the AOSP colour picker dialog (not served): a grid of colour swatches and a "more colours" row.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ColorPickerDialog extends DialogFragment {

    private ColorPickerSwatch.OnColorSelectedListener listener;
    private OnMoreColorsListener moreColorsListener;

    public ColorPickerDialog() {
    }

    /** size: 1 = large swatches, 2 = small ones. */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt("title", titleResId);
        args.putIntArray("colors", colors);
        args.putInt("selected", selectedColor);
        args.putInt("columns", columns);
        args.putInt("size", size);
        setArguments(args);
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnMoreColorsListener(OnMoreColorsListener listener) {
        this.moreColorsListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Context context = getActivity();
        float dp = context.getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt("size") == 1 ? 64 : 48) * dp);
        int margin = (int) (4 * dp);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(3 * margin, 3 * margin, 3 * margin, 3 * margin);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(args.getInt("columns"));
        for (int color : args.getIntArray("colors")) {
            // Only the listener set on this dialog hears the tap, and the grid is not redrawn
            // before dismissing. The AOSP dialog also passes the colour to a target fragment that
            // is a listener, and first redraws the palette with the tick on the new colour.
            ColorPickerSwatch swatch = new ColorPickerSwatch(context, color, color == args.getInt("selected"), c -> {
                if (listener != null) {
                    listener.onColorSelected(c);
                }
                dismiss();
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = side;
            lp.height = side;
            lp.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, lp);
        }
        content.addView(grid);

        // The "more colours" listener is set after show(); it is read here, when the fragment manager
        // creates the dialog. After a recreation it is gone and the row is left out.
        final OnMoreColorsListener more = moreColorsListener;
        if (more != null) {
            LinearLayout row = new LinearLayout(context);
            row.setPadding(margin, 2 * margin, margin, 0);
            Button button = new Button(context);
            button.setText(more.buttonText());
            button.setOnClickListener(v -> more.onMoreColorsClick());
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(side, side);
            lp.setMarginStart(2 * margin);
            row.addView(new ColorPickerSwatch(context, more.getBackgroundColor(), false,
                    more::onMoreColorsContainerClick), lp);
            content.addView(row);
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        return new AlertDialog.Builder(context, getTheme())
                .setTitle(args.getInt("title"))
                .setView(scroll)
                .create();
    }
}
