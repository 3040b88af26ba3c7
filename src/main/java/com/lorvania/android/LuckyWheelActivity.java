/*
 * Runs a prize-wheel mini game. It gets the mini-game id and the spin price either from intent
 * extras or from a server list of mini games. It then loads the games the player can choose, logs
 * in to the mini game for a token and fetches the reward list that fills the wheel. A spin charges
 * the stored gxu balance, unless a free turn shows a price of "0", starts the wheel and asks the
 * server for the reward, then steers the wheel to that reward's slot. When the event bus delivers
 * "End", a dialog shows the result and may credit gxu, save a gift code or collect the server and
 * character names to send back. Fields such as selectedGameId, miniGameToken, serverName,
 * charName, rewardItem and serverAndCharChanged carry state between these asynchronous callbacks.
 */
package com.lorvania.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvania.android.adapter.GameCharacterAdapter;
import com.lorvania.android.adapter.GameServerAdapter;
import com.lorvania.android.adapter.GameSpinnerAdapter;
import com.lorvania.android.common.Constants;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.lorvania.android.model.GameCharacter;
import com.lorvania.android.model.GameServer;
import com.lorvania.android.model.MiniGame;
import com.lorvania.android.model.RewardItem;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.LuckyWheelView;
import com.lorvania.android.widget.RatioImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

/**
 * mContext and mFirebaseAnalytics are not declared here, so they come from BaseActivity. Every
 * analytics event in this class uses them.
 */
