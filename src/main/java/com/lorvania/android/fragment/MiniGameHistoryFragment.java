/*
 * Shows a history list for one mini game, chosen by the id passed to newInstance. The id "3"
 * selects bet rows, loaded by a single request, plus a button that opens BetHistoryActivity. Any
 * other id selects reward rows with endless scrolling, pull-to-refresh and a detail dialog on tap.
 * initVariables builds the adapter that onCreateView attaches, and getHistory fills it through
 * tagged callbacks that either append rows or replace the list with an error view. That error
 * view's retry, like refresh, starts again from page 1.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.BetHistoryActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.BetHistoryViewHolder;
import com.lorvania.android.adapter.RewardHistoryViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.BetItem;
import com.lorvania.android.model.RewardItem;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class MiniGameHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EasyViewHolder.OnItemClickListener {

    /**
     * ButterKnife.bind in onCreateView fills these fields, and every network callback reads them.
     */
    @Bind(R.id.progress) ProgressBar progressBar;
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.error_view) ErrorView errorView;
    @Bind(R.id.btnSeeAll) Button btnSeeAll;

    private NetworkOperator networkOperator;

    private EasyRecyclerAdapter adapter;

    /**
     * One-based page for the reward request. The endless scroll listener increments it, and
     * refresh and retry reset it to 1.
     */
    private int page = 1;
    private boolean isLoadMore = false;
    /**
     * Read from the "miniGameId" argument. Every branch compares it with "3", so it must be set
     * before loadData or onCreateView runs.
     */
    private String miniGameId;
    private static final String TAG = MiniGameHistoryFragment.class.getSimpleName();

    /**
     * The id travels in the arguments bundle under "miniGameId", which is the key initVariables
     * reads back.
     */
    public static MiniGameHistoryFragment newInstance(String miniGameId) {
        MiniGameHistoryFragment fragment = new MiniGameHistoryFragment();
        Bundle data = new Bundle();
        data.putString("miniGameId", miniGameId);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        miniGameId = getArguments().getString("miniGameId");

        // The id picks the row type. "3" binds BetItem rows. Any other id binds RewardItem rows
        // and sends their clicks to onItemClick, which casts each row to RewardItem.
        if (miniGameId.equals("3")) {
            adapter = new EasyRecyclerAdapter(mContext, BetItem.class, BetHistoryViewHolder.class);
        } else {
            adapter = new EasyRecyclerAdapter(mContext, RewardItem.class, RewardHistoryViewHolder.class);
            adapter.setOnClickListener(this);
        }

    }

    @Override
    public void loadData() {
        getHistory();
    }

    /**
     * Both branches follow the same steps: stop the refresh spinner, read the body as text, parse
     * it as JSON and branch on error_code. Code 0 shows the list and appends the parsed items, and
     * 3 or 10 posts "SessionExpired" and shows the token problem. Any other code shows the
     * server's "message", while I/O, parse and transport failures show the generic error.
     */
    private void getHistory() {

        if (miniGameId.equals("3")) {
            // Bet history always asks for page "1" with a fixed 1, so scrolling never loads more
            // bets; tagged with TAG so onDetach can cancel it.
            networkOperator.getBetHistory(Remember.get("accessToken", ""), "1", 1, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (response != null && response.body() != null) {
                        try {
                            String result = response.body().string();
                            JSONObject json = new JSONObject(result);
                            int errorCode = json.getInt("error_code");
                            if (errorCode == 0) {
                                errorView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                // An empty parse leaves the adapter unchanged, so a refresh that
                                // returns no bets shows an empty list rather than the error view.
                                List<BetItem> betItemList = JsonUtil.parseBetHistory(json);
                                int size = betItemList.size();
                                if (size > 0) {
                                    adapter.appendAll(betItemList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (errorCode == 3 || errorCode == 10) { // session expired
                                EventBus.getDefault().post("", "SessionExpired");
                                Util.showTokenProblem(getActivity());
                            } else {
                                showErrorView(R.string.oops, json.getString("message"));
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
        } else {
            // Sends the current page. After two load-more calls, for example, the request asks for
            // page 3, and its rows are appended after those of pages 1 and 2.
            networkOperator.getMiniGameHistory(Remember.get("appotaToken", ""), miniGameId, page, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (response != null && response.body() != null) {
                        try {
                            String result = response.body().string();
                            Log.d(TAG, result);
                            JSONObject json = new JSONObject(result);
                            int errorCode = json.getInt("error_code");
                            if (errorCode == 0) {
                                errorView.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                List<RewardItem> rewardItemList = JsonUtil.parseRewardHistory(json);

                                int size = rewardItemList.size();
                                // Appending rather than replacing is what builds the endless list.
                                // Refresh and retry clear the adapter first, so page 1 is not
                                // added twice.
                                if (size > 0) {
                                    adapter.appendAll(rewardItemList);
                                    adapter.notifyDataSetChanged();
                                }
                            } else if (errorCode == 3 || errorCode == 10) { // session expired
                                EventBus.getDefault().post("", "SessionExpired");
                                Util.showTokenProblem(getActivity());
                            } else {
                                showErrorView(R.string.oops, json.getString("message"));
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

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initVariables must already have run, because the adapter and miniGameId are read below.
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, mParent);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);

        // Tints the indeterminate spinner with the accent color. SRC_ATOP keeps the drawable's
        // shape and takes the new color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Only reward lists scroll for more pages. The bet branch instead shows the see-all button
        // that opens the full bet history.
        if (!miniGameId.equals("3")) {
            btnSeeAll.setVisibility(View.GONE);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Pull-to-refresh stays enabled only while row 0 is fully visible. It is
                    // disabled once the list is scrolled down, and also when no row is fully
                    // visible and the call returns RecyclerView.NO_POSITION (-1).
                    swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
                }
            });

            recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    isLoadMore = true;
                    page++;
                    getHistory();
                }
            });
        } else {
            btnSeeAll.setVisibility(View.VISIBLE);
            btnSeeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(mContext, BetHistoryActivity.class));
                }
            });
        }

        return mParent;
    }

    /**
     * Hides the progress bar and the list so that only the error shows. The retry listener is set
     * again on each call and replaces the previous one.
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
     * Retry restarts at page 1 on an empty adapter.
     */
    private void retry() {
        isLoadMore = false;
        page = 1;
        adapter.clear();
        // The progress bar shows while the request runs, and a code-0 response hides it and brings
        // the list back.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        getHistory();
    }

    @Override
    public void onRefresh() {
        isLoadMore = false;
        page = 1;
        adapter.clear();
        getHistory();
    }

    @Override
    public void onDetach() {
        // Cancels the tagged requests so their callbacks do not touch views after detach.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }

    @Override
    public void onItemClick(int position, View view) {
        // Only the reward adapter registers this listener, so the row at this position is a
        // RewardItem.
        RewardItem info = (RewardItem) adapter.get(position);

        View customView = LayoutInflater.from(mContext).inflate(R.layout.reward_details_dialog, null);

        ImageView ivItemImage = (ImageView) customView.findViewById(R.id.ivItemImage);
        TextView tvItemName = (TextView) customView.findViewById(R.id.tvItemName);
        TextView tvValue = (TextView) customView.findViewById(R.id.tvValue);
        TextView tvGameName = (TextView) customView.findViewById(R.id.tvGameName);
        TextView tvServerName = (TextView) customView.findViewById(R.id.tvServerName);
        TextView tvCharName = (TextView) customView.findViewById(R.id.tvCharName);

        Picasso.with(mContext).load(info.getImage()).fit().into(ivItemImage);

        tvItemName.setText(info.getName());

        // A "giftcode" shows its value line, and an "item" shows server and character lines
        // instead.
        if (info.getType().equals("giftcode")) {
            tvValue.setVisibility(View.VISIBLE);
            tvValue.setText(info.getValue());
        } else {
            tvValue.setVisibility(View.GONE);
        }

        tvGameName.setText(getString(R.string.game) + ": " + info.getGameName());

        if (info.getType().equals("item")) {
            tvServerName.setVisibility(View.VISIBLE);
            tvCharName.setVisibility(View.VISIBLE);

            // The server and character strings are format patterns that receive the names as
            // arguments.
            tvServerName.setText(String.format(getString(R.string.server), info.getServerName()));
            tvCharName.setText(String.format(getString(R.string.character), info.getCharName()));
        } else {
            tvServerName.setVisibility(View.GONE);
            tvCharName.setVisibility(View.GONE);
        }

        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext).customView(customView, true)
                .positiveText(R.string.ok);

        // The dialog is built for every type but shown only for "item" or "giftcode", so tapping
        // any other type does nothing visible.
        if (info.getType().equals("item") || info.getType().equals("giftcode")) {
            dialog.show();
        }
    }
}
