/*
 * Handles uncaught exceptions once AnalyticsAgent.init installs it. The crash is passed to a
 * CrashReporter thread. The fields here hold the crash details, which buildErrorInfo turns into a
 * JSON record, and the getStackTraceText helper turns a Throwable into text.
 */
package com.pelronor.hybird.md.engine.f;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: a CrashReporter saves the record and ends the process.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * These crash fields start out null. Only what has been filled in by the time buildErrorInfo
     * runs appears in the record.
     */
    String stackTrace;
    String activityName;
    String time;
    String appKey;
    String osVersion;
    final Context context;

    CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The report runs on a separate thread. This handler returns as soon as that thread has
        // started.
        new CrashReporter(this, throwable).start();
    }

    /**
     * printStackTrace writes the whole trace, including any "Caused by" chains, into the string
     * buffer.
     */
    String getStackTraceText(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    JSONObject buildErrorInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            // With Android's org.json, putting a null value removes the key, so fields that are
            // still null are left out of the record.
            info.put("stacktrace", stackTrace);
            info.put("activity", activityName);
            info.put("time", time);
            info.put("appkey", appKey);
            info.put("os_version", osVersion);
        } catch (JSONException e) {
            // If a put fails, the error is logged and the fields added so far are still returned.
            AgentLog.log("UMSAgent", CrashHandler.class, e.toString());
        }
        return info;
    }
}
