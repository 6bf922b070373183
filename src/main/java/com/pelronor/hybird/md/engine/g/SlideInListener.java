/*
 * Turns each animation frame into the sheet's vertical translation, so the sheet rises from below
 * into place. It reads the fragment's views through the owning AnimateInTask, and offset is the
 * sheet height captured when that task ran.
 */
package com.pelronor.hybird.md.engine.g;

import android.animation.ValueAnimator;

/**
 * Used by AnimateInTask, which animateIn() posts. Translation goes from offset down to 0, so the
 * sheet slides up into place.
 */
class SlideInListener implements ValueAnimator.AnimatorUpdateListener {
    final AnimateInTask owner;
    private final int offset;

    SlideInListener(AnimateInTask animateInTask, int offset) {
        this.owner = animateInTask;
        this.offset = offset;
    }

    /**
     * Outside the navigation-bar case the translation is linear in the fraction. For example, with
     * offset 600 it is 600 at fraction 0, 300 at 0.5 and 0 at 1.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // When a navigation bar is present and the decor height differs from the screen height,
        // the end point is raised by the bar height. For example, offset 600 and bar 126 move from
        // 600 to -126.
        if (ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext()) > 0 &&
                owner.fragment.decorView.getMeasuredHeight() != ActionSheetFragment.getScreenHeight(owner.fragment.sheetLayout.getContext()))
            owner.fragment.sheetLayout.setTranslationY((offset + ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext())) * (1 - valueAnimator.getAnimatedFraction()) - ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext()));
        else
            owner.fragment.sheetLayout.setTranslationY(offset * (1 - valueAnimator.getAnimatedFraction()));
    }
}
