/*
 * A single static slot, shared by all windows, for the next window transition's animation name.
 */
package com.pelronor.hybird.md.engine.util;

/**
 * 下一次窗口切换使用的动画
 */
public class TransitionConfig {

    public static String animation;
}
