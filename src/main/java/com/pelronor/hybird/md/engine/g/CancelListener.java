/*
 * Callback for a click on the sheet's cancel action.
 */
package com.pelronor.hybird.md.engine.g;

public interface CancelListener {

    void onCancelClick();
}
