/*
 * Binds the ten views of ShopItemFragment's layout into its fields and clears them again. bind
 * looks up each id in the source view, casts it to the field's type and assigns it to the target.
 * unbind sets the same ten fields back to null, so the fragment keeps no views after it.
 */
package com.lorvania.android.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

import tr.xip.errorview.ErrorView;

public class ShopItemFragment$$ViewBinder<T extends ShopItemFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup fails with an exception naming the field when the id is missing from the layout.
    // castView fails the same way when the view has another type, so every binding here is
    // required.
    View view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.list, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.list, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error_view, "field 'errorView'");
    // The ids and fields pair crosswise by name: R.id.spinner fills spnContainer and R.id.spnGame
    // fills spinner, so the field types in ShopItemFragment must match these pairs.
    view = finder.findRequiredView(source, R.id.spinner, "field 'spnContainer'");
    target.spnContainer = finder.castView(view, R.id.spinner, "field 'spnContainer'");
    view = finder.findRequiredView(source, R.id.spnGame, "field 'spinner'");
    target.spinner = finder.castView(view, R.id.spnGame, "field 'spinner'");
    view = finder.findRequiredView(source, R.id.layout_char_info, "field 'charInfo'");
    target.charInfo = finder.castView(view, R.id.layout_char_info, "field 'charInfo'");
    view = finder.findRequiredView(source, R.id.tvServerName, "field 'tvServerName'");
    target.tvServerName = finder.castView(view, R.id.tvServerName, "field 'tvServerName'");
    view = finder.findRequiredView(source, R.id.tvCharName, "field 'tvCharName'");
    target.tvCharName = finder.castView(view, R.id.tvCharName, "field 'tvCharName'");
    view = finder.findRequiredView(source, R.id.btnChange, "field 'btnChange'");
    target.btnChange = finder.castView(view, R.id.btnChange, "field 'btnChange'");
  }

  @Override
  public void unbind(T target) {
    // The fields are cleared in the same order bind sets them, so a field added there needs a
    // matching null here.
    target.swipeRefreshLayout = null;
    target.progressBar = null;
    target.recyclerView = null;
    target.errorView = null;
    target.spnContainer = null;
    target.spinner = null;
    target.charInfo = null;
    target.tvServerName = null;
    target.tvCharName = null;
    target.btnChange = null;
  }
}
