/*
 * All changes to the records file go through static synchronized methods, which lock
 * AgentUtil.class. AnalyticsAgent takes that same lock while it posts and then deletes the file,
 * so no record can be added in between and lost.
 */
package com.pelronor.hybird.md.engine.f;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Records kept for the next post live in one file of the app: a JSON object that maps each type
 * to an array of records.
 */
class AgentUtil {
    static final String RECORDS_FILE = "mdagent_records.json";

    /**
     * Uses the runtime class name of the Context passed in, for example an activity's fully
     * qualified name.
     */
    static String getActivityName(Context context) {
        return context.getClass().getName();
    }

    /**
     * This is a read-modify-write of the whole file under the class lock. For example, a file
     * holding {"clientData":[a]} plus saveInfo("clientData", b) becomes {"clientData":[a,b]}. On
     * an I/O or JSON error the error is logged and the new record is dropped.
     */
    static synchronized void saveInfo(String type, JSONObject json, Context context) {
        try {
            JSONObject records = addRecord(readRecords(context), type, json);
            // MODE_PRIVATE replaces the whole file, which is why everything read earlier is
            // written back along with the new record.
            try (FileOutputStream out = context.openFileOutput(RECORDS_FILE, Context.MODE_PRIVATE)) {
                out.write(records.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException e) {
            AgentLog.log("UMSAgent", AgentUtil.class, e.toString());
        }
    }

    /**
     * Appends json to the records' array of that type and returns the records.
     */
    static JSONObject addRecord(JSONObject records, String type, JSONObject json) throws JSONException {
        // optJSONArray gives null when the type is absent or is not an array. In that case a fresh
        // array is put under the type.
        JSONArray list = records.optJSONArray(type);
        if (list == null) {
            list = new JSONArray();
            records.put(type, list);
        }
        list.put(json);
        return records;
    }

    /**
     * The kept records, or an empty object when none are kept.
     */
    static synchronized JSONObject readRecords(Context context) throws IOException, JSONException {
        // This path is in the same app files directory that openFileOutput and deleteFile use.
        File file = context.getFileStreamPath(RECORDS_FILE);
        if (!file.exists()) {
            return new JSONObject();
        }
        try (InputStream in = new FileInputStream(file)) {
            // A file that is not a JSON object throws JSONException to the caller.
            return new JSONObject(readText(in));
        }
    }

    static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop reads chunks of up to 4096 bytes until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // chunks still decodes correctly.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
