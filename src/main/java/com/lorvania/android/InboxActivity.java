/*
 * Shows a paged list of inbox messages with pull-to-refresh, infinite scroll, an error view with
 * retry, and links opened in a Custom Tab. Every load goes through getInbox with a cursor. The
 * first load, refresh and retry pass a reset cursor, while scrolling toward the end passes the
 * cursorNext saved from the previous reply, and all results are appended to a single adapter. The
 * isLoadMore flag decides whether an empty page counts as an error. Tapping a message opens its
 * link when there is one and marks it read both locally and on the server.
 */
package com.lorvania.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.adapter.InboxViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Inbox;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.List;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import okhttp3.ResponseBody;

import org.chromium.customtabsclient.CustomTabsActivityHelper;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class InboxActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, EasyViewHolder.OnItemClickListener {

    private static final String TAG = InboxActivity.class.getSimpleName();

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

    /**
     * Cursor returned with the last successful page; refresh and retry reset it before a fresh
     * first load.
     */
    private String cursorNext = "";
    private NetworkOperator networkOperator;
    private EasyRecyclerAdapter adapter;
    /**
     * Set once infinite scroll has asked for a page; while it is set, an empty reply leaves the
     * list as it is instead of showing the no-messages error. Only refresh and retry clear it.
     */
    private boolean isLoadMore = false;
    private CustomTabsHelperFragment mCustomTabsHelperFragment;
    private CustomTabsIntent customTabsIntent;
    /**
     * Used when no Custom Tabs provider can open the link: it hands the URI to any app that
     * handles ACTION_VIEW and shows a toast if none exists, instead of letting
     * ActivityNotFoundException escape.
     */
    private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback = new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.inbox);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        networkOperator = NetworkOperator.getInstance().init(mContext);
        // One adapter lives for the whole activity; pages are appended to it, and only onRefresh
        // clears it.
        adapter = new EasyRecyclerAdapter(mContext, Inbox.class, InboxViewHolder.class);
        adapter.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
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
                // Pull-to-refresh only when the list is scrolled to the top
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // Called by the listener as the user nears the end of the list; it fetches the page after
        // cursorNext whatever currentPage holds, and flags the load so an empty page stays silent.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                isLoadMore = true;
                getInbox(cursorNext);
            }
        });

        // Attaches a helper fragment that manages the Custom Tabs service connection used in
        // onItemClick.
        mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(this);
        // Built once and reused for every link: the URL bar hides on scroll and the page title is
        // shown.
        customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // First load, with the cursor still at its initial reset value.
        getInbox("");
    }

    private void getInbox(String cursor) {
        networkOperator.getInboxMessages(cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stops the refresh spinner on every reply, whether or not it parses.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            // Any successful page brings the list back, even after the error view
                            // was shown.
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            // Saved before the items are parsed, so the next load-more continues
                            // from this reply; a missing cursorNext key throws JSONException and
                            // falls through to the generic error.
                            cursorNext = jsonObject.getString("cursorNext");
                            List<Inbox> inboxList = JsonUtil.parseInbox(jsonObject);
                            // If the first load returns 0 items with isLoadMore false, "no
                            // messages" is shown; a later scroll page with 0 items is simply
                            // ignored.
                            if (inboxList.size() > 0) {
                                adapter.appendAll(inboxList);
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!isLoadMore) {
                                    showErrorView(R.string.oops, getString(R.string.no_messages));
                                }
                            }
                        } else if (errorCode == 3 || errorCode == 10) {
                            // Session token rejected by the server
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(InboxActivity.this);
                        } else {
                            // Any other code shows the server's own message text.
                            String errorDescription = jsonObject.getString("message");
                            showErrorView(R.string.oops, errorDescription);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // An unreadable body or malformed JSON shows the generic error, which
                        // offers retry.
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

    @Override
    public void onItemClick(int position, final View view) {
        final Inbox inbox = (Inbox) adapter.get(position);
        // Only a non-empty link opens a tab; the read request below runs on every tap.
        if (inbox.getLink() != null && !TextUtils.isEmpty(inbox.getLink())) {
            // Once the service connects, the link is pre-warmed with mayLaunchUrl; open then
            // launches it through customTabsIntent, or through mCustomTabsFallback when no
            // provider is available.
            mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
                @Override
                public void onCustomTabsConnected() {
                    mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(inbox.getLink()), null,
                            null);
                }

                @Override
                public void onCustomTabsDisconnected() {
                }
            });
            CustomTabsHelperFragment.open(this, customTabsIntent, Uri.parse(inbox.getLink()),
                    mCustomTabsFallback);
        }

        // The server result is ignored; the message is marked read locally and redrawn straight
        // away, without waiting for this call.
        networkOperator.readMessage(inbox.getId(), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
        inbox.setStatus("read");
        adapter.notifyDataSetChanged();
    }

    /**
     * Replaces both the list and the progress bar with the error view; the retry listener is
     * installed again on each call, and every one calls retry().
     */
    private void showErrorView(int errorTitle, String errorMessage) {
        errorView.setTitle(errorTitle);
        errorView.setSubtitle(errorMessage);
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
     * Starts again from the first page with the progress bar shown; like onRefresh, it empties
     * the adapter first.
     */
    private void retry() {
        cursorNext = "";
        isLoadMore = false;
        adapter.clear();

        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        getInbox(cursorNext);
    }

    @Override
    public void onRefresh() {
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();

        getInbox(cursorNext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; every item is still reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests tagged with TAG in getInbox before the activity goes away.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
