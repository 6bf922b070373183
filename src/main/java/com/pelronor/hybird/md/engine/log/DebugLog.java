/*
 * Writes debug messages to logcat under the tag "DebugLog".
 */
package com.pelronor.hybird.md.engine.log;

import android.util.Log;

public class DebugLog {

    public static void log(String msg) {

        Log.d("DebugLog", msg);
    }
}