public class LuckyWheelActivity extends BaseActivity {
    private static final String TAG = LuckyWheelActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.spnGame)
    Spinner spinner;
    @Bind(R.id.wheel)
    LuckyWheelView wheel;
    @Bind(R.id.tvGxu)
    TextView tvGxu;
    @Bind(R.id.tvPricePerSpin)
    TextView tvPricePerSpin;
    @Bind(R.id.btnStartSpin)
    ImageButton btnStartSpin;
    @Bind(R.id.btnChange)
    TextView btnChange;
    @Bind(R.id.tvServerName)
    TextView tvServerName;
    @Bind(R.id.tvCharName)
    TextView tvCharName;
    @Bind(R.id.layout_char_info)
    RelativeLayout charInfoLayout;
    @Bind(R.id.vqmmDummy)
    RatioImageView vqmmDummy;
    @Bind(R.id.luckyWheelMain)
    RelativeLayout luckyWheelMain;
    @Bind(R.id.btnAddGxu)
    ImageButton btnAddGxu;
    /**
     * Set from the "miniGameId" intent extra, or by getMiniGames when that extra is absent. It is
     * sent when fetching supported games and when logging in, and it is passed on to the history
     * screen.
     */
    private String miniGameId;
    /**
     * Cached in Remember under "miniGameToken". An empty value makes a game selection log in
     * first. Otherwise the reward list is fetched directly with the cached value.
     */
    private String miniGameToken;
    private ProgressDialog progressDialog;
    private NetworkOperator networkOperator;
    /**
     * Kept in the same order as the items given to wheel.setItems, so an item's index here is the
     * slot index passed to luckyStart.
     */
    private List<RewardItem> rewardItems = new ArrayList<>();
    /**
     * Null until the spinner reports a selection, and "-1" while the placeholder row is selected.
     * The spin and change buttons both refuse to act in these states.
     */
    private String selectedGameId;
    /**
     * Filled from the selected game's last-used server, or from the selection and input dialogs.
     * It is sent with every reward request and every character update.
     */
    private String serverName;
    private String charName;
    /**
     * Reset to null at the start of each reward request. It stays null if the request fails, which
     * makes onWheelFinished show an error instead of a prize.
     */
    private RewardItem rewardItem;
    /**
     * Created on the main thread with the activity, so the delayed force-end runnable runs on the
     * UI thread, where it may touch the wheel.
     */
    private Handler handler = new Handler();
    /**
     * Holds the remaining free turns from the last successful reward response. When it is 0, the
     * paid price is shown again.
     */
    private int freeTurnRemain = 0;
    private GameServer selectedServer;
    private GameCharacter selectedCharacter;
    /**
     * True after the player picks new names through btnChange. While it is set, the dialogs only
     * update the labels, and the names are sent by updateCharInfo once an item reward is
     * confirmed. A successful update resets it.
     */
    private volatile boolean serverAndCharChanged = false;
    /**
     * The gxu cost of one spin. It comes from the "price" extra or from the matching mini-game
     * entry.
     */
    private int price;
    private MediaPlayer mediaPlayer;
    /**
     * loaded says whether the player can start, and plays stops a second start while the sound is
     * already playing. stopSound resets plays.
     */
    boolean plays = false, loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView inflates the layout, or the inflated
        // views would not pick it up.
        setTheme(R.style.AppBaseTheme);
        setContentView(R.layout.activity_lucky_wheel);
        ButterKnife.bind(this);
        // Registers for the "End" and "DrawDone" subscriber methods below. onDestroy unregisters,
        // so the activity is not kept alive by the bus.
        EventBus.getDefault().register(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.vqmm);

        // init receives the activity context before the operator is used by any of the request
        // methods below.
        networkOperator = NetworkOperator.getInstance().init(mContext);
        miniGameId = getIntent().getStringExtra("miniGameId");
        progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);
        // With an id in the intent, the price extra must also be present, because getExtras() is
        // used without a check. Without an id, both values are fetched and initWheel runs only
        // after a matching mini game is found.
        if (miniGameId != null) {
            price = getIntent().getExtras().getInt("price");
            initWheel();
        } else {
            handleExternalURI();
        }
    }

    /**
     * Called exactly once per screen, from onCreate or from the getMiniGames callback. It needs
     * miniGameId and price to be set already, because it shows the price and requests the games
     * for that id.
     */
    private void initWheel() {
        tvGxu.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/utm.ttf"));
        // The balance lives only in Remember under "gxu", with 0 when nothing is stored. The label
        // and every later spin read that same key.
        tvGxu.setText(String.valueOf(Remember.get("gxu", 0)));
        tvPricePerSpin.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/utm.ttf"));
        tvPricePerSpin.setText(String.valueOf(price));
        // Read before getSupportedGames, so the game-selection callback can tell whether a login
        // is needed.
        miniGameToken = Remember.get("miniGameToken", "");
        getSupportedGames();
        initSound();

        btnStartSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects spins until a real game is chosen. null covers the time before the
                // spinner reports anything, and "-1" covers the placeholder row.
                if (selectedGameId == null || selectedGameId.equals("-1")) {
                    Snackbar.make(wheel, R.string.must_select_game, Snackbar.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "PlayGame-VQMM");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    //paid spin unless the price shows a free turn
                    if (!tvPricePerSpin.getText().equals("0")) {
                        // The check uses the stored balance, not the label. Example: with a stored
                        // 5 and a price of 10, this branch offers the payment screen instead of
                        // spinning.
                        int currentGxu = Remember.get("gxu", 0);
                        if (currentGxu >= price) {
                            // A tap during a spin does nothing, so the balance is charged at most
                            // once per spin.
                            if (!wheel.isStart()) {
                                // The balance is charged locally before the server has answered.
                                // Example: a stored 50 with a price of 10 gives 40, which is shown
                                // and saved; nothing here refunds it if the reward request fails.
                                int gxuRemain = Remember.get("gxu", 0) - price;
                                tvGxu.setText(String.valueOf(gxuRemain));
                                Remember.put("gxu", gxuRemain);
                                playSound();
                                // Starts spinning with -1, since no target slot is known yet.
                                // getReward later calls luckyStart again with the slot of the won
                                // item.
                                wheel.luckyStart(-1);
                                getReward();
                            }
                        } else {
                            Snackbar.make(wheel, R.string.not_enough_gxu, Snackbar.LENGTH_LONG).setAction(R.string.payment, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openPayment();
                                }
                            }).show();
                        }
                    } else {
                        // Free-turn path: the same start sequence, but no gxu is deducted.
                        if (!wheel.isStart()) {
                            playSound();
                            wheel.luckyStart(-1);
                            getReward();
                        }
                    }
                }
            }
        });
        btnAddGxu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayment();
            }
        });
    }

    private void handleExternalURI() {
        getMiniGames();
    }

    /**
     * Logs the event and opens the signed payment URL in an in-app web view, with the address bar
     * hidden and the title not taken from the page.
     */
    private void openPayment() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VQMM-Payment");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        String url = getPayEndpoint();
        new FinestWebView.Builder(mContext).showUrl(false).titleDefaultRes(R.string.payment).statusBarColorRes(R.color.colorPrimaryDark).toolbarColorRes(R.color.colorPrimary).showIconMenu(false).titleColorRes(R.color.white).updateTitleFromHtml(false).iconDefaultColorRes(R.color.white).show(url);
    }

    /**
     * Returns an empty string if URL encoding throws. Otherwise it returns a payment URL whose
     * info parameter is the Base64 of the user fields, URL-encoded.
     */
    private String getPayEndpoint() {
        String url = "";
        // Built from the stored user id and username, each used twice. A missing value becomes an
        // empty string, so the query stays well formed but carries blank fields.
        String info = "sid=lorvania&sname=lorvania&rid=" + Remember.get("userId", "") + "&rname=" + Remember.get("username", "") + "&appota_userid=" + Remember.get("userId", "") + "&appota_username=" + Remember.get("username", "");
        try {
            // NO_WRAP keeps the Base64 text on one line. The signature uses this raw form, while
            // the URL gets a URL-encoded copy of the same text.
            String infoBase64 = Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
            String infoBase64Encoded = URLEncoder.encode(Base64.encodeToString(info.getBytes(), Base64.NO_WRAP), "UTF-8");
            // SHA-1 over the key, the unencoded info, the OS name and version and the "vi"
            // language joined with version "1.0". These same values appear as separate query
            // parameters in the URL below.
            String signedPayment = Util.SHA1("YOUR_PAYMENT_API_KEY" + infoBase64 + "Android" + Constants.OS_VERSION + "vi1.0");
            url = "https://payhub.vn/sdk/game/payment?api_key=YOUR_PAYMENT_API_KEY&lang=vi&info=" + infoBase64Encoded + "&device_os=Android&device_name=" + Constants.OS_VERSION + "&version=1.0&signature=" + signedPayment;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    private void initSound() {
        mediaPlayer = MediaPlayer.create(this, R.raw.spin_wheel);
        // create() returns the player already prepared
        loaded = mediaPlayer != null;
        // A player from create() does not go through prepare again, so this listener fires only if
        // the player is prepared again later; loaded is already set above.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loaded = true;
            }
        });
    }

    public void playSound() {
        // Stops overlapping playback. A second spin while the sound is playing leaves it running
        // instead of restarting it.
        if (loaded && !plays) {
            mediaPlayer.start();
            plays = true;
        }
    }

    public void stopSound() {
        if (plays) {
            // A stopped MediaPlayer cannot be started again without preparing it. Creating a fresh
            // one gives the next playSound a ready player.
            mediaPlayer.stop();
            mediaPlayer = MediaPlayer.create(this, R.raw.spin_wheel);
            plays = false;
        }
    }

    /**
     * Fills the game spinner with a "select game" placeholder at index 0, followed by the games
     * returned by the server. It then restores the last chosen game and attaches the selection
     * listener that drives login or the reward fetch.
     */
    private void getSupportedGames() {
        progressDialog.show();
        // This callback is created with TAG, so the CancelableCallback.cancel(TAG) call in
        // onDestroy targets it.
        networkOperator.getSupportedGames(miniGameId, Remember.get("appotaToken", ""), new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            List<Game> gameList = JsonUtil.parseSupportedGames(jsonObject);
                            // The placeholder uses id "-1", which every selection check treats as
                            // no game chosen.
                            Game dummy = new Game();
                            dummy.setName(getString(R.string.select_game));
                            dummy.setIconUrl("");
                            dummy.setId("-1");
                            gameList.add(0, dummy);
                            GameSpinnerAdapter gameSpinnerAdapter = new GameSpinnerAdapter(mContext, R.layout.game_spinner_item, gameList);
                            spinner.setAdapter(gameSpinnerAdapter);
                            //get previous selected
                            String previousSelected = Remember.get("wheelGameId", "-1");
                            // Restores the game stored under "wheelGameId" by scanning for a
                            // matching id. Example: if the stored id equals the game at list index
                            // 3, the spinner is set to 3. With no match, the spinner stays on the
                            // placeholder.
                            if (!previousSelected.equals("-1")) {
                                for (Game game : gameList) {
                                    if (game.getId().equals(previousSelected)) {
                                        spinner.setSelection(gameList.indexOf(game));
                                        break;
                                    }
                                }
                            }
                            // The listener is attached after the restored selection is set. Each
                            // real selection saves the game id and then loads rewards for it.
                            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    Game game = (Game) parent.getItemAtPosition(position);
                                    selectedGameId = game.getId();
                                    // Choosing the placeholder only records "-1" and leaves the
                                    // previous labels, rewards and change button as they were.
                                    if (!selectedGameId.equals("-1")) {

                                        Bundle bundle = new Bundle();
                                        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VQMM-SelectGame");
                                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                        serverName = game.getLastUsedServer();
                                        charName = game.getLastUsedChar();
                                        // The server and character row is shown only when both
                                        // last-used names are present. Otherwise it is hidden but
                                        // keeps its space, and both names may stay empty until a
                                        // dialog fills them.
                                        if (!TextUtils.isEmpty(serverName) && !TextUtils.isEmpty(charName)) {
                                            charInfoLayout.setVisibility(View.VISIBLE);
                                            tvServerName.setText(String.format(getString(R.string.server), serverName));
                                            tvCharName.setText(String.format(getString(R.string.character), charName));
                                        } else {
                                            charInfoLayout.setVisibility(View.INVISIBLE);
                                        }
                                        // Replaced on every real selection. getServers reads
                                        // selectedGameId, so the server list is always for the
                                        // game currently selected.
                                        btnChange.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (selectedGameId.equals("-1")) {
                                                    Snackbar.make(wheel, R.string.must_select_game, Snackbar.LENGTH_SHORT).show();
                                                } else {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VQMM-ChangeCharacter");
                                                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                                                    // Set before getServers, so the selection dialogs
                                                    // only update the labels. The update itself is sent
                                                    // later, when an item reward is confirmed.
                                                    serverAndCharChanged = true;
                                                    getServers(null);
                                                }
                                            }
                                        });

                                        //save last selected game id
                                        Remember.put("wheelGameId", selectedGameId);
                                        //login if not have mini game token, otherwise get list rewards
                                        if (TextUtils.isEmpty(miniGameToken)) {
                                            loginMiniGame();
                                        } else {
                                            getListRewards(miniGameToken);
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        } else if (code == 3 || code == 10) {
                            // For error codes 3 and 10, posts "SessionExpired" to the bus and
                            // shows the token-problem prompt. The spinner is not filled in this
                            // case.
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(LuckyWheelActivity.this);
                        } else {
                            // For any other non-zero code, the server's message is shown and the
                            // spinner stays unfilled.
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Exchanges the selected game, the mini-game id and the stored account token for a game access
     * token. The token is cached for later sessions and the reward list is then loaded with it.
     */
    private void loginMiniGame() {
        progressDialog.show();
        networkOperator.loginMiniGame(selectedGameId, miniGameId, Remember.get("appotaToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            // A response without data.game_access_token throws here and goes to
                            // the generic error toast, so no token is cached.
                            miniGameToken = jsonObject.getJSONObject("data").getString("game_access_token");
                            Remember.put("miniGameToken", miniGameToken);
                            getListRewards(miniGameToken);
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the reward slots for the token and sets the shown price from the free-turn count. If
     * anything other than success or code 10 comes back, the wheel area is swapped for the
     * placeholder image.
     */
    private void getListRewards(String miniGameToken) {
        progressDialog.show();
        networkOperator.getListRewards(miniGameToken, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            // Any positive total_turn shows a price of "0". The spin button uses
                            // that text to skip the charge. Example: total_turn 2 shows "0", and
                            // total_turn 0 restores the price.
                            int freeTurn = jsonObject.getInt("total_turn");
                            if (freeTurn > 0) {
                                tvPricePerSpin.setText("0");
                            } else {
                                tvPricePerSpin.setText(String.valueOf(price));
                            }
                            List<RewardItem> items = JsonUtil.parseRewardItems(jsonObject);
                            // The wheel and rewardItems get the same list in the same order.
                            // getReward depends on this to turn a reward id into a slot index.
                            wheel.setItems(items);
                            rewardItems.clear();
                            rewardItems.addAll(items);
                        } else if (code == 10) {
                            // Code 10 logs in again. A successful login calls this method again
                            // with the new token.
                            loginMiniGame();
                        } else {
                            // Hides the wheel and shows the placeholder image. onDrawn switches
                            // them back when the wheel next reports "DrawDone".
                            luckyWheelMain.setVisibility(View.GONE);
                            vqmmDummy.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        luckyWheelMain.setVisibility(View.GONE);
                        vqmmDummy.setVisibility(View.VISIBLE);
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    luckyWheelMain.setVisibility(View.GONE);
                    vqmmDummy.setVisibility(View.VISIBLE);
                    Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                luckyWheelMain.setVisibility(View.GONE);
                vqmmDummy.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Asks the server which reward the current spin wins, using the token and the current server
     * and character names. It then steers the already spinning wheel to that slot. Each failure
     * path calls luckyEnd so the spin finishes.
     */
    private void getReward() {
        // Cleared first, so a failed request leaves it null. onWheelFinished then shows the error
        // instead of the previous prize.
        rewardItem = null;
        networkOperator.getReward(miniGameToken, serverName, charName, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            //handle free turn
                            freeTurnRemain = jsonObject.getInt("total_turn");
                            // Restores the paid price only when no free turns remain. A positive
                            // count leaves the label as it was.
                            if (freeTurnRemain == 0) {
                                tvPricePerSpin.setText(String.valueOf(price));
                            }
                            rewardItem = JsonUtil.parseReward(jsonObject);
                            // Looks up the won reward's slot by id. Example: with rewardItems
                            // holding ids A, B, C and a reward with id C, the wheel is sent to
                            // slot 2. If no id matches, no target is given and only the timer
                            // below ends the spin.
                            for (RewardItem item : rewardItems) {
                                if (item.getId().equals(rewardItem.getId())) {
                                    wheel.luckyStart(rewardItems.indexOf(item));
                                    break;
                                }
                            }
                            //force end animation
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After 4000 ms, luckyEnd is called unless the wheel already
                                    // reports it should end. This stops the wheel even if it never
                                    // reached a target.
                                    if (!wheel.isShouldEnd()) {
                                        wheel.luckyEnd();
                                    }
                                }
                            }, 4000);
                        } else if (code == 10) {
                            // Code 10 starts a new login and stops the wheel. The gxu charged for
                            // this spin stays deducted.
                            loginMiniGame();
                            wheel.luckyEnd();
                        } else {
                            Snackbar.make(wheel, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
                            wheel.luckyEnd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar.make(wheel, R.string.error, Snackbar.LENGTH_SHORT).show();
                        // isShouldEnd is checked so luckyEnd is not called on a wheel that is
                        // already ending.
                        if (!wheel.isShouldEnd()) {
                            wheel.luckyEnd();
                        }
                    }
                } else {
                    Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    wheel.luckyEnd();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                Snackbar.make(wheel, R.string.error, Snackbar.LENGTH_SHORT).show();
                if (!wheel.isShouldEnd()) {
                    wheel.luckyEnd();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mini_games, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // History opens the history screen for the same miniGameId.
        switch (item.getItemId()) {
            case R.id.action_history:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VQMM-History");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                Intent intent = new Intent(mContext, LuckyWheelHistoryActivity.class);
                intent.putExtra("miniGameId", miniGameId);
                startActivity(intent);
                break;
            case android.R.id.home:
                // Going up is refused while the wheel is spinning, in the same way as
                // onBackPressed.
                if (wheel.isStart()) {
                    return false;
                } else {
                    supportFinishAfterTransition();
                }
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        EventBus.getDefault().unregister(this);
        wheel.destroySurface();
        // Only the callbacks created with TAG are affected, which here are those of
        // getSupportedGames and getMiniGames.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }

    /**
     * Runs when the bus delivers "End". It shows a result dialog based on rewardItem.getType() and
     * stops the spin sound on every path.
     */
    @Subscriber(tag = "End")
    private void onWheelFinished(String s) {
        if (rewardItem != null) {
            final String type = rewardItem.getType();
            // A "miss" result only shows a notice. The checks below compare the other types
            // case-sensitively for the popup layout but case-insensitively for the OK action.
            if (type.equalsIgnoreCase("miss")) {
                new MaterialDialog.Builder(mContext)
                        .title(R.string.sorry)
                        .content(R.string.missed)
                        .positiveText(R.string.ok)
                        .autoDismiss(true)
                        .show();
                stopSound();
            } else {
                View popup = LayoutInflater.from(mContext).inflate(R.layout.reward_popup, null);
                ImageView imageView = (ImageView) popup.findViewById(R.id.ivItemImage);
                TextView textView = (TextView) popup.findViewById(R.id.tvItemName);
                final TextView value = (TextView) popup.findViewById(R.id.tvValue);
                TextView tvRewardItem = (TextView) popup.findViewById(R.id.tvRewardItem);
                TextView tv24h = (TextView) popup.findViewById(R.id.tv24h);
                // The tv24h note appears only for "item" rewards, and the value text appears only
                // for "giftcode" rewards.
                if (type.equals("item")) {
                    tv24h.setVisibility(View.VISIBLE);
                } else {
                    tv24h.setVisibility(View.GONE);
                }
                if (type.equals("giftcode")) {
                    value.setVisibility(View.VISIBLE);
                    value.setText(rewardItem.getValue());
                } else {
                    value.setVisibility(View.GONE);
                }
                tvRewardItem.setText(String.format(getString(R.string.congrat_success_item), rewardItem.getName()));
                Picasso.with(mContext).load(rewardItem.getImage()).into(imageView);
                textView.setText(rewardItem.getName());

                new MaterialDialog.Builder(mContext)
                        .customView(popup, true)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The OK button decides the reward's effect. A gift code is copied
                                // and saved, an item needs character info, and gxu is credited to
                                // the balance.
                                if (type.equalsIgnoreCase("giftcode")) {
                                    save(rewardItem.getValue(), rewardItem.getName());
                                } else if (type.equalsIgnoreCase("item")) {
                                    // An item needs both names. If either is empty, the player is
                                    // asked to pick or enter them before the reward can be
                                    // assigned.
                                    if (TextUtils.isEmpty(serverName) || TextUtils.isEmpty(charName)) {
                                        new MaterialDialog.Builder(mContext)
                                                .title(R.string.update_char)
                                                .content(R.string.must_update_char_info)
                                                .autoDismiss(false)
                                                .positiveText(R.string.update_now)
                                                .negativeText(R.string.cancel)
                                                .cancelable(false)
                                                .canceledOnTouchOutside(false)
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        getServers(dialog);
                                                    }
                                                })
                                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        showConfirmCancel(dialog);
                                                    }
                                                })
                                                .show();
                                    } else {
                                        //update server and char info to server
                                        if (serverAndCharChanged) {
                                            // Names chosen through btnChange were only shown on
                                            // screen. They are sent now that there is a rewardItem
                                            // whose getRewardCharId can go with them.
                                            updateCharInfo(null, null);
                                        }
                                    }
                                } else if (type.equalsIgnoreCase("gxu")) {
                                    // The reward value must parse as an integer. Example: a
                                    // balance of 40 with a value of "25" gives 65, which is saved,
                                    // shown and announced with "UpdateGxu".
                                    int currentGxu = Remember.get("gxu", 0);
                                    currentGxu += Integer.valueOf(rewardItem.getValue());
                                    Remember.put("gxu", currentGxu);
                                    tvGxu.setText(String.valueOf(Remember.get("gxu", 0)));
                                    EventBus.getDefault().post("", "UpdateGxu");
                                }
                            }
                        })
                        .show();
                stopSound();
            }
        } else {
            Snackbar.make(wheel, R.string.error, Snackbar.LENGTH_SHORT).show();
            stopSound();
        }
    }


    /**
     * Confirms that the player wants to abandon the dialog given as dialogParent. Back closes only
     * this confirmation, while Cancel closes both.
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

    @Subscriber(tag = "DrawDone")
    private void onDrawn(String s) {
        luckyWheelMain.setVisibility(View.VISIBLE);
        vqmmDummy.setVisibility(View.GONE);
    }

    /**
     * Shown when the game has no server list. It collects server and character names by hand and
     * keeps the dialog open until both are filled in.
     */
    private void showInputCharacterInfo(final MaterialDialog parentDialog) {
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
                        // With autoDismiss off, a validation error leaves the dialog open. The
                        // character field is checked first, so an empty server only gets flagged
                        // once a character name is present.
                        if (TextUtils.isEmpty(editCharName.getText().toString())) {
                            tilCharacter.setError(getString(R.string.char_empty));
                        } else if (TextUtils.isEmpty(editServerName.getText().toString())) {
                            tilServer.setError(getString(R.string.server_empty));
                        } else {
                            serverName = editServerName.getText().toString();
                            charName = editCharName.getText().toString();
                            // The labels are always updated. The update is sent now only when the
                            // dialog came from a reward; after btnChange it waits for the next
                            // item reward.
                            temporaryChangeServerAndChar();
                            if (!serverAndCharChanged) {
                                updateCharInfo(dialog, parentDialog);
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
     * Sends the current names together with rewardItem.getRewardCharId(), so rewardItem must be
     * non-null. A successful reply clears serverAndCharChanged and closes either dialog that was
     * passed in.
     */
    private void updateCharInfo(final MaterialDialog dialog, final MaterialDialog parentDialog) {
        progressDialog.show();
        networkOperator.updateCharacterInfoForMiniGame(miniGameToken, charName, serverName, rewardItem.getRewardCharId(), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            // Cleared only on code 0. If the update fails, the next confirmed item
                            // reward tries it again.
                            serverAndCharChanged = false;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (parentDialog != null) {
                                parentDialog.dismiss();
                            }
                        }
                        // The server's message is shown for every parsed response, whether it
                        // reports success or an error.
                        Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                error.printStackTrace();
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!wheel.isStart()) {
            super.onBackPressed();
        }
    }

    /**
     * Loads the selected game's servers. A non-empty list opens the server and character picker,
     * and an empty list opens manual entry. parentDialog is passed through so a later successful
     * update can close it.
     */
    private void getServers(final MaterialDialog parentDialog) {
        progressDialog.show();
        networkOperator.getServers(Remember.get("appotaToken", ""), selectedGameId, new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            List<GameServer> servers = JsonUtil.parseGameServers(jsonObject);
                            // Example: a game returning zero servers goes straight to
                            // showInputCharacterInfo.
                            if (servers.size() > 0) {
                                showSelectServer(servers, parentDialog);
                            } else {
                                showInputCharacterInfo(parentDialog);
                            }
                        } else {
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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

    /**
     * Shows a picker where each server choice refills the character list. The update is accepted
     * only after both real choices are made.
     */
    private void showSelectServer(List<GameServer> gameServers, final MaterialDialog parentDialog) {
        GameServer dummy = new GameServer();
        dummy.setId("-1");
        dummy.setName(getString(R.string.select_server));
        // Adds a placeholder with id "-1" to the caller's list itself. The list therefore grows by
        // one, and the positive check treats "-1" as no choice.
        gameServers.add(0, dummy);

        View popup = LayoutInflater.from(mContext).inflate(R.layout.popup_select_server, null);
        Spinner spnServer = (Spinner) popup.findViewById(R.id.spnServer);
        Spinner spnCharacter = (Spinner) popup.findViewById(R.id.spnCharacter);

        GameServerAdapter gameServerAdapter = new GameServerAdapter(mContext, R.layout.server_spinner_item, gameServers);
        spnServer.setAdapter(gameServerAdapter);

        final List<GameCharacter> characters = new ArrayList<>();

        final GameCharacterAdapter characterAdapter = new GameCharacterAdapter(mContext, R.layout.server_spinner_item, characters);
        spnCharacter.setAdapter(characterAdapter);

        spnServer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the server drops any earlier character and rebuilds the list with a
                // "-1" placeholder first. Example: a server with 3 characters leaves the adapter
                // showing 4 rows.
                selectedServer = (GameServer) parent.getItemAtPosition(position);
                selectedCharacter = null;
                characters.clear();
                characters.add(0, new GameCharacter("-1", getString(R.string.select_char)));
                if (!selectedServer.getId().equals("-1")) {
                    characters.addAll(selectedServer.getCharacters());
                }
                characterAdapter.notifyDataSetChanged();
                // Resets the character spinner to the placeholder so a character from the previous
                // server cannot stay selected.
                spnCharacter.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnCharacter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCharacter = (GameCharacter) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        new MaterialDialog.Builder(mContext)
                .title(R.string.select_server_and_char)
                .customView(popup, true)
                .autoDismiss(false)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.update)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // selectedServer and selectedCharacter are fields, so they keep values
                        // from earlier pickers. Each check rejects null as well as the "-1"
                        // placeholder.
                        if (selectedServer == null || selectedServer.getId().equals("-1")) {
                            Toast.makeText(mContext, R.string.please_select_server, Toast.LENGTH_SHORT).show();
                        } else if (selectedCharacter == null || selectedCharacter.getId().equals("-1")) {
                            Toast.makeText(mContext, R.string.please_select_char, Toast.LENGTH_SHORT).show();
                        } else {
                            serverName = selectedServer.getName();
                            charName = selectedCharacter.getName();
                            // This follows the same rule as manual entry: the labels change now,
                            // and the update is sent immediately only when serverAndCharChanged is
                            // false.
                            temporaryChangeServerAndChar();
                            if (!serverAndCharChanged) {
                                updateCharInfo(dialog, parentDialog);
                            }
                            dialog.dismiss();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showConfirmCancel(dialog);
                    }
                })
                .show();
    }

    /**
     * Shows the chosen names in the character row without sending them. The server only learns
     * them through updateCharInfo.
     */
    private void temporaryChangeServerAndChar() {
        charInfoLayout.setVisibility(View.VISIBLE);
        tvServerName.setText(String.format(getString(R.string.server), serverName));
        tvCharName.setText(String.format(getString(R.string.character), charName));
    }

    /**
     * Copies the gift code to the clipboard and writes it under the reward name before confirming
     * to the player.
     */
    private void save(String giftCode, String name) {
        Util.copyText(mContext, giftCode);
        Util.writePlainText(giftCode, name);
        new MaterialDialog.Builder(mContext)
                .content(R.string.gift_code_saved)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Used when the intent has no mini-game id. It finds the entry named "vqmm" (any case) and
     * initialises the wheel with that entry's id and price. If no entry matches, initWheel is
     * never called.
     */
    private void getMiniGames() {
        progressDialog.show();
        networkOperator.getMinigames(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            List<MiniGame> gameList = JsonUtil.parseMiniGames(jsonObject);
                            for (MiniGame miniGame : gameList) {
                                // Only the first matching entry is used, because the loop breaks
                                // after it.
                                if (miniGame.getName().equalsIgnoreCase("vqmm")) {
                                    // get mini games id
                                    miniGameId = miniGame.getId();
                                    price = miniGame.getPrice();
                                    initWheel();
                                    break;
                                }
                            }
                        } else {
                            showErrorView(jsonObject.getString("message"));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showErrorView(getString(R.string.error));
                    }
                } else {
                    showErrorView(getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                error.printStackTrace();
                showErrorView(getString(R.string.error));
            }
        });
    }

    /**
     * The dialog cannot be cancelled, and its OK button closes the activity. The load failures it
     * reports leave the screen without a usable wheel.
     */
    private void showErrorView(String message) {
        new MaterialDialog.Builder(mContext)
                .content(message)
                .positiveText(R.string.ok)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }
}
