/*
 * Links NewsDetailsActivity's five view fields to the views in its layout and releases them again.
 * The activity's ButterKnife.bind(this) call reaches bind.
 */
package com.lorvania.android;

import android.view.View;

import butterknife.ButterKnife;

public class NewsDetailsActivity$$ViewBinder<T extends com.lorvania.android.NewsDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.icon, "field 'ivGameIcon'");
    target.ivGameIcon = finder.castView(view, R.id.icon, "field 'ivGameIcon'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tvNewsContent, "field 'tvNewsContent'");
    target.tvNewsContent = finder.castView(view, R.id.tvNewsContent, "field 'tvNewsContent'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.ivGameIcon = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.tvNewsContent = null;
  }
}
