/*
 * Loads the bet items for the stored access token and shows them in a RecyclerView, with a spinner
 * and an error view as the other two states. loadData calls getBetConfig. A reply with error_code
 * 0 appends the parsed BetItems and shows the list, codes 3 and 10 trigger session handling, and
 * any other outcome shows the error view, whose retry calls getBetConfig again. Requests are
 * tagged with TAG and cancelled in onDetach.
 */
package com.lorvania.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lorvania.android.adapter.BetViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.BetItem;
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

public class PlayBetFragment extends BaseFragment {
    /**
     * Logging tag and cancellation key for the requests this fragment starts.
     */
    private static final String TAG = PlayBetFragment.class.getSimpleName();
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.error_view)
    ErrorView errorView;

    private EasyRecyclerAdapter adapter;
    private NetworkOperator networkOperator;

    public static PlayBetFragment newInstance() {
        PlayBetFragment fragment = new PlayBetFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        // Single-type adapter: every row is a BetItem shown by BetViewHolder.
        adapter = new EasyRecyclerAdapter(mContext, BetItem.class, BetViewHolder.class);
    }

    private void getBetConfig() {
        // The access token is read through Remember under "accessToken" on each call, not cached
        // in a field.
        networkOperator.getBetConfig(Remember.get("accessToken", ""), new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        // A missing error_code makes getInt throw, and the catch shows the generic
                        // error.
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            List<BetItem> betItems = JsonUtil.parseBetItem(jsonObject);
                            int size = betItems.size();
                            // An empty list still switches the screen from the spinner to the list
                            // view.
                            if (size > 0) {
                                adapter.appendAll(betItems);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (code == 3 || code == 10) {
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(getActivity());
                        } else {
                            // If message is absent, getString throws and the catch shows the
                            // generic error.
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
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    @Override
    public void loadData() {
        // Starts the first load; retry is the only other caller of getBetConfig.
        getBetConfig();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_play_bet, container, false);
        ButterKnife.bind(this, mParent);
        // Tints the spinner with the accent color.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return mParent;
    }

    /**
     * Hides the spinner and list, shows the title and message, and sets a fresh retry listener on
     * each call.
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
     * Puts the screen back in its loading state before repeating the request, so the spinner shows
     * until the reply arrives.
     */
    private void retry() {
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getBetConfig();
    }

    @Override
    public void onDetach() {
        // Cancels the requests registered under TAG before detaching.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }
}
