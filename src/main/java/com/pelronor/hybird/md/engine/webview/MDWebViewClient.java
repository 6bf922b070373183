/*
 * Drives the page lifecycle of an MDWebview. When a page starts, it shows the configured loading
 * indicator, hides the view unless a link has already been intercepted, and records the start
 * time. When the page finishes, it injects the base script, the registered plugin scripts and the
 * ready and finished scripts, then sends a local loading-finish broadcast, logs the elapsed time
 * and removes the indicator. The progress bar and dialog are shared instance state: showLoading
 * creates them, setProgress updates the bar in between, and onPageFinished clears them. Link
 * clicks stay in the same view, except tel: links, which open the dialer.
 */
package com.pelronor.hybird.md.engine.webview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.pelronor.hybird.md.engine.log.DebugLog;
import com.pelronor.hybird.md.engine.log.PerfLog;
import com.pelronor.hybird.md.engine.entity.MDProgress;
import com.pelronor.hybird.md.engine.g.ActionSheetFragment;
import com.pelronor.hybird.md.engine.g.DialogHelper;
import com.pelronor.hybird.md.engine.util.PluginRegistry;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

public class MDWebViewClient extends WebViewClient {

    /**
     * Horizontal bar added as a child of the web view in "progressbar" mode; it is null whenever
     * no load is showing it.
     */
    private ProgressBar progressBar;
    /**
     * Dialog used in "circle" mode; the reference is kept after dismissal and replaced on a later
     * load.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set once shouldOverrideUrlLoading has handled any link and never cleared, so from then on
     * page starts no longer hide the view.
     */
    private boolean urlOverridden;
    /**
     * Millisecond stamp taken in onPageStarted and subtracted in onPageFinished for the load-time
     * log.
     */
    private long pageStartTime = 0L;

    private void dismissLoadingDialog() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    private void sendLoadingFinishBroadcast(Context paramContext) {

        LocalBroadcastManager.getInstance(paramContext).sendBroadcast(new Intent("com.pelronor.html.loadingfinish"));
    }

    private void removeProgressBar(WebView paramWebView) {

        if (this.progressBar != null) {
            paramWebView.removeView(this.progressBar);
        }
        // Dropping the reference lets the next load build a new bar instead of reusing the removed
        // one.
        this.progressBar = null;
    }

