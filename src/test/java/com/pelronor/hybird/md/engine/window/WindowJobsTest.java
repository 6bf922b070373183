/*
 * Checks how WindowNavigator and MainActivity handle windows: opening, the 400 ms throttle on
 * MainActivity.openWindow, reopening a name already on the stack, closing, the back key, a window
 * that intercepts back, event dispatch to pages, page text, transition animations and activity
 * results for modules. Windows are fragments tagged by name on the support back stack, and
 * windowStack holds their names in order from root. navigator.openWindow skips the throttle, so
 * tests that go through the activity first sleep past it. Each change is followed by idling the
 * main looper so its fragment transaction commits before the stack is checked.
 */
package com.pelronor.hybird.md.engine.window;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.animation.TranslateAnimation;

import com.pelronor.hybird.md.engine.MainActivity;
import com.pelronor.hybird.md.engine.entity.WindowParam;
import com.pelronor.hybird.md.engine.util.TransitionConfig;
import com.pelronor.hybird.md.engine.webview.MDWebview;
import com.pelronor.hybird.md.engine.webview.pullrefresh.MDBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WindowJobsTest {

    private MainActivity activity;
    private WindowNavigator navigator;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        navigator = activity.getNavigator();
        // TransitionConfig.animation is static, so it is reset here to keep one test's animation
        // out of the next.
        TransitionConfig.animation = null;
    }

    private static WindowParam param(String name) {
        WindowParam param = new WindowParam();
        param.name = name;
        // Each window gets its own query, so the last loaded address shows which window loaded it.
        param.realUrl = "file:///android_asset/index.html?" + name;
        return param;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens windows the way the throttled path does, without waiting out the 400 ms between them. */
    private void open(String... names) {
        for (String name : names) {
            navigator.openWindow(param(name));
            // Idling after each open commits it before the next one.
            idle();
        }
    }

    private String[] stack() {
        return navigator.windowStack.toArray(new String[0]);
    }

    private static String lastUrl(MDWebview webview) {
        return shadowOf(webview).getLastLoadedUrl();
    }

    @Test
    public void openWindowAddsPageOnTopAndHidesThePrevious() throws InterruptedException {
        Thread.sleep(410); // the root window was opened at start
        activity.openWindow(param("a"));
        idle();

        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("a", activity.getCurrentWindow().getTag());
        assertTrue(activity.findWindow("root").isHidden());
        assertEquals("file:///android_asset/index.html?a", lastUrl(activity.findWindow("a").getWebview()));
    }

    @Test
    public void openingAgainWithin400msIsDropped() throws InterruptedException {
        Thread.sleep(410);
        activity.openWindow(param("a"));
        // Within 400 ms of opening a, so this call is dropped outright and not queued: b is
        // missing even after idling.
        activity.openWindow(param("b"));
        idle();
        assertArrayEquals(new String[]{"root", "a"}, stack());

        Thread.sleep(410);
        activity.openWindow(param("b"));
        idle();
        assertArrayEquals(new String[]{"root", "a", "b"}, stack());
    }

    @Test
    public void reopeningClosesTheWindowsAboveAndLoadsANewAddressOrAReload() {
        open("a", "b", "c");
        MDWebview b = activity.findWindow("b").getWebview();
        WindowParam other = param("a");
        other.realUrl = "file:///android_asset/index.html?other";

        // Reopening a with a new address pops b and c, shows a again and loads the new address
        // into a's web view.
        navigator.openWindow(other);
        idle();
        assertArrayEquals(new String[]{"root", "a"}, stack());
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.findWindow("a").isHidden());
        assertNull(activity.findWindow("b"));
        assertNull("the closed window's web view is recycled", b.getParent());
        assertEquals(other.realUrl, lastUrl(activity.findWindow("a").getWebview()));

        WindowParam again = param("a");
        // Same address as a's own, but with reload set, so a's web view is loaded with it again.
        again.reload = true;
        navigator.openWindow(again);
        idle();
        assertEquals(again.realUrl, lastUrl(activity.findWindow("a").getWebview()));
    }

    @Test
    public void closingPopsOnlyAboveAndNeverTheRoot() {
        open("a", "b");
        MDWebview b = activity.findWindow("b").getWebview();

        // close on the top window pops only that window.
        activity.findWindow("b").close();
        idle();
        assertArrayEquals(new String[]{"root", "a"}, stack());
        assertNull(b.getParent());

        open("b");
        // Closing a by name removes only the windows above it, here b; a itself stays.
        navigator.closeWindowByName("a");
        idle();
        assertArrayEquals(new String[]{"root", "a"}, stack());

        // Closing root by name and then popping twice leave root on the stack and visible.
        navigator.closeWindowByName("root");
        idle();
        activity.popWindow();
        activity.popWindow();
        idle();
        assertArrayEquals(new String[]{"root"}, stack());
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(activity.findWindow("root").isHidden());
    }

    @Test
    public void backPopsTheTopThenGoesBackInTheRootPageThenAsksForASecondPress() {
        open("a");
        // Back with a window above root pops that window.
        activity.onBackPressed();
        idle();
        assertArrayEquals(new String[]{"root"}, stack());

        MDWebview root = activity.findWindow("root").getWebview();
        // With history in the root page, back goes back in the page instead of closing anything.
        shadowOf(root).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(root).getGoBackInvocations());

        shadowOf(root).setCanGoBack(false);
        // With no history left, the first back only shows the toast and a second back finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次返回退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * A window whose interceptBack counts its calls and claims every back press.
     */
    public static class InterceptingWindow extends PageWindowFragment {
        int backs;

        @Override
        public boolean interceptBack() {
            backs++;
            return true;
        }
    }

    @Test
    public void aWindowThatInterceptsBackKeepsItsPlace() {
        InterceptingWindow window = new InterceptingWindow();
        android.os.Bundle args = new android.os.Bundle();
        args.putParcelable("WindowParam", param("x"));
        window.setArguments(args);
        // The name is pushed by hand because the fragment is added with a plain transaction
        // instead of through openWindow.
        navigator.pushName("x");
        activity.getSupportFragmentManager().beginTransaction()
                .add(com.pelronor.hybird.md.engine.R.id.window_container, window, "x").addToBackStack("x").commit();
        idle();

        activity.onBackPressed();
        idle();
        // Back reached interceptBack once, and since it returned true nothing was popped.
        assertEquals(1, window.backs);
        assertArrayEquals(new String[]{"root", "x"}, stack());
    }

    @Test
    public void eventsReachEveryWindowBrowserAndGroupAndResumeIsSentOnShow() {
        open("a");
        PageWindowFragment a = activity.findWindow("a");
        MDBrowser browser = new MDBrowser(activity);
        MDBrowser grouped = new MDBrowser(activity);
        // One browser held directly by the window and one inside a named group, so the test checks
        // that dispatch reaches both kinds as well as the window pages.
        a.getBrowsers().put("one", browser);
        HashMap<String, MDBrowser> group = new HashMap<>();
        group.put("two", grouped);
        a.getBrowserGroups().put("g", group);
        MDWebview root = activity.findWindow("root").getWebview();
        List<MDWebview> pages = new ArrayList<>();
        pages.add(root);
        pages.add(a.getWebview());
        pages.add(browser.getMdWebview());
        pages.add(grouped.getMdWebview());
        for (MDWebview page : pages) {
            // as a page does through the base script's md.on("ping", ...)
            ((MDWebview) shadowOf(page).getJavascriptInterface("MDNative")).registerListener("ping");
        }

        // Each registered page gets the event as one md.dispatch call with the data as a JSON
        // string.
        navigator.dispatchEvent("ping", "hello");
        for (MDWebview page : pages) {
            assertEquals("md.dispatch(\"ping\",\"hello\");", shadowOf(page).getLastEvaluatedJavascript());
        }

        // Registered straight on the root web view; showing root again by popping a sends resume
        // with null data.
        root.registerListener("resume");
        activity.popWindow();
        idle();
        assertEquals("md.dispatch(\"resume\",null);", shadowOf(root).getLastEvaluatedJavascript());
    }

    @Test
    public void pageTextIsWhatTheFinishedScriptHandedOver() {
        MDWebview root = activity.findWindow("root").getWebview();
        ((MDWebview) shadowOf(root).getJavascriptInterface("MDNative")).setContentText("MD Engine");

        // Reads back the text set on root's web view through its MDNative interface.
        assertEquals("MD Engine", navigator.getWebViewText("root", ""));
    }

    @Test
    public void theWindowsAnimationIsUsedByTheNextChange() {
        WindowParam slide = param("a");
        slide.animation = "slide";
        // Opened from the root window with slide, which is kept in the static
        // TransitionConfig.animation for the following change.
        activity.findWindow("root").openWindow(slide);
        idle();

        assertEquals("slide", TransitionConfig.animation);
        // what the fragment manager asks of a window when it changes
        assertTrue(activity.findWindow("a").onCreateAnimation(4097, true, 0) instanceof TranslateAnimation);

        WindowParam fade = new WindowParam();
        fade.animation = "fade";
        // Sets the animation to fade and pops the top window in one call.
        navigator.applyAnimationAndPop(fade);
        assertEquals("fade", TransitionConfig.animation);
        assertArrayEquals(new String[]{"root"}, stack());
    }

    @Test
    public void modulesGetOneActivityResult() {
        List<Integer> results = new ArrayList<>();
        // The module records only the request code it is given.
        activity.addModule((requestCode, resultCode, data) -> results.add(requestCode));
        Intent request = new Intent("pick");
        activity.startActivityForResult(request, 7);

        // Two results arrive for the same request code, but the module hears only the first.
        shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, new Intent());
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, MainActivity.RESULT_OK, new Intent());

        assertEquals(1, results.size());
        assertEquals(7, (int) results.get(0));
    }
}
