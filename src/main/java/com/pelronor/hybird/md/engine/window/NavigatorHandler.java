/*
 * A Handler bound to the looper of the thread that creates it, holding a reference to the
 * WindowNavigator it serves.
 */
package com.pelronor.hybird.md.engine.window;

import android.os.Handler;

class NavigatorHandler extends Handler {

    final WindowNavigator navigator;

    NavigatorHandler(WindowNavigator navigator) {

        this.navigator = navigator;
    }
}
