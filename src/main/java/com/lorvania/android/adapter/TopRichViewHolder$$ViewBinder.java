/*
 * Sets the avatar, user name, Gxu, position badge and position text fields of a TopRichViewHolder
 * to views found by id under source. bind has to run before the holder reads any of these fields.
 * unbind sets all five fields back to null.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class TopRichViewHolder$$ViewBinder<T extends TopRichViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivAvatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.ivAvatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.tvUsername, "field 'tvUsername'");
    target.tvUsername = finder.castView(view, R.id.tvUsername, "field 'tvUsername'");
    view = finder.findRequiredView(source, R.id.tvGxu, "field 'tvGxu'");
    target.tvGxu = finder.castView(view, R.id.tvGxu, "field 'tvGxu'");
    // The view with id position is a RelativeLayout stored in ivPos, and tv_position is the
    // TextView stored in tvPos. findRequiredView fails if either id is missing.
    view = finder.findRequiredView(source, R.id.position, "field 'ivPos'");
    target.ivPos = finder.castView(view, R.id.position, "field 'ivPos'");
    view = finder.findRequiredView(source, R.id.tv_position, "field 'tvPos'");
    target.tvPos = finder.castView(view, R.id.tv_position, "field 'tvPos'");
  }

  @Override public void unbind(T target) {
    target.ivAvatar = null;
    target.tvUsername = null;
    target.tvGxu = null;
    target.ivPos = null;
    target.tvPos = null;
  }
}
