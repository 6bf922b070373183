/*
 * Wraps a window's content in a transparent, clickable, full-size GestureContainer that is built
 * in onCreate. wrapContent hands the content view to the container and returns the container as
 * the window's view. Because of that, background handling has to look through the container to its
 * first child. The container's state is reset each time the window is hidden.
 */
package com.pelronor.hybird.md.engine.window;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.pelronor.hybird.md.engine.g.GestureContainer;

public abstract class GestureWindowFragment extends WindowFragment {

    private GestureContainer gestureLayout;

    private void createGestureLayout() {

        // Built in onCreate, so wrapContent and setGestureEnabled dereference null if called
        // before that, and getGestureLayout returns null.
        this.gestureLayout = new GestureContainer(activity);
        this.gestureLayout.setClickable(true);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.gestureLayout.setLayoutParams(params);
        this.gestureLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void applyBackground(View view) {

        // A plain view that has no background of its own gets the theme's window background.
        if (view != null && !(view instanceof GestureContainer) && view.getBackground() == null) {
            view.setBackgroundResource(getBackgroundResId());

        } else if (view instanceof GestureContainer) {

            // For the container, the background goes on its first child, the wrapped content, and
            // the container itself stays transparent.
            View contentView = ((GestureContainer) view).getChildAt(0);
            if (contentView != null && contentView.getBackground() == null) {
                contentView.setBackgroundResource(getBackgroundResId());
            }
        }
    }

    protected View wrapContent(View view) {

        gestureLayout.attachContent(this, view);
        return gestureLayout;
    }

    public void setGestureEnabled(boolean isEnabled) {

        gestureLayout.setEnableGesture(isEnabled);
    }

    public GestureContainer getGestureLayout() {

        return gestureLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        createGestureLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if (hidden && gestureLayout != null) {
            this.gestureLayout.resetState();
        }
    }
}
