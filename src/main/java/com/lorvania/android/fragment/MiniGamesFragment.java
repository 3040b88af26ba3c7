/*
 * Loads the list of mini games once from the network and shows it as a single spaced list, with an
 * error view that offers retry. initVariables creates the adapter before onCreateView attaches it.
 * getMiniGames appends the parsed games on success or switches to the error view, and retry
 * reissues the same request. Requests tagged with this class's TAG are cancelled whenever the
 * fragment pauses.
 */
package com.lorvania.android.fragment;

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
import com.lorvania.android.R;
import com.lorvania.android.adapter.MiniGameViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.MiniGame;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.GridSpaceItemDecoration;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class MiniGamesFragment extends BaseFragment {

    /**
     * Bound in onCreateView and read by the network callbacks.
     */
    @Bind(R.id.progress) ProgressBar progressBar;
    @Bind(R.id.list) RecyclerView recyclerView;
    @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.error_view) ErrorView errorView;

    private NetworkOperator networkOperator;
    private EasyRecyclerAdapter adapter;

    private static final String TAG = MiniGamesFragment.class.getSimpleName();

    public static MiniGamesFragment newInstance() {
        MiniGamesFragment fragment = new MiniGamesFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, MiniGame.class, MiniGameViewHolder.class);
    }

    @Override
    public void loadData() {
        getMiniGames();
    }

    /**
     * A code 0 response shows the list and appends every parsed game. Codes 3 or 10 post
     * "SessionExpired" and show the token problem, and any other code shows the server's
     * "message". Read and parse errors, as well as transport failures, show the generic error. No
     * refresh spinner needs stopping, because swiping is disabled on this screen.
     */
    private void getMiniGames() {
        networkOperator.getMinigames(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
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

                            List<MiniGame> miniGameList = JsonUtil.parseMiniGames(json);
                            // The list is appended with no size check, so an empty result shows an
                            // empty list and not the error view.
                            adapter.appendAll(miniGameList);
                            adapter.notifyDataSetChanged();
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
                error.printStackTrace();
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, mParent);

        // The shared fragment_list layout contains a swipe layout, but this screen has no refresh
        // handler, so the gesture is turned off.
        swipeRefreshLayout.setEnabled(false);

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The 8dp spacing is converted to pixels for the current screen density before it reaches
        // the decoration.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(1, Util.convertDPToPixels(mContext, 8), true));
        recyclerView.setAdapter(adapter);

        return mParent;
    }

    /**
     * Hides the progress bar and the list so that only the error shows, and sets the retry
     * listener again on each call.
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
     * Leaves the adapter's rows untouched and shows the spinner until the next callback decides
     * between the list and the error view.
     */
    private void retry() {
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);

        getMiniGames();
    }

    @Override
    public void onPause() {
        // Cancelling the requests tagged with this class's TAG at pause stops their callbacks from
        // updating these views after the screen is left.
        CancelableCallback.cancel(TAG);
        super.onPause();
    }
}
