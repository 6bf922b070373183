/*
 * Checks that starting MainActivity leaves exactly one window on the support fragment back stack,
 * named root, whose web view last loaded the bundled index page from the app's assets.
 */
package com.pelronor.hybird.md.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensRootWindowOnStartPage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();

        // Entry 0 is the oldest on the back stack, so root is the first window pushed.
        assertEquals(1, fm.getBackStackEntryCount());
        assertEquals("root", fm.getBackStackEntryAt(0).getName());
        assertEquals("file:///android_asset/index.html",
                shadowOf(activity.getCurrentWindow().getWebview()).getLastLoadedUrl());
    }
}
