/*
 * Base window in the navigator-managed stack. It takes the activity's WindowNavigator in
 * onActivityCreated and routes opening, closing and lookups through it. It also carries request
 * and result codes and extras, and paints the theme background on views that have none. Hiding,
 * showing and resuming are turned into "resume" events for web view callbacks; onResume sends one
 * only after a real pause and only for the top window. Closing raises the closing flag while the
 * window's web views are recycled and the stack is popped.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.TransitionConfig;
import com.pelronor.hybird.md.engine.webview.WebViewRecycler;

import java.util.List;

public class WindowFragment extends BaseFragment {

    public final static int STATE_NORMAL = 0;
    public final static int STATE_SHOWN = 1;
    public final static int STATE_HIDDEN = 2;
    /**
     * RESULT_OK is -1 and RESULT_CANCELED is 0, the same values Android's Activity uses.
     */
    public final static int RESULT_CANCELED = 0;
    public final static int RESULT_OK = -1;
    /**
     * 窗口是否正在常规关闭
     */
    public boolean closing = false;
    private int requestCode = 0;
    private int resultCode = 0;
    private Bundle extras;
    private Bundle resultData;
    /**
     * Set in onPause and cleared in onResume, so the first onResume after creation dispatches no
     * event.
     */
    private boolean paused = false;
    /**
     * Null until onActivityCreated; findWindow, openWindowWithMode, close and popWindow only work
     * after that.
     */
    protected WindowNavigator navigator;

    /**
     * 判断当前窗口是不是最上面的窗口
     *
     * @return true当前窗口是最上面窗口
     */
    private boolean isAttachedTop() {

        // Top means last in the manager's fragment list, and an empty list also counts as top; for
        // example, with [root, a], only a is top.
        List<Fragment> fragments = getFragmentManager().getFragments();
        return fragments.size() < 1 || this == fragments.get(fragments.size() - 1);
    }

    protected int getBackgroundResId() {

        // Reads windowBackground from the activity theme, giving 0 when the theme defines none;
        // the TypedArray is recycled after the read.
        TypedArray typedArray = this.activity.getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.windowBackground});

        int backgroundResId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return backgroundResId;
    }

    /**
     * 通过name查找已经存在的window实例
     *
     * @param name window实例的name名
     * @return 显示的window实例
     */
    public WindowFragment findWindow(String name) {

        return this.navigator.findWindow(name);
    }

    /**
     * 接受window返回的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    protected void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /**
     * 设置结果码和返回内容，供上级使用
     *
     * @param resultCode
     * @param data
     */
    public void setResult(int resultCode, Bundle data) {

        this.resultCode = resultCode;
        this.resultData = data;
        Bundle bundle = getArguments();

        if (bundle == null) {
            bundle = new Bundle();
        }

        // Besides the fields, the code and data are also written into the bundle under the
        // navigator's RESULT_CODE_KEY and BUNDLE_KEY.
        bundle.putInt(WindowNavigator.RESULT_CODE_KEY, this.resultCode);
        bundle.putBundle(WindowNavigator.BUNDLE_KEY, this.resultData);
    }

    /**
     * 设置参数
     *
     * @param extras
     */
    public void setExtras(Bundle extras) {

        this.extras = extras;
    }

    /**
     * 给窗口添加背景
     *
     * @param rootView
     */
    protected void applyBackground(View rootView) {

        if (rootView != null && rootView.getBackground() == null) {
            rootView.setBackgroundResource(getBackgroundResId());
        }
    }

    /**
     * 通过{@link WindowParam}打开新窗口
     *
     * @param windowParam
     */
    public void openWindow(WindowParam windowParam) {

        // TransitionConfig.animation is a shared static, so it applies to whichever transition
        // runs next.
        TransitionConfig.animation = windowParam.animation;
        openWindowWithMode(windowParam, 0);
    }

    /**
     * 按指定模式打开窗口
     *
     * @param windowParam
     * @param mode
     */
    public void openWindowWithMode(WindowParam windowParam, int mode) {

        // Flag is always 0; mode becomes the navigator's action, and only action 1 can call
        // onPrepare on a target that is already on top.
        this.navigator.openWindowThrottled(windowParam, 0, mode);
    }

    /**
     * 设置是否正在关闭
     *
     * @param closing
     */
    public void setClosing(boolean closing) {

        this.closing = closing;
    }

    protected void onPrepare(Bundle extras) {
    }

    /**
     * 替换窗口
     *
     * @param windowParam
     */
    public void replaceWindow(WindowParam windowParam) {

        TransitionConfig.animation = windowParam.animation;
        openWindowWithMode(windowParam, 0);
    }

    public void onWindowRemoved(String windowName) {
    }

    /**
     * 是否正在关闭
     *
     * @return
     */
    public boolean isClosing() {

        return this.closing;
    }

    /**
     * 常规关闭当前window实例
     */
    public void close() {

        // closing stays true only while prepareClose and the synchronous pop run, so callbacks
        // inside them see isClosing() as true.
        this.closing = true;
        prepareClose();
        // The pop is immediate; with one back stack entry or fewer, nothing is popped.
        this.navigator.popIfMultiple(getFragmentManager(), true);
        this.closing = false;
    }

    public void onWindowOpened(WindowParam windowParam) {
    }

    public int getRequestCode() {

        return this.requestCode;
    }

    public int getResultCode() {

        return this.resultCode;
    }

    public Bundle getResultData() {

        return this.resultData;
    }

    public boolean interceptBack() {

        return false;
    }

    public Bundle getExtras() {

        return this.extras;
    }

    public void popWindow() {

        this.navigator.popTop();
    }

    protected void onResumeWindow() {

        // Sends null data, unlike onResume, which passes this window's tag.
        this.activity.getNavigator().dispatchEvent("resume", null);
    }

    protected void onPauseWindow() {
    }

    /**
     * 未设置软键盘模式时，将其设为隐藏
     */
    protected void adjustSoftInput() {

        // softInputMode 0 is SOFT_INPUT_STATE_UNSPECIFIED, so only an unset mode is changed.
        if (this.activity.getWindow().getAttributes().softInputMode == 0) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    protected void prepareClose() {

        // Web views registered under this fragment's tag are recycled before onClosed runs.
        WebViewRecycler.recycleWindow(this.getTag());
        onClosed();
    }

    protected void onClosed() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        View view = this.getView();
        applyBackground(view);

        if (view != null) {
            // A clickable root consumes touches, so they do not reach windows stacked beneath it
            // in the shared container.
            view.setClickable(true);
        }
        // Assigned last; navigator-based calls made before this point find it null.
        this.navigator = this.activity.getNavigator();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // Hiding and showing through fragment transactions map onto the window pause and resume
        // hooks.
        if (hidden) {
            this.onPauseWindow();
        } else {
            this.onResumeWindow();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        adjustSoftInput();
        this.paused = true;
    }

    @Override
    public void onResume() {

        super.onResume();

        String tag = this.getTag();

        // Example: the window is paused by another activity and then resumed while it is last in
        // the fragment list, so it sends "resume" with its tag; a window hidden under another one
        // is skipped.
        if (this.paused && this.isAttachedTop()) {
            this.paused = false;
            this.activity.getNavigator().dispatchEvent("resume", tag);
        }
    }
}
