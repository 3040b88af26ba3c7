/*
 * Connects the four row views of a GameAdapter.ViewHolder to their layout ids through
 * ButterKnife's Finder, and clears them on unbind. bind must run before any holder field is read.
 * Each lookup is required, so a row layout without one of these ids fails in findRequiredView
 * instead of leaving a field null.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class GameAdapter$ViewHolder$$ViewBinder<T extends GameAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Finds each id under source and casts it to the field's declared type. The quoted field name
   * goes into the error message if the lookup or the cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivGameIcon, "field 'ivGameIcon'");
    target.ivGameIcon = finder.castView(view, R.id.ivGameIcon, "field 'ivGameIcon'");
    view = finder.findRequiredView(source, R.id.tvGameName, "field 'tvGameName'");
    target.tvGameName = finder.castView(view, R.id.tvGameName, "field 'tvGameName'");
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tvDesc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.btnInstall, "field 'btnInstall'");
    target.btnInstall = finder.castView(view, R.id.btnInstall, "field 'btnInstall'");
  }

  /**
   * Drops every view reference so the holder stops keeping the row's views alive.
   */
  @Override public void unbind(T target) {
    target.ivGameIcon = null;
    target.tvGameName = null;
    target.tvDesc = null;
    target.btnInstall = null;
  }
}
