/*
 * Binds BannersViewHolder's viewPager and indicator from the row view, failing with the quoted
 * field name if an id is missing or holds a view of the wrong type, and nulls both on unbind. It
 * runs from ButterKnife.bind in the holder's constructor, after super has set itemView.
 */
package com.lorvania.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.widget.BannerViewPager;

import me.relex.circleindicator.CircleIndicator;

public class BannersViewHolder$$ViewBinder<T extends BannersViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.bannerPager, "field 'viewPager'");
    target.viewPager = (BannerViewPager) finder.castView(view, R.id.bannerPager, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = (CircleIndicator) finder.castView(view, R.id.indicator, "field 'indicator'");
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.indicator = null;
  }
}
