/*
 * Holds a listener name registered by a page, plus the data to send with it.
 */
package com.pelronor.hybird.md.engine.entity;

/**
 * 页面按名字注册的监听
 */
public class CallbackInfo {

    public String name;
    public String data;

    public CallbackInfo(String name) {

        this.name = name;
    }
}
