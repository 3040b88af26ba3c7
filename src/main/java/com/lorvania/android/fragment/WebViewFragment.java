/*
 * Shows a single URL in an AdvancedWebView. newInstance stores the URL in the arguments,
 * initVariables reads it back, onCreateView inflates and binds the layout, and loadData loads the
 * URL into the bound view.
 */
package com.lorvania.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.R;

import im.delight.android.webview.AdvancedWebView;

public class WebViewFragment extends BaseFragment {

    @Bind(R.id.webview)
    AdvancedWebView webView;

    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle data = new Bundle();
        data.putString("url", url);
        fragment.setArguments(data);
        return fragment;
    }

    public WebViewFragment() {

    }

    @Override
    public void initVariables() {
        // Reads the "url" key written by newInstance; without those arguments getArguments()
        // returns null.
        url = getArguments().getString("url");
    }

    @Override
    public void loadData() {
        // Dereferences webView, so it must run after onCreateView has bound it and after
        // initVariables has set url.
        webView.loadUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, mParent);
        return mParent;
    }
}
