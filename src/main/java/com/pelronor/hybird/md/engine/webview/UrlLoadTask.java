/*
 * Runnable that loads a captured URL into an MDWebview later, by calling loadUrlInternal when it
 * runs.
 */
package com.pelronor.hybird.md.engine.webview;

class UrlLoadTask implements Runnable {

    final MDWebview webview;
    private final String url;

    UrlLoadTask(MDWebview webview, String url) {
        this.webview = webview;
        this.url = url;
    }

    @Override
    public void run() {
        this.webview.loadUrlInternal(this.url);
    }

}
