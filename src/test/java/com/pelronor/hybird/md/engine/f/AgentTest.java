/*
 * Exercises the analytics agent against a stub HTTP server. A start posts client data and stores
 * the online configuration. A post that fails is kept in a records file and sent along with the
 * next start's post. An uncaught exception is saved with a key and a trace and sent at a later
 * start. Each test aims the agent through a system property, and the @After hook restores that
 * property and the default uncaught handler captured at construction, so later tests see them as
 * they were.
 */
package com.pelronor.hybird.md.engine.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Process;

import com.pelronor.hybird.md.engine.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import analytics.AnalyticsServer;

/**
 * The agent against the stub analytics server of stubs/, over HTTP on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    /**
     * The agent URL in force before any test; the failed-post and crash tests rely on starts with
     * it not reaching a server, so stopServer puts it back.
     */
    private final String unreachable = System.getProperty(AnalyticsAgent.URL_PROPERTY);
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private AnalyticsServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new AnalyticsServer(0, Paths.get("stubs/online_config.json"));
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setProperty(AnalyticsAgent.URL_PROPERTY, unreachable);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Polls up to 100 times 50 ms apart, about 5 seconds, then asserts once more so a timeout
     * fails the test instead of passing silently.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    private File records() {
        return context.getFileStreamPath(AgentUtil.RECORDS_FILE);
    }

    /** Starts MainActivity with the agent pointed at the stub and waits for its post. */
    private JSONObject startWithServer() throws Exception {
        System.setProperty(AnalyticsAgent.URL_PROPERTY, server.url());
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> !server.received().isEmpty());
        // Waits for the records file to disappear, so any record kept from an earlier failed start
        // has been dealt with before the caller checks it.
        waitFor(() -> !records().exists());
        // Only the first post is read, which assumes one start per test against this server.
        return new JSONObject(server.received().get(0));
    }

    @Test
    public void startPostsTheClientDataAndKeepsTheOnlineConfiguration() throws Exception {
        JSONObject post = startWithServer();

        JSONObject clientData = post.getJSONArray("clientData").getJSONObject(0);
        assertEquals("md-engine-demo", clientData.getString("appkey"));
        assertEquals(MainActivity.class.getName(), clientData.getString("activity"));
        // The stored configuration is awaited on its own, as it can arrive after the post has been
        // seen.
        waitFor(() -> context.getSharedPreferences(AnalyticsAgent.PREFS, Context.MODE_PRIVATE)
                .getString(AnalyticsAgent.ONLINE_CONFIG, "").contains("reportPolicy"));
    }

    @Test
    public void aFailedPostIsKeptAndSentWithTheNextThenDropped() throws Exception {
        // This start runs with the restored URL, so its post fails and lands in the records file.
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> records().exists());

        JSONObject post = startWithServer();
        // Two entries: the client data kept from the failed start and the new one, sent together
        // in one post.
        assertEquals(2, post.getJSONArray("clientData").length());
        assertFalse(records().exists());
    }

    /**
     * Starts the activity, throws an uncaught exception on a fresh thread, then waits until the
     * records hold both the crash and the failed start's post and the shadow process reports being
     * killed; returns the saved error record.
     */
    private JSONObject crash(String message) throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
        // the crash record, and the start's post that found no server
        waitFor(() -> records().exists() && AgentUtil.readRecords(context).has("errorInfo")
                && AgentUtil.readRecords(context).has("clientData"));
        waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        return AgentUtil.readRecords(context).getJSONArray("errorInfo").getJSONObject(0);
    }

    @Test
    public void anUncaughtExceptionIsSavedAndSentAtTheNextStart() throws Exception {
        JSONObject record = crash("boom");

        // the key (message line and top two frames), then the full trace
        List<String> parts = Arrays.asList(record.getString("stacktrace").split("\n\t"));
        assertEquals("java.lang.IllegalStateException: boom", parts.get(0));
        // The trace after the key opens with the same message line and frames, so pieces 0 to 2
        // equal pieces 3 to 5.
        assertEquals(parts.subList(0, 3), parts.subList(3, 6));
        assertEquals(MainActivity.class.getName(), record.getString("activity"));
        assertEquals("md-engine-demo", record.getString("appkey"));
        assertEquals("15", record.getString("os_version"));
        assertTrue(record.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        JSONArray sent = startWithServer().getJSONArray("errorInfo");
        assertEquals(record.toString(), sent.getJSONObject(0).toString());
    }

    @Test
    public void theCrashKeyIsCutAt255Characters() throws Exception {
        // A 300-character message makes the message line alone longer than the 255-character key.
        String message = new String(new char[300]).replace('\0', 'x');
        String stackTrace = crash(message).getString("stacktrace");

        // The key is 255 characters plus the two-character separator, so the full trace starts at
        // index 257; with this message the key holds the 33 characters of
        // "java.lang.IllegalStateException: " and then only 222 of the 300 x's.
        String trace = stackTrace.substring(257);
        assertTrue(trace.startsWith("java.lang.IllegalStateException: " + message + "\n\tat "));
        assertEquals(trace.substring(0, 255) + "\n\t", stackTrace.substring(0, 257));
    }
}
