/*
 * Looks up the four views of a GameViewHolder row by id, assigns them to the holder's fields, and
 * nulls them again on unbind. A layout lacking any of these ids fails in findRequiredView. So
 * game_item must contain an icon, a name, a description and an install button of the declared
 * types.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class GameViewHolder$$ViewBinder<T extends GameViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs one find-then-cast pair per field. The quoted string names the field in the message of a
   * failed lookup or cast.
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
   * Clears the fields so the holder no longer references the row's views.
   */
  @Override public void unbind(T target) {
    target.ivGameIcon = null;
    target.tvGameName = null;
    target.tvDesc = null;
    target.btnInstall = null;
  }
}
