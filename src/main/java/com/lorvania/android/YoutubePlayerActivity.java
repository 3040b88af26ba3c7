/*
 * Plays a video by showing its "url" in a WebView (no player library is available). The "type"
 * extra is "live" for a live stream or "normal" for a recorded video; it only picks the title.
 */
package com.lorvania.android;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class YoutubePlayerActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webView);

        String url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("live".equals(type) ? R.string.live_stream : R.string.lorvania_tv);

        if (url == null) {
            finish();
            return;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps page navigation inside this WebView instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
