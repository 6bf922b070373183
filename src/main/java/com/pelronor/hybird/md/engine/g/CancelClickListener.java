/*
 * Cancel button handler: notifies the fragment's cancel listener when one is set, then dismisses
 * the sheet either way.
 */
package com.pelronor.hybird.md.engine.g;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final ActionSheetFragment fragment;

    CancelClickListener(ActionSheetFragment actionSheetFragment) {
        this.fragment = actionSheetFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.cancelListener != null) {
            this.fragment.cancelListener.onCancelClick();
        }
        this.fragment.dismiss();
    }
}
