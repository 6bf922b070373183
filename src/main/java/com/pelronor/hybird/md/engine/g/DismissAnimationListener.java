package com.pelronor.hybird.md.engine.g;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;

/**
 * Used by AnimationHolder, which animateIn() posts. Translation goes from offset down to 0, so the
 * sheet slides up into place.
 */
class DismissAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final AnimationHolder owner;
    private final int offset;

    DismissAnimationListener(AnimationHolder animationHolder, int defaultOffset) {
        this.owner = animationHolder;
        this.offset = defaultOffset;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        ArgbEvaluator evaluator = new ArgbEvaluator();
        // When a navigation bar is present and the decor height differs from the screen height,
        // the end point is raised by the bar height. For example, offset 600 and bar 126 move from
        // 600 to -126.
        if (ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext()) > 0 &&
                owner.fragment.decorView.getMeasuredHeight() != ActionSheetFragment.getScreenHeight(owner.fragment.sheetLayout.getContext()))
            owner.fragment.sheetLayout.setTranslationY((offset + ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext())) * (1 - valueAnimator.getAnimatedFraction()) - ActionSheetFragment.getNavigationBarHeight(owner.fragment.sheetLayout.getContext()));
        else {
            valueAnimator.getAnimatedFraction();
            owner.fragment.sheetLayout.setTranslationY(offset * (1 - valueAnimator.getAnimatedFraction()));
        }
    }
}
