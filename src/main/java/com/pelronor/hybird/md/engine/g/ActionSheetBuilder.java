/*
 * Collects action-sheet settings through chained setters, each returning the builder, and show()
 * hands them to a new ActionSheetFragment. The title, cancel and destructive strings are passed as
 * the texts the sheet displays. Left at their defaults, the literal words "title", "cancelTitle"
 * and "destructiveTitle" are shown. The context must be set before show(), because newInstance
 * stores it for building every view of the sheet.
 */
package com.pelronor.hybird.md.engine.g;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

public class ActionSheetBuilder {
    FragmentManager fragmentManager;
    /**
     * Tag under which the fragment is shown, unless setTag replaces it.
     */
    String tag = "ActionSheetFragment";
    DestructiveListener destructiveListener;
    ItemSelectListener itemListener;
    CancelListener cancelListener;
    Context context;
    ArrayList<String> items;
    int[] itemColors;
    String titleKey = "title";
    String cancelTitleKey = "cancelTitle";
    String destructiveTitleKey = "destructiveTitle";

    public ActionSheetBuilder(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public ActionSheetBuilder setContext(Context context) {
        this.context = context;
        return this;
    }
    public ActionSheetBuilder setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ActionSheetBuilder setDestructiveListener(DestructiveListener destructiveListener) {
        this.destructiveListener = destructiveListener;
        return this;
    }

    public ActionSheetBuilder setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    public ActionSheetBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public ActionSheetBuilder setItems(ArrayList<String> items) {
        this.items = items;
        return this;
    }

    public ActionSheetBuilder setItemColors(int[] itemColors) {
        this.itemColors = itemColors;
        return this;
    }

    /**
     * A new fragment is made on every call. Its listeners are attached before show(), so the click
     * listeners find them in place when they read them.
     */
    public void show() {
        ActionSheetFragment actionSheetFragment = ActionSheetFragment.newInstance(context,titleKey, cancelTitleKey, destructiveTitleKey, items);
        actionSheetFragment.setItemListener(itemListener);
        actionSheetFragment.setCancelListener(cancelListener);
        actionSheetFragment.setDestructiveListener(destructiveListener);
        actionSheetFragment.show(fragmentManager, tag);
    }

    public ActionSheetBuilder setTitleKey(String titleKey) {
        this.titleKey = titleKey;
        return this;
    }

    public ActionSheetBuilder setCancelTitleKey(String cancelTitleKey) {
        this.cancelTitleKey = cancelTitleKey;
        return this;
    }

    public ActionSheetBuilder setDestructiveTitleKey(String destructiveTitleKey) {
        this.destructiveTitleKey = destructiveTitleKey;
        return this;
    }

}
