/*
 * Sets the image, name and price fields of a ShopItemViewHolder to views found by id under source.
 * unbind clears the three fields again.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class ShopItemViewHolder$$ViewBinder<T extends ShopItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivItemImage, "field 'ivItemImage'");
    target.ivItemImage = finder.castView(view, R.id.ivItemImage, "field 'ivItemImage'");
    view = finder.findRequiredView(source, R.id.tvItemName, "field 'tvItemName'");
    target.tvItemName = finder.castView(view, R.id.tvItemName, "field 'tvItemName'");
    // findRequiredView fails when no view has this id, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.tvItemPrice, "field 'tvItemPrice'");
    target.tvItemPrice = finder.castView(view, R.id.tvItemPrice, "field 'tvItemPrice'");
  }

  @Override public void unbind(T target) {
    target.ivItemImage = null;
    target.tvItemName = null;
    target.tvItemPrice = null;
  }
}
