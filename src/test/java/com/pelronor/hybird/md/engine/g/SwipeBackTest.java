/*
 * Drives the swipe-back gesture of a window's GestureContainer with synthetic touch events. Setup
 * opens window a above root. gestureLayout swaps the page content for a plain view and records
 * what the swipe listener hears; swipe drags from the left edge, releases and then steps frames
 * until the layout is detached or 60 frames have passed. Released past the threshold the top
 * window closes, short of it the content snaps back, and the root window ignores the gesture.
 */
package com.pelronor.hybird.md.engine.g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;

import com.pelronor.hybird.md.engine.MainActivity;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.window.PageWindowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    private MainActivity activity;
    /**
     * Listener events in arrival order: edge touches, state changes and percent updates.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        WindowParam param = new WindowParam();
        param.name = "a";
        param.realUrl = "file:///android_asset/index.html?a";
        activity.getNavigator().openWindow(param);
        // Lets the open transaction commit so window a exists before any test looks it up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The window's gesture layout, listened to. Under Robolectric a WebView's provider is a stub
     * that takes no frame, so nothing would be under the finger: a plain view stands in for the page.
     */
    private GestureContainer gestureLayout(String window) {
        PageWindowFragment fragment = activity.findWindow(window);
        GestureContainer layout = fragment.getGestureLayout();
        layout.removeView(layout.contentView);
        layout.attachContent(fragment, new View(activity));
        // Gives layout passes 100 ms to run so the layout has the width and height that swipe
        // computes its points from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layout.addSwipeListener(new SwipeListener() {
            @Override
            public void onScrollStateChange(int state) {
                heard.add("state " + state);
            }

            @Override
            public void onScrollPercent(float percent) {
                // During a drag the reported fraction lies in (0, 1]; any other value fails the
                // test from inside the callback.
                assertTrue(percent > 0 && percent <= 1);
                heard.add("percent");
            }

            @Override
            public void onEdgeTouch(int edgeFlag) {
                heard.add("edge " + edgeFlag);
            }
        });
        return layout;
    }

    /**
     * Drags from the left edge to toX, holds still and lets go; then draws frames, as a device does
     * while the layout is on screen, until the drag helper has settled.
     */
    private void swipe(GestureContainer layout, int toX) {
        long down = SystemClock.uptimeMillis();
        // Touches down at x = 2, inside the left edge, halfway down.
        int y = layout.getHeight() / 2;
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, y, 0));
        // Ten moves 20 ms apart cover the distance in integer steps; with toX 240 the x values run
        // 25, 49, ... 240.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    2 + (toX - 2) * i / 10, y, 0));
        }
        // A last move at the same point 600 ms after the down, so the finger has stopped before it
        // lifts.
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, toX, y, 0));
        // While the page is dragged, root beneath it is visible even though opening a hid it.
        assertEquals(View.VISIBLE, activity.findWindow("root").getView().getVisibility());
        layout.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, toX, y, 0));
        // computeScroll advances the drag helper's settling frame by frame; the loop stops early
        // once the layout is no longer attached, as happens when its window closes.
        for (int i = 0; i < 60 && layout.isAttachedToWindow(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }

    private String[] stack() {
        return activity.getNavigator().windowStack.toArray(new String[0]);
    }

    @Test
    public void releasedPastTheThresholdTheWindowSlidesOffAndCloses() {
        GestureContainer layout = gestureLayout("a");

        // Half the width is past the close threshold; the snap-back test uses a sixth, which is
        // short of it.
        swipe(layout, layout.getWidth() / 2);

        assertArrayEquals(new String[]{"root"}, stack());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.findWindow("root").isHidden());
        // The edge touch is heard before any state change.
        assertEquals("edge " + ViewDragHelper.EDGE_LEFT, heard.get(0));
        assertTrue(heard.contains("state " + ViewDragHelper.STATE_DRAGGING));
        assertTrue(heard.contains("percent"));
        assertTrue(heard.contains("state " + ViewDragHelper.STATE_SETTLING));
    }

    @Test
    public void releasedShortOfTheThresholdItSnapsBack() {
        GestureContainer layout = gestureLayout("a");

        swipe(layout, layout.getWidth() / 6);

        assertEquals(0, layout.contentView.getLeft());
        assertArrayEquals(new String[]{"root", "a"}, stack());
        assertTrue(heard.contains("percent"));
    }

    @Test
    public void theRootWindowDoesNotMove() {
        // Pops window a so root is the only and top window.
        activity.popWindow();
        shadowOf(Looper.getMainLooper()).idle();
        GestureContainer layout = gestureLayout("root");

        swipe(layout, layout.getWidth() / 2);

        assertEquals(0, layout.contentView.getLeft());
        // Not even an edge touch is reported: the root's layout starts no drag.
        assertTrue(heard.isEmpty());
        assertArrayEquals(new String[]{"root"}, stack());
    }
}
