/*
 * Writes timing messages to logcat under the tag "PerfLog".
 */
package com.pelronor.hybird.md.engine.log;

import android.util.Log;

public class PerfLog {

    public static void log(String msg) {

        Log.d("PerfLog", msg);
    }
}
