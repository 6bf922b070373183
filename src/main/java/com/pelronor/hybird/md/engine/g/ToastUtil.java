/*
 * Shows short toasts through an application Context that was stored earlier, so callers need no
 * Context of their own.
 */
package com.pelronor.hybird.md.engine.g;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Context appContext;

    /**
     * 保存应用Context，供show使用
     */
    public static void init(Context context) {

        // The application Context is kept rather than the one passed in, so no activity is held by
        // this static field.
        appContext = context.getApplicationContext();
    }

    public static void show(String text) {

        // init must have been called first, otherwise appContext is still null when the toast is
        // built.
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }
}
