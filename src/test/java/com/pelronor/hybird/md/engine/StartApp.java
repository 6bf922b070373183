/*
 * Starts MainActivity under Robolectric with the analytics agent aimed, through a system property,
 * at a stub server, then prints the window stack, the top window, the root page's address, what
 * the server received and the online configuration the agent stored. The server is made first so
 * its url exists before the activity starts, and the finally block stops it even when setup or
 * polling throws.
 */
package com.pelronor.hybird.md.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.pelronor.hybird.md.engine.f.AnalyticsAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import analytics.AnalyticsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: MainActivity in Robolectric, its agent pointed at the stub analytics server.
 * Left out of the test run; run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AnalyticsServer server = new AnalyticsServer(0, Paths.get("stubs/online_config.json"));
        System.setProperty(AnalyticsAgent.URL_PROPERTY, server.url());
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            SharedPreferences prefs = activity.getSharedPreferences("mdagent", Context.MODE_PRIVATE);
            long end = System.currentTimeMillis() + 5000;
            // Polls every 50 ms for up to 5 seconds until the server has a post and the prefs hold
            // online_config; on timeout it goes on and prints whatever is there.
            while ((server.received().isEmpty() || !prefs.contains("online_config")) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            // Runs the tasks queued on the main looper during the wait, so window changes posted
            // by startup are applied before printing.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("window stack: " + activity.getNavigator().windowStack);
            System.out.println("top window: " + activity.getCurrentWindow().getTag());
            System.out.println("root page: " + shadowOf(activity.findWindow("root").getWebview()).getLastLoadedUrl());
            System.out.println("analytics server at " + server.url() + " received: " + server.received());
            System.out.println("online configuration kept: " + prefs.getString("online_config", null));
        } finally {
            server.stop();
        }
    }
}
