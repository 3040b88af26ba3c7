package com.pelrolix.navigationfragment.manager.micromanagers;

/**
 * Settings of a NavigationManagerFragment, the counterpart of ManagerState; named by
 * ILifecycleManager, not used by the app.
 */
public class ManagerConfig {
}
