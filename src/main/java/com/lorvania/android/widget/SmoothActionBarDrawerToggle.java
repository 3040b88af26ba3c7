package com.lorvania.android.widget;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;

/**
 * Drawer toggle that can hold back a task (such as opening a screen) until the drawer has finished
 * closing, so the close animation is not cut short.
 */
public class SmoothActionBarDrawerToggle extends ActionBarDrawerToggle {

    private final DrawerLayout drawerLayout;
    private Runnable runnable;

    public SmoothActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerLayout = drawerLayout;
    }

    /**
     * Runs the task once the drawer is settled and closed. The caller closes the drawer right
     * after this call; when no drawer is showing, the task runs on the next pass of the UI loop.
     */
    public void runWhenIdle(Runnable runnable) {
        this.runnable = runnable;
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                if (!isAnyDrawerVisible()) {
                    runPending();
                }
            }
        });
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        super.onDrawerStateChanged(newState);
        if (newState == DrawerLayout.STATE_IDLE && !isAnyDrawerVisible()) {
            runPending();
        }
    }

    private boolean isAnyDrawerVisible() {
        return drawerLayout.isDrawerVisible(GravityCompat.START)
                || drawerLayout.isDrawerVisible(GravityCompat.END);
    }

    private void runPending() {
        if (runnable != null) {
            Runnable task = runnable;
            runnable = null;
            task.run();
        }
    }
}
