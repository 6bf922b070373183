/*
 * Hosts a stack of PageWindowFragment windows through a WindowNavigator created in onCreate; every
 * lookup, open and pop in this class goes through it. A back press is handled by the first of
 * these that applies: the top window's interceptBack, popping a window, the root web view's
 * history, and finally a two-press exit. Modules added with addModule receive onActivityResult
 * once and are then dropped. On destroy, the root window's web views, including those of its
 * browsers and browser groups, are handed to WebViewRecycler.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;

import com.pelronor.hybird.md.engine.bridge.MDModule;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.f.AnalyticsAgent;
import com.pelronor.hybird.md.engine.g.ToastUtil;
import com.pelronor.hybird.md.engine.util.DeviceUtil;
import com.pelronor.hybird.md.engine.util.MDModuleUtil;
import com.pelronor.hybird.md.engine.webview.WebViewRecycler;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 混合开发Activity基类
 */

public abstract class MDActivity extends FragmentActivity {

    private WindowNavigator navigator;
    /**
     * Created lazily in addModule; as a HashSet, it keeps one entry for modules that are equal by
     * equals and hashCode.
     */
    private HashSet<MDModule> modules;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0L;

    /**
     * 回收root window及其browser内的所有webview
     */
    private void closeAllWebViews() {

        // Requires a window tagged "root" to exist.
        PageWindowFragment window = findWindow("root");

        WebViewRecycler.recycle(window.getWebview());

        // Browsers and browser groups are optional on a window, so each one is null-checked.
        HashMap<String, MDBrowser> browsers = window.getBrowsers();
        if (browsers != null) {
            for (Map.Entry<String, MDBrowser> entry : browsers.entrySet()) {
                WebViewRecycler.recycle(entry.getValue().getMdWebview());
            }
        }

        HashMap<String, HashMap<String, MDBrowser>> childBrowsers = window.getBrowserGroups();
        if (childBrowsers != null) {
            for (Map.Entry<String, HashMap<String, MDBrowser>> entry : childBrowsers.entrySet()) {
                HashMap<String, MDBrowser> map = entry.getValue();

                for (Map.Entry<String, MDBrowser> mEntry : map.entrySet()) {
                    WebViewRecycler.recycle(mEntry.getValue().getMdWebview());
                }
            }
        }
    }

    /**
     * 通过name查找window实例
     *
     * @param name window的name
     * @return 符合的window
     */
    public PageWindowFragment findWindow(String name) {

        return navigator.findWindow(name);
    }

    /**
     * 将除栈顶以外的fragment隐藏
     *
     * @param savedInstanceState
     */
    protected void hideFragmentsExceptTop(Bundle savedInstanceState) {

        // Only a recreation with saved state can leave restored fragments in the manager whose
        // shown and hidden states need rebuilding.
        if (savedInstanceState != null) {

            List<Fragment> fragments = getSupportFragmentManager().getFragments();

            if (fragments != null && fragments.size() > 0) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                boolean entryShown = false;

                //遍历比对替换当前的fragment，保留最新的栈顶
                for (int i = fragments.size() - 1; i >= 0; i--) {

                    Fragment fragment = fragments.get(i);

                    if (fragment != null) {

                        if (entryShown) {
                            transaction.hide(fragment);
                        } else {
                            transaction.show(fragment);
                            entryShown = true;
                        }
                    }
                }
                transaction.commit();
            }
        }
    }

    /**
     * 暴露接口，用于添加{@link MDModule}
     *
     * @param module
     */
    public void addModule(MDModule module) {

        if (modules == null) {
            modules = new HashSet<>();
        }

        modules.add(module);
    }

    /**
     * 打开一个新的window
     *
     * @param param
     */
    public void openWindow(WindowParam param) {

        // Action 0 never takes the onPrepare path, and a request within 400 ms of the navigator's
        // last accepted open is dropped.
        navigator.openWindowThrottled(param, 0, 0);
    }

    /**
     * 获取承载window的容器视图id
     *
     * @return 容器视图id
     */
    protected abstract int getRootLayoutId();

    /**
     * 获取布局navigator
     *
     * @return
     */
    public WindowNavigator getNavigator() {

        return navigator;
    }


    /**
     * 获取当前的window实例
     *
     * @return
     */
    public PageWindowFragment getCurrentWindow() {

        return navigator.getTopWindow();
    }

    /**
     * 关闭widnow实例
     */
    public void popWindow() {

        navigator.popTop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every registered module sees every result, and the set is then cleared, so a module must
        // be added again to receive a later result.
        if (this.modules != null) {

            for (MDModule module : this.modules) {
                module.onActivityResult(requestCode, resultCode, data);
            }
            this.modules.clear();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        WindowFragment currentWindow = getCurrentWindow();

        // A window whose interceptBack returns true consumes the press entirely.
        if (currentWindow == null || !currentWindow.interceptBack()) {

            // More than one back stack entry means a window sits above the root, so the top one is
            // popped.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                navigator.popTop();
            } else {

                // At the root, the page history of the root web view is walked back before the app
                // exits.
                WebView rootWebview = navigator.findWindow("root").getWebview();
                if (rootWebview.canGoBack()) {
                    rootWebview.goBack();
                } else {
                    // Example: a press at 10000 ms shows the toast; a press at 11500 ms, 1500 ms
                    // later, finishes; a press at 12500 ms would instead show the toast again and
                    // restart the 2000 ms window.
                    long current = System.currentTimeMillis();
                    if (current - this.lastBackPressTime > 2000L) {
                        ToastUtil.show("再按一次返回退出程序");
                        this.lastBackPressTime = current;
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs before the navigator exists, because it only needs the fragment manager.
        hideFragmentsExceptTop(savedInstanceState);
        // The navigator must exist before any window or the back handler uses it.
        this.navigator = new WindowNavigator(this, getRootLayoutId());
        ToastUtil.init(this);

        //自动收集分析
        AnalyticsAgent.init(this, "http://203.0.113.10:9089/md_count/index.php?/ums", DeviceUtil.getAppKey(getApplicationContext()));
        AnalyticsAgent.setDebugEnabled(false);
        AnalyticsAgent.updateConfig(this);
        AnalyticsAgent.postClientData(this);

    }


    @Override
    protected void onDestroy() {

        // The recycler is released before the root window's views are recycled one by one.
        WebViewRecycler.releaseAll();
        closeAllWebViews();

        super.onDestroy();

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Clears the app-wide foreground flag while this activity is paused and sets it again on
        // resume.
        MDModuleUtil.setAppForeground(false);
    }


    @Override
    protected void onResume() {

        super.onResume();
        MDModuleUtil.setAppForeground(true);
    }


}
