/*
 * Fills the five views of one banner page's holder from that page's view: each id is looked up as
 * a required view and then cast to the field's declared type. Unbind clears all five fields.
 * Binding runs in the ViewHolder constructor, which the pager adapter calls only when it inflates
 * a new page.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.widget.ForegroundImageView;

public class VideoHighlightViewHolder$ViewHolder$$ViewBinder<T extends com.lorvania.android.adapter.VideoHighlightViewHolder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivBanner, "field 'bannerView'");
    // The cast checks the view found under this id against the custom image view type, so a layout
    // with a different view class here fails at bind time rather than on first use.
    target.bannerView = finder.<ForegroundImageView>castView(view, R.id.ivBanner, "field 'bannerView'");
    view = finder.findRequiredView(source, R.id.ivGameIcon, "field 'ivGameIcon'");
    target.ivGameIcon = finder.<ImageView>castView(view, R.id.ivGameIcon, "field 'ivGameIcon'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.<TextView>castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvWatching, "field 'tvWatching'");
    target.tvWatching = finder.<TextView>castView(view, R.id.tvWatching, "field 'tvWatching'");
    view = finder.findRequiredView(source, R.id.tvLive, "field 'live'");
    target.live = finder.<TextView>castView(view, R.id.tvLive, "field 'live'");
  }

  @Override public void unbind(T target) {
    target.bannerView = null;
    target.ivGameIcon = null;
    target.tvTitle = null;
    target.tvWatching = null;
    target.live = null;
  }
}
