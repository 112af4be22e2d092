package com.brarolor.emojilettermaker.menu;

/**
 * One entry of the floating menu: the title and icon its cell shows, and what choosing it does.
 */
public abstract class FloatingMenuItem {

    final String title;
    final int iconRes;

    public FloatingMenuItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    /**
     * Runs when the item's cell is clicked; the menu closes afterwards.
     */
    protected abstract void onSelected();

    public Options withOptions() {
        return new Options();
    }

    /**
     * Options of an item before it goes into the menu. There are none to set; build() gives the
     * item back.
     */
    public class Options {

        public FloatingMenuItem build() {
            return FloatingMenuItem.this;
        }
    }
}
