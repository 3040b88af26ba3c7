/*
 * Shows a static layout with nothing bound or loaded: both BaseFragment hooks are empty, so the
 * screen is only the inflated layout.
 */
package com.lorvania.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvania.android.R;

public class ChatFragment extends BaseFragment {
    public static ChatFragment newInstance() {
        ChatFragment frag = new ChatFragment();
        return frag;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container, because the fragment manager adds the returned
        // view itself.
        mParent = inflater
                .inflate(R.layout.fragment_shop, container, false);

        return mParent;
    }
}
