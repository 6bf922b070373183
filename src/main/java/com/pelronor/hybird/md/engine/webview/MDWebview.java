/*
 * WebView that hosts one page and exposes itself to that page's JavaScript as MDNative. Pages
 * register listener names through registerListener, which stores a CallbackInfo per name.
 * invokeCallback later calls md.dispatch in the page for one of them. The page text arrives
 * through setContentText. Calls to loadUrl from any thread are moved onto the main thread. The
 * Context is wrapped so WebViewRecycler can move a pooled instance to a new Context.
 */
package com.pelronor.hybird.md.engine.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.MDProgress;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 承载页面的WebView，页面通过名为MDNative的JavaScript接口注册监听、回传文本
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class MDWebview extends WebView {

    // The client gets every load progress value from the chrome client set up in the constructor.
    private final MDWebViewClient client = new MDWebViewClient();
    // Keyed by listener name, so registering the same name twice keeps a single, fresh entry.
    private final HashMap<String, CallbackInfo> callbackMap = new HashMap<>();
    private MDProgress progressConfig;
    // volatile because the page's JavaScript calls arrive on a WebView background thread, while
    // getContentText is read from other threads.
    private volatile String contentText;

    /**
     * 以MutableContextWrapper创建，回收复用时可换到新的Context
     */
    public MDWebview(Context context) {

        // The real Context is wrapped so WebViewRecycler can later swap its base Context without
        // building a new WebView.
        super(new MutableContextWrapper(context));
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(client);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Progress updates, from 0 to 100, go straight to the client, which can show them
                // in the configured progress style.
                client.setProgress(newProgress);
            }
        });
        // The object is exposed under the name MDNative. Only the methods marked
        // @JavascriptInterface can be called from the page.
        addJavascriptInterface(this, "MDNative");
    }

    public MDProgress getProgressConfig() {

        return progressConfig;
    }

    public void setProgressConfig(MDProgress progressConfig) {

        this.progressConfig = progressConfig;
    }

    public HashMap<String, CallbackInfo> getCallbackMap() {

        return callbackMap;
    }

    /**
     * 页面调用：按名字注册监听
     */
    @JavascriptInterface
    public void registerListener(String name) {

        callbackMap.put(name, new CallbackInfo(name));
    }

    /**
     * 页面调用：加载完成后回传页面文本
     */
    @JavascriptInterface
    public void setContentText(String text) {

        contentText = text;
    }

    public String getContentText() {

        return contentText;
    }

    /**
     * 以info.data调用页面按info.name注册的监听
     */
    public void invokeCallback(CallbackInfo info) {

        // JSONObject.quote turns each string into a quoted and escaped JavaScript string literal,
        // and missing data becomes null. For example, name "back" with data "x" runs
        // md.dispatch("back","x"). md.dispatch exists only after BASE_SCRIPT has been injected
        // into the page.
        ScriptInjector.inject(this, "md.dispatch(" + JSONObject.quote(info.name) + ","
                + (info.data == null ? "null" : JSONObject.quote(info.data)) + ");");
    }

    // An empty hook, left for subclasses to override.
    public void onPluginsInjected() {
    }

    @Override
    public void loadUrl(String url) {

        // A WebView has to be driven from the main thread. Calls made there load at once, and
        // calls from any other thread are posted to the main looper as a UrlLoadTask.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrlInternal(url);
        } else {
            new Handler(Looper.getMainLooper()).post(new UrlLoadTask(this, url));
        }
    }

    // Goes straight to WebView.loadUrl without the thread check, so it must only be called on the
    // main thread.
    void loadUrlInternal(String url) {

        super.loadUrl(url);
    }
}
