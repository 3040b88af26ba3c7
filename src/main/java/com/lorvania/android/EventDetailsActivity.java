/*
 * One event: its title, picture, time span and text, loaded from api/games/events/{id}. The id
 * comes from the "eventId" extra or from a lorvania://event/<id> link. Any failure shows the error
 * view, whose retry repeats the request.
 */
package com.lorvania.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

/**
 * The screen depends only on eventId, which onCreate sets once. Every load, including a retry,
 * reads it.
 */
public class EventDetailsActivity extends BaseActivity {
    /**
     * Shared by the request callback and CancelableCallback.cancel in onDestroy.
     */
    private static final String TAG = EventDetailsActivity.class.getSimpleName();

    /**
     * Container for the loaded event. It becomes visible only after every field has been set, and
     * showErrorView hides it again.
     */
    private View content;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;
    private ImageView ivThumb;
    private ProgressBar progressBar;
    private ErrorView errorView;

    private NetworkOperator networkOperator;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        content = findViewById(R.id.content);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (TextView) findViewById(R.id.tvContent);
        ivThumb = (ImageView) findViewById(R.id.ivThumb);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorView = (ErrorView) findViewById(R.id.error_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.event);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        // Lets links inside the HTML text respond to taps.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                // A retry repeats the request with the same eventId.
                getEventDetails();
            }
        });

        Bundle extras = getIntent().getExtras();
        // The "eventId" extra wins; the link is read only when the extra is absent.
        eventId = extras != null ? extras.getString("eventId") : null;
        Uri data = getIntent().getData();
        if (eventId == null && data != null && "lorvania".equals(data.getScheme())
                && data.getPathSegments().size() > 0) {
            eventId = data.getPathSegments().get(0);
        }
        if (eventId == null) {
            // With no id from either source there is nothing to load, so the screen closes.
            finish();
        } else {
            getEventDetails();
        }
    }

    /**
     * Like the news reply, the event's fields sit at the top level beside error_code: title,
     * thumb, from, to and description (the keys of an event in the events list); the HTML
     * "content" is shown instead of the description when the reply has it.
     */
    private void getEventDetails() {
        // The error view is hidden first, so a retry shows only the progress bar.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        networkOperator.getEventDetails(eventId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("error_code") == 0) {
                            tvTitle.setText(jsonObject.getString("title"));
                            // from and to are shown exactly as sent, joined by " - ".
                            tvTime.setText(jsonObject.getString("from") + " - " + jsonObject.getString("to"));
                            // Java evaluates getString("description") before optString runs, so a
                            // reply without description throws even when content is present.
                            tvContent.setText(Html.fromHtml(jsonObject.optString("content",
                                    jsonObject.getString("description"))));
                            // A missing thumb key throws and leads to the error view. An empty one
                            // keeps the layout's image.
                            String thumb = jsonObject.getString("thumb");
                            if (!TextUtils.isEmpty(thumb)) {
                                Picasso.with(mContext).load(thumb).into(ivThumb);
                            }
                            // If any getString above throws, these lines are skipped and the catch
                            // shows the error view instead.
                            progressBar.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                        } else {
                            showErrorView(jsonObject.getString("message"));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showErrorView(getString(R.string.error));
                    }
                } else {
                    showErrorView(getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showErrorView(getString(R.string.error));
            }
        });
    }

    /**
     * Both the progress bar and the content are hidden, so only the error view remains on screen.
     */
    private void showErrorView(String subtitle) {
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        errorView.setTitle(R.string.oops);
        errorView.setSubtitle(subtitle);
        errorView.setVisibility(View.VISIBLE);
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
        // Pending callbacks with this TAG are cancelled before teardown.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
