/*
 * Tapping the dimmed background dismisses the sheet; dismiss() ignores the tap when the sheet is
 * already idle.
 */
package com.pelronor.hybird.md.engine.g;

import android.view.View;

class OverlayClickListener implements View.OnClickListener {
    final ActionSheetFragment fragment;

    OverlayClickListener(ActionSheetFragment actionSheetFragment) {
        this.fragment = actionSheetFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.dismiss();
    }
}
