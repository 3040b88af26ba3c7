package com.pelrolix.navigationfragment.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. The app uses only the support Fragment behaviour of this class.
 */
public class NavigationFragment extends Fragment {

    public NavigationFragment() {
        // Fragments need a public empty constructor.
    }
}
