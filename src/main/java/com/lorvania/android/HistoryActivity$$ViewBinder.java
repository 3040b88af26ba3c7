/*
 * Connects HistoryActivity's four annotated view fields to views in the activity's layout, and
 * clears them again on unbind.
 */
package com.lorvania.android;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.widget.SlidingTabLayout;
import com.lorvania.android.widget.SmartViewPager;

public class HistoryActivity$$ViewBinder<T extends com.lorvania.android.HistoryActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'slidingTabLayout'");
    target.slidingTabLayout = finder.castView(view, R.id.sliding_tabs, "field 'slidingTabLayout'");
    view = finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tvGxu, "field 'tvGxu'");
    target.tvGxu = finder.castView(view, R.id.tvGxu, "field 'tvGxu'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.slidingTabLayout = null;
    target.viewPager = null;
    target.tvGxu = null;
  }
}
