/*
 * Binds TopRichActivity's six view fields from the layout and clears them again. bind looks each
 * id up with findRequiredView, which fails with the quoted field name in its message when the id
 * is absent; castView then converts the view to the field's type and fails the same way on a
 * mismatch. unbind sets every field back to null so the activity no longer holds the views.
 */
package com.lorvania.android;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import tr.xip.errorview.ErrorView;

public class TopRichActivity$$ViewBinder<T extends TopRichActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the activity; views are looked up in the order the fields are declared, and the
   * first missing one stops binding with an exception.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = (View) finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progress, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = (ErrorView) finder.castView(view, R.id.error_view, "field 'errorView'");
    view = (View) finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.tvGxu, "field 'tvGxu'");
    target.tvGxu = (TextView) finder.castView(view, R.id.tvGxu, "field 'tvGxu'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.recyclerView = null;
    target.progressBar = null;
    target.errorView = null;
    target.swipeRefreshLayout = null;
    target.tvGxu = null;
  }
}
