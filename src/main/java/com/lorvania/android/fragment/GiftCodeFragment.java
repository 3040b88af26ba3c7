/*
 * Shows a paged, pull-to-refresh list of gift codes fetched from the server, with an error view
 * that offers a retry. initVariables builds the adapter and network operator. loadData, scrolling
 * to the end, refresh and retry all call getGiftCode, which parses the JSON reply and appends the
 * codes. cursorNext and isLoadMore hold the paging state these paths share: refresh and retry
 * reset both and clear the rows, while load-more keeps the rows. Any request still pending under
 * TAG is cancelled when the fragment pauses or refreshes.
 */
package com.lorvania.android.fragment;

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
import com.lorvania.android.R;
import com.lorvania.android.adapter.GCViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.GiftCode;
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

public class GiftCodeFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Every request callback is built with this key, and onRefresh and onPause cancel with the
     * same key, so the two must match.
     */
    private static final String TAG = GiftCodeFragment.class.getSimpleName();

    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.error_view)
    ErrorView errorView;

    private NetworkOperator networkOperator;
    private EasyRecyclerAdapter adapter;
    /**
     * Empty means the first page; it is replaced by the server's cursorNext after each response
     * with error code 0.
     */
    private String cursorNext = "";
    /**
     * Set to true when the list scrolls to its end, so a later empty page is ignored instead of
     * showing the no-codes error. Only onRefresh and retry set it back to false.
     */
    private boolean isLoadMore = false;

    /**
     * No arguments are set, because requests differ only by cursor.
     */
    public static GiftCodeFragment newInstance() {
        GiftCodeFragment fragment = new GiftCodeFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        // getGiftCode uses this operator, so initVariables must run before loadData or any scroll
        // or refresh.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        adapter = new EasyRecyclerAdapter(mContext, GiftCode.class, GCViewHolder.class);
        adapter.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // Asks for the page that cursorNext points to. On a new fragment that is the empty
        // first-page cursor.
        getGiftCode(cursorNext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_list, container, false);
        // Binding must come before any use of the four view fields below, because until then they
        // are null.
        ButterKnife.bind(this, mParent);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                isLoadMore = true;
                getGiftCode(cursorNext);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while row 0 is fully visible. The layout manager
                // returns -1 when no row is fully visible, which also disables it.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        return mParent;
    }

    private void getGiftCode(String cursor) {
        networkOperator.getGiftCode(cursor, new CancelableCallback<ResponseBody>(TAG) {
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
                    // getInt throws JSONException if error_code is missing or not a number, and
                    // the catch below then shows the generic error.
                    int code = resultObject.getInt("error_code");
                    if (code == 0) {
                        // getString throws if cursorNext is absent, so a success reply without a
                        // cursor is handled as a parse error and no codes are added.
                        cursorNext = resultObject.getString("cursorNext");
                        errorView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // For example, if the first page returns 10 codes with cursorNext c2, the
                        // codes are appended and the list shows 10 rows. Scrolling to the end then
                        // calls getGiftCode("c2"), and the codes it returns are added below those
                        // rows.
                        List<GiftCode> gcList = JsonUtil.parseGiftCode(resultObject);
                        if (gcList.size() > 0) {
                            adapter.appendAll(gcList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the no_gc message. An empty page after a
                            // load-more leaves the screen unchanged.
                            if (! isLoadMore) {
                                showErrorView(R.string.oops, getString(R.string.no_gc));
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
                // The rows already loaded stay in the adapter but are hidden behind the error view
                // until retry clears them.
                swipeRefreshLayout.setRefreshing(false);
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    @Override
    public void onRefresh() {
        // Drops any page still on its way, resets the cursor and clears the rows so the first page
        // replaces, rather than extends, the list.
        CancelableCallback.cancel(TAG);
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        getGiftCode(cursorNext);
    }

    @Override
    public void onItemClick(int position, View view) {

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
     * Retry restarts from the first page and clears the adapter's rows, so the first page
     * replaces them.
     */
    private void retry() {
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        errorView.setVisibility(View.GONE);
        // The full-screen progress bar replaces the list until the reply arrives. No earlier
        // request is cancelled here.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getGiftCode(cursorNext);
    }

    @Override
    public void onPause() {
        // Cancels whatever is still registered under TAG. cursorNext is left unchanged, so the
        // next request uses the same cursor as the cancelled one.
        CancelableCallback.cancel(TAG);
        super.onPause();
    }
}
