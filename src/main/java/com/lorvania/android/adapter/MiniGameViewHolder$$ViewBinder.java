/*
 * Sets the image and play button of a MiniGameViewHolder from their ids and clears both on unbind.
 * A layout missing either id fails in findRequiredView.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class MiniGameViewHolder$$ViewBinder<T extends MiniGameViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found under source and cast to its field type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivMiniGame, "field 'ivMiniGame'");
    target.ivMiniGame = finder.castView(view, R.id.ivMiniGame, "field 'ivMiniGame'");
    view = finder.findRequiredView(source, R.id.btnPlay, "field 'btnPlay'");
    target.btnPlay = finder.castView(view, R.id.btnPlay, "field 'btnPlay'");
  }

  /**
   * Nulls both view references.
   */
  @Override public void unbind(T target) {
    target.ivMiniGame = null;
    target.btnPlay = null;
  }
}
