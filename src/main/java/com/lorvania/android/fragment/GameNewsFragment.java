/*
 * Shows a paged list of news for one game, with a progress bar and an error view that has a retry
 * button, all on the same screen. newInstance stores the game id in the fragment arguments, and
 * initVariables reads it back and builds the network operator and an adapter that maps News and
 * NewsTime items to their view holders. loadData asks for the first page with an empty cursor.
 * Each successful reply stores the next cursor, and scrolling to the end of the list asks for the
 * page after it with the load-more flag set. Retry resets the cursor and the flag and reloads from
 * the first page, and onDetach cancels requests tagged with this class's name.
 */
package com.lorvania.android.fragment;

import android.content.Intent;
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
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.NewsDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.NewsViewHolder;
import com.lorvania.android.adapter.NewsViewHolderFactory;
import com.lorvania.android.adapter.TimeViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.News;
import com.lorvania.android.model.NewsTime;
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

public class GameNewsFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener {

    /**
     * Serves as the log tag and as the group key passed to each CancelableCallback, so that
     * onDetach can cancel the requests under this one name.
     */
    private static final String TAG = GameNewsFragment.class.getSimpleName();
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.error_view)
    ErrorView errorView;

    private EasyRecyclerAdapter adapter;

    private NetworkOperator networkOperator;

    /**
     * Paging cursor from the last response; empty means the first page. Each reply with error
     * code 0 overwrites it.
     */
    private String cursorNext = "";
    private String gameId;
    /**
     * Set the first time the scroll listener asks for another page. While it is set, an empty page
     * no longer turns into the no-news error. Only retry clears it.
     */
    private boolean isLoadMore = false;

    /**
     * Puts the game id under "gameId", the same key initVariables reads back, so initVariables
     * expects the fragment to have been built through this method.
     */
    public static GameNewsFragment newInstance(String gameId) {
        GameNewsFragment fragment = new GameNewsFragment();
        Bundle args = new Bundle();
        args.putString("gameId", gameId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initVariables() {
        gameId = getArguments().getString("gameId");
        networkOperator = NetworkOperator.getInstance().init(mContext);

        adapter = new EasyRecyclerAdapter(new NewsViewHolderFactory(mContext, "GameNewsFragment"));
        // Each item class gets its own view holder type, so the adapter picks a holder by the
        // class of the object at each position.
        adapter.bind(News.class, NewsViewHolder.class);
        adapter.bind(NewsTime.class, TimeViewHolder.class);
        adapter.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        getGameNews("");
    }

    /**
     * Requests one page of news for gameId after the given cursor, where an empty string means the
     * first page. A reply with error_code 0 appends its items, 3 or 10 is treated as a session
     * problem, and any other code shows the server's message in the error view.
     */
    private void getGameNews(String cursor) {
        networkOperator.getGameNews(gameId, cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or body gets the generic error, and no cursor or list
                // changes.
                if (response == null || response.body() == null) {
                    showErrorView(R.string.oops, getString(R.string.error));
                    return;
                }
                try {
                    String responseString = response.body().string();
                    Log.d(TAG, responseString);
                    JSONObject json = new JSONObject(responseString);
                    int errorCode = json.getInt("error_code");
                    if (errorCode == 0) {
                        // The cursor is stored before the items are parsed, so if parsing then
                        // throws, the cursor has already moved on.
                        cursorNext = json.getString("cursorNext");
                        errorView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        List<News> list = JsonUtil.parseNews(json);
                        // An empty page counts as "no news" only on the first load. During
                        // load-more it leaves the rows already shown in place.
                        if (list.size() > 0) {
                            adapter.appendAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (!isLoadMore) {
                                showErrorView(R.string.oops, getString(R.string.no_news));
                            }
                        }
                    } else if (errorCode == 3 || errorCode == 10) {
                        // Posts an empty string under the SessionExpired tag and shows the token
                        // prompt. The error view is not shown in this case.
                        EventBus.getDefault().post("", "SessionExpired");
                        Util.showTokenProblem(getActivity());
                    } else {
                        showErrorView(R.string.oops, json.getString("message"));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                showErrorView(R.string.oops, getString(R.string.error));
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_game_news, container, false);
        // Must run before the tint and list setup below, since they use the bound fields.
        ButterKnife.bind(this, mParent);

        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The page number the listener passes is ignored, and the next page comes from the cursor
        // stored by the last successful reply.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                isLoadMore = true;
                getGameNews(cursorNext);
            }
        });

        return mParent;
    }

    @Override
    public void onItemClick(int position, View view) {
        // Only News rows open the details screen, passing the item's id as "newsId". Clicks on any
        // other item type do nothing.
        Object object = adapter.get(position);
        if (object instanceof News) {
            News news = (News) object;
            Intent intent = new Intent(mContext, NewsDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("newsId", news.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Hides the spinner and the list and shows the error view with the given text. Its retry
     * button is wired to retry() every time this is called.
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
     * Resets load-more state and cursor and clears the adapter, so the first page replaces the
     * rows already shown.
     */
    private void retry() {
        isLoadMore = false;
        cursorNext = "";
        adapter.clear();
        // The spinner shows while the first page loads again, and a successful reply switches back
        // to the list.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getGameNews("");
    }

    @Override
    public void onDetach() {
        // Cancels the requests created under this TAG before the fragment leaves its activity.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }
}
