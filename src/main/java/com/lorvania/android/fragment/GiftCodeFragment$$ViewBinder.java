/*
 * Copies four views out of the inflated layout into the matching fields of GiftCodeFragment, and
 * sets them back to null on unbind.
 */
package com.lorvania.android.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lorvania.android.R;

import tr.xip.errorview.ErrorView;

public class GiftCodeFragment$$ViewBinder<T extends GiftCodeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, and findRequiredView reports the quoted field label if its id is
   * missing from source. castView then casts the view to the field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error_view, "field 'errorView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
  }

  /**
   * Clears all four bound fields, so the fragment keeps no references to views of a layout it no
   * longer shows.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.recyclerView = null;
    target.errorView = null;
    target.swipeRefreshLayout = null;
  }
}
