/*
 * Holds a process-wide flag for whether the app is in the foreground, which callers set through
 * setAppForeground.
 */
package com.pelronor.hybird.md.engine.util;

public class MDModuleUtil {

    // 应用是否在前台
    private static boolean appForeground;

    public static void setAppForeground(boolean foreground) {

        appForeground = foreground;
    }
}
