/*
 * Drives a FloatingMenu built by FloatingMenuBuilder inside a bare Activity, and follows its cells
 * through opening, closing and selection. Opening adds the cells to the activity's content and
 * animates them in. close(true) marks the menu closed at once but removes the cells only after the
 * animation. A cell click runs its item's onSelected and closes the menu the same way. The main
 * looper is advanced by a second after each step so that the animations finish before the asserts.
 */
package com.brarolor.emojilettermaker.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {

    /**
     * Titles of the selected items, in the order their onSelected ran.
     */
    private final List<String> selected = new ArrayList<>();

    private FloatingMenuItem item(String title) {
        // Each item records its own title when selected, so the test can see which cell ran.
        return new FloatingMenuItem(title, android.R.drawable.ic_menu_share) {
            @Override
            protected void onSelected() {
                selected.add(title);
            }
        };
    }

    @Test
    public void buttonOpensTheMenuAndCloseOrACellClickClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        FloatingMenu menu = FloatingMenuBuilder.create().build(activity, 1, false,
                item("size"), item("share").withOptions().build(), item("color"));
        // Runs the work posted while the menu was built, before the button is clicked.
        ShadowLooper.idleMainLooper();

        // the button opens the menu: its cells are added to the content and fly out into view
        menu.getActionButton().performClick();
        // Advancing the clock by one second lets the fly-out animation end, so the cells are shown
        // at full alpha.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(menu.isOpen());
        // Copied, because the menu's own list is emptied once the cells are removed.
        List<FloatingMenu.EmojiCell> cells = new ArrayList<>(menu.getMenuCells());
        assertEquals(3, cells.size());
        for (FloatingMenu.EmojiCell cell : cells) {
            assertTrue(cell.getView().isShown());
            assertEquals(1f, cell.getView().getAlpha(), 0f);
        }

        // close(true): closed at once, the cells leave once the animation has ended
        menu.close(true);
        // isOpen is already false before any animation has run.
        assertFalse(menu.isOpen());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the closing animation, the list is empty and each cell view has been detached from
        // its parent.
        assertTrue(menu.getMenuCells().isEmpty());
        for (FloatingMenu.EmojiCell cell : cells) {
            assertNull(cell.getView().getParent());
        }

        // a cell click runs its item and closes the menu
        menu.getActionButton().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Cells follow the order the items were given in, so index 1 is "share".
        View share = menu.getMenuCells().get(1).getView();
        share.performClick();
        // Only the clicked item ran, and the menu closed without a separate close call.
        assertEquals(List.of("share"), selected);
        assertFalse(menu.isOpen());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(share.getParent());
    }
}
