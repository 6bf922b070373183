/*
 * Makes the sheet visible and drives a 300 ms, 0-to-1 animation whose updates SlideInListener
 * turns into an upward slide.
 */
package com.pelronor.hybird.md.engine.g;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Posted by animateIn(): shows the sheet and slides it up from its own height below.
 */
class AnimateInTask implements Runnable {
    final ActionSheetFragment fragment;

    AnimateInTask(ActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // The sheet is made visible before animating. The first frame has fraction 0, which places
        // it a full height below its final spot, so it starts out of view.
        fragment.sheetLayout.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        // The height is read when the task runs and becomes the fixed slide distance for the whole
        // animation.
        animator.addUpdateListener(new SlideInListener(this, fragment.sheetLayout.getHeight()));
        animator.start();
    }
}
