/*
 * Removes the sheet fragment from its manager, if it is still attached to one.
 */
package com.pelronor.hybird.md.engine.g;

import android.support.v4.app.FragmentManager;

class DismissSheetTask implements Runnable {

    final ActionSheetFragment fragment;

    DismissSheetTask(ActionSheetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FragmentManager manager = fragment.getFragmentManager();
        if (manager != null) {
            // getFragmentManager is null once the fragment is detached, and the check above skips
            // that case. commitAllowingStateLoss allows the removal even after the host saved its
            // state, where commit would throw.
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
