/*
 * Turns a throwable into a saved crash record on its own thread. It builds a short key from the
 * top of the stack trace and puts it in front of the full trace. It then fills the handler's
 * fields (trace, activity name, time, app key, OS version) before calling buildErrorInfo, logs the
 * trace, saves the JSON under "errorInfo" and kills the process.
 */
package com.pelronor.hybird.md.engine.f;

import android.os.Looper;
import android.os.Process;

import com.pelronor.hybird.md.engine.util.DeviceUtil;

import org.json.JSONObject;

class CrashReporter extends Thread {
    final CrashHandler crashHandler;
    private final Throwable throwable;

    CrashReporter(CrashHandler crashHandler, Throwable throwable) {
        this.crashHandler = crashHandler;
        this.throwable = throwable;
    }

    @Override
    public void run() {
        super.run();
        Looper.prepare();
        // The first three "\n\t"-separated pieces of the trace (the message line and the top two
        // frames, fewer when the trace has fewer) form a short key for this crash.
        String crashDetail = crashHandler.getStackTraceText(throwable);
        String[] tracePieces = crashDetail.split("\n\t");
        String crashFlag = tracePieces[0];
        for (int i = 1; i < 3 && i < tracePieces.length; i++) {
            crashFlag = crashFlag + "\n\t" + tracePieces[i];
        }
        // The key is cut to 255 characters before the trailing "\n\t" is added, so the prefix is
        // at most 257 characters. For example, a 300-character key keeps only its first 255.
        if (crashFlag.length() > 255) {
            crashFlag = crashFlag.substring(0, 255);
            crashFlag = crashFlag + "\n\t";
        } else {
            crashFlag = crashFlag + "\n\t";
        }

        // The stored trace is the key followed by the whole trace, so the message line and top
        // frames appear twice.
        crashHandler.stackTrace = crashFlag + crashDetail;
        crashHandler.activityName = AgentUtil.getActivityName(crashHandler.context);
        crashHandler.time = DeviceInfo.getTime();
        crashHandler.appKey = DeviceUtil.getAppKey(crashHandler.context);
        crashHandler.osVersion = DeviceInfo.getOsVersion();
        JSONObject jsonObject = crashHandler.buildErrorInfo(crashHandler.context);
        AgentLog.log("UMSAgent", CrashHandler.class, crashDetail);
        AgentUtil.saveInfo("errorInfo", jsonObject, crashHandler.context);
        // Saving has to come before this line, because the process ends here.
        Process.killProcess(Process.myPid());
        Looper.loop();
    }
}
