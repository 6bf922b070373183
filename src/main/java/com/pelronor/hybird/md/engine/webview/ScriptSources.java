/*
 * Holds the scripts injected once a page has loaded. BASE_SCRIPT sets up window.md and does
 * nothing if window.md already exists, so injecting it again keeps the listeners already stored.
 * md.on stores the function and tells MDNative the name, and md.dispatch calls every function
 * stored under that name.
 */
package com.pelronor.hybird.md.engine.webview;

/**
 * 页面加载完成后注入的脚本
 */
public class ScriptSources {

    /**
     * md.on(name, fn)注册监听；md.dispatch(name, data)由MDWebview.invokeCallback调用
     */
    public static final String BASE_SCRIPT = "(function(){if(window.md)return;var l={};"
            + "window.md={on:function(n,f){(l[n]=l[n]||[]).push(f);MDNative.registerListener(n);},"
            + "dispatch:function(n,d){(l[n]||[]).forEach(function(f){f(d);});}};})();";

    /**
     * Calls the page's window.onMDReady only if the page defined it as a function, so pages
     * without it raise no error.
     */
    public static final String PAGE_READY_SCRIPT = "if(typeof window.onMDReady==='function'){window.onMDReady();}";

    /**
     * Sends the visible text of the body back through MDNative.setContentText. When there is no
     * body, an empty string is sent.
     */
    public static final String PAGE_FINISHED_SCRIPT = "MDNative.setContentText(document.body?document.body.innerText:'');";
}
