/*
 * Sets the icon, cover, name and checkbox fields of a SelectGameViewHolder to views found by id
 * under source. unbind sets all four fields back to null.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class SelectGameViewHolder$$ViewBinder<T extends SelectGameViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivGameIcon, "field 'ivGameIcon'");
    target.ivGameIcon = finder.castView(view, R.id.ivGameIcon, "field 'ivGameIcon'");
    view = finder.findRequiredView(source, R.id.ivGameCover, "field 'ivGameCover'");
    target.ivGameCover = finder.castView(view, R.id.ivGameCover, "field 'ivGameCover'");
    view = finder.findRequiredView(source, R.id.tvGameName, "field 'tvGameName'");
    target.tvGameName = finder.castView(view, R.id.tvGameName, "field 'tvGameName'");
    // The layout id is checkbox in lower case while the field is checkBox. The description text
    // carries the field name for the error findRequiredView raises when the view is missing.
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkBox'");
    target.checkBox = finder.castView(view, R.id.checkbox, "field 'checkBox'");
  }

  @Override public void unbind(T target) {
    target.ivGameIcon = null;
    target.ivGameCover = null;
    target.tvGameName = null;
    target.checkBox = null;
  }
}