    private void addProgressBar(WebView paramWebView, MDProgress paramMDProgress) {

        // Only one bar per load; a second onPageStarted before the page finishes keeps the
        // existing bar.
        if (this.progressBar == null) {

            DebugLog.log("addProgressBar");
            this.progressBar = new ProgressBar(paramWebView.getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);

            // The clip drawable reveals the solid color from the left in proportion to its level,
            // which ProgressBar derives from progress over max; Color.parseColor throws
            // IllegalArgumentException for an unparseable color string.
            ClipDrawable localClipDrawable = new ClipDrawable(new ColorDrawable(Color.parseColor(paramMDProgress.color)),
                    Gravity.LEFT, ClipDrawable.HORIZONTAL);
            this.progressBar.setProgressDrawable(localClipDrawable);
            this.progressBar.setBackgroundColor(Color.TRANSPARENT);
            // A max of 100 lets setProgress take a percentage directly; for example, 40 clips the
            // color to 40% of the width.
            this.progressBar.setMax(100);

            if (paramWebView != null) {
                // WebView is an AbsoluteLayout, so the bar is pinned at x=0, y=0 over the page,
                // full width and 5 dp tall.
                AbsoluteLayout.LayoutParams localLayoutParams = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT,
                        ActionSheetFragment.dpToPx(paramWebView.getContext(), 5.0F), 0, 0);
                paramWebView.addView(this.progressBar, localLayoutParams);
            }
        }
    }

    private void injectPlugins(MDWebview paramMDWebview) {

        // The base script is always injected first, before any plugin script.
        ScriptInjector.inject(paramMDWebview, ScriptSources.BASE_SCRIPT);
        ArrayList<String> scripts = PluginRegistry.getPluginScripts();

        // A null list skips both the plugin scripts and onPluginsInjected; an empty list still
        // triggers onPluginsInjected.
        if (scripts != null) {
            for (String script : scripts) {
                ScriptInjector.inject(paramMDWebview, script);
            }
            paramMDWebview.onPluginsInjected();
        }
    }

    private void showLoading(MDWebview paramMDWebview) {

        // With no progress configuration, no loading indicator is shown at all.
        MDProgress localMDProgress = paramMDWebview.getProgressConfig();
        if (localMDProgress != null) {

            String type = localMDProgress.type;
            if (type.equals("circle")) {

                // A dialog still showing from an earlier start is kept rather than stacked under a
                // second one.
                if ((this.loadingDialog == null) || (!this.loadingDialog.isShowing())) {

                    this.loadingDialog = DialogHelper.createLoadingDialog(paramMDWebview.getContext());
                    if (!TextUtils.isEmpty(localMDProgress.text)) {
                        this.loadingDialog.setMessage(localMDProgress.text);
                    }
                    this.loadingDialog.show();
                    return;
                }

            } else if (type.equals("progressbar")) {
                addProgressBar(paramMDWebview, localMDProgress);
            }
        }
    }

    public void setProgress(int progress) {

        // Does nothing in circle mode or after onPageFinished has removed the bar.
        if (this.progressBar != null)
            this.progressBar.setProgress(progress);
    }


    @SuppressWarnings("unused")
    protected boolean checkCertificate(SslCertificate paramSslCertificate) {

        Bundle certificateBundle = SslCertificate.saveState(paramSslCertificate);
        byte[] certificateByteArray = certificateBundle.getByteArray("x509-certificate");

        if (certificateByteArray != null) {
            try {

                Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(certificateByteArray));

                String publicKey = certificate.getPublicKey().toString();


                return false;
            } catch (Exception localException) {
            }

        }
        return false;
    }

    @Override
    public void onLoadResource(WebView paramWebView, String url) {
        super.onLoadResource(paramWebView, url);
    }

    @Override
    public void onPageFinished(WebView paramWebView, String url) {
        super.onPageFinished(paramWebView, url);

        // The cast requires this client to be installed only on MDWebview instances; any other
        // WebView raises ClassCastException here.
        MDWebview mdWebView = (MDWebview) paramWebView;
        injectPlugins(mdWebView);
        // Scripts run in a fixed order: base, plugins, page-ready, then page-finished; reordering
        // changes which scripts have already run when each one executes.
        ScriptInjector.inject(mdWebView, ScriptSources.PAGE_READY_SCRIPT);
        ScriptInjector.inject(mdWebView, ScriptSources.PAGE_FINISHED_SCRIPT);
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        sendLoadingFinishBroadcast(paramWebView.getContext());
        PerfLog.log("load url cust time " + paramWebView.getUrl() + ":" + (System.currentTimeMillis() - pageStartTime));
        dismissLoadingDialog();
        removeProgressBar(paramWebView);

        // Undoes the hiding done in onPageStarted, whether or not that hiding happened for this
        // load.
        if (paramWebView.getVisibility() != WebView.VISIBLE)
            paramWebView.setVisibility(WebView.VISIBLE);
    }

    @Override
    public void onPageStarted(WebView paramWebView, String url,
                              Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, url, paramBitmap);
        showLoading((MDWebview) paramWebView);
        // After the first intercepted link, later loads stay visible while they load.
        if (!urlOverridden) {
            //页面加载完成前先隐藏
            paramWebView.setVisibility(WebView.INVISIBLE);
        }
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onReceivedError(WebView paramWebView, int errorCode, String description, String failingUrl) {

        // Any reported load error replaces the page with the bundled asset error page; that page
        // then goes through onPageStarted and onPageFinished like any other load.
        paramWebView.loadUrl("file:///android_asset/error/error.html");
    }

    @Override
    public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {

        // Cancels the request for any SSL error, so the page is not loaded over that connection.
        paramSslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String url) {

        // Every non-tel URL is loaded in this same view; tel: URLs open the dialer with the number
        // filled in, without placing a call.
        if (!url.startsWith("tel:")) paramWebView.loadUrl(url);
        else paramWebView.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
        urlOverridden = true;
        // Always returning true tells WebView that the navigation was handled here.
        return true;
    }


}
