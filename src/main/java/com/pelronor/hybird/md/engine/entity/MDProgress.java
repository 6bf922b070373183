package com.pelronor.hybird.md.engine.entity;

import java.io.Serializable;

/**
 * 页面加载进度的样式
 */
public class MDProgress implements Serializable {

    // "circle"：加载对话框；"progressbar"：顶部进度条
    public String type;
    // 进度条颜色，如"#ff0000"
    public String color;
    // 加载对话框的文字
    public String text;
}
