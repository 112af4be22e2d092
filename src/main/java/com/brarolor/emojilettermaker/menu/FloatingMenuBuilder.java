package com.brarolor.emojilettermaker.menu;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.brarolor.emojilettermaker.animation.EmojiAnimator;

import java.util.Arrays;

/**
 * Puts a round action button on the activity's content frame and joins it to a menu of items.
 */
public class FloatingMenuBuilder {

    private static final int BUTTON_SIZE_DP = 56;
    private static final int MARGIN_DP = 16;

    public static FloatingMenuBuilder create() {
        return new FloatingMenuBuilder();
    }

    /**
     * @param position the corner of the content frame that holds the button: 0 top left,
     *                 1 top right, 2 bottom left, 3 bottom right.
     * @param vertical true puts the cells in columns below (or above) the button, false in rows.
     * @param items    the items in the order their cells appear.
     */
    public FloatingMenu build(Activity activity, int position, boolean vertical, FloatingMenuItem... items) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;

        TypedValue accent = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(accent.data);

        ImageButton button = new ImageButton(activity);
        button.setImageResource(android.R.drawable.ic_input_add);
        button.setBackground(circle);
        button.setElevation(6 * density);

        int size = (int) (BUTTON_SIZE_DP * density);
        int gravity = (position < 2 ? Gravity.TOP : Gravity.BOTTOM) | (position % 2 == 0 ? Gravity.LEFT : Gravity.RIGHT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, gravity);
        int margin = (int) (MARGIN_DP * density);
        lp.setMargins(margin, margin, margin, margin);
        content.addView(button, lp);

        return new FloatingMenu(content, button, position, vertical, Arrays.asList(items), new EmojiAnimator());
    }
}
