/*
 * Finds the games fragment's progress bar, list, error view and stop button in an inflated layout
 * by resource id, casts each one and stores it in the fragment's fields. Every lookup is required,
 * so the layout must contain all four ids, including the stop button that only the
 * KitKat-and-above path uses. Unbind sets the same four fields back to null.
 */
package com.lorvania.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lorvania.android.R;

import tr.xip.errorview.ErrorView;

public class GamesFragment$$ViewBinder<T extends GamesFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = (ProgressBar) finder.castView(view, R.id.progress, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) finder.castView(view, R.id.list, "field 'recyclerView'");
    view = (View) finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = (ErrorView) finder.castView(view, R.id.error_view, "field 'errorView'");
    view = (View) finder.findRequiredView(source, R.id.btnStop, "field 'btnStop'");
    target.btnStop = (Button) finder.castView(view, R.id.btnStop, "field 'btnStop'");
  }

  /**
   * Clears the four view references, so the fragment no longer holds views from the bound layout.
   */
  @Override public void unbind(T target) {
    target.progressBar = null;
    target.recyclerView = null;
    target.errorView = null;
    target.btnStop = null;
  }
}
