/*
 * Starts the app's root window. On first creation it sets the activity layout and opens a window
 * named "root" that loads index.html from the assets. getRootLayoutId tells the MDActivity base
 * which view in that layout holds the windows.
 */
package com.pelronor.hybird.md.engine;

import android.os.Bundle;

import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.window.MDActivity;

/**
 * 启动Activity：在容器中打开root window，加载assets中的起始页
 */
public class MainActivity extends MDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout is set first, so the window_container view exists before any window is opened
        // into it.
        setContentView(R.layout.activity_main);

        // Only on a fresh start. When the activity is re-created from saved state, the framework
        // restores the fragments it had.
        if (savedInstanceState == null) {
            WindowParam param = new WindowParam();
            param.name = "root";
            param.realUrl = "file:///android_asset/index.html";
            openWindow(param);
        }
    }

    @Override
    protected int getRootLayoutId() {

        // This is the view id inside activity_main that hosts the window fragments.
        return R.id.window_container;
    }
}
