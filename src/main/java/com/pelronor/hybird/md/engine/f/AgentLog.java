/*
 * Writes agent debug lines to logcat, prefixed with the calling class's simple name, only while
 * enabled is true. AnalyticsAgent.setDebugEnabled sets that flag.
 */
package com.pelronor.hybird.md.engine.f;

import android.util.Log;

class AgentLog {
    static boolean enabled;

    static void log(String tag, Class<?> clazz, String msg) {
        if (enabled) {
            Log.d(tag, clazz.getSimpleName() + ": " + msg);
        }
    }
}
