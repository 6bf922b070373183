/*
 * A frame that owns and shows exactly one MDWebview, which is created with the same Context as the
 * frame.
 */
package com.pelronor.hybird.md.engine.webview.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.webview.MDWebview;

/**
 * 承载一个MDWebview的视图
 */
public class MDBrowser extends FrameLayout {

    private final MDWebview mdWebview;

    public MDBrowser(Context context) {

        super(context);
        // The webview is built here, not taken from WebViewRecycler, so it fills the frame as its
        // only child.
        mdWebview = new MDWebview(context);
        addView(mdWebview);
    }

    public MDWebview getMdWebview() {

        return mdWebview;
    }
}
