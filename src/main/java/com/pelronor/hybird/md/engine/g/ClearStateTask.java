/*
 * Takes the sheet's background overlay out of the decor view once the sheet is off screen. It
 * relies on decorView being a ViewGroup.
 */
package com.pelronor.hybird.md.engine.g;

import android.view.ViewGroup;

/**
 * Removes the overlay from the decor view once the sheet has slid out.
 */
class ClearStateTask implements Runnable {
    final ActionSheetFragment fragment;

    ClearStateTask(ActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((ViewGroup) fragment.decorView).removeView(fragment.backgroundLayout);
    }
}
