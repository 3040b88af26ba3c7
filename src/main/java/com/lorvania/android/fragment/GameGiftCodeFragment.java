/*
 * Lists one game's gift codes page by page, and uses an ErrorView inside a NestedScrollView for
 * failures and empty results. newInstance stores the game id in the arguments, initVariables reads
 * it back, and loadData asks for page one. Each reply with error code 0 stores cursorNext and
 * appends the parsed codes, and scrolling near the end asks for the page at that cursor with
 * isLoadMore set. An empty first page shows a no-codes message, while an empty later page changes
 * nothing.
 */
package com.lorvania.android.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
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

public class GameGiftCodeFragment extends BaseFragment implements EasyViewHolder.OnItemClickListener {

  private static final String TAG = GameGiftCodeFragment.class.getSimpleName();

  @Bind(R.id.progress) ProgressBar progressBar;
  @Bind(R.id.list) RecyclerView recyclerView;
  @Bind(R.id.error_view) ErrorView errorView;
  @Bind(R.id.errorView) NestedScrollView errorViewContainer;

  private EasyRecyclerAdapter adapter;

  private NetworkOperator networkOperator;

  /**
   * Cursor for the next page, taken from each reply with error code 0; an empty string asks for
   * the first page.
   */
  private String cursorNext = "";
  /**
   * Tells an empty first page apart from an empty later one: an empty reply after a scroll load
   * (true) keeps the list, while an empty page one (false) shows no_gc.
   */
  private boolean isLoadMore = false;

  private String gameId;

  public GameGiftCodeFragment() {
  }

  public static GameGiftCodeFragment newInstance(String gameId) {
    GameGiftCodeFragment fragment = new GameGiftCodeFragment();
    Bundle bundle = new Bundle();
    bundle.putString("gameId", gameId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void initVariables() {
    // Assumes the fragment was built by newInstance; otherwise getArguments() returns null here.
    gameId = getArguments().getString("gameId");
    networkOperator = NetworkOperator.getInstance().init(mContext);

    // A single item type: each GiftCode is shown by a GCViewHolder.
    adapter = new EasyRecyclerAdapter(mContext, GiftCode.class, GCViewHolder.class);
    adapter.setOnClickListener(this);
  }

  @Override
  public void loadData() {
    getGiftCode("");
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    mParent = inflater.inflate(R.layout.fragment_game_news, container, false);
    ButterKnife.bind(this, mParent);

    progressBar.getIndeterminateDrawable()
        .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

    final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(adapter);

    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
      @Override public void onLoadMore(int current_page) {
        isLoadMore = true;
        getGiftCode(cursorNext);
      }
    });

    return mParent;
  }

  private void getGiftCode(String cursor) {
    // The request is for this fragment's game at the given cursor, and it is tagged for
    // cancellation in onDetach.
    networkOperator.getGameGiftCode(gameId, cursor, new CancelableCallback<ResponseBody>(TAG) {
      @Override
      public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response == null || response.body() == null) {
          showErrorView(R.string.oops, getString(R.string.error));
        } else {
          try {
            String res = response.body().string();
            Log.d(TAG, res);
            JSONObject jsonObject = new JSONObject(res);
            // A reply without error_code throws JSONException and ends in the generic error view.
            int errorCode = jsonObject.getInt("error_code");
            if (errorCode == 0) {
              cursorNext = jsonObject.getString("cursorNext");
              // Hides the whole scroll container rather than just the ErrorView, matching what
              // showErrorView shows.
              errorViewContainer.setVisibility(View.GONE);
              progressBar.setVisibility(View.GONE);
              recyclerView.setVisibility(View.VISIBLE);

              List<GiftCode> giftCodeList = JsonUtil.parseGiftCode(jsonObject);
              int count = giftCodeList.size();
              // For example, three codes are appended and shown. Zero codes on page one shows the
              // no-codes message, but zero codes after a scroll load leaves the list as it is.
              if (count > 0) {
                adapter.appendAll(giftCodeList);
                adapter.notifyDataSetChanged();
              } else if (!isLoadMore) {
                showErrorView(R.string.oops, getString(R.string.no_gc));
              }
            } else if (errorCode == 3 || errorCode == 10) {
              // Codes 3 and 10 post SessionExpired to the default EventBus and call
              // Util.showTokenProblem, leaving the views as they were.
              EventBus.getDefault().post("", "SessionExpired");
              Util.showTokenProblem(getActivity());
            } else {
              showErrorView(R.string.oops, jsonObject.getString("message"));
            }
          } catch (IOException e) {
            e.printStackTrace();
            showErrorView(R.string.oops, getString(R.string.error));
          } catch (JSONException e) {
            e.printStackTrace();
            showErrorView(R.string.oops, getString(R.string.error));
          }
        }
      }

      @Override
      public void onFailure(Throwable t) {
        // A network failure shows the same generic error as an unreadable reply.
        showErrorView(R.string.oops, getString(R.string.error));
      }
    });
  }

  /**
   * The listener is set on the adapter, but taps on a gift code have no effect.
   */
  @Override
  public void onItemClick(int position, View view) {
    // do nothing
  }

  /**
   * Shows the container rather than the ErrorView alone, and replaces the retry listener on each
   * call.
   */
  private void showErrorView(int title, String subtitle) {
    errorView.setTitle(title);
    errorView.setSubtitle(subtitle);
    errorViewContainer.setVisibility(View.VISIBLE);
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
   * Clears paging state so an empty first page shows the no-codes message again, and clears the
   * adapter so page one replaces the rows already shown.
   */
  private void retry() {
    isLoadMore = false;
    cursorNext = "";
    adapter.clear();
    errorViewContainer.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    getGiftCode("");
  }

  @Override
  public void onDetach() {
    // Drops callbacks tagged with this class's TAG before the fragment detaches.
    CancelableCallback.cancel(TAG);
    super.onDetach();
  }
}
