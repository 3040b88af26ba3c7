/*
 * Connects RegisterActivity's nine @Bind fields to views. For each id, bind finds the view in the
 * source, casts it to the field's type and assigns it; unbind sets all nine back to null. It is
 * reached through ButterKnife.bind(this) in RegisterActivity.onCreate, after setContentView, so
 * the ids resolve in the registration layout. The four TextInputLayout wrappers and their
 * EditTexts are bound separately, which lets doRegister read text from a field while setting the
 * error on its layout.
 */
package com.lorvania.android;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every view here is required; findRequiredView reports a missing id using the description
        // string that names the field.
        view = finder.findRequiredView(source, R.id.tilUsername, "field 'tilUsername'");
        target.tilUsername = finder.castView(view, R.id.tilUsername, "field 'tilUsername'");
        view = finder.findRequiredView(source, R.id.tilPassword, "field 'tilPassword'");
        target.tilPassword = finder.castView(view, R.id.tilPassword, "field 'tilPassword'");
        view = finder.findRequiredView(source, R.id.tilEmail, "field 'tilEmail'");
        target.tilEmail = finder.castView(view, R.id.tilEmail, "field 'tilEmail'");
        view = finder.findRequiredView(source, R.id.tilConfirmPassword, "field 'tilConfirmPassword'");
        target.tilConfirmPassword = finder.castView(view, R.id.tilConfirmPassword, "field 'tilConfirmPassword'");
        view = finder.findRequiredView(source, R.id.editUsername, "field 'editUsername'");
        target.editUsername = finder.castView(view, R.id.editUsername, "field 'editUsername'");
        view = finder.findRequiredView(source, R.id.editEmail, "field 'editEmail'");
        target.editEmail = finder.castView(view, R.id.editEmail, "field 'editEmail'");
        view = finder.findRequiredView(source, R.id.editPassword, "field 'editPassword'");
        target.editPassword = finder.castView(view, R.id.editPassword, "field 'editPassword'");
        view = finder.findRequiredView(source, R.id.editConfirmPassword, "field 'editConfirmPassword'");
        target.editConfirmPassword = finder.castView(view, R.id.editConfirmPassword, "field 'editConfirmPassword'");
        // The button is bound like the fields; RegisterActivity attaches its click listener after
        // binding.
        view = finder.findRequiredView(source, R.id.btnRegister, "field 'btnRegister'");
        target.btnRegister = finder.castView(view, R.id.btnRegister, "field 'btnRegister'");
    }

    @Override
    public void unbind(T target) {
        // Mirrors bind field for field, so none of the views stays referenced after unbinding.
        target.tilUsername = null;
        target.tilPassword = null;
        target.tilEmail = null;
        target.tilConfirmPassword = null;
        target.editUsername = null;
        target.editEmail = null;
        target.editPassword = null;
        target.editConfirmPassword = null;
        target.btnRegister = null;
    }
}
