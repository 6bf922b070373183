/*
 * Builds a spinner-style ProgressDialog for loading. It is left unshown, and the caller sets its
 * text and shows it.
 */
package com.pelronor.hybird.md.engine.g;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

    public static ProgressDialog createLoadingDialog(Context context) {

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }
}
