/*
 * Frame that holds one window's content view and turns a drag from the left edge into moving that
 * view. A ViewDragHelper gets the touches, and SwipeBackCallback decides how the view moves.
 * computeScroll runs the settle animation after release, and drawChild paints a shadow along the
 * content's left edge while it is shifted. attachContent must be called before drawing, shadows or
 * resetState have a content view to act on.
 */
package com.pelronor.hybird.md.engine.g;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelronor.hybird.md.engine.window.WindowFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a window's content and lets it be dragged off from the left edge to close the window.
 * The drag itself is handled by SwipeBackCallback.
 */
public class GestureContainer extends FrameLayout {
    /**
     * Past this fraction, a release at rest slides the content off and closes the window.
     */
    float scrollThreshold = 0.3f;
    /**
     * The current slide-out fraction. resetState sets it back to 0.
     */
    float scrollPercent;
    /**
     * Only the left edge starts a drag, and the constructor passes these flags to the drag helper.
     */
    int edgeFlags = ViewDragHelper.EDGE_LEFT;
    int trackingEdge;
    final ViewDragHelper dragHelper;
    final Drawable leftShadow;
    final Drawable rightShadow;
    final FragmentActivity activity;
    View contentView;
    WindowFragment swipeFragment;
    Fragment previousFragment;
    List<SwipeListener> listeners;
    /**
     * When false, touches go to the children as usual and no drag can start.
     */
    private boolean enableGesture = true;

    public GestureContainer(Context context) {
        super(context);
        // The context must be a FragmentActivity, otherwise this cast throws ClassCastException.
        this.activity = (FragmentActivity) context;
        this.dragHelper = ViewDragHelper.create(this, new SwipeBackCallback(this));
        this.dragHelper.setEdgeTrackingEnabled(edgeFlags);
        this.leftShadow = createShadow(GradientDrawable.Orientation.RIGHT_LEFT);
        this.rightShadow = createShadow(GradientDrawable.Orientation.LEFT_RIGHT);
    }

    private Drawable createShadow(GradientDrawable.Orientation orientation) {
        // The shadow fades from translucent black to fully transparent along its orientation.
        GradientDrawable shadow = new GradientDrawable(orientation, new int[]{0x44000000, 0x00000000});
        // The width comes from ActionSheetFragment.dpToPx for 10. The height is 0 because
        // drawChild sets the real bounds each frame.
        shadow.setSize(ActionSheetFragment.dpToPx(getContext(), 10), 0);
        return shadow;
    }

    public void attachContent(WindowFragment fragment, View view) {
        this.swipeFragment = fragment;
        this.contentView = view;
        // contentView is the view that drawChild and resetState check. Views added any other way
        // get no shadow and are not reset.
        addView(view);
    }

    public void setEnableGesture(boolean enable) {
        this.enableGesture = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Puts the content back in place.
     */
    public void resetState() {
        if (contentView != null) {
            // abort stops any settle in progress, so it cannot move the view again after the
            // reset.
            dragHelper.abort();
            // Offsetting by minus the current left puts the view back at x 0. For example, a view
            // at left 300 is moved by -300.
            contentView.offsetLeftAndRight(-contentView.getLeft());
            scrollPercent = 0;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the gesture is disabled this never intercepts, so child views keep their touches.
        return enableGesture && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the touch stream coming here while the helper tracks
        // the drag.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the animated settle started by the callback. It returns true
        // while motion remains, so another frame is requested until the view comes to rest.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // The shadow is drawn only for the content view, and only while it is shifted right of 0.
        if (child == contentView && child.getLeft() > 0) {
            // The shadow sits just left of the content and is as tall as the content. For example,
            // with left 200 and an intrinsic width of 30 px, its bounds span x 170 to 200.
            leftShadow.setBounds(child.getLeft() - leftShadow.getIntrinsicWidth(), child.getTop(),
                    child.getLeft(), child.getBottom());
            leftShadow.draw(canvas);
        }
        return ret;
    }
}
