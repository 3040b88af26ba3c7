/*
 * Binds AttachmentViewHolder's imageView and btnDelete from the row view and clears them on
 * unbind. A missing id or a view of another type fails at bind with the quoted field name in the
 * message, and unbind nulls both fields so the holder drops its view references.
 */
package com.lorvania.android.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class AttachmentViewHolder$$ViewBinder<T extends AttachmentViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");
    view = (View) finder.findRequiredView(source, R.id.btnDelete, "field 'btnDelete'");
    target.btnDelete = (ImageView) finder.castView(view, R.id.btnDelete, "field 'btnDelete'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.btnDelete = null;
  }
}
