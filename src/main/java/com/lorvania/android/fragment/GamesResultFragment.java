/*
 * Shows a paged, pull-to-refresh list of games that match a search query, and opens a detail
 * screen when a game is tapped. initVariables reads the query, builds the adapter and network
 * operator, and starts listening for package installs and removals. loadData, scrolling to the
 * end, refresh and retry all call searchGame, which parses the JSON reply and appends the games.
 * cursorNext and isLoadMore are the paging state these paths share: refresh and retry reset both
 * and clear the rows, while load-more keeps the rows.
 */
package com.lorvania.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.GameDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.GameViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class GamesResultFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every request callback is built with this key, and cancel() is called with the same key, so
     * the two must match.
     */
    private static final String TAG = GamesResultFragment.class.getSimpleName();

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.error_view)
    ErrorView errorView;

    /**
     * Built in initVariables and attached in onCreateView, so initVariables must run before the
     * view is created.
     */
    private EasyRecyclerAdapter adapter;
    private NetworkOperator networkOperator;
    /**
     * Sent unchanged with the first request and with every later page request.
     */
    private String query;
    /**
     * Empty string requests the first page; after each response with error code 0 it holds the
     * token the server returned for the next page.
     */
    private String cursorNext = "";
    /**
     * Set to true when the list scrolls to its end. While it is true, an empty page is ignored
     * instead of showing the no-result error. Only onRefresh and retry set it back to false.
     */
    private boolean isLoadMore = false;

    /**
     * Registered in initVariables and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    private PackageWatcher packageWatcher;

    /**
     * Passes the query in the argument Bundle, so initVariables reads it back instead of getting
     * it through a constructor.
     */
    public static GamesResultFragment newInstance(String query) {
        GamesResultFragment fragment = new GamesResultFragment();
        Bundle data = new Bundle();
        data.putString("query", query);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void initVariables() {
        query = getArguments().getString("query");
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, Game.class, GameViewHolder.class);
        adapter.setOnClickListener(this);

        packageWatcher = new PackageWatcher();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry package: data URIs, so without this scheme
        // the filter would match none of them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageWatcher, filter);
    }

    @Override
    public void loadData() {
        // Asks for the page that cursorNext points to. On a new fragment that is the empty
        // first-page cursor.
        searchGame(cursorNext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding must come before any use of the four view fields below, because until then they
        // are null.
        ButterKnife.bind(this, mParent);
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
                // Pull-to-refresh is enabled only while row 0 is fully visible. For example, if
                // row 5 is the first whole row after a scroll, the value is 5 and the gesture
                // stays off until row 0 is fully visible again. The layout manager returns -1 when
                // no row is fully visible, which also disables it.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // The page number the listener passes is ignored. Paging follows cursorNext, so each
        // load-more asks for the page the last successful reply pointed to.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                isLoadMore = true;
                searchGame(cursorNext);
            }
        });
        return mParent;
    }

    private void searchGame(String cursor) {
        // Both replies and failures come back to this callback, which is built with TAG so that
        // onRefresh and onDestroy can cancel it.
        networkOperator.searchGame(query, cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The refresh spinner is stopped before any branch runs, so it also stops on the
                // early return and on every error path.
                swipeRefreshLayout.setRefreshing(false);
                if (response == null || response.body() == null) {
                    showErrorView(R.string.oops, getString(R.string.error));
                    return;
                }
                try {
                    // The whole body is read once into a string, which is logged and then parsed.
                    String result = response.body().string();
                    Log.d(TAG, result);
                    JSONObject resultObject = new JSONObject(result);
                    // getInt throws JSONException if error_code is missing or not a number. The
                    // catch below then shows the generic error.
                    int code = resultObject.getInt("error_code");
                    if (code == 0) {
                        // getString throws if cursorNext is absent, so a success reply without a
                        // cursor is handled as a parse error and no games are added.
                        cursorNext = resultObject.getString("cursorNext");
                        errorView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // For example, if the first page returns 20 games with cursorNext p2, the
                        // games are appended and the list shows 20 rows. Scrolling to the end then
                        // calls searchGame("p2"), and the games it returns are added below those
                        // rows.
                        List<Game> gameList = JsonUtil.parseGameResult(resultObject);
                        if (gameList.size() > 0) {
                            // Pages are appended; onRefresh and retry() clear the adapter before
                            // asking for the first page again.
                            adapter.appendAll(gameList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page means there is no match, so the no_result
                            // message is shown. An empty later page leaves the screen unchanged.
                            if (! isLoadMore) {
                                showErrorView(R.string.oops, getString(R.string.no_result));
                            }
                        }
                    } else if (code == 3 || code == 10) {
                        EventBus.getDefault().post("", "SessionExpired");
                        Util.showTokenProblem(getActivity());
                    } else {
                        // Any other code shows the server's message. If that field is missing,
                        // getString throws and the catch shows the generic error instead.
                        showErrorView(R.string.oops, resultObject.getString("message"));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                swipeRefreshLayout.setRefreshing(false);
                // The rows already loaded stay in the adapter but are hidden behind the error
                // view; retry clears them.
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh drops any page still on its way, resets paging state and drops current rows
        // before asking for the first page again.
        CancelableCallback.cancel(TAG);
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        searchGame(cursorNext);
    }

    @Override
    public void onItemClick(int position, View view) {
        // get() returns Object, so the type check screens out any row that is not a Game before
        // the cast.
        Object object = adapter.get(position);
        if (object instanceof Game) {
            final Game selectedGame = (Game) object;
            // The selected Game is sent to the detail screen as a Parcelable extra under the key
            // "game".
            Intent detailIntent = new Intent(mContext, GameDetailsActivity.class);
            Bundle data = new Bundle();
            data.putParcelable("game", selectedGame);
            detailIntent.putExtras(data);

            ImageView icon = (ImageView) view.findViewById(R.id.ivGameIcon);
            // The tapped row's icon is the shared element. For the icon to animate into the detail
            // screen, the view there must carry the same transition name, "gameIcon".
            ActivityOptionsCompat activityOption = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), icon, "gameIcon");
            ActivityCompat.startActivity(getActivity(), detailIntent, activityOption.toBundle());
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver from initVariables and cancels the request under TAG before
        // calling super.onDestroy.
        getActivity().unregisterReceiver(packageWatcher);
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }

    /**
     * Hides both the list and the progress bar, so the error view takes their place. The retry
     * listener is set again on each call, always to retry().
     */
    private void showErrorView(int titleRes, String subtitle) {
        errorView.setTitle(titleRes);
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
     * Unlike onRefresh, it shows the full-screen progress bar and hides the list until the first
     * page arrives, and it does not cancel a request that is already in flight.
     */
    private void retry() {
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        searchGame(cursorNext);
    }

    /**
     * When any package is installed or removed, every row is bound again. No data is reloaded.
     */
    private class PackageWatcher extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }

    }
}
