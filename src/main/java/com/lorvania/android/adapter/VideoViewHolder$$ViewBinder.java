/*
 * Finds the thumbnail, title, description and view-count views in the row's view by id, casts each
 * to its field's type and stores it on the video row holder. Unbind sets all four fields back to
 * null.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class VideoViewHolder$$ViewBinder<T extends com.lorvania.android.adapter.VideoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id stops binding with an error that quotes this field name, so the layout must
    // contain all four views.
    view = finder.findRequiredView(source, R.id.ivThumb, "field 'ivThumb'");
    target.ivThumb = finder.<ImageView>castView(view, R.id.ivThumb, "field 'ivThumb'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.<TextView>castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = finder.<TextView>castView(view, R.id.tvDesc, "field 'tvDesc'");
    view = finder.findRequiredView(source, R.id.tvViews, "field 'tvViews'");
    target.tvViews = finder.<TextView>castView(view, R.id.tvViews, "field 'tvViews'");
  }

  @Override public void unbind(T target) {
    target.ivThumb = null;
    target.tvTitle = null;
    target.tvDesc = null;
    target.tvViews = null;
  }
}
