/*
 * Animates the cell views of the inherited menu in and out around a center point, with all cells
 * running at once but staggered. For cell i the start delay is (size - i) * 20 ms, so the last
 * cell starts first and cell 0 starts last. Each animator reports OPENING or CLOSING for its own
 * cell through updateState when it ends or is cancelled. Only cell 0's animator also gets an
 * AnimationEndListener: with equal 500 ms durations it is the last to finish. The expanded flag
 * changes as soon as either animation is requested, not when it ends.
 */
package com.brarolor.emojilettermaker.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.brarolor.emojilettermaker.menu.FloatingMenu.EmojiCell;

public class EmojiAnimator extends BaseAnimator {

    /**
     * Set at the start of animateIn and animateOut, so it reflects the requested state even while
     * cells are still moving.
     */
    private boolean expanded;

    public EmojiAnimator() {
        setExpanded(false);

    }

    @Override
    public void animateIn(Point center) {
        // Ends up holding cell 0's animator, or stays null when the menu has no cells, so no end
        // listener is added.
        Animator animatorToConfigure = null;
        super.animateIn(center);
        setExpanded(true);

        for (int i = 0; i < menu.getCells().size(); i++) {
            // Starting from zero scale and alpha keeps each view hidden during its start delay.
            // The end-only property holders below take these as their start values.
            menu.getCells().get(i).view.setScaleX(0.0f);
            menu.getCells().get(i).view.setScaleY(0.0f);
            menu.getCells().get(i).view.setAlpha(0f);

            // Moves the view from the center to the middle of its cell: with x = 100, width = 40
            // and center.x = 80 the target is 100 - 80 + 20 = 40.
            PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, menu.getCells().get(i).x - center.x + menu.getCells().get(i).width / 2);
            PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, menu.getCells().get(i).y - center.y + menu.getCells().get(i).height / 2);
            // 720 degrees is two full turns while the cell flies out.
            PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, 720f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.00f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.00f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);

            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(menu.getCells().get(i).view, pvhTranslateX, pvhTranslateY, pvhRotation, pvhScaleX, pvhScaleY, pvhAlpha);
            objectAnimator.setDuration(500);
            objectAnimator.setInterpolator(new OvershootInterpolator(0.9f));
            objectAnimator.addListener(new StateChangeListener(menu.getCells().get(i), AnimationState.OPENING));
            animatorToConfigure = i == 0 ? objectAnimator : animatorToConfigure;
            // With 3 cells the delays are 60, 40 and 20 ms for i = 0, 1 and 2, so cell 0 finishes
            // last, at 560 ms.
            objectAnimator.setStartDelay((menu.getCells().size() - i) * 20);
            objectAnimator.start();

        }
        if (animatorToConfigure != null)
            animatorToConfigure.addListener(new AnimationEndListener());
    }

    @Override
    public void animateOut(Point center) {
        Animator animatorToConfigure = null;
        super.animateIn(center);
        setExpanded(false);


        for (int i = 0; i < menu.getCells().size(); i++) {
            // Targets the negated offset used by animateIn. Scale, alpha and rotation run from the
            // views' current values rather than being reset first.
            PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(menu.getCells().get(i).x - center.x + menu.getCells().get(i).width / 2));
            PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(menu.getCells().get(i).y - center.y + menu.getCells().get(i).height / 2));
            PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, -720f);
            PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);

            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(menu.getCells().get(i).view, pvhTranslateX, pvhTranslateY, pvhRotation, pvhScaleX, pvhScaleY, pvhAlpha);
            objectAnimator.setDuration(500);
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.addListener(new StateChangeListener(menu.getCells().get(i), AnimationState.CLOSING));
            animatorToConfigure = i == 0 ? objectAnimator : animatorToConfigure;
            objectAnimator.setStartDelay((menu.getCells().size() - i) * 20);
            objectAnimator.start();

        }
        if (animatorToConfigure != null)
            animatorToConfigure.addListener(new AnimationEndListener());
    }

    @Override
    public boolean isExpanded() {
        return this.expanded;
    }

    @Override
    protected void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Listener class responsible for listening in on the end of an animation and updating
     * animation state values.
     */
    protected class StateChangeListener implements Animator.AnimatorListener {

        private EmojiCell cell;
        private AnimationState state;

        public StateChangeListener(EmojiCell cell, AnimationState state) {
            this.cell = cell;
            this.state = state;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            updateState(cell, state);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            updateState(cell, state);
        }

    }

}
