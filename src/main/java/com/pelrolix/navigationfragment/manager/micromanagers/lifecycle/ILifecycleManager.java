/*
 * Contract for a helper that creates a view and handles resume and pause for a
 * NavigationManagerFragment. Resume receives both the shared ManagerState and the ManagerConfig,
 * while pause receives only the state.
 */
package com.pelrolix.navigationfragment.manager.micromanagers.lifecycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrolix.navigationfragment.manager.NavigationManagerFragment;
import com.pelrolix.navigationfragment.manager.micromanagers.ManagerConfig;
import com.pelrolix.navigationfragment.manager.micromanagers.ManagerState;

public interface ILifecycleManager {
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    void onResume(NavigationManagerFragment managerFragment, ManagerState managerState, ManagerConfig managerConfig);
    void onPause(NavigationManagerFragment managerFragment, ManagerState managerState);
}
