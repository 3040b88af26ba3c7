/*
 * Shows a paged news feed with a banner row above it, fetched through NetworkOperator into one
 * multi-type RecyclerView adapter. init requests the first page and the banners once. Each
 * successful page appends its News items and stores cursorNext, which the endless-scroll listener
 * hands back to getNews for the next page. Pull-to-refresh and the error view's retry both reset
 * the cursor, clear the adapter and fetch the page and banners again. Every request is tagged with
 * TAG so that onDetach can cancel them together.
 */
package com.lorvania.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.NewsDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.BannersViewHolder;
import com.lorvania.android.adapter.NewsViewHolder;
import com.lorvania.android.adapter.NewsViewHolderFactory;
import com.lorvania.android.adapter.TimeViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Banner;
import com.lorvania.android.model.Banners;
import com.lorvania.android.model.News;
import com.lorvania.android.model.NewsTime;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class NewsFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Logging tag that is also the cancellation key passed to every CancelableCallback created
     * here.
     */
    private static final String TAG = NewsFragment.class.getSimpleName();
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.error_view)
    ErrorView errorView;

    /**
     * Holds News, Banners and NewsTime rows, each mapped to its view holder class in
     * initVariables, so get(position) can return any of the three.
     */
    private EasyRecyclerAdapter adapter;
    private NetworkOperator networkOperator;

    /**
     * Set by init so the initial page and banner requests run at most once per instance; onRefresh
     * and retry reload without checking it.
     */
    private boolean inited = false;
    /**
     * Cursor for the next page. It is overwritten by each successful getNews reply and reset to ""
     * by refresh and retry before they call getNews("").
     */
    private String cursorNext = "";
    private boolean isLoadMore = false;

    public static NewsFragment newInstance() {
        NewsFragment fragment = new NewsFragment();
        return fragment;
    }

    /**
     * Builds the adapter that onCreateView attaches, so it has to run before the view is created.
     */
    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(new NewsViewHolderFactory(mContext, "NewsFragment"));
        adapter.bind(News.class, NewsViewHolder.class);
        adapter.bind(Banners.class, BannersViewHolder.class);
        adapter.bind(NewsTime.class, TimeViewHolder.class);
        // Routes row clicks to onItemClick.
        adapter.setOnClickListener(this);
    }

    /**
     * Does no work; loading starts from init, onRefresh or retry instead.
     */
    @Override
    public void loadData() {

    }

    public void init() {
        if (!inited) {
            inited = true;
            getNews("");
            getBanners();
        }
    }

    /**
     * Requests one page after the given cursor and reads error_code from the reply: 0 appends the
     * parsed news, 3 or 10 go to session handling, and anything else shows the error view.
     */
    private void getNews(String cursor) {
        networkOperator.getNews(cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Stops the refresh spinner on every HTTP reply, including error codes and parse
                // failures; onFailure stops it too.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when error_code is missing, and the catch
                        // below turns that into the generic error view.
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            // Read only for a successful page, so an error reply lacking
                            // cursorNext still reaches its own handling below.
                            cursorNext = jsonObject.getString("cursorNext");
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            List<News> newList = JsonUtil.parseNews(jsonObject);
                            int size = newList.size();
                            // An empty page leaves the items as they are, but the list is still
                            // shown and cursorNext is still replaced.
                            if (size > 0) {
                                // Appends at the end, so load-more pages follow the earlier ones
                                // until onRefresh or retry clears the adapter.
                                adapter.appendAll(newList);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (code == 3 || code == 10) {
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(getActivity());
                        } else {
                            // Shows the server's message text; if that field is missing, getString
                            // throws and the catch shows the generic error instead.
                            showErrorView(R.string.oops, jsonObject.getString("message"));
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
     * Fetches the banners for the "news" key. A failed request, a null body or a parse error adds
     * no row and shows nothing to the user.
     */
    private void getBanners() {
        networkOperator.getBanners("news", new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        List<Banner> bannerList = JsonUtil.parseBanners(jsonObject);
                        Banners banners = new Banners(bannerList);
                        // Inserted at position 0 so the banner row sits above the news; each call
                        // adds one more row, and only onRefresh and retry clear the old one.
                        adapter.add(banners, 0);
                        adapter.notifyDataSetChanged();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mParent holds the root view, which ButterKnife.bind searches for the four bound views.
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, mParent);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Set the color scheme of the SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        // Tints the loading spinner with the accent color.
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
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward drag in mid-list scrolls instead of refreshing. For example, once row 4
                // is the first fully visible one, the check gives false and the layout is
                // disabled.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // When the listener calls onLoadMore, the cursor from the last successful page is
        // requested; if no page has succeeded yet, that cursor is still "".
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                isLoadMore = true;
                getNews(cursorNext);
            }
        });
        return mParent;
    }

    @Override
    public void onItemClick(int position, View v) {
        // Rows of other types, such as banners and time rows, fall through without any action.
        Object object = adapter.get(position);
        if (object instanceof News) {
            Bundle bundle = new Bundle();
            // Logs a SELECT_CONTENT analytics event tagged "News-Open" before opening the details
            // screen.
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "News-Open");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            News news = (News) object;
            Intent intent = new Intent(mContext, NewsDetailsActivity.class);
            Bundle extras = new Bundle();
            // The details activity receives only the news id and the game icon, not the whole News
            // object.
            extras.putString("newsId", news.getId());
            extras.putString("gameIcon", news.getGameIcon());
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    /**
     * Replaces the list and spinner with the error view; the retry listener is set again on each
     * call, replacing the previous one.
     */
    private void showErrorView(int id, String body) {
        errorView.setTitle(id);
        errorView.setSubtitle(body);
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
     * Clears the cursor and, like onRefresh, the adapter, so the first page and the banner row
     * replace the items already loaded instead of being appended after them.
     */
    private void retry() {
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getNews("");
        getBanners();
    }

    /**
     * Does the same reset as retry but leaves the visibility of the views alone. The swipe spinner
     * is stopped by getNews's callbacks, and an error view that is showing stays until a page
     * succeeds.
     */
    @Override
    public void onRefresh() {
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        getNews("");
        getBanners();
    }

    @Override
    public void onDetach() {
        // Cancels every request registered under TAG before the fragment detaches.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }
}
