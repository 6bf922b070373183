/*
 * Supplies the current local time as "yyyy-MM-dd HH:mm:ss" text with US digits, and the Android
 * release string, for agent records.
 */
package com.pelronor.hybird.md.engine.f;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DeviceInfo {

    static String getTime() {
        // A new formatter is created on each call, so calls from different threads share nothing.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
