/*
 * Shows a paged list of events with pull-to-refresh, and opens the details screen when an event is
 * tapped. Nothing is fetched until init() is first called. getEvents asks the NetworkOperator for
 * the page at a cursor, and on error code 0 it stores cursorNext and appends the parsed events to
 * the adapter. Scrolling near the end asks for the page at cursorNext, while onRefresh and retry()
 * reset the cursor and empty the adapter before asking for page one. Failures and most other error
 * codes swap the list for an ErrorView whose retry starts again from page one, while codes 3 and
 * 10 post SessionExpired instead.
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
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.EventDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.adapter.EventViewHolder;
import com.lorvania.android.adapter.EventViewHolderFactory;
import com.lorvania.android.adapter.TimeViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Event;
import com.lorvania.android.model.NewsTime;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class EventFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener, EasyViewHolder.OnItemClickListener {

  private static final String TAG = EventFragment.class.getSimpleName();

  @Bind(R.id.progress) ProgressBar progressBar;
  @Bind(R.id.list) RecyclerView recyclerView;
  @Bind(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @Bind(R.id.error_view) ErrorView errorView;

  /**
   * Set by the first init() call so that later calls do not fetch page one again.
   */
  private boolean inited = false;

  private EasyRecyclerAdapter adapter;

  private NetworkOperator networkOperator;

  /**
   * Cursor for the next page, taken from each response with error code 0; an empty string requests
   * the first page.
   */
  private String cursorNext = "";
  /**
   * Set true by scroll-triggered loads and false by onRefresh and retry().
   */
  private boolean isLoadMore = false;

  public EventFragment() {
  }

  public static EventFragment newInstance() {
    EventFragment fragment = new EventFragment();
    return fragment;
  }

  @Override
  public void initVariables() {
    networkOperator = NetworkOperator.getInstance().init(mContext);

    // The factory builds holders for both bound item types: Event rows use EventViewHolder and
    // NewsTime rows use TimeViewHolder.
    adapter = new EasyRecyclerAdapter(new EventViewHolderFactory(mContext));
    adapter.bind(Event.class, EventViewHolder.class);
    adapter.bind(NewsTime.class, TimeViewHolder.class);
    adapter.setOnClickListener(this);

  }

  /**
   * Left empty because the first fetch waits for init().
   */
  @Override
  public void loadData() {

  }

  /**
   * Needs networkOperator from initVariables, and the reply writes to the bound views, so both
   * setup steps must come first.
   */
  public void init() {
    if (!inited) {
      inited = true;
      getEvents("");
    }
  }

  private void getEvents(String cursor) {
    // The callback is tagged with TAG so that CancelableCallback.cancel(TAG) in onRefresh and
    // onDetach can drop it.
    networkOperator.getEvents(cursor, new CancelableCallback<ResponseBody>(TAG) {
      @Override
      public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
        swipeRefreshLayout.setRefreshing(false);
        // A missing response or body gets the generic error view, the same as a parse failure.
        if (response == null || response.body() == null) {
          showErrorView(R.string.oops, getString(R.string.error));
        } else {
          try {
            // string() reads the whole body and can throw IOException, which the catch below
            // handles.
            String res = response.body().string();
            Log.d(TAG, res);
            JSONObject jsonObject = new JSONObject(res);
            // A reply without error_code throws JSONException and ends in the generic error view.
            int errorCode = jsonObject.getInt("error_code");

            if (errorCode == 0) {
              // Stored for the next scroll-triggered load; a reply without this key also lands in
              // the JSONException branch.
              cursorNext = jsonObject.getString("cursorNext");
              errorView.setVisibility(View.GONE);
              progressBar.setVisibility(View.GONE);
              recyclerView.setVisibility(View.VISIBLE);

              List<Event> events = JsonUtil.parseEvents(jsonObject);
              int count = events.size();
              // Pages are appended; onRefresh and retry() clear the adapter before asking for page
              // one again.
              if (count > 0) {
                adapter.appendAll(events);
                adapter.notifyDataSetChanged();
              }

            } else if (errorCode == 3 || errorCode == 10) {
              // Codes 3 and 10 post an empty string with the tag SessionExpired to the default
              // EventBus, then hand the activity to Util.showTokenProblem; the list is left as it
              // was.
              EventBus.getDefault().post("", "SessionExpired");
              Util.showTokenProblem(getActivity());
            } else {
              // Any other code shows the server's message as the subtitle.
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
      public void onFailure(Throwable error) {
        // A network failure stops the refresh spinner too, as onSuccess does.
        swipeRefreshLayout.setRefreshing(false);
        showErrorView(R.string.oops, getString(R.string.error));
      }
    });
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {

    // Inflated without attaching, since the fragment manager adds the returned view itself.
    mParent = inflater.inflate(R.layout.fragment_list, container, false);
    ButterKnife.bind(this, mParent);

    swipeRefreshLayout.setOnRefreshListener(this);
    swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
    progressBar.getIndeterminateDrawable()
        .setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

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

        // Pull-to-refresh stays enabled only while the first item is fully visible. Otherwise the
        // call returns -1 or a later position, so a downward drag in mid-list scrolls instead of
        // refreshing.
        int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);

      }
    });
    // A second listener on the same list; each load-more asks for the page stored in cursorNext.
    recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
      @Override
      public void onLoadMore(int current_page) {
        isLoadMore = true;
        getEvents(cursorNext);
      }
    });

    return mParent;
  }

  @Override
  public void onItemClick(int position, View view) {
    // Only Event rows react to a tap; a NewsTime row falls through and does nothing.
    Object o = adapter.get(position);

    if (o instanceof Event) {
      Bundle bundle = new Bundle();
      bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Event-Open");
      mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

      Event event = (Event) o;
      Intent intent = new Intent(mContext, EventDetailsActivity.class);
      Bundle b = new Bundle();
      // The details screen gets only the event id, under the key "eventId".
      b.putString("eventId", event.getId());
      intent.putExtras(b);
      startActivity(intent);
    }
  }

  /**
   * Drops any page still on its way, resets paging and empties the list before asking for page
   * one, so the new page replaces the old rows.
   */
  @Override
  public void onRefresh() {
    CancelableCallback.cancel(TAG);
    isLoadMore = false;
    cursorNext = "";
    adapter.clear();
    getEvents("");
  }

  /**
   * Hides both the spinner and the list, and sets the retry listener again on every call, so only
   * the latest listener runs.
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
   * Like onRefresh, but it shows the spinner in place of the list while page one loads.
   */
  private void retry() {
    isLoadMore = false;
    cursorNext = "";
    adapter.clear();
    errorView.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    recyclerView.setVisibility(View.GONE);
    getEvents("");
  }

  @Override public void onDetach() {
    // Drops callbacks tagged with this class's TAG before the fragment detaches.
    CancelableCallback.cancel(TAG);
    super.onDetach();
  }
}
