/*
 * Base window fragment that keeps a typed reference to its host activity once attached.
 */
package com.pelronor.hybird.md.engine.window;

import android.content.Context;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected MDActivity activity;

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The host must be an MDActivity, otherwise attaching throws ClassCastException.
        this.activity = (MDActivity) context;
    }
}
