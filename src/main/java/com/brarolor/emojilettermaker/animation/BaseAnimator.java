package com.brarolor.emojilettermaker.animation;

import android.animation.Animator;
import android.graphics.Point;

import com.brarolor.emojilettermaker.menu.FloatingMenu;
import com.brarolor.emojilettermaker.menu.FloatingMenu.EmojiCell;

/**
 * Moves a floating menu's cells out of its centre and back. Subclasses start the cell animations
 * after calling the base animateIn/animateOut and add an AnimationEndListener to the one that
 * ends last.
 */
public abstract class BaseAnimator {

    public enum AnimationState {
        OPENING, CLOSING
    }

    protected FloatingMenu menu;
    private boolean animating;

    public void setMenu(FloatingMenu menu) {
        this.menu = menu;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void animateIn(Point center) {
        animating = true;
    }

    public void animateOut(Point center) {
        animating = true;
    }

    public abstract boolean isExpanded();

    protected abstract void setExpanded(boolean expanded);

    /**
     * A cell that has finished opening takes clicks; one that has finished closing takes none.
     */
    protected void updateState(EmojiCell cell, AnimationState state) {
        cell.view.setEnabled(state == AnimationState.OPENING);
    }

    /**
     * Ends an open or close. After a close (the animator no longer expanded) the menu removes its
     * cells. A cancelled animator also ends, so cancel needs nothing of its own.
     */
    public class AnimationEndListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationEnd(Animator animator) {
            animating = false;
            if (!isExpanded()) {
                menu.removeCells();
            }
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }
}
