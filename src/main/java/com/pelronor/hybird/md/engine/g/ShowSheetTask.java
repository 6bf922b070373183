/*
 * Adds the sheet fragment to the given manager under the given tag.
 */
package com.pelronor.hybird.md.engine.g;

import android.support.v4.app.FragmentManager;

class ShowSheetTask implements Runnable {

    final ActionSheetFragment fragment;
    private final FragmentManager manager;
    private final String tag;

    ShowSheetTask(ActionSheetFragment fragment, FragmentManager manager, String tag) {
        this.fragment = fragment;
        this.manager = manager;
        this.tag = tag;
    }

    @Override
    public void run() {
        // No container id is given, so the fragment is added without being placed in a layout
        // container. commitAllowingStateLoss lets this run even after the host saved its state.
        manager.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }
}
