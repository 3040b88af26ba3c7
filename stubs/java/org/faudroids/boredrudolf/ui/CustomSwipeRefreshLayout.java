/*
 * Stands in for org.faudroids.boredrudolf.ui.CustomSwipeRefreshLayout from the Bored Rudolf app,
 * which no Maven registry serves. A small replacement written for this project: the support
 * SwipeRefreshLayout with its own OnRefreshListener type and refreshComplete().
 */
package org.faudroids.boredrudolf.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around one child view; refreshComplete() ends the refresh animation.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Called when the user pulls to refresh. It extends the support listener, so a class that
     * implements both can be passed to setOnRefreshListener without ambiguity.
     */
    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
    }

    public void refreshComplete() {
        setRefreshing(false);
    }
}
