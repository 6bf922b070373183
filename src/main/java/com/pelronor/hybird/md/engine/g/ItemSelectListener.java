/*
 * Callback giving the position of the sheet item that was chosen.
 */
package com.pelronor.hybird.md.engine.g;

public interface ItemSelectListener {

    void onItemSelected(int position);
}
