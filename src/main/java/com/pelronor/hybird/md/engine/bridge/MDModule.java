/*
 * A one-method callback through which an added module receives the request code, the result code
 * and the result Intent.
 */
package com.pelronor.hybird.md.engine.bridge;

import android.content.Intent;

/**
 * 由应用实现，通过MDActivity.addModule添加，接收一次Activity结果
 */
public interface MDModule {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
