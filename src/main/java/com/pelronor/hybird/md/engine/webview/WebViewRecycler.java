/*
 * Keeps a static pool of idle MDWebviews and records which webviews each window name has taken.
 * obtain takes one from the pool or builds a new one, then files it under the window. recycle
 * detaches and resets it and returns it to the pool. recycleWindow does that for all of a window's
 * webviews, and releaseAll destroys the whole pool. The static collections are not locked, so all
 * calls are meant to come from one thread.
 */
package com.pelronor.hybird.md.engine.webview;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * 复用MDWebview：window取用的webview按window名记录，回收后入池
 */
public class WebViewRecycler {

    /**
     * Idle webviews, each rebased onto the application Context.
     */
    private static final LinkedList<MDWebview> pool = new LinkedList<>();
    /**
     * A single window name can have taken several webviews, and they are listed in the order
     * obtained.
     */
    private static final HashMap<String, ArrayList<MDWebview>> windowWebviews = new HashMap<>();

    /**
     * 为window取一个webview，池中没有时新建
     */
    public static MDWebview obtain(Context context, String windowName) {

        // poll returns null when the pool is empty, and a new webview is built in that case.
        MDWebview webview = pool.poll();
        if (webview == null) {
            webview = new MDWebview(context);
        } else {
            ((MutableContextWrapper) webview.getContext()).setBaseContext(context);
        }

        // Entries are created on first use, so each window name gets exactly one list.
        ArrayList<MDWebview> list = windowWebviews.get(windowName);
        if (list == null) {
            list = new ArrayList<>();
            windowWebviews.put(windowName, list);
        }
        list.add(webview);
        return webview;
    }

    /**
     * 停用webview并放入池中
     */
    public static void recycle(MDWebview webview) {

        // A null webview, or one already in the pool, is ignored, so recycling twice never puts
        // the same webview in the pool twice.
        if (webview == null || pool.contains(webview)) {
            return;
        }
        // The webview is removed from every window's list, not only the window that took it.
        for (ArrayList<MDWebview> list : windowWebviews.values()) {
            list.remove(webview);
        }
        // It is detached from its parent so a later obtain can add it to a new parent.
        if (webview.getParent() instanceof ViewGroup) {
            ((ViewGroup) webview.getParent()).removeView(webview);
        }
        webview.stopLoading();
        webview.clearHistory();
        // Listener names from the old page are cleared so they do not carry over to the next page.
        webview.getCallbackMap().clear();
        // The base is switched to the application Context, so a pooled webview no longer holds on
        // to the activity it was shown in.
        Context context = webview.getContext();
        ((MutableContextWrapper) context).setBaseContext(context.getApplicationContext());
        pool.add(webview);
    }

    /**
     * 回收window取用的所有webview
     */
    public static void recycleWindow(String windowName) {

        // The list is removed from the map before the loop. recycle then works on the remaining
        // map entries only, so the list being iterated here is never modified during the loop.
        ArrayList<MDWebview> list = windowWebviews.remove(windowName);
        if (list != null) {
            for (MDWebview webview : list) {
                recycle(webview);
            }
        }
    }

    /**
     * 销毁池中的webview
     */
    public static void releaseAll() {

        // Only pooled webviews are destroyed. Webviews still held by windows are left alone.
        for (MDWebview webview : pool) {
            webview.destroy();
        }
        pool.clear();
    }
}
