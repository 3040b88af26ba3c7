/*
 * Sets the three view fields of a RewardHistoryViewHolder to the views found by id under source,
 * and unbind sets them back to null so the holder no longer holds its views.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class RewardHistoryViewHolder$$ViewBinder<T extends RewardHistoryViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when no view with this id exists under source, and the quoted text
    // names the field in that error; castView then converts the View to the field's type.
    view = finder.findRequiredView(source, R.id.ivItemImage, "field 'ivItemImage'");
    target.ivItemImage = finder.castView(view, R.id.ivItemImage, "field 'ivItemImage'");
    view = finder.findRequiredView(source, R.id.tvItemName, "field 'tvItemName'");
    target.tvItemName = finder.castView(view, R.id.tvItemName, "field 'tvItemName'");
    view = finder.findRequiredView(source, R.id.tvStatus, "field 'tvStatus'");
    target.tvStatus = finder.castView(view, R.id.tvStatus, "field 'tvStatus'");
  }

  @Override public void unbind(T target) {
    target.ivItemImage = null;
    target.tvItemName = null;
    target.tvStatus = null;
  }
}
