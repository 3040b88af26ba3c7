/*
 * Binds the bannerView of one banner page holder. BannerAdapter triggers it by constructing a
 * ViewHolder for each newly inflated page, so a page layout without ivBanner fails there. unbind
 * nulls the field.
 */
package com.lorvania.android.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.widget.ForegroundImageView;

public class BannersViewHolder$ViewHolder$$ViewBinder<T extends BannersViewHolder.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.ivBanner, "field 'bannerView'");
    target.bannerView = (ForegroundImageView) finder.castView(view, R.id.ivBanner, "field 'bannerView'");
  }

  @Override public void unbind(T target) {
    target.bannerView = null;
  }
}
