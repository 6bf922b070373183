/*
 * Keeps windowStack, a list of window names that mirrors the fragment back stack, and performs
 * every window transition. Opening either adds a tagged PageWindowFragment and a back stack entry
 * of the same name, or, if that name exists, reloads it when needed and pops back to it. A pop
 * removes the name and the back stack entry together, but never below one entry. Closing back to a
 * name first recycles the web views of every window above it. Opens are throttled to one per 400
 * ms, and dispatchEvent fans a named callback out to every web view in every window.
 */
package com.pelronor.hybird.md.engine.window;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.pelronor.hybird.md.engine.log.PerfLog;
import com.pelronor.hybird.md.engine.entity.CallbackInfo;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.TransitionConfig;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.WebViewRecycler;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 窗口导航
 */

public class WindowNavigator {

    public static final String REQUEST_CODE_KEY = "arg_request_code";
    public static final String RESULT_CODE_KEY = "arg_result_code";
    public static final String BUNDLE_KEY = "arg_bundle";

    /**
     * Example: opens at 1000 ms and 1300 ms, so the second is dropped; an open at 1400 ms is
     * accepted because the check is >=.
     */
    private final static int MIN_ACTION_INTERVAL = 400;
    // 记录上一次动作时间
    private long lastActionTime;
    @SuppressLint("HandlerLeak")
    private Handler handler = new NavigatorHandler(this);
    private MDActivity activity;
    // 管理fragment
    private FragmentManager fragmentManager;
    // container id
    private int containerId;
    /**
     * Names in open order, with the last element as the top; pushName, popName and
     * closeWindowsAbove keep it in step with the fragment back stack.
     */
    public LinkedList<String> windowStack;

    public WindowNavigator(MDActivity activity, int containerId) {

        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        this.containerId = containerId;
        windowStack = new LinkedList<String>();
    }

    /**
     * 将栈弹出
     */
    private void popStack(boolean immediate) {

        // The name is removed before the fragment pop, so getTopName already reports the new top
        // even when the pop is deferred.
        popName();

        if (!immediate) {
            // A non-immediate pop is queued and runs later, after this call returns.
            fragmentManager.popBackStack();
            return;
        }
        fragmentManager.popBackStackImmediate();
    }

    /**
     * 如果是WindowFragment则回调onPrepare
     *
     * @param fragment 需要处理的的fragment
     * @return 是否已回调
     */
    private boolean handleFragmentBack(Fragment fragment) {

        boolean isPrepared = false;

        if (fragment instanceof WindowFragment) {

            WindowFragment window = (WindowFragment) fragment;
            // Hands the window its own stored extras.
            window.onPrepare(window.getExtras());
            isPrepared = true;
        }
        return isPrepared;
    }

    /**
     * 目标window位于栈顶时回调onPrepare，始终返回false
     *
     * @param windowParam
     * @param action
     * @return
     */
    private boolean handleBackNavigation(WindowParam windowParam, int action) {

        PageWindowFragment fragment = findWindow(windowParam.name);

        // Example: fragments [root, a] with two back stack entries; a is at index 1, which equals
        // 2 - 1, so with action 1 it gets onPrepare.
        if (fragment != null && action == 1 && fragmentManager.getFragments().indexOf(fragment) == fragmentManager.getBackStackEntryCount() - 1) {
            handleFragmentBack(fragment);
        }
        // Always false, so openWindowThrottled still calls openWindow afterwards.
        return false;
    }

    /**
     * 按tag查找fragment
     *
     * @param name
     * @param fragmentManager
     * @return
     */
    public Fragment findFragment(String name, FragmentManager fragmentManager) {

        return fragmentManager.findFragmentByTag(name);
    }

    /**
     * 获取栈顶的window
     *
     * @return 栈顶的window
     */
    public PageWindowFragment getTopWindow() {

        return (PageWindowFragment) fragmentManager.findFragmentByTag(getTopName());
    }

    /**
     * 根据名字找对应的fragment事务
     *
     * @param name {@link String}
     * @return {@link PageWindowFragment}
     */
    public PageWindowFragment findWindow(String name) {

        if (fragmentManager == null) {
            throw new RuntimeException("FragmentManager is null");
        }
        // The cast raises ClassCastException if the tag belongs to a fragment of another type.
        return (PageWindowFragment) fragmentManager.findFragmentByTag(name);
    }

    /**
     * 栈中多于一个Fragment时弹出栈顶（非立即执行）
     *
     * @param fragmentManager
     */
    public void popToRoot(FragmentManager fragmentManager) {

        popIfMultiple(fragmentManager, false);
    }

