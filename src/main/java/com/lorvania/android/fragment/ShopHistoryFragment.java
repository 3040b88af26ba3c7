/*
 * Shows the user's reward history as a paged list fetched from the server. loadData requests page
 * 1, each successful response appends its parsed items to the adapter, and scrolling near the end
 * raises page and requests the next one, so the adapter holds every page loaded so far.
 * Pull-to-refresh and the error view's retry both reset page to 1 and clear the adapter before
 * fetching again. Requests are tagged with TAG so onDetach can cancel any that are still pending.
 * Tapping a gift code or item row shows its details in a dialog.
 */
package com.lorvania.android.fragment;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.adapter.RewardHistoryViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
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

public class ShopHistoryFragment extends BaseFragment
    implements SwipeRefreshLayout.OnRefreshListener, EasyViewHolder.OnItemClickListener {

  private static final String TAG = ShopHistoryFragment.class.getSimpleName();
  private NetworkOperator networkOperator;
  private EasyRecyclerAdapter adapter;
  /**
   * A 1-based page number sent with each request. It rises by one on each scroll load and is reset
   * to 1 by refresh and retry.
   */
  private int page = 1;
  private boolean isLoadMore = false;

  @Bind(R.id.progress) ProgressBar progressBar;
  @Bind(R.id.list) RecyclerView recyclerView;
  @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @Bind(R.id.error_view) ErrorView errorView;

  public ShopHistoryFragment() {
  }

  public static ShopHistoryFragment newInstance() {
    ShopHistoryFragment fragment = new ShopHistoryFragment();
    return fragment;
  }

  @Override public void initVariables() {
    networkOperator = NetworkOperator.getInstance().init(mContext);
    // The adapter creates a RewardHistoryViewHolder for each RewardItem, and item clicks come back
    // to onItemClick.
    adapter = new EasyRecyclerAdapter(mContext, RewardItem.class, RewardHistoryViewHolder.class);
    adapter.setOnClickListener(this);
  }

  @Override public void loadData() {
    getShopHistory();
  }

  private void getShopHistory() {
    // Tagging the callback with TAG lets CancelableCallback.cancel in onDetach find this request.
    networkOperator.getShopHistory(Remember.get("appotaToken", ""), page,
        new CancelableCallback<ResponseBody>(TAG) {
          @Override public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
            // The refresh spinner is stopped first so it ends whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);
            if (response != null && response.body() != null) {
              try {
                String jsonString = response.body().string();
                Log.d(TAG, jsonString);
                JSONObject object = new JSONObject(jsonString);
                int errorCode = object.getInt("error_code");
                if (errorCode == 0) {
                  errorView.setVisibility(View.GONE);
                  progressBar.setVisibility(View.GONE);
                  recyclerView.setVisibility(View.VISIBLE);
                  List<RewardItem> rewardItems = JsonUtil.parseRewardHistory(object);
                  int size = rewardItems.size();
                  // An empty page appends nothing and leaves the rows already shown.
                  if (size > 0) {
                    adapter.appendAll(rewardItems);
                    adapter.notifyDataSetChanged();
                  }
                } else if (errorCode == 3 || errorCode == 10) {
                  // Codes 3 and 10 both end the session: a "SessionExpired" event with an empty
                  // payload is posted on the default EventBus, and the token problem notice is
                  // shown.
                  EventBus.getDefault().post("", "SessionExpired");
                  Util.showTokenProblem(getActivity());
                } else {
                  // Any other non-zero code shows the server's message in the error view, which
                  // also hides the list.
                  showErrorView(R.string.oops, object.getString("message"));
                }
              } catch (IOException | JSONException e) {
                e.printStackTrace();
                showErrorView(R.string.oops, getString(R.string.error));
              }
            } else {
              showErrorView(R.string.oops, getString(R.string.error));
            }
          }

          @Override public void onFailure(Throwable error) {
            swipeRefreshLayout.setRefreshing(false);
            showErrorView(R.string.oops, getString(R.string.error));
          }
        });
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    mParent = inflater.inflate(R.layout.fragment_list, container, false);
    ButterKnife.bind(this, mParent);

    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
    progressBar.getIndeterminateDrawable()
        .setColorFilter(getResources().getColor(R.color.colorAccent),
            PorterDuff.Mode.SRC_ATOP);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Pull-to-refresh is enabled only while the first item is fully visible. For example, with
        // item 3 at the top the position is 3, so the gesture is off and scrolling up is not taken
        // as a refresh.
        swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
      }
    });
    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
      // Each load-more raises page, for example from 1 to 2, and the fetched rows are appended
      // after those already loaded.
      @Override public void onLoadMore(int currentPage) {
        isLoadMore = true;
        page += 1;
        getShopHistory();
      }
    });
    return mParent;
  }

  /**
   * Hides both the list and the progress bar and shows the error text, and it sets the retry
   * listener again on each call, replacing the previous one.
   */
  private void showErrorView(@StringRes int title, String subtitle) {
    errorView.setTitle(title);
    errorView.setSubtitle(subtitle);
    errorView.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    recyclerView.setVisibility(View.GONE);
    errorView.setOnRetryListener(new ErrorView.RetryListener() {
      @Override public void onRetry() {
        retry();
      }
    });
  }

  /**
   * Starts again from page 1 and, like onRefresh, clears the adapter, so the new first page
   * replaces the rows already loaded.
   */
  private void retry() {
    isLoadMore = false;
    page = 1;
    adapter.clear();
    errorView.setVisibility(View.GONE);
    // The progress bar stands in for the hidden list until the error_code 0 branch hides it again.
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    getShopHistory();
  }

  /**
   * Unlike retry, this leaves view visibility alone: the swipe layout's own spinner shows
   * progress, and both callbacks stop it.
   */
  @Override public void onRefresh() {
    isLoadMore = false;
    page = 1;
    adapter.clear();
    getShopHistory();
  }

  @Override public void onDetach() {
    // Pending requests tagged with TAG are cancelled before the fragment detaches.
    CancelableCallback.cancel(TAG);
    super.onDetach();
  }

  @Override public void onItemClick(int position, View v) {
    // The adapter was built for RewardItem, so the row at position can be cast back to that type.
    RewardItem item = (RewardItem) adapter.get(position);
    View promptView =
        LayoutInflater.from(mContext).inflate(R.layout.reward_details_dialog, null);
    ImageView ivItemImage = (ImageView) promptView.findViewById(R.id.ivItemImage);
    TextView tvItemName = (TextView) promptView.findViewById(R.id.tvItemName);
    TextView tvValue = (TextView) promptView.findViewById(R.id.tvValue);
    TextView tvGameName = (TextView) promptView.findViewById(R.id.tvGameName);
    TextView tvServerName = (TextView) promptView.findViewById(R.id.tvServerName);
    TextView tvCharName = (TextView) promptView.findViewById(R.id.tvCharName);

    Picasso.with(mContext).load(item.getImage()).fit().into(ivItemImage);
    tvItemName.setText(item.getName());
    // Only "giftcode" rows show the value line.
    if (item.getType().equals("giftcode")) {
      tvValue.setVisibility(View.VISIBLE);
      tvValue.setText(item.getValue());
    } else {
      tvValue.setVisibility(View.GONE);
    }
    tvGameName.setText(getString(R.string.game) + ": " + item.getGameName());

    // Server and character lines apply only to "item" rows and are filled through the format
    // patterns in the string resources.
    if (item.getType().equals("item")) {
      tvServerName.setVisibility(View.VISIBLE);
      tvCharName.setVisibility(View.VISIBLE);
      tvServerName.setText(String.format(getString(R.string.server), item.getServerName()));
      tvCharName.setText(String.format(getString(R.string.character), item.getCharName()));
    } else {
      tvServerName.setVisibility(View.GONE);
      tvCharName.setVisibility(View.GONE);
    }

    MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext).customView(promptView, true)
        .positiveText(R.string.ok);
    // The dialog is built for every type but shown only for "item" and "giftcode", so tapping a
    // row of any other type shows nothing.
    if (item.getType().equals("item") || item.getType().equals("giftcode")) {
      dialog.show();
    }
  }
}
