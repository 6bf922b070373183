/*
 * Passes the tapped row's position to the fragment's item listener and then dismisses. With no
 * item listener set, a tap does nothing and the sheet stays open.
 */
package com.pelronor.hybird.md.engine.g;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ActionSheetFragment fragment;

    ItemClickListener(ActionSheetFragment actionSheetFragment) {
        this.fragment = actionSheetFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.fragment.itemListener != null) {
            this.fragment.itemListener.onItemSelected(position);
            this.fragment.dismiss();
        }
    }
}
