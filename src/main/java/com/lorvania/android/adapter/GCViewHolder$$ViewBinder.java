/*
 * Binds a gift-code row: finds the icon, name, remaining count, date and receive button in a
 * source view, casts each to its field type and stores it on a GCViewHolder. Every lookup is
 * required, so a missing id fails during bind, with the message naming the field.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class GCViewHolder$$ViewBinder<T extends GCViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvRemain, "field 'tvRemain'");
    target.tvRemain = finder.castView(view, R.id.tvRemain, "field 'tvRemain'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.btnReceive, "field 'btnReceive'");
    target.btnReceive = finder.castView(view, R.id.btnReceive, "field 'btnReceive'");
  }

  /**
   * Sets all five fields back to null so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.tvRemain = null;
    target.tvDate = null;
    target.btnReceive = null;
  }
}
