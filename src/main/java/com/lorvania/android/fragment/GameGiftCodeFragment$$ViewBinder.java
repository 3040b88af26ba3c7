/*
 * Connects a GameGiftCodeFragment to the views in its layout. bind casts four required views into
 * fields, and unbind sets the same four back to null.
 */
package com.lorvania.android.fragment;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.lorvania.android.R;

import tr.xip.errorview.ErrorView;

public class GameGiftCodeFragment$$ViewBinder<T extends com.lorvania.android.fragment.GameGiftCodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    // The ErrorView itself comes from R.id.error_view, while the container field below comes from
    // the separate id R.id.errorView; the two ids must not be swapped.
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error_view, "field 'errorView'");
    view = finder.findRequiredView(source, R.id.errorView, "field 'errorViewContainer'");
    target.errorViewContainer = finder.castView(view, R.id.errorView, "field 'errorViewContainer'");
  }

  /**
   * Clears exactly the fields bind filled.
   */
  @Override
  public void unbind(T target) {
    target.progressBar = null;
    target.recyclerView = null;
    target.errorView = null;
    target.errorViewContainer = null;
  }
}
