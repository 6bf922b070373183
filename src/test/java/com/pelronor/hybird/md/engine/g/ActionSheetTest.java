/*
 * Shows the action sheet through its builder over MainActivity and checks its layout, its
 * listeners and how it leaves the decor view. The sheet's background layout is added straight to
 * the activity's decor view, which otherwise has one child, and the fragment is looked up by the
 * tag ActionSheetFragment. After each show or click the main looper clock is advanced a second, so
 * the sheet's posted open and close steps have run before anything is checked.
 */
package com.pelronor.hybird.md.engine.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

    private MainActivity activity;
    private ViewGroup decor;
    /**
     * Filled by the builder's listeners in the order they fire.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        decor = (ViewGroup) activity.getWindow().getDecorView();
    }

    /**
     * Moves the main looper clock on by a second and runs everything due in that time.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * A sheet with a title, a destructive row, three items and a cancel row; each listener records
     * in calls which one fired.
     */
    private ActionSheetBuilder builder() {
        return ActionSheetFragment.createBuilder(activity.getSupportFragmentManager())
                .setContext(activity)
                .setTitleKey("Share")
                .setDestructiveTitleKey("Delete")
                .setCancelTitleKey("Cancel")
                .setItems(new ArrayList<>(Arrays.asList("Mail", "Message", "Copy")))
                .setItemListener(position -> calls.add("item " + position))
                .setDestructiveListener(() -> calls.add("destructive"))
                .setCancelListener(() -> calls.add("cancel"));
    }

    private ActionSheetFragment shown() {
        return (ActionSheetFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionSheetFragment");
    }

    @Test
    public void showsTitleDestructiveItemsAndCancelOverTheActivity() {
        builder().show();
        settle();

        ActionSheetFragment sheet = shown();
        // The background hangs on the decor view itself, not inside a window's container.
        assertSame(decor, sheet.backgroundLayout.getParent());
        assertEquals(View.VISIBLE, sheet.sheetLayout.getVisibility());
        assertEquals(0f, sheet.sheetLayout.getTranslationY(), 0.01f);
        // The sheet's first child stacks the title, destructive row and item list in that order;
        // the cancel row is the sheet's child at index 2.
        LinearLayout list = (LinearLayout) sheet.sheetLayout.getChildAt(0);
        assertEquals("Share", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Delete", ((TextView) list.getChildAt(1)).getText().toString());
        ListView items = (ListView) list.getChildAt(2);
        assertEquals(3, items.getAdapter().getCount());
        assertEquals("Copy", items.getAdapter().getItem(2));
        assertEquals("Cancel", ((TextView) sheet.sheetLayout.getChildAt(2)).getText().toString());
    }

    @Test
    public void eachListenerIsCalledAndTheSheetClosesAndLeavesTheDecorView() {
        builder().show();
        settle();
        LinearLayout list = (LinearLayout) shown().sheetLayout.getChildAt(0);
        ListView items = (ListView) list.getChildAt(2);
        // Clicking position 1 calls the item listener with 1 and closes the sheet, leaving only
        // the decor view's original child.
        items.performItemClick(null, 1, 1);
        settle();
        assertNull(shown());
        assertEquals(1, decor.getChildCount());

        builder().show();
        settle();
        ((LinearLayout) shown().sheetLayout.getChildAt(0)).getChildAt(1).performClick();
        settle();
        builder().show();
        settle();
        shown().sheetLayout.getChildAt(2).performClick();
        settle();
        builder().show();
        settle();
        // Only one cancel is expected for the cancel row and this background tap together, so one
        // of the two closes the sheet without calling the cancel listener.
        shown().backgroundLayout.performClick();
        settle();

        assertEquals(Arrays.asList("item 1", "destructive", "cancel"), calls);
        assertNull(shown());
        assertEquals(1, decor.getChildCount());
    }

    /** An input method that reports itself active, as one does while a keyboard is up. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethodManager extends ShadowInputMethodManager {
        /**
         * Answers true on every query, so the sheet sees an active input method although no view
         * holds focus.
         */
        @Implementation
        @Override
        protected boolean isActive() {
            return true;
        }
    }

    @Test
    @Config(shadows = ActiveInputMethodManager.class)
    public void showsWhileTheInputMethodIsActiveAndNoViewHoldsFocus() {
        // The case under test: nothing in the activity holds focus.
        assertNull(activity.getCurrentFocus());
        builder().show();
        settle();

        assertSame(decor, shown().backgroundLayout.getParent());
    }

    @Test
    public void aNullTitleHidesItsRow() {
        // Null title keys drop both rows, leaving the item list as the list's only child.
        builder().setTitleKey(null).setDestructiveTitleKey(null).show();
        settle();

        LinearLayout list = (LinearLayout) shown().sheetLayout.getChildAt(0);
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof ListView);
    }

    @Test
    public void showingAgainWhileShownDoesNothing() {
        // Made directly instead of through the builder and shown under the tag sheet, so shown()
        // does not find it.
        ActionSheetFragment sheet = ActionSheetFragment.newInstance(activity, "Share", "Cancel", null, null);
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        // The second show on an already shown instance adds nothing: the decor keeps just one
        // extra child, and idle stays false while the sheet is up.
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        settle();

        assertEquals(2, decor.getChildCount());
        assertFalse(sheet.idle);
    }
}
