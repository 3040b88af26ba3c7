package com.lorvania.android.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * RecyclerView counterpart of EndlessScrollListener: asks for the next page once the last visible
 * row comes within visibleThreshold rows of the end and no earlier request is still waiting for
 * its rows. Works with any LinearLayoutManager, GridLayoutManager included.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    private LinearLayoutManager layoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A shrunken count means the list was cleared (or cleared and refilled), so any earlier
        // request is over and the new rows count from here.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
            loading = false;
        }

        // A list that fits entirely on screen never triggers loading, since nothing remains to
        // scroll toward.
        if (visibleItemCount == totalItemCount) return;

        // While loading, growth of the total means the requested page arrived.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // Fires once the rows below the visible window drop to the threshold or less.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
