/*
 * Binds the tab strip and the pager of a HomeFragment layout to its fields and nulls both on
 * unbind. findRequiredView fails when an id is absent, and the quoted field name only serves that
 * error message.
 */
package com.lorvania.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.widget.SlidingTabLayout;
import com.lorvania.android.widget.SmartViewPager;

public class HomeFragment$$ViewBinder<T extends com.lorvania.android.fragment.HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'slidingTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
  }

  @Override
  public void unbind(T target) {
    target.slidingTabLayout = null;
    target.viewPager = null;
  }
}
