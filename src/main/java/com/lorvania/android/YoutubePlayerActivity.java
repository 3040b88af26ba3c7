/*
 * Plays a video by showing its "url" in a WebView. The "type"
 * extra is "live" for a live stream or "normal" for a recorded video; it only picks the title.
 * A live push opens it with a lorvania://live/<videoId> link instead: the video is then fetched
 * (which also counts the view) and its url played.
 */
package com.lorvania.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class YoutubePlayerActivity extends BaseActivity {
    private static final String TAG = YoutubePlayerActivity.class.getSimpleName();
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.webView);

        String url = getIntent().getStringExtra("url");
        String type = getIntent().getStringExtra("type");
        Uri link = getIntent().getData();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("live".equals(type) || link != null ? R.string.live_stream : R.string.lorvania_tv);

        if (url == null && link != null) {
            playLinkedVideo(link.getLastPathSegment());
        } else if (url == null) {
            finish();
        } else {
            play(url);
        }
    }

    private void play(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps page navigation inside this WebView instead of handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(url);
    }

    private void playLinkedVideo(String videoId) {
        NetworkOperator.getInstance().init(mContext).getVideoDetails(videoId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("error_code") == 0) {
                        play(jsonObject.getJSONObject("data").getString("url"));
                        return;
                    }
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                finish();
            }
        });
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
        CancelableCallback.cancel(TAG);
        webView.destroy();
        super.onDestroy();
    }
}
