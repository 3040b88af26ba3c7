/*
 * Finds the thumbnail, game icon, title and time views of an event row in a source view and
 * assigns each, cast to its field type, to an EventViewHolder's fields. Every lookup is required,
 * so a layout missing one id fails during bind, with the field named in the message.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class EventViewHolder$$ViewBinder<T extends EventViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivThumb, "field 'ivThumb'");
    target.ivThumb = finder.castView(view, R.id.ivThumb, "field 'ivThumb'");
    view = finder.findRequiredView(source, R.id.ivGameIcon, "field 'ivGameIcon'");
    target.ivGameIcon = finder.castView(view, R.id.ivGameIcon, "field 'ivGameIcon'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
  }

  /**
   * Clears all four fields so the holder drops its references to the row's views.
   */
  @Override public void unbind(T target) {
    target.ivThumb = null;
    target.ivGameIcon = null;
    target.tvTitle = null;
    target.tvTime = null;
  }
}
