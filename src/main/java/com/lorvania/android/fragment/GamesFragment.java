/*
 * Shows a paged list of games with a banner row on top, pull-to-refresh, and an error view that
 * has a retry button. initVariables builds the adapter for Game and Banners items and registers a
 * receiver that redraws the list when packages are added or removed. loadData starts the games
 * request for the stored cursor and then the banners request. On KitKat and above a custom refresh
 * layout is used together with a stop button and a 60-second timeout, and either one ends the
 * refresh and posts true under the HomeFragment tag. Below KitKat the support SwipeRefreshLayout
 * is used, and each games reply stops its spinner. Refresh, retry and the end-of-list scroll share
 * cursorNext, and onDestroy unregisters the receiver, cancels requests and drops the timeout.
 */
package com.lorvania.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.GameDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.BannersViewHolder;
import com.lorvania.android.adapter.GameViewHolder;
import com.lorvania.android.adapter.GameViewHolderFactory;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Banner;
import com.lorvania.android.model.Banners;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.faudroids.boredrudolf.ui.CustomSwipeRefreshLayout;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class GamesFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener,
        CustomSwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Serves as the group key for every CancelableCallback here, so onRefresh and onDestroy can
     * cancel this fragment's requests together.
     */
    private static final String TAG = GamesFragment.class.getSimpleName();
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;

    private EasyRecyclerAdapter adapter;
    private NetworkOperator networkOperator;
    /**
     * Empty means the first page. Each games reply with error_code 0 overwrites it.
     */
    private String cursorNext = "";

    @Bind(R.id.error_view)
    ErrorView errorView;

    /**
     * Only one of these two layouts is assigned in onCreateView, chosen by SDK level. Every use
     * checks the same KitKat condition so the unassigned one is never touched.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private CustomSwipeRefreshLayout swipeRefreshLayoutV19;

    private PackageWatcher packageWatcher;


    @Bind(R.id.btnStop)
    Button btnStop;

    private Handler handler = new Handler();
    /**
     * Only assigned on KitKat and above. It ends a refresh that has been running for too long.
     */
    private Runnable runnable;

    public static GamesFragment newInstance() {
        GamesFragment fragment = new GamesFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);

        adapter = new EasyRecyclerAdapter(new GameViewHolderFactory(mContext, "GamesFragment"));
        adapter.bind(Game.class, GameViewHolder.class);
        adapter.bind(Banners.class, BannersViewHolder.class);
        adapter.setOnClickListener(this);

        packageWatcher = new PackageWatcher();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: data URI, and a filter without this
        // scheme would not match them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(packageWatcher, filter);
    }

    @Override
    public void loadData() {
        // Uses the stored cursor, whereas retry and onRefresh reset it to the empty first-page
        // cursor.
        getGames(cursorNext);
        getBanners();
    }

    /**
     * Requests one page of games after the given cursor. error_code 0 appends the page, 3 or 10 is
     * treated as a session problem, and any other code shows the server's message.
     */
    private void getGames(String cursor) {
        networkOperator.getGames(cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Below KitKat every reply, even an empty or failed one, stops the refresh
                // spinner. On KitKat and above the stop button or the timeout ends the refresh
                // instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (response == null || response.body() == null) {
                    showErrorView(R.string.oops, getString(R.string.error));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    JSONObject json = new JSONObject(responseString);
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        cursorNext = json.getString("cursorNext");
                        errorView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        List<Game> list = JsonUtil.parseGames(json);
                        // An empty page changes nothing and shows no error, unlike a failure.
                        if (list.size() > 0) {
                            // Games whose package is in the playing list are marked selected and
                            // given order 99, and then only this page is sorted. Pages appended
                            // later are sorted on their own and never merged with earlier rows.
                            List<String> playingPkgs = Util.getPlayingPkgs();
                            for (Game game : list) {
                                // Nested loop: cost is games times playing packages for each
                                // page.
                                for (String playingPkg : playingPkgs) {
                                    if (game.getPackageName().equals(playingPkg)) {
                                        game.setSelected(true);
                                        game.setOrder(99);
                                    }
                                }
                            }
                            Collections.sort(list);
                            adapter.appendAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    } else if (errorCode == 3 || errorCode == 10) {
                        // Posts an empty string under the SessionExpired tag and shows the token
                        // prompt. The error view stays hidden.
                        EventBus.getDefault().post("", "SessionExpired");
                        Util.showTokenProblem(getActivity());
                    } else {
                        showErrorView(R.string.oops, json.getString("message"));
                    }
                } catch (IOException | JSONException e) {
                    // A failed body read or a malformed or incomplete JSON reply shows the generic
                    // error.
                    e.printStackTrace();
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    /**
     * Fetches the banners for "games" and adds them as a single Banners item. Every failure is
     * silently ignored, so the games list simply has no banner row.
     */
    private void getBanners() {
        networkOperator.getBanners("games", new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response == null || response.body() == null) {
                    return;
                }
                try {
                    String responseString = response.body().string();

                    JSONObject json = new JSONObject(responseString);

                    List<Banner> list = JsonUtil.parseBanners(json);
                    Banners banners = new Banners(list);
                    // Inserted at index 0 whether it arrives before or after the games, so the
                    // banner row is always first. onItemClick ignores it because it is not a Game.
                    adapter.add(banners, 0);
                    adapter.notifyDataSetChanged();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_games, container, false);
        ButterKnife.bind(this, mParent);

        // KitKat and above use the custom layout, a stop button and a timeout, while older
        // versions use the support layout with colored spinner arrows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            swipeRefreshLayoutV19 = (CustomSwipeRefreshLayout) mParent.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayoutV19.setOnRefreshListener(this);

            // Fires 60 seconds after the latest onRefresh. It ends the refresh, hides the stop
            // button and posts true, the same steps the stop button takes.
            runnable = new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayoutV19.refreshComplete();
                    btnStop.setVisibility(View.GONE);
                    EventBus.getDefault().post(true, "HomeFragment");
                }
            };
        } else {
            swipeRefreshLayout = (SwipeRefreshLayout) mParent.findViewById(R.id.srl);
            swipeRefreshLayout.setOnRefreshListener(this);
            swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        }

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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // Pull-to-refresh stays enabled only while the first item is fully visible.
                    // Once the list is scrolled, the position is above 0, or -1 when no item is
                    // fully visible, and refresh is disabled.
                    swipeRefreshLayoutV19.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                } else {
                    swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            }
        });
        // Unlike the news list, this has no load-more flag, and the listener's page number is
        // ignored in favour of cursorNext.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getGames(cursorNext);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Ends the refresh early and removes the pending timeout, so the runnable does not
            // repeat these steps later.
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeRefreshLayoutV19.refreshComplete();
                    btnStop.setVisibility(View.GONE);
                    EventBus.getDefault().post(true, "HomeFragment");
                    handler.removeCallbacks(runnable);
                }
            });
        }

        return mParent;
    }


    /**
     * Hides the spinner and the list, shows the error view with the given text, and wires its
     * retry button to retry().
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
     * Clears the rows and reloads the first page and the banners, as onRefresh does.
     */
    private void retry() {
        cursorNext = "";
        adapter.clear();
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getGames("");
        getBanners();
    }

    @Override
    public void onItemClick(int position, View view) {
        Object object = adapter.get(position);
        if (object instanceof Game) {
            Game game = (Game) object;
            Intent intent = new Intent(mContext, GameDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("game", game);
            intent.putExtras(bundle);

            // The clicked row's icon is the shared element, named "gameIcon". The details activity
            // needs a view with that transition name for the animation to pair them.
            ImageView gameIcon = (ImageView) view.findViewById(R.id.ivGameIcon);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    getActivity(), gameIcon, "gameIcon");
            ActivityCompat.startActivity(getActivity(), intent, options.toBundle());
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initVariables, and both go through
        // getActivity().
        getActivity().unregisterReceiver(packageWatcher);
        CancelableCallback.cancel(TAG);
        // A pending refresh timeout would outlive the fragment; the refresh ends with it instead.
        handler.removeCallbacks(runnable);
        // Posts true, the value sent when a refresh ends. Below KitKat this is the only place that
        // follows the false that onRefresh posts.
        EventBus.getDefault().post(true, "HomeFragment");
        super.onDestroy();
    }

    /**
     * Serves both refresh layouts, since the class implements both listener interfaces. It posts
     * false under HomeFragment at the start, cancels requests under this TAG, clears the cursor
     * and the rows, and reloads the first page and the banners.
     */
    @Override
    public void onRefresh() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Each refresh replaces any pending timeout, so the 60 seconds count from this one.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 60000);
            btnStop.setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().post(false, "HomeFragment");

        CancelableCallback.cancel(TAG);
        cursorNext = "";
        adapter.clear();
        getGames("");
        getBanners();
    }

    /**
     * Redraws every row from the items already held when any package is installed or removed,
     * without fetching anything again.
     */
    private class PackageWatcher extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    }
}
