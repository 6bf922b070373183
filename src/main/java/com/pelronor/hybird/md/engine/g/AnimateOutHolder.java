package com.pelronor.hybird.md.engine.g;

import android.animation.ValueAnimator;

/**
 * Posted by animateOut(): slides the sheet down by its own height.
 */
class AnimateOutHolder implements Runnable {
    final ActionSheetFragment fragment;

    AnimateOutHolder(ActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(300);
        animator.addUpdateListener(new ShowAnimationListener(this, fragment.sheetLayout.getHeight()));
        animator.start();
    }
}
