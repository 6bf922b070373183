/*
 * Public face of the analytics and crash agent. init must run first: it stores the server address
 * and app key that every post uses, and it installs CrashHandler. updateConfig and postClientData
 * each start their own thread and send JSON through post(). Client data is posted together with
 * the records AgentUtil kept on disk; it is saved back to disk when a post fails.
 */
package com.pelronor.hybird.md.engine.f;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Entry point of the analytics and crash agent.
 */
public class AnalyticsAgent {
    /**
     * The system property that, when set, replaces the server address given to init().
     */
    public static final String URL_PROPERTY = "md.analytics.url";
    /**
     * The preferences file where the fetched online configuration is stored under ONLINE_CONFIG.
     */
    static final String PREFS = "mdagent";
    static final String ONLINE_CONFIG = "online_config";
    /**
     * Both fields are set by init and read by every post. Before init they are null.
     */
    static String url;
    static String appKey;

    /**
     * Keeps the server address and app key and installs the crash handler.
     */
    public static void init(Context context, String url, String appKey) {
        // When the system property is set, its value wins over the url argument.
        AnalyticsAgent.url = System.getProperty(URL_PROPERTY, url);
        AnalyticsAgent.appKey = appKey;
        // This replaces any default handler installed earlier, so uncaught exceptions on all
        // threads now reach CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
    }

    public static void setDebugEnabled(boolean enabled) {
        AgentLog.enabled = enabled;
    }

    /**
     * Fetches the app's online configuration and keeps it in the agent's preferences.
     */
    public static void updateConfig(final Context context) {
        // The network call runs on a new thread, so the caller (for example the main thread) is
        // not blocked.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request body is {"appkey": appKey}.
                    JSONObject request = new JSONObject().put("appkey", appKey);
                    String config = post("/getOnlineConfiguration", request);
                    // The raw response text is stored as is. apply() writes it asynchronously. On
                    // failure the previously stored configuration stays.
                    context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putString(ONLINE_CONFIG, config).apply();
                } catch (Exception e) {
                    AgentLog.log("UMSAgent", AnalyticsAgent.class, e.toString());
                }
            }
        }).start();
    }

    /**
     * Posts the client data with every kept record. Once the server has them, the kept records
     * are dropped; when the post fails, the client data is kept for the next one.
     */
    public static void postClientData(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // clientData is created outside the try block so the catch can save it, with
                // whatever fields were filled in, when anything fails.
                JSONObject clientData = new JSONObject();
                try {
                    clientData.put("appkey", appKey)
                            .put("os_version", DeviceInfo.getOsVersion())
                            .put("time", DeviceInfo.getTime())
                            .put("activity", AgentUtil.getActivityName(context));
                    // The lock is held across read, post and delete. A saveInfo call from another
                    // thread waits, so its record is not erased by the delete without having been
                    // sent.
                    synchronized (AgentUtil.class) {
                        // The new clientData is added only to the in-memory copy. The file itself
                        // is not rewritten before posting.
                        JSONObject records = AgentUtil.addRecord(AgentUtil.readRecords(context), "clientData", clientData);
                        // appkey goes at the top level next to the per-type arrays. For example:
                        // {"clientData":[{...},{...}],"appkey":"k"}.
                        post("/postClientData", records.put("appkey", appKey));
                        // The file is deleted only after post returned without throwing, that is,
                        // after an HTTP 200 answer.
                        context.deleteFile(AgentUtil.RECORDS_FILE);
                    }
                } catch (Exception e) {
                    AgentLog.log("UMSAgent", AnalyticsAgent.class, e.toString());
                    // The file was not deleted, so older records remain. saveInfo adds only this
                    // new clientData to them.
                    AgentUtil.saveInfo("clientData", clientData, context);
                }
            }
        }).start();
    }

    /**
     * POSTs the JSON body to the server address followed by the method and returns the answer.
     */
    static String post(String method, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + method).openConnection();
        try {
            // Each of connect and read is limited to 5 seconds. A timeout throws, and callers
            // treat that as a failed post.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Enabling output makes HttpURLConnection send the request as a POST with the body
            // below.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 is turned into an IOException. As a result, postClientData
            // keeps its records instead of deleting them.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return AgentUtil.readText(in);
            }
        } finally {
            // The connection is released on both success and failure.
            connection.disconnect();
        }
    }
}
