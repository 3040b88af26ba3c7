/*
 * Sets the single tvTime field of a TimeViewHolder to the view with id tvTime under source, and
 * unbind sets it back to null.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class TimeViewHolder$$ViewBinder<T extends TimeViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
  }

  @Override public void unbind(T target) {
    target.tvTime = null;
  }
}
