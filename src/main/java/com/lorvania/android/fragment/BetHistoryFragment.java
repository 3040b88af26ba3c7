/*
 * Shows the bet history for one configuration id as a list that loads further pages as the user
 * scrolls. The id comes from newInstance's arguments, loadData fetches page 1, and the endless
 * scroll listener set up in onCreateView fetches each next page into the same adapter. page and
 * isLoadMore are shared by the scroll listener, the response callback and retry. An empty page
 * ends paging quietly during load-more but counts as an error on the first load. retry resets both
 * fields and starts again from page 1.
 */
package com.lorvania.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.lorvania.android.R;
import com.lorvania.android.adapter.BetHistoryViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.model.BetItem;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class BetHistoryFragment extends BaseFragment {
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.error_view)
    ErrorView errorView;
    private EasyRecyclerAdapter adapter;
    private NetworkOperator networkOperator;
    private String configId;

    /**
     * Last page requested: it starts at 1, goes up by one on each load-more, and goes back to 1 on
     * retry.
     */
    private int page = 1;
    private String TAG = BetHistoryFragment.class.getSimpleName();
    /**
     * True once a further page has been requested; it turns an empty response into a silent end of
     * the list instead of the no-history error.
     */
    private boolean isLoadMore = false;

    public static BetHistoryFragment newInstance(String configId) {
        BetHistoryFragment frag = new BetHistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("configId", configId);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, BetItem.class, BetHistoryViewHolder.class);
        configId = getArguments().getString("configId");
    }

    private void getHistory(int page) {

        // Sends the stored access token, the configuration id and the page number; each successful
        // page is appended below what is already shown.
        networkOperator.getBetHistory(Remember.get("accessToken", ""), configId, page, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String data = response.body().string();
                        JSONObject json = new JSONObject(data);
                        int code = json.getInt("error_code");
                        if (code == 0) {
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            List<BetItem> betItems = JsonUtil.parseBetHistory(json);
                            if (betItems.size() > 0) {
                                adapter.appendAll(betItems);
                                adapter.notifyDataSetChanged();
                            } else {
                                // For example, if pages 1 and 2 held rows and page 3 comes back
                                // empty, isLoadMore is true and the list stays as it is; an empty
                                // page 1 shows no_history instead.
                                if(!isLoadMore) {
                                    showErrorView(R.string.oops, getString(R.string.no_history));
                                }
                            }
                        } else {
                            // A non-zero error_code, like a parse or network failure below,
                            // replaces the whole list with the error view, even during load-more.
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

    @Override
    public void loadData() {
        // Uses the page counter, which is 1 on the first load.
        getHistory(page);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_bet_history, container, false);
        ButterKnife.bind(this, mParent);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.colorAccent), android.graphics.PorterDuff.Mode.SRC_ATOP);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The listener's currentPage is not used; the fragment's own counter advances
                // instead, the same counter that retry resets to 1.
                page += 1;
                isLoadMore = true;
                getHistory(page);
            }
        });
        return mParent;
    }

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

    private void retry() {
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Retry restarts from page 1 on an empty adapter.
        page = 1;
        // isLoadMore goes back to false so that an empty page 1 again shows the no-history error.
        isLoadMore = false;
        adapter.clear();
        getHistory(page);
    }

    @Override
    public void onDetach() {
        // Cancels callbacks registered under this fragment's TAG before the base class detaches.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }

}
