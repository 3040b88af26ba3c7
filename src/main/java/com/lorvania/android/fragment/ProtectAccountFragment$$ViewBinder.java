/*
 * Binds the password, email and phone-number rows of ProtectAccountFragment's layout to its fields
 * in bind, and clears all three in unbind so the fragment no longer holds those views.
 */
package com.lorvania.android.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class ProtectAccountFragment$$ViewBinder<T extends ProtectAccountFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is by resource id, and the quoted field description is what ButterKnife reports
    // if the view is missing or cannot be cast to the field's type.
    view = finder.findRequiredView(source, R.id.btnProtectPassword, "field 'btnProtectPassword'");
    target.btnProtectPassword = finder.castView(view, R.id.btnProtectPassword, "field 'btnProtectPassword'");
    view = finder.findRequiredView(source, R.id.btnProtectEmail, "field 'btnProtectEmail'");
    target.btnProtectEmail = finder.castView(view, R.id.btnProtectEmail, "field 'btnProtectEmail'");
    view = finder.findRequiredView(source, R.id.btnProtectPhoneNo, "field 'btnProtectPhoneNo'");
    target.btnProtectPhoneNo = finder.castView(view, R.id.btnProtectPhoneNo, "field 'btnProtectPhoneNo'");
  }

  @Override public void unbind(T target) {
    target.btnProtectPassword = null;
    target.btnProtectEmail = null;
    target.btnProtectPhoneNo = null;
  }
}
