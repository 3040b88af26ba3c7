package com.lorvania.android;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvania.android.common.Remember;
import com.lorvania.android.fragment.MiniGamesFragment;
import com.lorvania.android.widget.LuckyWheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the mini-game list, the lucky wheel, betting and their histories. */
public class Issue10MiniGamesTest extends AppTestBase {

    @Test
    public void miniGameListOpensEachGame() {
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        ((AHBottomNavigation) main.findViewById(R.id.tabs)).setCurrentItem(0);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_holder) instanceof MiniGamesFragment);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.content_holder)
                .getView().findViewById(R.id.list);
        waitUntil(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.btnPlay).performClick();
        Intent wheel = nextStarted();
        assertEquals(LuckyWheelActivity.class.getName(), wheel.getComponent().getClassName());
        assertEquals("1", wheel.getStringExtra("miniGameId"));
        assertEquals(100, wheel.getIntExtra("price", 0));

        list.getChildAt(1).findViewById(R.id.btnPlay).performClick();
        Intent bet = nextStarted();
        assertEquals(BetGameActivity.class.getName(), bet.getComponent().getClassName());
        assertEquals("3", bet.getStringExtra("miniGameId"));
    }

    @Test
    public void spinGivesRewardAndGxuFollowsServer() throws Exception {
        onlyReward("3"); // 300 Gxu
        logIn("player1", "secret1");
        TextView drawerGxu = drawerGxu(launch(MainActivity.class)); // the screen the wheel is opened from
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        LuckyWheelActivity wheel = openWheel(null, null);
        players.get(0).invokePreparedListener(); // as the platform reports the sound prepared by create()
        wheel.findViewById(R.id.btnStartSpin).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // the spin sound plays
        waitForStop(wheel);
        assertTrue(dialogTexts().contains("300 Gxu"));
        clickDialog(DialogAction.POSITIVE);

        assertEquals(5000 - 100 + 300, gxuOnServer("1"));
        assertEquals("5200", ((TextView) wheel.findViewById(R.id.tvGxu)).getText().toString());
        waitUntil(() -> drawerGxu.getText().toString().equals("5,200"));
        assertEquals(5200, (int) Remember.get("gxu", 0));
    }

    @Test
    public void spinWithoutEnoughGxuShowsMessage() throws Exception {
        LuckyWheelActivity wheel = openWheel("player3", "secret3");
        wheel.findViewById(R.id.btnStartSpin).performClick();
        waitUntil(() -> texts(wheel).contains(wheel.getString(R.string.not_enough_gxu)));
        assertFalse(((LuckyWheelView) wheel.findViewById(R.id.wheel)).isStart());
        assertEquals(50, gxuOnServer("3"));
    }

    @Test
    public void itemRewardCharacterChosenFromServerList() throws Exception {
        onlyReward("4"); // Dragon Sword
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        spin(wheel);
        clickDialog(DialogAction.POSITIVE); // reward popup
        clickDialog(DialogAction.POSITIVE); // "update now"
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.spnServer) != null);
        MaterialDialog select = (MaterialDialog) ShadowDialog.getLatestDialog();
        choose((Spinner) select.findViewById(R.id.spnServer), 1); // Dragon S1
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Hero01
        select.getActionButton(DialogAction.POSITIVE).performClick();

        waitUntil(() -> "Your character is set to Hero01 on Dragon S1".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject row = firstRow("reward_history");
        assertEquals("Hero01", row.getString("character_name"));
        assertEquals("received", row.getString("status"));
        assertTrue(texts(wheel).contains("Hero01"));
    }

    @Test
    public void itemRewardCharacterTypedInShowsFieldError() throws Exception {
        onlyReward("4");
        synchronized (server) {
            server.data().put("servers", new JSONArray()); // no server list: typed in
        }
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        spin(wheel);
        clickDialog(DialogAction.POSITIVE);
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.editServerName) != null);
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.editServerName)).setText("S9");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(input.isShowing());
        assertEquals(wheel.getString(R.string.char_empty),
                String.valueOf(((TextInputLayout) input.findViewById(R.id.tilCharName)).getError()));

        ((EditText) input.findViewById(R.id.editCharName)).setText("Zed");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "Zed".equals(firstRow("reward_history").getString("character_name")));
        assertFalse(input.isShowing());
    }

    @Test
    public void wheelHistoryListsTheSpin() throws Exception {
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        spin(wheel);
        String reward = firstRow("reward_history").getString("name");
        clickDialog(DialogAction.POSITIVE);

        shadowOf(wheel).clickMenuItem(R.id.action_history);
        LuckyWheelHistoryActivity history = launch(LuckyWheelHistoryActivity.class, nextStarted());
        waitUntil(() -> texts(history).contains(reward));
    }

    @Test
    public void validBetTakesGxuAndUpdatesDrawer() throws Exception {
        logIn("player1", "secret1");
        TextView drawerGxu = drawerGxu(launch(MainActivity.class));
        waitUntil(() -> drawerGxu.getText().toString().equals("5,000"));
        BetGameActivity bet = openBet();

        placeBet(bet, 0, "12", "500");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> "Your bet is placed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4500, gxuOnServer("1"));
        assertEquals("4,500", ((TextView) bet.findViewById(R.id.tvGxu)).getText().toString());
        waitUntil(() -> drawerGxu.getText().toString().equals("4,500"));
    }

    @Test
    public void badBetIsRefusedBeforeSending() throws Exception {
        logIn("player1", "secret1");
        BetGameActivity bet = openBet();

        placeBet(bet, 1, "1212", "100"); // pair with the same number twice
        assertEquals(bet.getString(R.string.same_number), ShadowToast.getTextOfLatestToast());
        placeBet(bet, 0, "12", "");
        assertEquals(bet.getString(R.string.invalid_bet_gxu), ShadowToast.getTextOfLatestToast());

        assertEquals(0, server.data().getJSONArray("bets").length());
        assertEquals(5000, gxuOnServer("1"));
    }

    @Test
    public void betPastBalanceShowsServerMessage() throws Exception {
        logIn("player3", "secret3");
        BetGameActivity bet = openBet();
        placeBet(bet, 0, "12", "500");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> "You do not have enough Gxu: your balance is 50".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(50, gxuOnServer("3"));
    }

    @Test
    public void betHistoryListsTheBet() throws Exception {
        logIn("player1", "secret1");
        BetGameActivity bet = openBet();
        placeBet(bet, 1, "1234", "200");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> server.data().getJSONArray("bets").length() == 1);

        shadowOf(bet).clickMenuItem(R.id.action_history);
        BetHistoryActivity history = launch(BetHistoryActivity.class, nextStarted());
        ((android.support.v4.view.ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil(() -> texts(history).contains("12,34"));
    }

    // ---- helpers ----

    /** Opens the wheel as the mini-game list does, picks the first game and waits for the drawn wheel. */
    private LuckyWheelActivity openWheel(String user, String password) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (user != null) {
            logIn(user, password);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyWheelActivity.class);
        intent.putExtra("miniGameId", "1");
        intent.putExtra("price", 100);
        LuckyWheelActivity wheel = launch(LuckyWheelActivity.class, intent);
        Spinner games = (Spinner) wheel.findViewById(R.id.spnGame);
        waitUntil(() -> games.getCount() == 3);
        choose(games, 1);
        waitUntil(() -> wheel.findViewById(R.id.vqmmDummy).getVisibility() == View.GONE);
        return wheel;
    }

    /** Taps Start and lets the wheel turn (the clock moves) until it stops and its dialog shows. */
    private static void spin(LuckyWheelActivity wheel) {
        LuckyWheelView view = (LuckyWheelView) wheel.findViewById(R.id.wheel);
        wheel.findViewById(R.id.btnStartSpin).performClick();
        assertTrue(view.isStart());
        waitForStop(wheel);
    }

    private static void waitForStop(LuckyWheelActivity wheel) {
        LuckyWheelView view = (LuckyWheelView) wheel.findViewById(R.id.wheel);
        runUntil(() -> !view.isStart() && !dialogTexts().isEmpty());
    }

    private static TextView drawerGxu(MainActivity main) {
        return (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvGxu);
    }

    private BetGameActivity openBet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetGameActivity.class);
        intent.putExtra("miniGameId", "3");
        BetGameActivity bet = launch(BetGameActivity.class, intent);
        waitUntil(() -> betRow(bet, 1) != null);
        return bet;
    }

    private static View betRow(BetGameActivity bet, int i) {
        RecyclerView list = (RecyclerView) bet.findViewById(R.id.list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    private static void placeBet(BetGameActivity bet, int row, String numbers, String amount) {
        View item = betRow(bet, row);
        ((EditText) item.findViewById(R.id.editBetNumber)).setText(numbers);
        ((EditText) item.findViewById(R.id.editBetValue)).setText(amount);
        item.findViewById(R.id.btnPlace).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(DialogAction action) {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitUntil, but the main looper's clock moves on too (animations, delayed posts). */
    private static void runUntil(Callable<Boolean> condition) {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Makes the wheel give only the reward with this id. */
    private void onlyReward(String id) throws Exception {
        synchronized (server) {
            JSONArray rewards = server.data().getJSONArray("minigames").getJSONObject(0).getJSONArray("rewards");
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject r = rewards.getJSONObject(i);
                r.put("probability", r.getString("id").equals(id) ? 1 : 0);
            }
        }
    }

    private int gxuOnServer(String userId) throws Exception {
        synchronized (server) {
            JSONArray users = server.data().getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                if (users.getJSONObject(i).getString("user_id").equals(userId)) {
                    return users.getJSONObject(i).getInt("gxu");
                }
            }
        }
        throw new AssertionError("no user " + userId);
    }

    private JSONObject firstRow(String list) throws Exception {
        synchronized (server) {
            return server.data().getJSONArray(list).getJSONObject(0);
        }
    }
}
