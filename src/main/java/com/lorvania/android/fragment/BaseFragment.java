/*
 * Fixes the setup order for the app's screens. onCreate stores the hosting activity as mContext,
 * creates the analytics instance and then calls initVariables. onActivityCreated calls loadData
 * once the view exists. Subclasses build non-view state in initVariables and start requests in
 * loadData, and may use the two size helpers for layout math.
 */
package com.lorvania.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;

import com.pelrolix.navigationfragment.fragments.NavigationFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseFragment extends NavigationFragment {
    protected View mParent;
    protected Context mContext;
    protected FirebaseAnalytics mFirebaseAnalytics;

    public abstract void initVariables();

    public abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        // Runs after mContext is set, so subclasses can pass it to adapters and network helpers,
        // but before onCreateView, so it must not touch bound views.
        initVariables();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated comes after onCreateView, so the callbacks started by loadData find
        // the views already bound.
        loadData();
    }

    /**
     * Returns the theme's action bar height in pixels, -1 when the attribute has no value, and 0
     * when the fragment has no activity.
     */
    protected int getActionBarSize() {
        int actionBarSize = 0;
        Activity activity = getActivity();
        if (activity != null) {
            TypedValue typedValue = new TypedValue();
            int[] actionBarSizeAttr = new int[]{android.R.attr.actionBarSize};
            TypedArray a = activity.obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
            actionBarSize = a.getDimensionPixelSize(0, -1);
            a.recycle();
        }
        return actionBarSize;
    }

    protected int getScreenHeight() {
        Activity activity = getActivity();

        if (activity == null) {
            return 0;
        }
        // Height of the activity's content area; it is 0 before that view has been laid out.
        return activity.findViewById(android.R.id.content).getHeight();
    }
}
