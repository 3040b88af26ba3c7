/*
 * Assigns the title, time and unread-mark views of an InboxViewHolder from their ids, and nulls
 * them on unbind. inbox_item must hold all three views with the declared types, or
 * findRequiredView fails.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class InboxViewHolder$$ViewBinder<T extends InboxViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * One required lookup and one cast per field, in the same order as the fields.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvTime, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tvTime, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.ivUnreadMark, "field 'ivUnreadMark'");
    target.ivUnreadMark = finder.castView(view, R.id.ivUnreadMark, "field 'ivUnreadMark'");
  }

  /**
   * Releases all three view references.
   */
  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvTime = null;
    target.ivUnreadMark = null;
  }
}
