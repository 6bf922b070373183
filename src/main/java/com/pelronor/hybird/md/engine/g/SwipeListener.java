package com.pelronor.hybird.md.engine.g;

/**
 * 监听GestureContainer的滑动返回
 */
public interface SwipeListener {

    /**
     * @param state ViewDragHelper的拖动状态
     */
    void onScrollStateChange(int state);

    /**
     * @param percent 滑出的比例，(0, 1]
     */
    void onScrollPercent(float percent);

    /**
     * @param edgeFlag 触发的边缘
     */
    void onEdgeTouch(int edgeFlag);
}
