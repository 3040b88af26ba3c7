/*
 * Looks up the four views of a bet row in a source view and stores each, cast to its field type,
 * in a BetViewHolder's fields, then clears those fields again on unbind. Every lookup is required,
 * so a layout lacking one of these ids fails at bind time, and the description string names the
 * missing field.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class BetViewHolder$$ViewBinder<T extends BetViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvBetName, "field 'tvBetName'");
    target.tvBetName = finder.castView(view, R.id.tvBetName, "field 'tvBetName'");
    view = finder.findRequiredView(source, R.id.editBetNumber, "field 'editBetNumber'");
    target.editBetNumber = finder.castView(view, R.id.editBetNumber, "field 'editBetNumber'");
    view = finder.findRequiredView(source, R.id.editBetValue, "field 'editBetValue'");
    target.editBetValue = finder.castView(view, R.id.editBetValue, "field 'editBetValue'");
    view = finder.findRequiredView(source, R.id.btnPlace, "field 'btnPlace'");
    target.btnPlace = finder.castView(view, R.id.btnPlace, "field 'btnPlace'");
  }

  /**
   * Nulls every field that bind set, so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.tvBetName = null;
    target.editBetNumber = null;
    target.editBetValue = null;
    target.btnPlace = null;
  }
}
