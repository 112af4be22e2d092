package dialogs;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * How a ThemedDialog comes into view when shown.
 */
public enum DialogEffect {

    /** A vertical flip: the dialog turns about its horizontal axis from edge-on to facing. */
    Flipv;

    Animator create(View view) {
        return ObjectAnimator.ofFloat(view, View.ROTATION_X, 90f, 0f);
    }
}
