/*
 * Reads settings that the app declares in its manifest.
 */
package com.pelronor.hybird.md.engine.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class DeviceUtil {

    /**
     * 读取AndroidManifest.xml中的&lt;meta-data android:name="MD_APPKEY"&gt;
     *
     * @return app key，没有时为null
     */
    public static String getAppKey(Context context) {

        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data at all, or no MD_APPKEY entry, the result is null.
            // A non-string value also yields null.
            return info.metaData == null ? null : info.metaData.getString("MD_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
