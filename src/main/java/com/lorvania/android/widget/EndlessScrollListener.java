/*
 * Drives paging for an AbsListView. On each scroll it checks whether the end of the list is within
 * visibleThreshold rows of the view and, if so, asks the LoadMoreListener for more data once. It
 * then waits for the item count to change before asking again. When given a SwipeRefreshLayout, it
 * also allows pull-to-refresh only at the very top.
 */
package com.lorvania.android.widget;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

public class EndlessScrollListener implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        public void onLoadMore();
    }


    private int visibleThreshold = 0;
    private int previousTotal = 0;
    /**
     * Starts true, so the first non-empty count becomes the baseline before any request is made.
     */
    private boolean loading = true;

    private LoadMoreListener listener;
    private SwipeRefreshLayout swipeRefreshLayout;

    public EndlessScrollListener(LoadMoreListener listener, int visibleThreshold) {
        this.listener = listener;
        this.visibleThreshold = visibleThreshold;
    }

    public EndlessScrollListener(LoadMoreListener listener, int visibleThreshold,
                                 SwipeRefreshLayout swipeRefreshLayout) {
        this.listener = listener;
        this.visibleThreshold = visibleThreshold;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Pull-to-refresh is only allowed while the list is scrolled to the very top
        if (swipeRefreshLayout != null) {
            int topRowVerticalPosition =
                    (view == null || view.getChildCount() == 0) ?
                            0 : view.getChildAt(0).getTop();
            // A negative top means the first row is partly scrolled off, so refresh stays
            // disabled.
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
        }

        // When everything fits on screen, no request is made, even for an empty list.
        if (visibleItemCount == totalItemCount) return;

        // A shrunken count means the data was reset and refilled, so any earlier request is over.
        if(totalItemCount < previousTotal) {
            this.previousTotal = totalItemCount;
            this.loading = false;
        }

        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Example: with 50 items, 10 visible and a threshold of 5, this fires once the first
        // visible index reaches 35.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            if(listener != null)
                listener.onLoadMore();
            // Blocks repeat requests until the item count grows or shrinks.
            loading = true;
        }
    }
}