    /**
     * 根据fragmentManager的类型进行弹栈操作
     *
     * @param fragmentManager
     * @param immediate
     */
    public void popIfMultiple(FragmentManager fragmentManager, boolean immediate) {

        // Pops only when there is more than one entry, so the bottom entry is never popped here.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            popStack(immediate);
        }
    }

    /**
     * 将windowParam的数据放入到fragment并更新栈
     *
     * @param windowParam {@link WindowParam}
     */
    public void openWindow(WindowParam windowParam) {

        getAllFragments();
        String name = windowParam.name;

        if (findWindow(name) == null) {

            PerfLog.log("old fragment:----" + name + "is null");
            // Read before pushName, so the previous top is hidden rather than the new name.
            PageWindowFragment topWindow = getTopWindow();

            pushName(name);

            Bundle bundle = new Bundle();
            bundle.putParcelable("WindowParam", windowParam);

            // Only the window named "root" gets the "isroot" flag.
            if (name.equals("root")) {
                bundle.putBoolean("isroot", true);
            }

            Fragment pageWindowFragment = Fragment.instantiate(activity, PageWindowFragment.class.getName(), bundle);
            FragmentTransaction localFragmentTransaction = fragmentManager.beginTransaction();
            localFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment tag and the back stack entry name are both the window name, which
            // findWindow and closeWindowByName rely on.
            localFragmentTransaction.add(containerId, pageWindowFragment, name);
            if (topWindow != null) {
                localFragmentTransaction.hide(topWindow);
            }
            localFragmentTransaction.addToBackStack(name);
            localFragmentTransaction.commit();


        } else {

            PageWindowFragment mdWindow = findWindow(windowParam.name);

            // An existing window is reloaded only if forced or if its current URL differs; it is
            // then made top by closing everything above it.
            if (windowParam.reload || !windowParam.realUrl.equals(mdWindow.getWebview().getUrl())) {
                mdWindow.getWebview().loadUrl(windowParam.realUrl);
            }

            closeWindowByName(windowParam.name);
        }
    }

    /**
     * 加入时间判断，如果时间人的太快了，就不处理
     *
     * @param param
     * @param flag
     * @param action
     */
    public void openWindowThrottled(WindowParam param, int flag, int action) {

        // Accepted opens update the stamp; rejected ones leave it, so a burst of taps opens only
        // the first.
        if (System.currentTimeMillis() - lastActionTime >= MIN_ACTION_INTERVAL) {

            lastActionTime = System.currentTimeMillis();
            if (!handleBackNavigation(param, action)) {
                openWindow(param);
            }
        }
    }

    /**
     * 发送事件
     *
     * @param callbackName
     * @param callbackData
     */
    public void dispatchEvent(String callbackName, String callbackData) {

        List<Fragment> fragmentList = getAllFragments();

        if (fragmentList != null) {

            Iterator<Fragment> iterator = fragmentList.iterator();

            while (iterator.hasNext()) {

                Fragment fragment = iterator.next();

                if (fragment instanceof PageWindowFragment) {

                    PageWindowFragment mdWindow = (PageWindowFragment) fragment;

                    // Delivery order: the window's main web view, then each browser, then each
                    // browser in each group.
                    deliverCallback(callbackName, callbackData, mdWindow.getWebview());

                    HashMap<String, MDBrowser> browsers = mdWindow.getBrowsers();
                    if (browsers != null) {

                        for (Map.Entry<String, MDBrowser> entry : browsers.entrySet()) {

                            MDBrowser browser = entry.getValue();
                            deliverCallback(callbackName, callbackData, browser.getMdWebview());
                        }
                    }

                    HashMap<String, HashMap<String, MDBrowser>> childBrowsers = mdWindow.getBrowserGroups();
                    if (childBrowsers != null) {
                        for (Map.Entry<String, HashMap<String, MDBrowser>> entry : childBrowsers.entrySet()) {
                            HashMap<String, MDBrowser> map = entry.getValue();
                            for (Map.Entry<String, MDBrowser> mEntry : map.entrySet()) {
                                MDBrowser browser = mEntry.getValue();
                                deliverCallback(callbackName, callbackData, browser.getMdWebview());

                            }
                        }
                    }

                }
            }

        }
    }

    /**
     * 执行回调
     *
     * @param callbackName
     * @param callbackData
     * @param mdWebview
     */
    public void deliverCallback(String callbackName, String callbackData, MDWebview mdWebview) {

        HashMap<String, CallbackInfo> callBackMap = mdWebview.getCallbackMap();

        if (callBackMap != null && callBackMap.containsKey(callbackName)) {

            CallbackInfo callbackInfo = callBackMap.get(callbackName);
            // Overwrites data on the stored CallbackInfo, so it keeps the data of the last
            // dispatch.
            callbackInfo.data = callbackData;
            mdWebview.invokeCallback(callbackInfo);
        }
    }

    /**
     * 获取上一个window
     *
     * @return {@link PageWindowFragment }
     */
    public PageWindowFragment getPreviousWindow() {

        return (PageWindowFragment) fragmentManager.findFragmentByTag(getPreviousName());
    }

    /**
     * 导航去获取MDWebVIew文本信息
     *
     * @param name
     * @param browserName
     * @return String
     */
    public String getWebViewText(String name, String browserName) {

        String webViewText = null;

        Fragment fragment = fragmentManager.findFragmentByTag(name);

        if (fragment != null) {

            if (fragment instanceof PageWindowFragment) {

                PageWindowFragment mdWindow = (PageWindowFragment) fragment;

                // Only the window's main web view is read; a non-empty browserName returns null.
                if (TextUtils.isEmpty(browserName)) {
                    webViewText = mdWindow.getWebview().getContentText();
                }
            }
        }
        return webViewText;
    }

    /**
     * 关闭windows
     *
     * @param windowParam
     */
    public void closeWindow(WindowParam windowParam) {

        closeWindowByName(windowParam.name);
    }

    /**
     * 根据name关闭其上面的windows，并将回退栈弹回到该name
     *
     * @param name
     */
    public void closeWindowByName(String name) {

        closeWindowsAbove(name);
        // Flag 0 pops the entries above the named one and keeps the named entry itself.
        fragmentManager.popBackStack(name, 0);
    }

    /**
     * 获取缓存的fragment事务
     *
     * @return {@link List<Fragment>}
     */
    public List<Fragment> getAllFragments() {

        return fragmentManager.getFragments();
    }

    /**
     * 应用动画到window
     *
     * @param windowParam
     */
    public void applyAnimationAndPop(WindowParam windowParam) {

        if (windowParam != null && windowParam.animation != null) {
            TransitionConfig.animation = windowParam.animation;
        }

        popTop();
    }

    /**
     * 将 fragment 加入 LinkedStack
     *
     * @param name
     */
    public void pushName(String name) {

        // Duplicate names are ignored, so reopening an existing name does not grow the stack.
        if (!windowStack.contains(name)) {
            windowStack.add(name);
        }
    }

    /**
     * 弹出栈顶fragment页面
     */
    public void popTop() {

        popIfMultiple(fragmentManager, true);
    }

    /**
     * 移除指定的fragment页面
     *
     * @param name
     */
    public boolean removeName(String name) {

        return windowStack.remove(name);
    }

    /**
     * 获取上一个fragment的名字
     *
     * @return
     */
    public String getPreviousName() {

        int size = windowStack.size();

        // Example: [root, a, b] gives "a"; a stack of one name gives null.
        return size - 2 >= 0 ? windowStack.get(size - 2) : null;

    }

    /**
     * 将指定的衔接点以上的所有windows相关的cache关闭掉
     *
     * @param name
     */
    public void closeWindowsAbove(String name) {

        int i;
        int length = windowStack.size();
        int j = length - 1;

        while (true) {

            // If the name is absent, i becomes length and the removal loop below does nothing.
            if (j < 0) {
                i = length;
                break;
            }

            if (name.equals(windowStack.get(j))) {
                i = j;
                break;
            }
            j--;
        }

        // Example: stack [root, a, b, c] and name "a" gives i = 1, so c and then b are removed,
        // each notified and recycled, top first.
        for (int k = length - 1; k > i; k--) {

            String windowName = windowStack.remove(k);

            PageWindowFragment mdWindow = findWindow(windowName);

            mdWindow.onClosed();

            WebViewRecycler.recycleWindow(windowName);
        }
    }

    /**
     * 获取栈顶window的名字
     *
     * @return {@link String}
     */
    public String getTopName() {

        // Null when the stack is empty.
        return windowStack.size() == 0 ? null : windowStack.getLast();
    }

    /**
     * 清空最后一个fragment页面
     */
    public void popName() {

        if (windowStack.size() > 0) {
            windowStack.removeLast();
        }
    }
}
