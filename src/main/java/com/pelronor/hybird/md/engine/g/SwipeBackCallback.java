/*
 * Holds the swipe-back logic for a GestureContainer, reading and writing its shared fields:
 * trackingEdge, scrollPercent, previousFragment and listeners. tryCaptureView starts a drag only
 * from an enabled edge, records that edge, notifies listeners and makes the earlier fragment's
 * view visible underneath. clampViewPositionHorizontal keeps the content within one width in the
 * tracked direction. onViewPositionChanged turns the position into scrollPercent and closes the
 * fragment or finishes the activity once it passes 1. onViewReleased settles the view either
 * off-screen or back at 0.
 */
package com.pelronor.hybird.md.engine.g;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.ViewDragHelper;
import android.view.View;

import com.pelronor.hybird.md.engine.window.WindowFragment;

import java.util.List;

/**
 * Drag callback for swipe-back on a GestureContainer. EDGE_LEFT drags rightward and EDGE_RIGHT drags
 * leftward.
 */
class SwipeBackCallback extends ViewDragHelper.Callback {
    final GestureContainer layout;

    SwipeBackCallback(GestureContainer gestureContainer) {
        this.layout = gestureContainer;
    }

    @Override
    public void onViewDragStateChanged(int state) {
        super.onViewDragStateChanged(state);
        if (layout.listeners == null || layout.listeners.isEmpty()) {
            return;
        }

        for (SwipeListener listener : layout.listeners) {
            listener.onScrollStateChange(state);
        }
    }

