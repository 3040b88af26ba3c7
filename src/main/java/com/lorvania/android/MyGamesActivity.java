/*
 * Shows the user's list of playing games, fetched page by page with a stored access token and a
 * cursor returned by the server. onCreate sets up the list and requests the first page. The
 * endless-scroll listener then asks for more with the last cursorNext, and pull-to-refresh or the
 * error view's retry reset the paging state and start over. Each response either appends games to
 * the adapter, takes the session-expired path or replaces the list with the error view. Every
 * request callback carries TAG, so onDestroy can cancel them together.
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.lorvania.android.adapter.GameViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class MyGamesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = MyGamesActivity.class.getSimpleName();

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

    private NetworkOperator networkOperator;
    /**
     * Starts empty and receives each non-empty page at its end; only onRefresh clears it, so a
     * retry after an error appends onto rows already loaded.
     */
    private EasyRecyclerAdapter adapter;
    /**
     * cursor to next page of accessing data.
     * */
    private String cursorNext = "";
    /**
     * offset of paging scroller.
     * */
    private int offset = 0;
    /**
     * check if current loading is a must-to-load-more or not.
     * */
    private boolean isLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_games);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.game_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The operator must be ready before the getPlayingGames call at the end of onCreate, which
        // is the first request.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, Game.class, GameViewHolder.class);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        // One layout manager serves both scroll listeners, which query it for visible positions.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // Pull-to-refresh is allowed only while item 0 is completely visible; when no item is
            // fully visible the position is -1 (NO_POSITION), which also disables it.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // enable or disable refresh cause of a scrolling
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // Each time this listener asks for more rows, the page after the last received cursorNext
        // is requested.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // offset rises by 20 per load-more, e.g. 0, then 20, then 40 after two calls, and
                // goes back to 0 on retry or refresh.
                offset = offset + 20;
                // Marks the request as a follow-up page, so an empty result does not replace the
                // list with the no-games message.
                isLoadMore = true;
                getPlayingGames(cursorNext);
            }
        });

        // The first page uses cursorNext's initial value, the same value retry and onRefresh
        // restore.
        getPlayingGames(cursorNext);
    }

    /**
     * Sends one page request with the stored accessToken and the given cursor; the callback
     * handles the result.
     */
    private void getPlayingGames(String cursor) {
        networkOperator.getPlayingGames(Remember.get("accessToken", ""), cursor,
                new CancelableCallback<ResponseBody>(TAG) {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The refresh spinner is stopped on every success path, including errors
                        // reported inside the body.
                        swipeRefreshLayout.setRefreshing(false);
                        if (response != null && response.body() != null) {
                            try {
                                // string() reads the whole body once; that one text is then logged
                                // and parsed.
                                String result = response.body().string();
                                Log.d(TAG, result);
                                JSONObject jsonObject = new JSONObject(result);
                                int error_code = jsonObject.getInt("error_code");
                                // On error_code 0 the list takes the place of the progress bar and
                                // error view before the data is parsed; only that reply carries
                                // cursorNext.
                                if (error_code == 0) {
                                    cursorNext = jsonObject.getString("cursorNext");
                                    errorView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    JSONArray data = jsonObject.getJSONArray("data");
                                    List<Game> gameList = JsonUtil.parsePlayingGames(data);
                                    // A non-empty page is appended after the existing rows. An
                                    // empty page shows the no-games message only on a first or
                                    // reset load; an empty follow-up page leaves the list
                                    // unchanged.
                                    if(gameList.size() > 0) {
                                        adapter.appendAll(gameList);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (!isLoadMore) {
                                            showErrorView(R.string.oops, getString(R.string.no_playing_game));
                                        }
                                    }
                                } else if(error_code == 3 || error_code == 10) {
                                    // Error codes 3 and 10 post an event tagged SessionExpired on
                                    // the default bus, then Util shows its token message; the list
                                    // and error view are left as they are.
                                    EventBus.getDefault().post("", "SessionExpired");
                                    Util.showTokenProblem(MyGamesActivity.this);
                                } else
                                    showErrorView(R.string.oops, jsonObject.getString("message"));
                            } catch (IOException | JSONException e) {
                                // An unreadable body or malformed JSON, including a missing key,
                                // falls back to the generic error view.
                                e.printStackTrace();
                                showErrorView(R.string.oops, getString(R.string.error));
                            }

                        } else {
                            // A null response or null body gets the same generic error.
                            showErrorView(R.string.oops, getString(R.string.error));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Failures delivered to onFailure also stop the refresh spinner and end in
                        // the generic error view.
                        swipeRefreshLayout.setRefreshing(false);
                        showErrorView(R.string.oops, getString(R.string.error));
                    }
                });
    }

    /**
     * Hides the list and progress bar and shows the error view with the given title resource and
     * subtitle text.
     */
    private void showErrorView(int title, String subtitle) {
        errorView.setTitle(title);
        errorView.setSubtitle(subtitle);
        errorView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        // The retry button restarts paging from its initial state through retry().
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                retry();
            }
        });
    }

    /**
     * Restores the paging state to its starting values, empties the adapter and shows the
     * progress bar instead of the list before asking again.
     */
    private void retry() {
        isLoadMore = false;
        cursorNext = "";
        offset = 0;
        adapter.clear();

        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getPlayingGames(cursorNext);
    }

    /**
     * Clears the adapter and restarts from the initial cursor; because isLoadMore is cleared, an
     * empty first page shows the no-games message again.
     */
    @Override
    public void onRefresh() {
        isLoadMore = false;
        cursorNext = "";
        offset = 0;
        adapter.clear();
        getPlayingGames(cursorNext);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancels by TAG, the tag every request callback in this activity was created with, before
        // the views are torn down.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
