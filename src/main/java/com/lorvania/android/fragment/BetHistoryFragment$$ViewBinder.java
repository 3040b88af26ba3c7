/*
 * Connects BetHistoryFragment's progress bar, list and error view to the inflated layout by id,
 * and throws with the quoted field description when a view is missing or has the wrong type.
 * unbind clears the three fields so the fragment keeps no views once its layout is gone.
 */
package com.lorvania.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lorvania.android.R;

import tr.xip.errorview.ErrorView;

public class BetHistoryFragment$$ViewBinder<T extends BetHistoryFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error_view, "field 'errorView'");
  }

  @Override public void unbind(T target) {
    target.progressBar = null;
    target.recyclerView = null;
    target.errorView = null;
  }
}
