/*
 * Binds BetHistoryViewHolder's five text views from the row view in field order and clears them on
 * unbind. findRequiredView fails when an id is absent and castView fails when the view is not a
 * TextView, each naming the field in quotes. A layout change that drops or renames one of these
 * ids therefore shows up as soon as the first row is created. unbind nulls all five so the holder
 * keeps no views.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class BetHistoryViewHolder$$ViewBinder<T extends BetHistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = (TextView) finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = (View) finder.findRequiredView(source, R.id.tvNumbers, "field 'tvNumbers'");
    target.tvNumbers = (TextView) finder.castView(view, R.id.tvNumbers, "field 'tvNumbers'");
    view = (View) finder.findRequiredView(source, R.id.tvBetValue, "field 'tvBetValue'");
    target.tvBetValue = (TextView) finder.castView(view, R.id.tvBetValue, "field 'tvBetValue'");
    view = (View) finder.findRequiredView(source, R.id.tvWin, "field 'tvWin'");
    target.tvWin = (TextView) finder.castView(view, R.id.tvWin, "field 'tvWin'");
    view = (View) finder.findRequiredView(source, R.id.tvStatus, "field 'tvStatus'");
    target.tvStatus = (TextView) finder.castView(view, R.id.tvStatus, "field 'tvStatus'");
  }

  @Override public void unbind(T target) {
    target.tvDate = null;
    target.tvNumbers = null;
    target.tvBetValue = null;
    target.tvWin = null;
    target.tvStatus = null;
  }
}
