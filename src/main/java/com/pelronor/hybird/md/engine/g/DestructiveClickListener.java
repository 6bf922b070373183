/*
 * Destructive button handler: calls the fragment's destructive listener when one is set, then
 * dismisses the sheet in every case.
 */
package com.pelronor.hybird.md.engine.g;

import android.view.View;

class DestructiveClickListener implements View.OnClickListener {
    final ActionSheetFragment fragment;

    DestructiveClickListener(ActionSheetFragment actionSheetFragment) {
        this.fragment = actionSheetFragment;
    }

    @Override
    public void onClick(View view) {
        if (this.fragment.destructiveListener != null) {
            this.fragment.destructiveListener.onDestructiveClick();
        }
        this.fragment.dismiss();
    }
}
