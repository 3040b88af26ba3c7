package com.lorvania.android.widget;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class EndlessScrollListenerTest {

    private int loads;

    @Test
    public void asksAgainAfterAShorterFirstPageFollowsAnEmptyLastPage() {
        EndlessScrollListener listener = new EndlessScrollListener(new EndlessScrollListener.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        }, 2);
        listener.onScroll(null, 0, 10, 30); // first page
        listener.onScroll(null, 20, 10, 30); // its end: next page asked for
        assertEquals(1, loads);
        listener.onScroll(null, 20, 10, 30); // that page was empty
        listener.onScroll(null, 0, 10, 20); // pulled to refresh: a shorter first page
        listener.onScroll(null, 10, 10, 20); // its end
        assertEquals(2, loads);
    }
}
