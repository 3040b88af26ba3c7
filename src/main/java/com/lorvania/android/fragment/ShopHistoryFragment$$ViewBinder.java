/*
 * Binds the progress bar, list, swipe-refresh layout and error view of the list layout to
 * ShopHistoryFragment's fields, and nulls all four in unbind.
 */
package com.lorvania.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class ShopHistoryFragment$$ViewBinder<T extends ShopHistoryFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The layout ids differ from the field names (progress becomes progressBar, list becomes
    // recyclerView), so a renamed id must change both here and in the fragment's Bind annotations.
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error_view, "field 'errorView'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.errorView = null;
  }
}
