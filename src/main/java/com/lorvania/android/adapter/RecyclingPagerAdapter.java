package com.lorvania.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Pager adapter whose pages are plain views, built like ListView rows: a page removed from the
 * pager is kept and handed back as convertView for the next page to show.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    private final Deque<View> recycledViews = new ArrayDeque<>();

    /**
     * Returns the view of the page at position, filling convertView when it is not null.
     */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, recycledViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.push(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
