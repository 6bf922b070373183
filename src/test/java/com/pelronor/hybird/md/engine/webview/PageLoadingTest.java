/*
 * Calls MDWebViewClient's load callbacks directly on the root window's web view and checks what
 * they do. The circle progress style shows a dialog and hides the page until the load finishes;
 * the progressbar style adds a coloured bar child that follows the chrome client's progress.
 * Finishing injects scripts and sends a local broadcast, an error loads the bundled error page, an
 * SSL error is cancelled, and links are loaded in place. A load asked for from another thread is
 * checked to run only once the main looper runs.
 */
package com.pelronor.hybird.md.engine.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import com.pelronor.hybird.md.engine.MainActivity;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.util.PluginRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Drives MDWebViewClient through the callbacks a WebView makes while a page loads.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLoadingTest {
    private static final String PAGE = "file:///android_asset/index.html";

    private MainActivity activity;
    private MDWebview page;
    private MDWebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        page = activity.findWindow("root").getWebview();
        // The client the activity installed on the page, cast so its callbacks can be called
        // without a real load.
        client = (MDWebViewClient) shadowOf(page).getWebViewClient();
    }

    private static MDProgress progress(String type) {
        MDProgress progress = new MDProgress();
        progress.type = type;
        // #ff0000 parses to Color.RED, which the progressbar test compares the bar's colour
        // against.
        progress.color = "#ff0000";
        progress.text = "Loading";
        return progress;
    }

    @Test
    public void circleShowsALoadingDialogAndHidesThePageUntilFinished() {
        page.setProgressConfig(progress("circle"));

        client.onPageStarted(page, PAGE, null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getMessage());
        assertEquals(View.INVISIBLE, page.getVisibility());

        client.onPageFinished(page, PAGE);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void progressbarIsAddedInItsColourAdvancesAndGoes() {
        page.setProgressConfig(progress("progressbar"));

        client.onPageStarted(page, PAGE, null);
        // The bar is the web view's first child, added by onPageStarted and removed again by
        // onPageFinished.
        ProgressBar bar = (ProgressBar) page.getChildAt(0);
        ClipDrawable drawable = (ClipDrawable) bar.getProgressDrawable();
        assertEquals(Color.RED, ((ColorDrawable) drawable.getDrawable()).getColor());

        // Progress reaches the bar through the chrome client, not the view client.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        assertEquals(60, bar.getProgress());

        client.onPageFinished(page, PAGE);
        assertEquals(0, page.getChildCount());
    }

    @Test
    public void finishingInjectsTheScriptsInOrderAndBroadcasts() {
        final List<String> injected = new ArrayList<>();
        // A web view that records each script instead of running it, so the order of injection can
        // be checked.
        MDWebview recorder = new MDWebview(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
                injected.add(script);
            }
        };
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("com.pelronor.html.loadingfinish"));
        // The registry's list is static and shared, so the added script is cleared in finally to
        // keep it out of other tests.
        PluginRegistry.getPluginScripts().add("plugin();");
        try {
            shadowOf(recorder).getWebViewClient().onPageFinished(recorder, PAGE);
        } finally {
            PluginRegistry.getPluginScripts().clear();
        }
        // LocalBroadcastManager delivers on the main looper, so the broadcast is counted only
        // after idling.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(ScriptSources.BASE_SCRIPT, "plugin();", ScriptSources.PAGE_READY_SCRIPT,
                ScriptSources.PAGE_FINISHED_SCRIPT), injected);
        assertEquals(1, received.size());
    }

    @Test
    public void errorsAndLinks() {
        // A failed load sends the page to the bundled error page.
        client.onReceivedError(page, -2, "host lookup", "http://nowhere.invalid/");
        assertEquals("file:///android_asset/error/error.html", shadowOf(page).getLastLoadedUrl());

        final boolean[] cancelled = {false};
        // Only cancel is overridden; the flag shows the client rejects the certificate error
        // instead of going on.
        client.onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);

        // Both calls return true: the file address is loaded into this same web view, while
        // tel:123 is taken over without changing the last loaded address.
        assertTrue(client.shouldOverrideUrlLoading(page, PAGE + "?next"));
        assertEquals(PAGE + "?next", shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals(PAGE + "?next", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aLoadAskedOffTheMainThreadRunsOnIt() throws InterruptedException {
        Thread thread = new Thread(() -> page.loadUrl(PAGE + "?late"));
        thread.start();
        thread.join();
        // Right after the thread ends the page still has the earlier address, because the load was
        // only queued for the main thread.
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PAGE + "?late", shadowOf(page).getLastLoadedUrl());
    }
}
