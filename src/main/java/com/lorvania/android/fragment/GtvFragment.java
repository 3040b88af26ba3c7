/*
 * Shows a video list with one "live" highlight row on top and pages of "normal" videos below,
 * fetched through NetworkOperator. initVariables builds the adapter, which must exist before
 * onCreateView hands it to the RecyclerView. loadData fires both requests, and endless scrolling
 * asks for further pages. cursorNext is the state the requests share: getVideos sends it and
 * replaces it from each successful page. Refresh and retry reset it and clear the adapter before
 * fetching again. Failures swap the list for an error view whose retry button restarts loading,
 * and onPause cancels callbacks by TAG.
 */
package com.lorvania.android.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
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
import com.lorvania.android.R;
import com.lorvania.android.YoutubePlayerActivity;
import com.lorvania.android.adapter.VideoHighlightViewHolder;
import com.lorvania.android.adapter.VideoViewHolder;
import com.lorvania.android.adapter.VideoViewHolderFactory;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Video;
import com.lorvania.android.model.VideoHighlight;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;
import com.lorvania.android.widget.GridSpaceItemDecoration;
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

/**
 * The fragment itself receives adapter item clicks and swipe-refresh gestures.
 */
public class GtvFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Used as the log tag and also as the argument to CancelableCallback.cancel in onPause.
     */
    private static final String TAG = GtvFragment.class.getSimpleName();

    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;

    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.error_view)
    ErrorView errorView;

    private NetworkOperator networkOperator;
    private EasyRecyclerAdapter adapter;

    /**
     * The paging cursor sent with each "normal" request. It starts as "" and is set back to "" by
     * onRefresh and retry.
     */
    private String cursorNext = "";

    public GtvFragment() {
    }

    public static GtvFragment newInstance() {
        GtvFragment fragment = new GtvFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(new VideoViewHolderFactory(mContext));
        // One adapter holds both model types, and each class is drawn by its own view holder.
        adapter.bind(Video.class, VideoViewHolder.class);
        adapter.bind(VideoHighlight.class, VideoHighlightViewHolder.class);
        adapter.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The two requests run concurrently and may finish in either order. The highlight is
        // inserted at position 0 whenever it arrives, so it stays above the videos.
        getVideoHighLight();
        getVideos();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, mParent);

        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        // Tints the indeterminate spinner with the accent colour, drawn over the original pixels
        // (SRC_ATOP).
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_ATOP
        );

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(1, Util.convertDPToPixels(mContext, 8), false));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findFirstCompletelyVisibleItemPosition is 0 only when the list sits at its top,
                // and it returns -1 when no item is fully visible. The pull-to-refresh gesture is
                // therefore enabled only at the top.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        // Each load-more request uses whatever cursorNext the last successful page left.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                //get next data
                getVideos();
            }
        });
        return mParent;
    }

    private void getVideos() {
        networkOperator.getVideos(cursorNext, "normal", new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The refresh spinner is stopped on every HTTP response, even one whose body fails
                // to parse, and on a failure.
                swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when "error_code" is missing, which ends in
                        // the generic error view below.
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            // The cursor moves only on a successful page; an error response
                            // leaves it where the last loaded page ended.
                            cursorNext = jsonObject.getString("cursorNext");
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            List<Video> videos = JsonUtil.parseVideos(jsonObject);
                            int size = videos.size();
                            // An empty page still switches the views to the list but leaves the
                            // adapter untouched.
                            if (size > 0) {
                                adapter.appendAll(videos);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (errorCode == 3 || errorCode == 10) {
                            //hết phiên
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(getActivity());
                        } else {
                            // Any other code shows the server's "message". If that key is missing,
                            // getString throws and the catch shows the generic error text.
                            showErrorView(R.string.oops, jsonObject.getString("message"));
                        }
                    } catch (IOException e) {
                        // Raised when reading the body stream fails.
                        e.printStackTrace();
                        showErrorView(R.string.oops, getString(R.string.error));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorView(R.string.oops, getString(R.string.error));
                    }
                } else {
                    // A response with no body is treated like a failed call.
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

    private void getVideoHighLight() {
        // The highlight always asks for the first "live" page with an empty cursor and never reads
        // or changes cursorNext.
        networkOperator.getVideos("", "live", new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("error_code");
                        // Only code 0 changes the list. Other codes and parse errors are just
                        // printed, while a missing body still shows the error view.
                        if (errorCode == 0) {
                            List<Video> videos = JsonUtil.parseVideos(jsonObject);
                            // The whole live page becomes a single adapter item, one row at the
                            // top of the list.
                            VideoHighlight videoHighlight = new VideoHighlight(videos);
                            adapter.add(videoHighlight, 0);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            }

            // Failures here are ignored. The refresh spinner is stopped only by getVideos'
            // callbacks.
            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    @Override
    public void onItemClick(int position, View view) {
        // The item may be the VideoHighlight row, and only Video items react to the click here.
        Object item = adapter.get(position);
        if (item instanceof Video) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Video-Watch");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            //track reaction on item -> backend
            Video video = (Video) item;
            // Both callbacks are empty, so the player opens whatever the outcome of this call.
            networkOperator.getVideoDetails(video.getId(), new CancelableCallback<ResponseBody>() {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });

            //start player activity and pass data to it
            Intent intent = new Intent(mContext, YoutubePlayerActivity.class);
            // The player receives the video's url and type under the keys "url" and "type".
            Bundle data = new Bundle();
            data.putString("url", video.getUrl());
            data.putString("type", video.getType());
            intent.putExtras(data);
            startActivity(intent);
        }
    }

    /**
     * Hides both the spinner and the list so only the error is visible. Each call installs a retry
     * listener that calls retry().
     */
    private void showErrorView(@StringRes int title, String error) {
        errorView.setTitle(title);
        errorView.setSubtitle(error);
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
     * A retry starts again from the first page; like a refresh it clears the adapter and asks for
     * the highlight again, so rows already shown are not appended twice.
     */
    private void retry() {
        cursorNext = "";
        adapter.clear();
        errorView.setVisibility(View.GONE);
        // The spinner stays visible and the list hidden until a successful getVideos makes the
        // list visible again.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getVideos();
        getVideoHighLight();
    }

    @Override
    public void onRefresh() {
        // Unlike retry, visibility is not touched. The refresh spinner stops in getVideos'
        // callbacks.
        cursorNext = "";
        adapter.clear();
        getVideos();
        getVideoHighLight();
    }

    @Override
    public void onPause() {
        // Cancels pending CancelableCallbacks with this fragment's TAG before the fragment pauses.
        CancelableCallback.cancel(TAG);
        super.onPause();
    }
}
