/*
 * Turns each animation frame into the sheet's vertical translation, so the sheet drops out of
 * view. It reaches the fragment through the owning AnimateOutTask, and offset is the sheet height
 * read when that task ran.
 */
package com.pelronor.hybird.md.engine.g;

import android.animation.ValueAnimator;

/**
 * Used by AnimateOutTask. Translation goes from 0 to offset, so the sheet slides down out of
 * view.
 */
class SlideOutListener implements ValueAnimator.AnimatorUpdateListener {
    final AnimateOutTask owner;
    private final int offset;

    SlideOutListener(AnimateOutTask animateOutTask, int offset) {
        this.owner = animateOutTask;
        this.offset = offset;
    }

    /**
     * Outside the navigation-bar case, offset 600 gives 0 at fraction 0, 300 at 0.5 and 600 at 1,
     * which is a full height below.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // In the navigation-bar case the slide starts at minus the bar height. For example, bar
        // 126 and offset 600 move from -126 to 600.
        if (ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext()) > 0 &&
                owner.fragment.decorView.getMeasuredHeight() != ActionSheetFragment.getScreenHeight(owner.fragment.sheetLayout.getContext()))
            owner.fragment.sheetLayout.setTranslationY((offset + ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext())) * valueAnimator.getAnimatedFraction() - ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext()));
        else
            owner.fragment.sheetLayout.setTranslationY(offset * valueAnimator.getAnimatedFraction());
    }
}
