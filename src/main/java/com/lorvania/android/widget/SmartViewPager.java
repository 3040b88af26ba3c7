/*
 * Both touch entry points of the pager are gated on one flag. While swipe is off, neither
 * intercepts nor handles touches, so those touches reach child views instead. setCurrentItem calls
 * do not pass through these methods.
 */
package com.lorvania.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe paging can be switched off; pages can still be changed in code.
 */
public class SmartViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes like a plain ViewPager until setSwipeEnabled(false) is
     * called.
     */
    private boolean swipeEnabled = true;

    public SmartViewPager(Context context) {
        super(context);
    }

    public SmartViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is tested first, so while it is false the superclass never sees the event and
        // starts no drag from it.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }
}
