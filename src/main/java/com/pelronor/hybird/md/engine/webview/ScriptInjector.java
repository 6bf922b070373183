/*
 * Runs a script in the page that is currently loaded. evaluateJavascript is used with no result
 * callback, and the page is not navigated.
 */
package com.pelronor.hybird.md.engine.webview;

public class ScriptInjector {

    /**
     * 在当前页面执行脚本，不改变getUrl()
     */
    public static void inject(MDWebview webview, String js) {

        webview.evaluateJavascript(js, null);
    }
}
