/*
 * Slides a TabLayout vertically opposite to the AppBarLayout in the same CoordinatorLayout. The
 * distance is its height plus bottom margin, scaled by the app bar's offset over the toolbar
 * height.
 */
package com.lorvania.android.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lorvania.android.common.Util;

public class ScrollingTabBehavior extends CoordinatorLayout.Behavior<TabLayout> {

    /**
     * Read once in the constructor; it divides the app bar offset to get the ratio.
     */
    private int toolbarHeight;

    public ScrollingTabBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbarHeight = Util.getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, TabLayout tab,
                                   View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, TabLayout tab,
                                          View dependency) {

        // Moves the tabs opposite to the app bar, in proportion to its scroll offset
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                    tab.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            int distanceToScroll = tab.getHeight() + fabBottomMargin;
            float ratio = dependency.getY() / toolbarHeight;
            // The minus sign reverses the direction: height 48, margin 0, toolbar 56 and app bar Y
            // −28 give a ratio of −0.5 and a translation of +24.
            tab.setTranslationY(-distanceToScroll * ratio);
        }
        // Always reports the child as moved after each app bar update.
        return true;
    }
}
