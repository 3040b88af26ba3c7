/*
 * Shows a ranked list of users fetched from the network, ten per request, in a RecyclerView with
 * pull-to-refresh, a progress spinner and an error panel. onCreate binds the views, sets up the
 * adapter and issues the first request. getTopRich parses the JSON reply and then appends users,
 * hands session errors to the EventBus and Util, or switches to the error panel. Refresh and retry
 * both reset cursorNext and offset before requesting again, and onDestroy cancels by the same TAG
 * the request callback was built with. The list, spinner and error panel are toggled so that
 * normally only one of them is visible.
 */
package com.lorvania.android;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.lorvania.android.adapter.TopRichViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.User;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class TopRichActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Also the tag the request callback is created with, so onDestroy can cancel it using the same
     * value.
     */
    private static final String TAG = TopRichActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.error_view)
    ErrorView errorView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.tvGxu)
    TextView tvGxu;

    private NetworkOperator networkOperator;
    private EasyRecyclerAdapter adapter;

    /**
     * Cursor taken from the last reply's cursorNext field; the empty string asks for the first
     * page, and refresh and retry put it back to empty.
     */
    private String cursorNext = "";
    /**
     * Passed to JsonUtil.parseTopRich with each reply; refresh and retry reset it to 0.
     */
    private int offset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_rich);
        // Views must be bound before any of the annotated fields below are used, or they are still
        // null.
        ButterKnife.bind(this);
        // setSupportActionBar has to run first; without it getSupportActionBar returns null and
        // the next line throws.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.top_rich);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, User.class, TopRichViewHolder.class);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        // SRC_ATOP tints the spinner's drawable with the accent colour while keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is only allowed while item 0 is fully on screen; after scrolling
                // so that item 1 is the first complete one, the gesture is disabled and the swipe
                // scrolls the list instead.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // Shows the stored gxu value, or the text for 0 when none is stored.
        tvGxu.setText(Util.printGxu(Remember.get("gxu", 0)));
        getTopRich(cursorNext);
    }

    /**
     * Requests 10 entries after the given cursor. Every reply ends in one of three UI states: the
     * list shown with appended users, session-expiry handling, or the error panel through
     * showErrorView.
     */
    private void getTopRich(String cursor) {
        networkOperator.getTopRich(10, cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stops the refresh indicator on any reply, even one that turns out to be an
                // error.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.body() != null) {
                    try {
                        // string() reads the whole body and can only be called once per response,
                        // so the text is kept for both logging and parsing.
                        String resultString = response.body().string();
                        Log.d(TAG, resultString);
                        JSONObject resultJson = new JSONObject(resultString);
                        int errorCode = resultJson.getInt("error_code");
                        // Only a successful reply carries cursorNext.
                        if (errorCode == 0) {
                            cursorNext = resultJson.getString("cursorNext");
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // A successful reply with no users is shown as the error panel with
                            // the no_top_rich text rather than as an empty list.
                            List<User> users = JsonUtil.parseTopRich(resultJson, offset);
                            if (users.size() > 0) {
                                // New users are added after the existing ones; onRefresh clears
                                // the adapter first so a refresh does not duplicate rows.
                                adapter.appendAll(users);
                                adapter.notifyDataSetChanged();
                            } else {
                                showErrorView(R.string.oops, getString(R.string.no_top_rich));
                            }
                        } else if (errorCode == 3 || errorCode == 10) {
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(TopRichActivity.this);
                        } else {
                            // Any other nonzero code shows the server's message field as the
                            // subtitle.
                            showErrorView(R.string.oops, resultJson.getString("message"));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showErrorView(R.string.oops, getString(R.string.error));
                    }
                } else {
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                swipeRefreshLayout.setRefreshing(false);
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    /**
     * Replaces the list and spinner with the error panel; the retry listener is set again on each
     * call, replacing the previous one.
     */
    private void showErrorView(int title, String subtitle) {
        errorView.setTitle(title);
        errorView.setSubtitle(subtitle);
        errorView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                retry();
            }
        });
    }

    /**
     * Starts over from the first page with the spinner showing, as on first launch.
     */
    private void retry() {
        cursorNext = "";
        offset = 0;
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getTopRich(cursorNext);
    }

    @Override
    public void onRefresh() {
        cursorNext = "";
        offset = 0;
        adapter.clear();
        getTopRich(cursorNext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; returning true still lets the menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Up closes this screen, running a shared-element exit transition if one was set.
                supportFinishAfterTransition();
                break;
        }
        // Every item is reported as handled, including ids other than home.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels by the TAG the request callback was created with, before the activity is torn
        // down.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
