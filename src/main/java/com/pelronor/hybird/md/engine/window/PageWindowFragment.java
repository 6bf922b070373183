/*
 * A window fragment that shows a page. On view creation it takes an MDWebview from WebViewRecycler
 * under the fragment's tag, applies the progress style, starts loading realUrl and wraps the
 * webview in the gesture frame. The root window cannot be swiped closed. Enter and exit animations
 * follow the shared TransitionConfig.animation. The browser maps are handed out for callers to
 * fill.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.TransitionConfig;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewRecycler;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;

/**
 * 以MDWebview显示WindowParam.realUrl的window
 */
public class PageWindowFragment extends GestureWindowFragment {

    private MDWebview webview;
    private final HashMap<String, MDBrowser> browsers = new HashMap<>();
    private final HashMap<String, HashMap<String, MDBrowser>> browserGroups = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments must include a WindowParam under "WindowParam", otherwise getArguments or
        // the field reads below fail.
        WindowParam windowParam = getArguments().getParcelable("WindowParam");

        // The fragment tag is the window name, so WebViewRecycler.recycleWindow with that name can
        // later reclaim this webview.
        this.webview = WebViewRecycler.obtain(activity, getTag());
        this.webview.setProgressConfig(windowParam.progress);
        // The load starts before the view is attached. loadUrl runs it directly here on the main
        // thread.
        this.webview.loadUrl(windowParam.realUrl);

        View view = wrapContent(this.webview);
        // A window with "isroot" true cannot be swiped away. A missing flag reads as false, which
        // enables the gesture.
        setGestureEnabled(!getArguments().getBoolean("isroot"));
        return view;
    }

    /**
     * 按TransitionConfig.animation给窗口切换加动画："slide"横向滑动，"fade"淡入淡出
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        // TransitionConfig.animation is read again at every transition. Any value other than
        // "slide" or "fade" returns null, which leaves the default fragment animation.
        Animation animation = null;
        if ("slide".equals(TransitionConfig.animation)) {
            // X is measured in fractions of the view's own width. Entering goes from 1 to 0,
            // sliding in from the right, and exiting goes from 0 to 1, sliding off to the right. Y
            // stays at 0.
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, enter ? 1 : 0,
                    Animation.RELATIVE_TO_SELF, enter ? 0 : 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        } else if ("fade".equals(TransitionConfig.animation)) {
            // Entering fades from 0 to 1 and exiting fades from 1 to 0.
            animation = new AlphaAnimation(enter ? 0 : 1, enter ? 1 : 0);
        }
        if (animation != null) {
            // Both kinds of animation last 300 ms.
            animation.setDuration(300);
        }
        return animation;
    }

    public MDWebview getWebview() {

        return webview;
    }

    public HashMap<String, MDBrowser> getBrowsers() {

        return browsers;
    }

    public HashMap<String, HashMap<String, MDBrowser>> getBrowserGroups() {

        return browserGroups;
    }
}
