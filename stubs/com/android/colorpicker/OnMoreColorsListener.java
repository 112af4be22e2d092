// Replacement for the colour picker's "more colours" callback (not served).
package com.android.colorpicker;

public interface OnMoreColorsListener {
    void onMoreColorsClick();

    void onMoreColorsContainerClick(int color);

    String buttonText();

    int getBackgroundColor();
}
