/*
 * Shows the results of one search query as a refreshable list and opens the matching detail screen
 * when a row is tapped. The query arrives through the arguments set by newInstance, and
 * initVariables builds the adapter and the Custom Tabs objects. BaseFragment calls loadData only
 * after onCreateView has bound the views, so search starts with every view in place. Each response
 * either appends rows to the adapter or swaps the list for the error view. The error view's retry
 * button and the pull-to-refresh gesture both run search again, and onDetach cancels pending
 * requests by tag.
 */
package com.lorvania.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.EventDetailsActivity;
import com.lorvania.android.GameDetailsActivity;
import com.lorvania.android.NewsDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.SearchResultViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.SearchResult;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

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

public class AllResultFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds SearchResult rows across requests; every successful search appends to it, so any path
     * that starts over must clear it first, as onRefresh does.
     */
    private EasyRecyclerAdapter adapter;

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.error_view)
    ErrorView errorView;

    private String query;
    private CustomTabsIntent customTabsIntent;
    private CustomTabsHelperFragment mCustomTabsHelperFragment;

    private static final String TAG = AllResultFragment.class.getSimpleName();
    private NetworkOperator networkOperator;


    /**
     * Stores the query under the "query" key, which initVariables reads back; if the fragment is
     * created without this factory, getArguments() is null and initVariables throws.
     */
    public static AllResultFragment newInstance(String query) {
        AllResultFragment fragment = new AllResultFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initVariables() {
        query = getArguments().getString("query");

        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, SearchResult.class, SearchResultViewHolder.class);
        // Routes row taps to onItemClick on this fragment.
        adapter.setOnClickListener(this);

        // The helper fragment is attached once here and reused by onItemClick to pre-load and open
        // landing pages; the tab intent hides the URL bar on scroll, shows the page title and
        // colours the toolbar with the primary colour.
        mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(this);
        customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(getResources().getColor(R.color.colorPrimary))
                .setShowTitle(true).build();
    }

    @Override
    public void loadData() {
        search();
    }

    private void search() {
        // The callback is registered under TAG, the same key that onDetach hands to
        // CancelableCallback.cancel.
        networkOperator.search(query, new CancelableCallback<ResponseBody>(TAG) {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stops the pull-to-refresh spinner before the outcome is examined, so results,
                // API errors, parse failures and a missing body all end it.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.body() != null) {
                    try {
                        String data = response.body().string();
                        Log.d(TAG, data);
                        JSONObject json = new JSONObject(data);
                        // error_code selects the outcome: 0 shows the parsed results, 3 and 10
                        // take the session path, and any other value shows the server's message. A
                        // body without error_code throws JSONException and falls through to the
                        // generic error.
                        int code = json.getInt("error_code");
                        if (code == 0) {
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            List<SearchResult> results = JsonUtil.parseSearchResult(json);
                            // An empty result list is shown as the no-result error rather than as
                            // an empty list; results are appended, not replaced.
                            if (results.size() > 0) {
                                adapter.appendAll(results);
                                adapter.notifyDataSetChanged();
                            } else {
                                showErrorView(R.string.oops, getString(R.string.no_result));
                            }
                        } else if (code == 3 || code == 10) {
                            // Session expired
                            EventBus.getDefault().post("", "SessionExpired");
                            // Posts an event tagged SessionExpired on the default EventBus and
                            // lets Util report the token problem; no list or error view is changed
                            // in this branch.
                            Util.showTokenProblem(getActivity());
                        } else {
                            showErrorView(R.string.oops, json.getString("message"));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        // A failure to read the body and malformed JSON both end in the same
                        // generic error text.
                        showErrorView(R.string.oops, getString(R.string.error));
                    }
                } else {
                    // Reached for a null response or a null body, as Retrofit gives for a
                    // non-success HTTP status.
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                // Failures stop the refresh spinner too, as onSuccess does.
                swipeRefreshLayout.setRefreshing(false);
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to container, then binds the annotated fields; every view
        // access below depends on this binding.
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, mParent);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        // Tints the indeterminate spinner with the accent colour; SRC_ATOP keeps the drawable's
        // shape and replaces only its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // If a scroll leaves item 3 as the first fully visible row,
        // findFirstCompletelyVisibleItemPosition returns 3 and refresh is disabled; scrolling back
        // until item 0 is fully shown enables it again. The check runs only on scroll events, so
        // refresh keeps its default enabled state until the first scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Allow pull-to-refresh only when the list is scrolled to the top
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        return mParent;
    }

    /**
     * Replaces the list and spinner with the error view carrying the given title and subtitle, and
     * sets a retry listener on each call.
     */
    private void showErrorView(@StringRes int title, String subtitle) {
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
     * Shows the spinner in place of the error view and repeats the same query through search,
     * without clearing the adapter.
     */
    private void retry() {
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        search();
    }


    @Override
    public void onItemClick(int position, View view) {
        // The tapped row is read from the adapter by position. Its type string picks the
        // destination: "games", "news" and "event" open in-app detail screens keyed by the result
        // id, and any other type opens its landing URL in a Custom Tab.
        final SearchResult searchResult = (SearchResult) adapter.get(position);
        if (searchResult.getType().equals("games")) {
            Intent intent = new Intent(mContext, GameDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("gameId", searchResult.getId());
            intent.putExtras(bundle);
            ImageView sharedImage = (ImageView) view.findViewById(R.id.ivThumb);
            // Pairs the row's ivThumb image with the transition name gameIcon, so the game screen
            // opens with a shared-element animation.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedImage, "gameIcon");
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        } else if (searchResult.getType().equals("news")) {
            Intent intent = new Intent(mContext, NewsDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("newsId", searchResult.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (searchResult.getType().equals("event")) {
            Intent intent = new Intent(mContext, EventDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("eventId", searchResult.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            // The connection callback is set before opening so that, once the Custom Tabs service
            // connects, the landing URL is pre-loaded with mayLaunchUrl; a disconnect needs no
            // handling.
            mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
                @Override
                public void onCustomTabsConnected() {
                    mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(searchResult.getLandingUrl()), null, null);
                }

                @Override
                public void onCustomTabsDisconnected() {

                }
            });
            // Opens the landing URL in a Custom Tab, or hands it to mCustomTabsFallback when no
            // Custom Tabs browser is available.
            CustomTabsHelperFragment.open(getActivity(), customTabsIntent, Uri.parse(searchResult.getLandingUrl()), mCustomTabsFallback);
        }
    }

    @Override
    public void onRefresh() {
        // Clears first because successful responses append rows; without this, a refresh would
        // list every earlier result again below the new ones.
        adapter.clear();
        search();
    }

    /**
     * Used when no Custom Tabs browser exists: it tries any app that handles ACTION_VIEW for the
     * URI and, if none is found, shows a short toast instead of letting the exception escape.
     */
    private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback = new CustomTabsActivityHelper
            .CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onDetach() {
        // Cancels whatever is registered under TAG, the key search uses, before the base class
        // detaches.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }
}
