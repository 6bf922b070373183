/*
 * Holds one process-wide list of plugin script sources to be injected into pages.
 */
package com.pelronor.hybird.md.engine.util;

import java.util.ArrayList;

/**
 * 页面加载完成后注入的插件脚本
 */
public class PluginRegistry {

    private static final ArrayList<String> pluginScripts = new ArrayList<>();

    public static ArrayList<String> getPluginScripts() {

        // The live static list is returned, not a copy, so every caller's additions are seen by
        // all other callers.
        return pluginScripts;
    }
}
