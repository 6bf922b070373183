/*
 * Runs a 300 ms, 0-to-1 animation whose updates SlideOutListener turns into a downward slide by
 * the sheet's height. The sheet's visibility is left as it is.
 */
package com.pelronor.hybird.md.engine.g;

import android.animation.ValueAnimator;

/**
 * Posted by animateOut(): slides the sheet down by its own height.
 */
class AnimateOutTask implements Runnable {
    final ActionSheetFragment fragment;

    AnimateOutTask(ActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        // The slide distance is the sheet's height at the moment the task runs.
        animator.addUpdateListener(new SlideOutListener(this, fragment.sheetLayout.getHeight()));
        animator.start();
    }
}
