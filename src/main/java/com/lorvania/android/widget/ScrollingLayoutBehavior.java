/*
 * Slides a RelativeLayout vertically in step with the AppBarLayout in the same CoordinatorLayout.
 * The distance is its height plus bottom margin, scaled by the app bar's offset over the toolbar
 * height.
 */
package com.lorvania.android.widget;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvania.android.common.Util;

public class ScrollingLayoutBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {

    private int toolbarHeight;

    public ScrollingLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here; it is the divisor that turns the app bar offset into a ratio.
        toolbarHeight = Util.getToolbarHeight(context);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, RelativeLayout tab,
                                   View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, RelativeLayout tab,
                                          View dependency) {
        // Moves the layout in proportion to how far the app bar has scrolled
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                    tab.getLayoutParams();
            int fabBottomMargin = lp.bottomMargin;
            int distanceToScroll = tab.getHeight() + fabBottomMargin;
            float ratio = dependency.getY() / toolbarHeight;
            // Example: height 56, bottom margin 16, toolbar 56 and app bar Y −28 give a ratio of
            // −0.5 and a translation of −36, moving the same way as the bar.
            tab.setTranslationY(distanceToScroll * ratio);
        }
        // Always reports the child as moved after each app bar update.
        return true;
    }
}
