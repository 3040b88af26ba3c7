/*
 * Wires the user info layout's views into a UserInfoFragment. bind looks up each view by resource
 * id in the source through the finder, casts it to the field's type and stores it on the target.
 * unbind sets the same eight fields back to null. bind needs a source whose layout holds every one
 * of these ids.
 */
package com.lorvania.android.fragment;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.lorvania.android.R;

public class UserInfoFragment$$ViewBinder<T extends UserInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    // One local is reused for every lookup; ButterKnife's findRequiredView fails with an error
    // naming the quoted field when an id is missing from the source.
    View view;
    view = finder.findRequiredView(source, R.id.tilFullname, "field 'tilFullname'");
    target.tilFullname = finder.castView(view, R.id.tilFullname, "field 'tilFullname'");
    view = finder.findRequiredView(source, R.id.editFullname, "field 'editFullname'");
    target.editFullname = finder.castView(view, R.id.editFullname, "field 'editFullname'");
    view = finder.findRequiredView(source, R.id.editEmail, "field 'editEmail'");
    target.editEmail = finder.castView(view, R.id.editEmail, "field 'editEmail'");
    view = finder.findRequiredView(source, R.id.editPhone, "field 'editPhone'");
    target.editPhone = finder.castView(view, R.id.editPhone, "field 'editPhone'");
    view = finder.findRequiredView(source, R.id.editBirthday, "field 'editBirthday'");
    target.editBirthday = finder.castView(view, R.id.editBirthday, "field 'editBirthday'");
    view = finder.findRequiredView(source, R.id.editAddress, "field 'editAddress'");
    target.editAddress = finder.castView(view, R.id.editAddress, "field 'editAddress'");
    view = finder.findRequiredView(source, R.id.btnUpdate, "field 'btnUpdate'");
    target.btnUpdate = finder.castView(view, R.id.btnUpdate, "field 'btnUpdate'");
    view = finder.findRequiredView(source, R.id.btnDatePicker, "field 'btnDatePicker'");
    target.btnDatePicker = finder.castView(view, R.id.btnDatePicker, "field 'btnDatePicker'");
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the fields bind set, so the fragment keeps no view references afterwards; a
    // field added to bind needs a matching line here.
    target.tilFullname = null;
    target.editFullname = null;
    target.editEmail = null;
    target.editPhone = null;
    target.editBirthday = null;
    target.editAddress = null;
    target.btnUpdate = null;
    target.btnDatePicker = null;
  }
}
