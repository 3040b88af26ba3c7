/*
 * Binds the view with id R.id.webview from the source into the fragment's webView field, failing
 * if that id is missing; unbind sets the field back to null.
 */
package com.lorvania.android.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.lorvania.android.R;

import im.delight.android.webview.AdvancedWebView;

public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override
  public void unbind(T target) {
    target.webView = null;
  }
}
