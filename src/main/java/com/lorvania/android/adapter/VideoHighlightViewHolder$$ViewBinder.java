/*
 * Looks up the banner pager and its page indicator in the holder's view by resource id and stores
 * each, cast to its field's type, on the holder. Unbind nulls both fields so the holder no longer
 * references those views.
 */
package com.lorvania.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.widget.BannerViewPager;

import me.relex.circleindicator.CircleIndicator;

public class VideoHighlightViewHolder$$ViewBinder<T extends com.lorvania.android.adapter.VideoHighlightViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name only labels the error raised when this id is missing from the layout.
    view = finder.findRequiredView(source, R.id.bannerPager, "field 'viewPager'");
    target.viewPager = finder.<BannerViewPager>castView(view, R.id.bannerPager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.<CircleIndicator>castView(view, R.id.indicator, "field 'indicator'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
  }
}
