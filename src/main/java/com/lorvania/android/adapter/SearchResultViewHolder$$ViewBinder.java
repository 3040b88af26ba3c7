/*
 * Sets the title, description and thumbnail fields of a SearchResultViewHolder to views found by
 * id under source. unbind clears all three fields.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class SearchResultViewHolder$$ViewBinder<T extends SearchResultViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent under source, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.ivThumb, "field 'ivThumb'");
    target.ivThumb = finder.castView(view, R.id.ivThumb, "field 'ivThumb'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tvDesc, "field 'tvDesc'");
    target.tvDesc = finder.castView(view, R.id.tvDesc, "field 'tvDesc'");
  }

  @Override public void unbind(T target) {
    target.ivThumb = null;
    target.tvTitle = null;
    target.tvDesc = null;
  }
}
