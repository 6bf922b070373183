/*
 * Shows a bottom action sheet by adding its own view tree to the activity's decor view;
 * onCreateView returns the default Fragment view instead. show() and dismiss() are guarded by the
 * idle flag and post ShowSheetTask or DismissSheetTask to a Handler. onCreateView hides the
 * keyboard, builds a dimmed full-screen background holding the sheet and posts the entry
 * animation. onDestroyView posts the exit animation and, 500 ms later, ClearStateTask. The click
 * listeners read this fragment's listener fields and call dismiss(). The context for every view is
 * a static field, so the latest newInstance call sets it for all instances.
 */
package com.pelronor.hybird.md.engine.g;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ActionSheetFragment extends Fragment {
    /**
     * True while no show is pending. show() sets it false and dismiss() sets it true, so repeated
     * calls to either are ignored until the other one runs.
     */
    boolean idle = true;
    LinearLayout backgroundLayout;
    ItemSelectListener itemListener;
    LinearLayout sheetLayout;
    CancelListener cancelListener;
    DestructiveListener destructiveListener;
    /**
     * Root of the activity window; backgroundLayout is added to it as a child.
     */
    View decorView;
    View contentView;

    /**
     * Set by newInstance and used by populateSheet and onCreateView for every view they create.
     */
    private static Context context;

    /**
     * Looks up the platform dimension by name and returns 0 when the resource id is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. For example, 45 dp at density 2.75
     * gives 123.75 + 0.5 = 124.25, which becomes 124.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * displayMetrics.density + 0.5f);
    }

    /**
     * Stores the strings under the keys populateSheet reads. A null title, destructive title or
     * cancel title leaves that view out. type is always 1, the only type populateSheet builds.
     */
    public static ActionSheetFragment newInstance(Context context, String titleKey, String cancelTitleKey, String destructiveTitleKey,
                                                  ArrayList<String> items) {
        ActionSheetFragment frag = new ActionSheetFragment();
        Bundle args = new Bundle();
        args.putString("title", titleKey);
        args.putString("destructiveTitle", destructiveTitleKey);
        args.putString("cancelTitle", cancelTitleKey);
        args.putStringArrayList("items", items);
        args.putInt("type", 1);
        ActionSheetFragment.context = context;
        frag.setArguments(args);
        return frag;
    }

    public static ActionSheetBuilder createBuilder(FragmentManager fragmentManager) {
        return new ActionSheetBuilder(fragmentManager);
    }

    /**
     * Sets idle before posting, so a second call made before DismissSheetTask runs does nothing.
     */
    final void dismiss() {
        if (!idle) {
            idle = true;
            new Handler().post(new DismissSheetTask(this));
        }
    }

    /**
     * Nothing happens when the manager is already destroyed. Posting moves the work to a later
     * pass of the current thread's message loop, so the thread must have a Looper.
     */
    void show(FragmentManager manager, String tag) {
        if (manager.isDestroyed())
            return;
        if (idle) {
            idle = false;
            new Handler().post(new ShowSheetTask(this, manager, tag));
        }
    }

    private void populateSheet(LinearLayout background) {
        // Height in dp of the title, the destructive button and the cancel button.
        int actionsheetHeight = 45;

        sheetLayout = new LinearLayout(context);
        LinearLayout.LayoutParams sheetParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sheetLayout.setLayoutParams(sheetParams);
        sheetLayout.setVisibility(View.INVISIBLE);
        sheetLayout.setGravity(Gravity.BOTTOM);
        sheetLayout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout listLayout = new LinearLayout(context);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listLayout.setLayoutParams(listParams);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        int white = Color.parseColor("#ffffffff");
        int gray = Color.parseColor("#f4f4f4");
        listLayout.setBackgroundColor(white);

        // Tapping the dimmed area around the sheet dismisses it.
        background.setOnClickListener(new OverlayClickListener(this));

        String title = getArguments().getString("title");
        if (title != null) {
            TextView sheetTitle = new TextView(context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, actionsheetHeight));
            sheetTitle.setGravity(Gravity.CENTER);
            sheetTitle.setLayoutParams(titleParams);
            sheetTitle.setText(title);
            sheetTitle.setTextColor(Color.parseColor("#999999"));
            sheetTitle.setTextSize(13);
            listLayout.addView(sheetTitle);
        }
        String destructiveTitle = getArguments().getString("destructiveTitle");

        int type = getArguments().getInt("type");
        // The sheet is added to the background only inside this branch; for any other type the
        // background stays empty.
        if (type == 1) {

            if (destructiveTitle != null) {
                int red = Color.parseColor("#FFFF4444");
                TextView destructiveButton = new TextView(context);
                LinearLayout.LayoutParams destructiveParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, actionsheetHeight));
                destructiveButton.setGravity(Gravity.CENTER);
                destructiveButton.setLayoutParams(destructiveParams);
                destructiveButton.setTextSize(13);
                destructiveButton.setVisibility(View.VISIBLE);
                destructiveButton.setText(destructiveTitle);
                destructiveButton.setBackgroundColor(red);
                destructiveButton.setOnClickListener(new DestructiveClickListener(this));
                listLayout.addView(destructiveButton);
            }

            ArrayList<String> items = getArguments().getStringArrayList("items");
            // A null list leaves out the ListView; an empty list still adds one with no rows.
            if (items != null) {
                ListView listView = new ListView(context);
                listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ItemClickListener(this));
                listLayout.addView(listView);
            }

            // The white block (title, destructive button, items) goes in first, then a 10 dp gray
            // gap and the cancel button below it.
            sheetLayout.addView(listLayout);

            String cancelTitle = getArguments().getString("cancelTitle");
            if (cancelTitle != null) {
                TextView splitView = new TextView(context);
                LinearLayout.LayoutParams splitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 10));
                splitView.setLayoutParams(splitParams);
                splitView.setBackgroundColor(gray);

                TextView cancelButton = new TextView(context);
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, actionsheetHeight));
                cancelButton.setGravity(Gravity.CENTER);
                cancelButton.setLayoutParams(cancelParams);
                cancelButton.setTextColor(Color.parseColor("#000000"));
                cancelButton.setTextSize(16);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(cancelTitle);
                cancelButton.setBackgroundColor(white);
                cancelButton.setOnClickListener(new CancelClickListener(this));
                sheetLayout.addView(splitView);
                sheetLayout.addView(cancelButton);
            }
            // Added last; the background's BOTTOM gravity pins the sheet to the bottom of the
            // screen.
            background.addView(sheetLayout);
        }
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * View.post runs the task once the sheet is attached, which is why onCreateView calls this
     * only after adding the background to the decor view.
     */
    private void animateIn() {
        sheetLayout.post(new AnimateInTask(this));
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    private void animateOut() {
        sheetLayout.post(new AnimateOutTask(this));
    }

    /**
     * Returns 0 when the dimension is missing or hasNavigationBar reports no bar.
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            if (hasNavigationBar(context)) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Starts from the platform's config_showNavigationBar value. The "qemu.hw.mainkeys" system
     * property, read by reflection, then overrides it: "1" means no bar and "0" means a bar. Any
     * other value, or a failed reflective call, keeps the config value.
     */
    private static boolean hasNavigationBar(Context context) {
        boolean isHasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            isHasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                isHasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                isHasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isHasNavigationBar;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setDestructiveListener(DestructiveListener destructiveListener) {
        this.destructiveListener = destructiveListener;
    }

    public void setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Close keyboard if open

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus, since its window token is needed for
        // the call.
        if (imm.isActive() && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        // Create layout programmatically
        backgroundLayout = new LinearLayout(context);
        LinearLayout.LayoutParams backgroundParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(backgroundParams);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        backgroundLayout.setGravity(Gravity.BOTTOM);
        backgroundLayout.setBackgroundColor(Color.parseColor("#e0000000"));
        backgroundLayout.getBackground().setAlpha(100);
        populateSheet(backgroundLayout);

        // Add background layout to the decor view
        decorView = getActivity().getWindow().getDecorView();
        ((ViewGroup) decorView).addView(backgroundLayout);
        animateIn();

        // The sheet lives in the decor view, so the fragment supplies no view of its own to its
        // container.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        animateOut();

        // ClearStateTask runs 500 ms after the exit animation has been posted.
        new Handler().postDelayed(new ClearStateTask(this), 500);
    }
}
