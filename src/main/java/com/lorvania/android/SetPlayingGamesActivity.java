/*
 * Shows a paged list of games for the user to mark as ones they play, then sends the marked games
 * to the server and moves on to the main screen. onCreate binds the views, builds the adapter and
 * an endless-scroll listener, and loads the first page. getGames adds each page to the shared
 * games list, stores the next cursor, pre-marks games whose package is installed, and switches
 * which of the list, spinner and error view is visible. showErrorView wires a retry that reloads
 * from the first page. Done, back, up and any failed submit all end in start(), which opens
 * MainActivity and finishes this screen.
 */
package com.lorvania.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.lorvania.android.adapter.SelectGameViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;
import com.lorvania.android.widget.GridSpaceItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class SetPlayingGamesActivity extends BaseActivity {

    /**
     * Used both as the log tag and as the tag of the paging callbacks, so onDestroy can cancel
     * them all in one call.
     */
    private static final String TAG = SetPlayingGamesActivity.class.getSimpleName();

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.btnDone)
    Button btnDone;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.error_view)
    ErrorView errorView;


    private NetworkOperator networkOperator;
    private EasyRecyclerAdapter adapter;
    /**
     * Every page fetched is added here and sorted in place; getSelectedGames reads the selection
     * flags from this list when Done is pressed.
     */
    private List<Game> games = new ArrayList<>();
    /**
     * Paging cursor returned by the server; the empty string asks for the first page, as in the
     * initial load and in retry().
     */
    private String cursorNext = "";

    /**
     * A new dialog is created on each Done tap and dismissed in both the success and the failure
     * callback.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_playing_games);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout; the @Bind fields are null before this.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.game_you_are_playing);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

        adapter = new EasyRecyclerAdapter(mContext, Game.class, SelectGameViewHolder.class);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(
                new GridSpaceItemDecoration(1, Util.convertDPToPixels(mContext, 8), true));
        // The page number passed to onLoadMore is ignored; paging follows the server cursor kept
        // in cursorNext instead.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {

                getGames(cursorNext);
            }
        });

        // Must be set before getGames below and before any scroll can fire onLoadMore, since both
        // call through it.
        networkOperator = NetworkOperator.getInstance().init(mContext);

        getGames("");

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user always reaches the main screen: after the request succeeds, after it
                // fails, and also when building the JSON throws, in which case no request is sent.
                try {
                    String params = getSelectedGames();
                    progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);
                    progressDialog.show();
                    // The access token is read from Remember and falls back to an empty string
                    // when none is stored.
                    networkOperator.setPlayingGames(Remember.get("accessToken", ""), params, new CancelableCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                            progressDialog.dismiss();
                            start();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            progressDialog.dismiss();
                            start();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    start();
                }
            }
        });

    }

    /**
     * Builds a JSON object keyed by game id, with the name of each selected game as its value; for
     * example, selected games "7" (A) and "9" (B) give {"7":{"name":"A"},"9":{"name":"B"}}. With
     * nothing selected the result is "{}", and a repeated id keeps only the last entry.
     */
    private String getSelectedGames() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        for (Game game : games) {
            if (game.isSelected()) {
                JSONObject gameObj = new JSONObject();
                gameObj.put("name", game.getName());
                jsonObject.put(game.getId(), gameObj);
            }
        }
        return jsonObject.toString();
    }

    private void getGames(String cursor) {
        networkOperator.getGames(cursor, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or body is shown as the generic error.
                if (response != null && response.body() != null) {
                    try {
                        String jsonString = response.body().string();
                        Log.d(TAG, jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // getInt and getString throw JSONException when a key is missing, which
                        // lands in the catch below and shows the generic error.
                        int errorCode = jsonObject.getInt("error_code");
                        // Only code 0 carries the cursor and reveals the list and the Done button;
                        // any other code leads to one of the error branches.
                        if (errorCode == 0) {
                            cursorNext = jsonObject.getString("cursorNext");
                            errorView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            btnDone.setVisibility(View.VISIBLE);
                            List<Game> newGames = JsonUtil.parseGames(jsonObject);
                            // An empty page changes nothing, so the list and the adapter stay as
                            // they were.
                            if (newGames.size() > 0) {
                                games.addAll(newGames);
                                // Every accumulated game, not only the new ones, is compared with
                                // every installed package; a match is marked selected and given
                                // order 99 before sorting.
                                List<String> installedGames = Util.getInstalledApps();
                                for (Game game : games) {
                                    for (String gameInstalled : installedGames) {
                                        if (game.getPackageName().equals(gameInstalled)) {
                                            game.setSelected(true);
                                            game.setOrder(99);
                                        }
                                    }
                                }
                                // Uses Game's own natural ordering, so the order the list is shown
                                // in is defined inside Game.
                                Collections.sort(games);
                                adapter.clear();
                                adapter.appendAll(games);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (errorCode == 3 || errorCode == 10) {
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(SetPlayingGamesActivity.this);
                        } else {
                            // Any other code shows the server's "message" text as the subtitle.
                            String error = jsonObject.getString("message");
                            showErrorView(R.string.oops, error);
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

    /**
     * Hides the list, spinner and Done button behind the error view. Each call sets the retry
     * listener again, replacing the previous one.
     */
    private void showErrorView(int title, String subtitle) {
        errorView.setTitle(title);
        errorView.setSubtitle(subtitle);
        errorView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                retry();
            }
        });
    }

    /**
     * Resets the cursor and the kept games and shows the spinner while the first page is
     * requested again.
     */
    private void retry() {
        cursorNext = "";
        games.clear();
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        getGames("");
    }

    @Override
    public void onDestroy() {
        // Cancels every callback registered under TAG, so no response touches views after the
        // activity is gone.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }

    /**
     * Back does not simply close the screen; it goes through the same skip confirmation as the up
     * arrow.
     */
    @Override
    public void onBackPressed() {
        confirmSkip();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no items besides the up
        // arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmSkip();
                break;
        }
        return true;
    }

    /**
     * The positive button, labelled cancel, only closes the dialog. The negative button, labelled
     * ok, skips ahead through start().
     */
    private void confirmSkip() {
        new MaterialDialog.Builder(mContext)
                .content(R.string.confirm_skip)
                .positiveText(R.string.cancel)
                .negativeText(R.string.ok)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        start();
                    }
                })
                .show();
    }

    /**
     * Finishing after launching MainActivity removes this screen from the back stack.
     */
    private void start() {
        startActivity(new Intent(mContext, MainActivity.class));
        supportFinishAfterTransition();
    }
}
