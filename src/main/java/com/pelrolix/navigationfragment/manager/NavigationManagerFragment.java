package com.pelrolix.navigationfragment.manager;

import android.support.v4.app.Fragment;

/**
 * Fragment that hosts a stack of navigation fragments; named by ILifecycleManager, not used by
 * the app.
 */
public class NavigationManagerFragment extends Fragment {

    public NavigationManagerFragment() {
        // Fragments need a public empty constructor.
    }
}
