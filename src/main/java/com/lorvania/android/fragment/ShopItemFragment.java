/*
 * Shows one category of shop items in a two-column grid that loads more pages as the user scrolls,
 * with pull-to-refresh and an error view that offers a retry. The arguments give a type id and a
 * position: position 0 hides the game picker, and only position 1 loads the game list and lets a
 * tap buy an item. Every list load goes through getShopItems, which appends to the adapter, so
 * each restart at page 1 (refresh, retry, a newly picked game) first clears the adapter and resets
 * page and isLoadMore. A purchase needs a chosen game plus a server name and a character name.
 * When either name is unknown, getServers opens a server-and-character picker or a free-text
 * dialog before buy runs, and the picked game id is saved under shopGameId and restored when the
 * games arrive.
 */
package com.lorvania.android.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.adapter.GameCharacterAdapter;
import com.lorvania.android.adapter.GameServerAdapter;
import com.lorvania.android.adapter.GameSpinnerAdapter;
import com.lorvania.android.adapter.ShopItemViewHolder;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.lorvania.android.model.GameCharacter;
import com.lorvania.android.model.GameServer;
import com.lorvania.android.model.ShopItem;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.EndlessRecyclerOnScrollListener;
import com.lorvania.android.widget.GridSpaceItemDecoration;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class ShopItemFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ShopItemFragment.class.getSimpleName();

    /**
     * Set by ShopItemFragment$$ViewBinder through ButterKnife.bind in onCreateView and set back to
     * null by that binder's unbind.
     */
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.list)
    RecyclerView recyclerView;
    @Bind(R.id.error_view)
    ErrorView errorView;
    @Bind(R.id.spinner)
    LinearLayout spnContainer;
    @Bind(R.id.spnGame)
    Spinner spinner;
    @Bind(R.id.layout_char_info)
    RelativeLayout charInfo;
    @Bind(R.id.tvServerName)
    TextView tvServerName;
    @Bind(R.id.tvCharName)
    TextView tvCharName;
    @Bind(R.id.btnChange)
    TextView btnChange;

    /**
     * Holds the ShopItem rows drawn by ShopItemViewHolder. It is created in initVariables, so
     * onCreateView can attach it only after that has run.
     */
    private EasyRecyclerAdapter adapter;

    /**
     * The next page to request. It is 1 after every reset and rises by one on each onLoadMore
     * call.
     */
    private int page = 1;
    /**
     * The item type sent with every list request, read from the typeId argument.
     */
    private String typeId;
    /**
     * "-1" means no game is chosen. Lists then come from the request without a game, and tapping
     * an item only shows a toast.
     */
    private String selectedGameId = "-1";
    /**
     * The tab position from the arguments. 0 hides the game picker, and 1 turns on the game list
     * and buying.
     */
    private int position;
    /**
     * True after a scroll-triggered load, so an empty later page leaves the rows on screen instead
     * of showing the no_item error. It is reset to false on every restart at page 1.
     */
    private boolean isLoadMore = false;

    /**
     * Shared by getServers and buy, which show it before their request and dismiss it in each
     * callback.
     */
    private ProgressDialog progressDialog;
    /**
     * An empty name means it is not known. A confirmed purchase with either name empty goes
     * through getServers first. Both names come from a game's last-used values or from the
     * dialogs.
     */
    private String serverName = "";
    private String charName = "";

    /**
     * Written by the server and character spinners in showSelectServer and read when that dialog's
     * Update button is pressed.
     */
    private GameServer selectedServer;
    private GameCharacter selectedCharacter;
    /**
     * Set in initVariables and used by the list, games and servers requests; buy obtains its own
     * instance through the same getInstance call.
     */
    private NetworkOperator networkOperator;

    /**
     * Stores the arguments that initVariables reads back, so the keys here must match those reads.
     */
    public static ShopItemFragment newInstance(String typeId, int position) {
        ShopItemFragment shopItemFragment = new ShopItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        bundle.putInt("position", position);
        shopItemFragment.setArguments(bundle);
        return shopItemFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with the unregister in onDetach; while registered, the tagged buyItem subscriber
        // can receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initVariables() {
        networkOperator = NetworkOperator.getInstance().init(mContext);
        typeId = getArguments().getString("typeId");
        position = getArguments().getInt("position");
        adapter = new EasyRecyclerAdapter(mContext, ShopItem.class, ShopItemViewHolder.class);
        adapter.setOnClickListener(new EasyViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(final int pos, View view) {
                // Taps do nothing outside position 1.
                if (position == 1) {
                    if (selectedGameId.equals("-1")) {
                        Toast.makeText(mContext, R.string.must_select_game, Toast.LENGTH_SHORT).show();
                    } else {
                        // The item is looked up when the user clicks, so a list cleared or
                        // refreshed before the confirmation does not change what is bought.
                        final ShopItem shopItem = (ShopItem) adapter.get(pos);
                        new MaterialDialog.Builder(mContext)
                                .content(R.string.confirm_buy)
                                .positiveText(R.string.buy)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Shop-BuyItem");
                                        // Each confirmed purchase is logged as a select_content
                                        // event before the names are checked.
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                                        // Example: with serverName "S1" and charName empty,
                                        // getServers(shopItem) runs and the purchase waits for the
                                        // dialogs. With both names set, buy runs at once.
                                        if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(charName)) {
                                            getServers(shopItem);
                                        } else {
                                            buy(shopItem);
                                        }
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        // Built once here and reused by getServers and buy.
        progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);
    }

    /**
     * Fetches one page and appends it to the adapter, so callers must clear the adapter first when
     * they restart at page 1. Both branches pass TAG to their callback, so onDetach cancels
     * them.
     */
    private void getShopItems(int page, String gameId) {
        // The "-1" id picks the request without a game; any other id is sent with
        // getShopItemsByGame.
        if (gameId.equals("-1")) {
            networkOperator.getShopItems(page, typeId, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The refresh spinner is stopped on every reply and in onFailure.
                    swipeRefreshLayout.setRefreshing(false);
                    if (response != null && response.body() != null) {
                        try {
                            String result = response.body().string();
                            Log.d(TAG, result);
                            JSONObject responseObj = new JSONObject(result);
                            // getInt throws JSONException when error_code is missing, which lands
                            // in the catch below and shows the generic error.
                            int errorCode = responseObj.getInt("error_code");
                            switch (errorCode) {
                                case 0:
                                    errorView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    List<ShopItem> shopItemList = JsonUtil.parseShopItems(responseObj);
                                    // Example: a scroll load of page 3 that returns no items keeps
                                    // pages 1 and 2 on screen, while the same empty reply for a
                                    // fresh page 1 shows no_item.
                                    if (shopItemList.size() > 0) {
                                        adapter.appendAll(shopItemList);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (!isLoadMore) {
                                            showErrorView(R.string.oops, getString(R.string.no_item));
                                        }
                                    }

                                    break;
                                // Codes 3 and 10 both count as an expired session, here and in
                                // the by-game branch below.
                                case 3:
                                case 10:
                                    // Posts an empty string under the SessionExpired tag, then
                                    // shows the token notice through Util.
                                    EventBus.getDefault().post("", "SessionExpired");
                                    Util.showTokenProblem(getActivity());
                                    break;
                                default:
                                    // Any other code shows the server's message as the error
                                    // subtitle, which also hides the list.
                                    showErrorView(R.string.oops, responseObj.getString("message"));
                                    break;
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            // A body that cannot be read or parsed is shown as the generic error.
                            showErrorView(R.string.oops, getString(R.string.error));
                        }
                    } else {
                        showErrorView(R.string.oops, getString(R.string.error));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    swipeRefreshLayout.setRefreshing(false);
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            });
        } else {
            // Handled exactly as the branch above; only the request differs, by carrying the game
            // id.
            networkOperator.getShopItemsByGame(gameId, page, typeId, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    swipeRefreshLayout.setRefreshing(false);
                    if (response != null && response.body() != null) {
                        try {
                            String result = response.body().string();
                            Log.d(TAG, result);
                            JSONObject responseObj = new JSONObject(result);
                            int errorCode = responseObj.getInt("error_code");
                            switch (errorCode) {
                                case 0:
                                    errorView.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);

                                    List<ShopItem> shopItemList = JsonUtil.parseShopItems(responseObj);
                                    if (shopItemList.size() > 0) {
                                        adapter.appendAll(shopItemList);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        if (!isLoadMore) {
                                            showErrorView(R.string.oops, getString(R.string.no_item));
                                        }
                                    }
                                    break;
                                case 3:
                                case 10:
                                    EventBus.getDefault().post("", "SessionExpired");
                                    Util.showTokenProblem(getActivity());
                                    break;
                                default:
                                    showErrorView(R.string.oops, responseObj.getString("message"));
                                    break;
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
                    swipeRefreshLayout.setRefreshing(false);
                    showErrorView(R.string.oops, getString(R.string.error));
                }
            });
        }
    }

    @Override
    public void loadData() {
        // Example: position 1 with saved id "42" calls only getGames here. With no saved id it
        // calls both, and every other position loads page 1 without a game.
        if (position == 1) {
            getGames();
        }

        // When a game was remembered, the first load is left to getGames: its spinner listener
        // loads that game once the spinner is filled, or it loads every game's items when the
        // saved game is no longer listed.
        String savedGameId = Remember.get("shopGameId", "-1");
        if (savedGameId.equals("-1") || position != 1) {
            getShopItems(page, "-1");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Relies on initVariables having already set position and adapter.
        mParent = inflater.inflate(R.layout.fragment_shop_item, container, false);
        ButterKnife.bind(this, mParent);

        // Only position 0 hides the picker; every other position shows it, though games are
        // fetched only for position 1.
        if (position == 0) {
            spinner.setVisibility(View.GONE);
            spnContainer.setVisibility(View.GONE);
        } else {
            spinner.setVisibility(View.VISIBLE);
            spnContainer.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW, Color.GREEN);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        // Two columns with 8 dp gaps. The same manager is shared by both scroll listeners below,
        // which read its first visible position.
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(2, Util.convertDPToPixels(mContext, 8), true));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Check if we can enable pull-to-refresh layout so that the user can refresh data
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        // Each onLoadMore raises page by one and fetches it for the current game, appending to the
        // rows already shown.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                isLoadMore = true;
                page++;
                getShopItems(page, selectedGameId);
            }
        });

        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null means the dialogs only update serverName, charName and the header,
                // with no purchase afterward. With no game chosen, getServers does nothing.
                getServers(null);
            }
        });

        return mParent;
    }

    // Show error view and it'll update the view based on the given title and subtitle
    private void showErrorView(int title, String subtitle) {
        // The title is a string resource and the subtitle is text. Each call replaces the retry
        // listener with one that calls retry.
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

    // Retry loading data if failure
    private void retry() {
        // The adapter is cleared here, as in onRefresh, so page 1 replaces the rows already loaded.
        page = 1;
        adapter.clear();
        isLoadMore = false;
        errorView.setVisibility(View.GONE);
        // Shows the progress bar while page 1 loads; an error_code 0 reply from getShopItems hides
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        getShopItems(page, selectedGameId);

        // The games are fetched again, which rebuilds the spinner adapter and reattaches its
        // listener.
        if (position == 1) {
            getGames();
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        adapter.clear();
        isLoadMore = false;
        getShopItems(page, selectedGameId);

        if (position == 1) {
            getGames();
        }
    }

    private void getGames() {
        // Sends the saved token, or an empty string when none is stored.
        String token = Remember.get("appotaToken", "");
        networkOperator.getListGameForShop(token, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject responseObj = new JSONObject(result);
                        int errorCode = responseObj.getInt("error_code");
                        switch (errorCode) {
                            case 0:
                                List<Game> gameList = JsonUtil.parseSupportedGames(responseObj);
                                // A placeholder with id "-1" goes first, so index 0 always means
                                // no game; the restore check below relies on this.
                                Game dummyGame = new Game();
                                dummyGame.setName(getString(R.string.select_game));
                                dummyGame.setIconUrl("");
                                dummyGame.setId("-1");
                                gameList.add(0, dummyGame);
                                GameSpinnerAdapter spinnerAdapter = new GameSpinnerAdapter(mContext, R.layout.game_spinner_item, gameList);
                                spinner.setAdapter(spinnerAdapter);

                                // Update previous selected game if any
                                String previousSelected = Remember.get("shopGameId", "-1");
                                // Example: saved id "42" found at index 3 selects index 3. If it
                                // is absent, the selection stays on the placeholder and the branch
                                // below runs.
                                if (!previousSelected.equals("-1")) {
                                    for (Game g : gameList) {
                                        if (g.getId().equals(previousSelected)) {
                                            spinner.setSelection(gameList.indexOf(g));
                                            break;
                                        }
                                    }
                                    // A saved game no longer listed is forgotten, and the items of
                                    // all games load instead, as loadData left the first load here.
                                    if (spinner.getSelectedItemPosition() == 0) {
                                        Remember.put("shopGameId", "-1");
                                        getShopItems(page, "-1");
                                    }
                                }

                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Picking the placeholder only sets selectedGameId back to
                                        // "-1"; the saved id, the names and the rows stay as they
                                        // were.
                                        Game game = (Game) parent.getItemAtPosition(position);
                                        selectedGameId = game.getId();

                                        if (!selectedGameId.equals("-1")) {
                                            Remember.put("shopGameId", selectedGameId);

                                            // Update server name and char name
                                            serverName = game.getLastUsedServer();
                                            charName = game.getLastUsedChar();
                                            if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(charName)) {
                                                charInfo.setVisibility(View.GONE);
                                            } else {
                                                charInfo.setVisibility(View.VISIBLE);
                                                tvCharName.setText(String.format(getString(R.string.character), charName));
                                                tvServerName.setText(String.format(getString(R.string.server), serverName));
                                            }

                                            // Get new shop items
                                            page = 1;
                                            isLoadMore = false;
                                            adapter.clear();
                                            getShopItems(page, selectedGameId);
                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });

                                // Any other error code, and any failed or unreadable reply, leaves
                                // the spinner as it was and shows no message.
                                break;
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    @Subscriber(tag = "BuyItem")
    private void buyItem(ShopItem shopItem) {
        if (position == 1) {
            Log.d(TAG, "FFFFUFUFUFUFUFUF");
        }
    }

    private void buy(ShopItem shopItem) {
        // Dismissed on every path below, including failure.
        progressDialog.show();
        NetworkOperator networkOperator = NetworkOperator.getInstance().init(mContext);
        // Sends the item id, the saved token and the current serverName and charName; callers
        // reach this only after checking or collecting the names.
        networkOperator.buyItem(shopItem.getId(), Remember.get("appotaToken", ""), serverName, charName, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject responseObj = new JSONObject(result);
                        int errorCode = responseObj.getInt("error_code");
                        switch (errorCode) {
                            case 0:
                                // The new gxu balance is saved and announced under the UpdateGxu
                                // tag.
                                int coins = responseObj.getInt("gxu");
                                Remember.put("gxu", coins);
                                EventBus.getDefault().post("", "UpdateGxu");

                                JSONObject jsonObject = responseObj.getJSONObject("data");
                                View view = LayoutInflater.from(mContext).inflate(R.layout.buy_popup, null);
                                ImageView itemImage = (ImageView) view.findViewById(R.id.ivItemImage);
                                TextView itemName = (TextView) view.findViewById(R.id.tvItemName);
                                TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
                                // getString throws when image or name is missing, which ends in
                                // the error snackbar; an empty image string falls back to the
                                // default icon.
                                String imageUrl = jsonObject.getString("image");
                                if (imageUrl == null || TextUtils.isEmpty(imageUrl)) {
                                    itemImage.setImageResource(R.drawable.icon_default);
                                } else {
                                    Picasso.with(mContext).load(imageUrl).into(itemImage);
                                }
                                itemName.setText(jsonObject.getString("name"));
                                tvMessage.setText(String.format(mContext.getString(R.string.buy_success), jsonObject.getString("name")));
                                new MaterialDialog.Builder(mContext)
                                        .title(R.string.congrat)
                                        .customView(view, true)
                                        .autoDismiss(true)
                                        .positiveText(R.string.ok)
                                        .show();
                                break;
                            default:
                                // Errors appear as snackbars anchored on btnChange, so that view
                                // must still be bound when the reply arrives.
                                Snackbar.make(btnChange, responseObj.getString("message"), Snackbar.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(btnChange, R.string.error, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(btnChange, R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Snackbar.make(btnChange, R.string.error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    private void getServers(final ShopItem shopItem) {
        // With no game chosen, no request is sent and neither dialog opens.
        if (!selectedGameId.equals("-1")) {
            progressDialog.show();
            networkOperator.getServers(Remember.get("appotaToken", ""), selectedGameId, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressDialog.dismiss();
                    if (response != null && response.body() != null) {
                        try {
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);

                            int errorCode = jsonObject.getInt("error_code");
                            switch (errorCode) {
                                case 0:
                                    List<GameServer> gameServerList = JsonUtil.parseGameServers(jsonObject);
                                    // Example: a reply with two servers opens the picker dialog,
                                    // while an empty list asks for both names as free text.
                                    if (gameServerList.size() > 0) {
                                        showSelectServer(gameServerList, shopItem);
                                    } else {
                                        showInputCharacterInfo(shopItem);
                                    }
                                    break;
                                default:
                                    Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showSelectServer(List<GameServer> gameServerList, final ShopItem shopItem) {
        // Inserts a placeholder at index 0 of the passed list itself, so index 0 of the server
        // spinner means no server.
        GameServer dummyServer = new GameServer();
        dummyServer.setId("-1");
        dummyServer.setName(getString(R.string.select_server));
        gameServerList.add(0, dummyServer);

        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_select_server, null);
        final Spinner spnServer = (Spinner) view.findViewById(R.id.spnServer);
        final Spinner spnCharacter = (Spinner) view.findViewById(R.id.spnCharacter);
        final EditText editCharacter = (EditText) view.findViewById(R.id.editCharName);
        final TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.tilCharName);

        GameServerAdapter gameServerAdapter = new GameServerAdapter(mContext, R.layout.server_spinner_item, gameServerList);
        spnServer.setAdapter(gameServerAdapter);

        // The character list belongs to this dialog and is refilled in place, so the same adapter
        // stays attached throughout.
        final List<GameCharacter> characterList = new ArrayList<>();
        final GameCharacterAdapter gameCharacterAdapter = new GameCharacterAdapter(mContext, R.layout.server_spinner_item, characterList);
        spnCharacter.setAdapter(gameCharacterAdapter);

        spnServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each server pick starts the character list over with a placeholder whose id is
                // "-1".
                selectedServer = (GameServer) parent.getItemAtPosition(position);
                selectedCharacter = null;
                characterList.clear();
                characterList.add(0, new GameCharacter("-1", getString(R.string.select_char)));

                // For the placeholder server, the list holds only that placeholder and whichever
                // input is visible stays as it was.
                if (!selectedServer.getId().equals("-1")) {
                    // The adapter is notified for every server, and the spinner goes back to the
                    // placeholder, so no character of the previous server stays chosen.
                    if (selectedServer.getCharacters().size() == 0) {
                        spnCharacter.setVisibility(View.GONE);
                        textInputLayout.setVisibility(View.VISIBLE);
                    } else {
                        spnCharacter.setVisibility(View.VISIBLE);
                        textInputLayout.setVisibility(View.GONE);
                        characterList.addAll(selectedServer.getCharacters());
                    }
                }
                gameCharacterAdapter.notifyDataSetChanged();
                spnCharacter.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnCharacter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This may be the placeholder, which the Update handler rejects.
                selectedCharacter = (GameCharacter) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With autoDismiss and cancelable off, only the handlers below close the dialog, so it
        // stays open after a validation toast.
        new MaterialDialog.Builder(mContext)
                .title(R.string.select_server_and_char)
                .customView(view, true)
                .autoDismiss(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.update)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (selectedServer == null || selectedServer.getId().equals("-1")) {
                            Toast.makeText(mContext, R.string.please_select_server, Toast.LENGTH_SHORT).show();
                        } else {
                            // The visible control decides where the character name comes from.
                            if (spnCharacter.getVisibility() == View.VISIBLE) {
                                if (selectedCharacter == null || selectedCharacter.getId().equals("-1")) {
                                    Toast.makeText(mContext, R.string.please_select_char, Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    charName = selectedCharacter.getName();
                                }
                            } else {
                                // charName is written before the empty check, so a rejected empty
                                // entry leaves charName empty and the next confirmed purchase goes
                                // through getServers again.
                                charName = editCharacter.getText().toString();
                                if (TextUtils.isEmpty(charName)) {
                                    Toast.makeText(mContext, R.string.char_empty, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }

                            serverName = selectedServer.getName();
                            // The names live only in these fields and the header; picking a game
                            // again replaces them with that game's last-used values.
                            temporaryChangeServerAndChar();

                            // We have server name and character information that user has chosen, now buy this shop item
                            if (shopItem != null) {
                                buy(shopItem);
                            }

                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancel asks for confirmation instead of closing the picker.
                        showConfirmCancel(dialog);
                    }
                })
                .show();
    }

    private void showInputCharacterInfo(final ShopItem shopItem) {
        // Used when the game has no servers listed, so both names are typed in by the user.
        View view = LayoutInflater.from(mContext).inflate(R.layout.input_character_info, null);
        final TextInputLayout tilServer = (TextInputLayout) view.findViewById(R.id.tilServerName);
        final TextInputLayout tilCharacter = (TextInputLayout) view.findViewById(R.id.tilCharName);
        final EditText editServerName = (EditText) view.findViewById(R.id.editServerName);
        final EditText editCharName = (EditText) view.findViewById(R.id.editCharName);

        new MaterialDialog.Builder(mContext)
                .title(R.string.input_char_info)
                .customView(view, true)
                .autoDismiss(false)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The checks run in order, so only the first empty field gets an error.
                        // The dialog stays open on an error and closes once both are filled in.
                        if (TextUtils.isEmpty(editCharName.getText().toString())) {
                            tilCharacter.setError(getString(R.string.char_empty));
                        } else if (TextUtils.isEmpty(editServerName.getText().toString())) {
                            tilServer.setError(getString(R.string.server_empty));
                        } else {
                            serverName = editServerName.getText().toString();
                            charName = editCharName.getText().toString();
                            temporaryChangeServerAndChar();

                            // We have server name and character information that user has chosen, now buy this shop item
                            if (shopItem != null) {
                                buy(shopItem);
                            }
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Shows the chosen names in the header. They are not saved, so the next game pick overwrites
     * them.
     */
    private void temporaryChangeServerAndChar() {
        charInfo.setVisibility(View.VISIBLE);
        tvServerName.setText(String.format(getString(R.string.server), serverName));
        tvCharName.setText(String.format(getString(R.string.character), charName));
    }

    /**
     * Back closes only this warning and returns to the picker. Cancel closes both the warning and
     * the picker, leaving serverName and charName as they were.
     */
    private void showConfirmCancel(final MaterialDialog dialogParent) {
        new MaterialDialog.Builder(mContext)
                .content(R.string.warn_char_info)
                .positiveText(R.string.back)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialogParent.dismiss();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onDetach() {
        // Undoes the register from onAttach.
        EventBus.getDefault().unregister(this);
        // Cancels the callbacks created with TAG: the list requests, getGames, getServers and buy,
        // so none of them touches views or getString() once the fragment is gone.
        CancelableCallback.cancel(TAG);
        super.onDetach();
    }
}
