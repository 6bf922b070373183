/*
 * Callback for a click on the sheet's destructive action.
 */
package com.pelronor.hybird.md.engine.g;

public interface DestructiveListener {

    void onDestructiveClick();
}
