package com.brarolor.emojilettermaker.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolor.emojilettermaker.animation.BaseAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu of item cells that open out of an action button and close back into it. The button
 * toggles the menu; the animator moves the cells between the button's centre and their places.
 */
public class FloatingMenu {

    private static final int CELL_WIDTH_DP = 80;
    private static final int GAP_DP = 8;

    private final FrameLayout content;
    private final View actionButton;
    private final int position;
    private final boolean vertical;
    private final List<FloatingMenuItem> items;
    private final BaseAnimator animator;
    private final List<EmojiCell> cells = new ArrayList<>();
    private boolean open;

    FloatingMenu(FrameLayout content, View actionButton, int position, boolean vertical,
                 List<FloatingMenuItem> items, BaseAnimator animator) {
        this.content = content;
        this.actionButton = actionButton;
        this.position = position;
        this.vertical = vertical;
        this.items = items;
        this.animator = animator;
        animator.setMenu(this);
        actionButton.setOnClickListener(v -> {
            if (open) {
                close(true);
            } else {
                open();
            }
        });
    }

    public boolean isOpen() {
        return open;
    }

    public View getActionButton() {
        return actionButton;
    }

    public List<EmojiCell> getMenuCells() {
        return cells;
    }

    public List<EmojiCell> getCells() {
        return getMenuCells();
    }

    /**
     * Places a cell for each item beside the button (rows or columns leading away from the
     * button's corner), adds the cells at the button's centre and lets the animator move them out.
     * Ignored while an open or close is still animating.
     */
    private void open() {
        if (open || animator.isAnimating()) {
            return;
        }
        open = true;
        float density = content.getResources().getDisplayMetrics().density;
        int width = (int) (CELL_WIDTH_DP * density);
        int gap = (int) (GAP_DP * density);
        int height = 0;
        for (FloatingMenuItem item : items) {
            EmojiCell cell = new EmojiCell(createCellView(item));
            cell.view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = Math.max(height, cell.view.getMeasuredHeight());
            cells.add(cell);
        }

        Point center = getCenter();
        boolean right = position % 2 == 1;
        boolean bottom = position >= 2;
        int firstX = center.x - width / 2;
        int firstY = bottom ? actionButton.getTop() - gap - height : actionButton.getBottom() + gap;
        int room = vertical ? (bottom ? firstY + height : content.getHeight() - firstY)
                : (right ? firstX + width : content.getWidth() - firstX);
        int across = Math.max(1, (room + gap) / ((vertical ? height : width) + gap));
        for (int i = 0; i < cells.size(); i++) {
            EmojiCell cell = cells.get(i);
            int column = vertical ? i / across : i % across;
            int row = vertical ? i % across : i / across;
            cell.width = width;
            cell.height = height;
            cell.x = firstX + (right ? -column : column) * (width + gap);
            cell.y = firstY + (bottom ? -row : row) * (height + gap);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.LEFT);
            lp.leftMargin = center.x - width / 2;
            lp.topMargin = center.y - height / 2;
            content.addView(cell.view, lp);
        }
        animator.animateIn(center);
    }

    /**
     * Closes the menu: the animator moves the cells back into the button and they are removed
     * when it ends, or without animation they are removed at once. Ignored while animating.
     */
    public void close(boolean animated) {
        if (!open || animator.isAnimating()) {
            return;
        }
        open = false;
        if (animated) {
            animator.animateOut(getCenter());
        } else {
            removeCells();
        }
    }

    /**
     * Takes the cells off the screen. The animator calls it when a close has ended.
     */
    public void removeCells() {
        for (EmojiCell cell : cells) {
            content.removeView(cell.view);
        }
        cells.clear();
    }

    private Point getCenter() {
        return new Point(actionButton.getLeft() + actionButton.getWidth() / 2,
                actionButton.getTop() + actionButton.getHeight() / 2);
    }

    /**
     * The item's icon over its title on a white card. The cell takes clicks once the animator
     * has it in place; a click runs the item and closes the menu.
     */
    private View createCellView(FloatingMenuItem item) {
        Context context = content.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (4 * density);

        LinearLayout cellView = new LinearLayout(context);
        cellView.setOrientation(LinearLayout.VERTICAL);
        cellView.setGravity(Gravity.CENTER_HORIZONTAL);
        cellView.setPadding(padding, padding, padding, padding);
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(8 * density);
        cellView.setBackground(card);
        cellView.setElevation(4 * density);

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.iconRes);
        cellView.addView(icon, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));

        TextView title = new TextView(context);
        title.setText(item.title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setMaxLines(2);
        cellView.addView(title);

        cellView.setOnClickListener(v -> {
            item.onSelected();
            close(true);
        });
        cellView.setEnabled(false);
        return cellView;
    }

    /**
     * One item's view and its place in the content frame once open: the top left corner (x, y)
     * and the size, in pixels.
     */
    public static class EmojiCell {

        public View view;
        public int x;
        public int y;
        public int width;
        public int height;

        public EmojiCell(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