    @Override
    public void onViewReleased(View capturedChild, float xvel, float yvel) {
        int childWidth = capturedChild.getWidth();
        int left = 0;
        if ((layout.trackingEdge & ViewDragHelper.EDGE_LEFT) != 0) {
            // The view is thrown off when released with rightward velocity, or with no velocity
            // past scrollThreshold. Leftward velocity always snaps it back to 0.
            if (xvel > 0 || xvel == 0 && layout.scrollPercent > layout.scrollThreshold) {
                // The extra width of the shadow plus 10 places the settle target past width plus
                // shadow. That pushes scrollPercent above 1 during settling, which triggers the
                // close in onViewPositionChanged.
                left = childWidth + layout.leftShadow.getIntrinsicWidth() + 10;
            }
        } else if ((layout.trackingEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
            if (xvel < 0 || xvel == 0 && layout.scrollPercent > layout.scrollThreshold) {
                left = -(childWidth + layout.rightShadow.getIntrinsicWidth() + 10);
            }
        }

        // Starts the settle animation toward left; invalidate asks for a redraw so the movement is
        // shown.
        layout.dragHelper.settleCapturedViewAt(left, 0);
        layout.invalidate();
    }

    @Override
    public void onViewPositionChanged(View capturedChild, int left, int top,
                  int dx, int dy) {
        super.onViewPositionChanged(capturedChild, left, top, dx, dy);

        if ((layout.trackingEdge & ViewDragHelper.EDGE_LEFT) != 0) {
            // For example, a container width of 1080, a shadow width of 40 and left = 560 give 560
            // / 1120 = 0.5. The right edge divides by contentView's width instead.
            layout.scrollPercent = Math.abs((float) left
                    / (layout.getWidth() + layout.leftShadow.getIntrinsicWidth()));
        } else if ((layout.trackingEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
            layout.scrollPercent = Math.abs((float) left / (layout.contentView.getWidth() + layout.rightShadow.getIntrinsicWidth()));
        }

        layout.invalidate();

        // Listeners get percentages only while a finger is dragging (STATE_DRAGGING) and only
        // within (0, 1].
        if (layout.listeners != null && !layout.listeners.isEmpty() && layout.dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && layout.scrollPercent <= 1 && layout.scrollPercent > 0) {
            for (SwipeListener listener : layout.listeners) {
                listener.onScrollPercent(layout.scrollPercent);
            }
        }

        // Swiped past the edge: close the fragment or the Activity
        if (layout.scrollPercent > 1) {
            if (layout.swipeFragment != null) {
                // closing is true only for the duration of close().
                if (layout.previousFragment instanceof WindowFragment) {
                    ((WindowFragment) layout.previousFragment).closing = true;
                }

                // Each further settle frame past 1 reaches this code again, so the fragment is
                // closed only while it is still added.
                if (layout.swipeFragment.isAdded()) {
                    layout.swipeFragment.close();
                }

                // Reset right after close() returns.
                if (layout.previousFragment instanceof WindowFragment) {
                    ((WindowFragment) layout.previousFragment).closing = false;
                }
            } else {
                // The isFinishing check keeps later frames from finishing the activity twice.
                if (!layout.activity.isFinishing()) {
                    layout.activity.finish();
                    // Passing 0 for both animations suppresses the exit transition, since the
                    // content has already slid away.
                    layout.activity.overridePendingTransition(0, 0);
                }
            }
        }
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
        // A nonzero range lets ViewDragHelper treat horizontal movement as a drag. Swiping is
        // allowed for a fragment, or for an activity whose back stack holds exactly one entry.
        return (layout.swipeFragment != null || layout.activity != null &&
                layout.activity.getSupportFragmentManager().getBackStackEntryCount() == 1) ? 1 : 0;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        int ret = 0;

        if ((layout.trackingEdge & ViewDragHelper.EDGE_LEFT) != 0) {
            // The left edge allows [0, width] and the right edge [-width, 0]; with no tracked edge
            // the view stays at 0.
            ret = Math.min(child.getWidth(), Math.max(left, 0));
        } else if ((layout.trackingEdge & ViewDragHelper.EDGE_RIGHT) != 0) {
            ret = Math.min(0, Math.max(left, -child.getWidth()));
        }

        return ret;
    }

    @Override
    public void onEdgeTouched(int edgeFlags, int pointerId) {
        super.onEdgeTouched(edgeFlags, pointerId);

        // The edge is recorded only when it is among the enabled edgeFlags.
        if ((layout.edgeFlags & edgeFlags) != 0) {
            layout.trackingEdge = edgeFlags;
        }
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        // A drag is captured only when it starts on an enabled edge. EDGE_LEFT wins if both edges
        // match.
        boolean ret = layout.dragHelper.isEdgeTouched(layout.edgeFlags, pointerId);
        if (ret) {
            if (layout.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId)) {
                layout.trackingEdge = ViewDragHelper.EDGE_LEFT;
            } else if (layout.dragHelper.isEdgeTouched(ViewDragHelper.EDGE_RIGHT, pointerId)) {
                layout.trackingEdge = ViewDragHelper.EDGE_RIGHT;
            }

            if (layout.listeners != null && !layout.listeners.isEmpty()) {
                for (SwipeListener listener : layout.listeners) {
                    listener.onEdgeTouch(layout.trackingEdge);
                }
            }

            // On the first capture, walks backward from swipeFragment's index, skipping null
            // entries and fragments without a view. It makes the first match visible and caches it
            // as previousFragment. If swipeFragment is not in the list, indexOf returns -1 and the
            // loop does not run.
            if (layout.previousFragment == null) {
                if (layout.swipeFragment != null) {
                    FragmentManager fragmentManager = layout.swipeFragment.getFragmentManager();
                    List<Fragment> fragments = fragmentManager.getFragments();
                    // With one fragment or none there is nothing underneath to reveal, but the
                    // capture still proceeds.
                    if (fragments == null || fragments.size() <= 1)
                        return ret;

                    View view;
                    Fragment fragment;
                    for (int index = fragments.indexOf(layout.swipeFragment) - 1; index >= 0; index--) {
                        fragment = fragments.get(index);
                        if (fragment == null)
                            continue;

                        view = fragment.getView();
                        if (view == null)
                            continue;

                        // Make the view of the nearest earlier fragment visible
                        fragment.getView().setVisibility(View.VISIBLE);
                        layout.previousFragment = fragment;
                        break;
                    }
                }
            } else {
                // Later captures reuse the cached fragment and show its view again if it was
                // hidden.
                View view = layout.previousFragment.getView();
                if (view != null && view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
        return ret;
    }
}
