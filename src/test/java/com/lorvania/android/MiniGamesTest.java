/*
 * Exercises the mini-game screens: the list on the first tab, the lucky wheel with its rewards and
 * character choice, the number betting screen, and the history lists of both. Each result is
 * checked on screen and in the test server's JSON. onlyReward fixes the wheel's outcome by giving
 * every reward but one zero probability. runUntil drives spins by moving the main looper's clock
 * until the animation and delayed posts finish. clickDialog waits for the latest MaterialDialog to
 * show before pressing its button. Gxu balances are read back with gxuOnServer under the server
 * lock and from Remember.
 */
package com.lorvania.android;

import android.app.Activity;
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
import com.lorvania.android.fragment.MiniGameHistoryFragment;
import com.lorvania.android.model.BetItem;
import com.lorvania.android.model.RewardItem;
import com.lorvania.android.fragment.MiniGamesFragment;
import com.lorvania.android.widget.LuckyWheelView;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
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

/** The mini-game list, the lucky wheel, betting and their histories. */
public class MiniGamesTest extends AppTestBase {

    @Test
    public void miniGameListOpensEachGame() {
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        ((AHBottomNavigation) main.findViewById(R.id.tabs)).setCurrentItem(0);
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_holder) instanceof MiniGamesFragment);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentById(R.id.content_holder)
                .getView().findViewById(R.id.list);
        // Waits until both list rows are bound, so each row's play button can be clicked.
        waitUntil(() -> list.getChildCount() == 2);

        // The first row opens the wheel for game 1 at a price of 100.
        list.getChildAt(0).findViewById(R.id.btnPlay).performClick();
        Intent wheel = nextStarted();
        assertEquals(LuckyWheelActivity.class.getName(), wheel.getComponent().getClassName());
        assertEquals("1", wheel.getStringExtra("miniGameId"));
        assertEquals(100, wheel.getIntExtra("price", 0));

        // The second row opens the betting screen for game 3.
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
        // Keeps the shadow of every MediaPlayer created from now on, so the spin sound's state can
        // be read.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Null user and password skip logIn, because this test has already logged in to open
        // MainActivity.
        LuckyWheelActivity wheel = openWheel(null, null);
        wheel.findViewById(R.id.btnStartSpin).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState()); // the spin sound plays
        wheel.findViewById(R.id.btnStartSpin).performClick(); // a tap while it turns costs nothing
        // The click during the turn starts no second spin, so only one reward dialog is waited
        // for.
        waitForStop(wheel);
        assertTrue(dialogTexts().contains("300 Gxu"));
        clickDialog(DialogAction.POSITIVE);

        // 5000 to start, less the 100 price, plus the 300 won, gives 5200 on the server.
        assertEquals(5000 - 100 + 300, gxuOnServer("1"));
        // The wheel shows the balance without grouping, while the drawer below shows 5,200.
        assertEquals("5200", ((TextView) wheel.findViewById(R.id.tvGxu)).getText().toString());
        waitUntil(() -> drawerGxu.getText().toString().equals("5,200"));
        // The saved balance follows the server too, so other screens read 5200.
        assertEquals(5200, Remember.get("gxu", 0));
    }

    @Test
    public void refusedSpinStopsTheWheelWithoutTheLastReward() throws Exception {
        onlyReward("3");
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        spin(wheel);
        clickDialog(DialogAction.POSITIVE); // 300 Gxu, now 5200
        // The first user's balance drops to zero, so the server refuses the next turn.
        synchronized (server) {
            server.data().getJSONArray("users").getJSONObject(0).put("gxu", 0); // the server refuses the next turn
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first turn's own stop is past
        // Counts this screen's dialogs before the refused turn, to prove the turn adds none.
        int dialogs = materialDialogs(wheel);
        LuckyWheelView view = (LuckyWheelView) wheel.findViewById(R.id.wheel);
        wheel.findViewById(R.id.btnStartSpin).performClick();
        // The refused turn must still stop the wheel.
        runUntil(() -> !view.isStart());
        assertEquals(dialogs, materialDialogs(wheel)); // no reward shown
        // The saved balance is 5200 less the 100 price of the refused turn, with no reward added.
        assertEquals(5100, Remember.get("gxu", 0));
    }

    @Test
    public void wheelOpenedFromLinkFindsItsMiniGame() {
        // Gives every media source a 1000 ms duration so the spin sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        logIn("player1", "secret1");
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("lorvania://vqmm"));
        LuckyWheelActivity wheel = launch(LuckyWheelActivity.class,
                link.setClass(RuntimeEnvironment.getApplication(), LuckyWheelActivity.class));
        waitUntil(() -> ((Spinner) wheel.findViewById(R.id.spnGame)).getCount() == 3);
        // The price shown is the first mini game's 100.
        assertEquals("100", ((TextView) wheel.findViewById(R.id.tvPricePerSpin)).getText().toString());
    }

    @Test
    public void spinWithoutEnoughGxuShowsMessage() throws Exception {
        // Player 3 holds 50 Gxu, below the 100 price.
        LuckyWheelActivity wheel = openWheel("player3", "secret3");
        wheel.findViewById(R.id.btnStartSpin).performClick();
        waitUntil(() -> texts(wheel).contains(wheel.getString(R.string.not_enough_gxu)));
        // The wheel never starts, and the server balance stays at 50.
        assertFalse(((LuckyWheelView) wheel.findViewById(R.id.wheel)).isStart());
        assertEquals(50, gxuOnServer("3"));
    }

    @Test
    public void itemRewardCharacterChosenFromServerList() throws Exception {
        onlyReward("4"); // Dragon Sword
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        // characterDialog returns the dialog only once it shows the server spinner, which is the
        // form used when the server has a server list.
        MaterialDialog select = characterDialog(wheel, R.id.spnServer);
        choose((Spinner) select.findViewById(R.id.spnServer), 1); // Dragon S1
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Hero01
        select.getActionButton(DialogAction.POSITIVE).performClick();

        // The toast names the chosen character and server.
        waitUntil(() -> "Your character is set to Hero01 on Dragon S1".equals(ShadowToast.getTextOfLatestToast()));
        // firstRow reads index 0 of reward_history, where this spin's record is expected.
        JSONObject row = firstRow("reward_history");
        assertEquals("Hero01", row.getString("character_name"));
        assertEquals("received", row.getString("status"));
        // The wheel screen shows the chosen character after the update.
        assertTrue(texts(wheel).contains("Hero01"));
    }

    @Test
    public void itemRewardCharacterOfTheServerChosenLast() throws Exception {
        onlyReward("4");
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        MaterialDialog select = characterDialog(wheel, R.id.spnServer);
        choose((Spinner) select.findViewById(R.id.spnServer), 1); // Dragon S1
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Hero01
        // Picking another server after a character was chosen must reload the character list, so
        // the second pick, Archer01 on Dragon S2, is the one sent.
        choose((Spinner) select.findViewById(R.id.spnServer), 2); // Dragon S2
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Archer01
        select.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "Your character is set to Archer01 on Dragon S2".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void itemRewardCharacterTypedInShowsFieldError() throws Exception {
        onlyReward("4");
        synchronized (server) {
            server.data().put("servers", new JSONArray()); // no server list: typed in
        }
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        MaterialDialog input = characterDialog(wheel, R.id.editServerName);
        ((EditText) input.findViewById(R.id.editServerName)).setText("S9");
        // With only the server typed in, Positive must keep the dialog open; idle lets the click's
        // work run before the check.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(input.isShowing());
        // The error is set on the TextInputLayout around the character field, not on the field
        // itself.
        assertEquals(wheel.getString(R.string.char_empty),
                String.valueOf(((TextInputLayout) input.findViewById(R.id.tilCharName)).getError()));

        ((EditText) input.findViewById(R.id.editCharName)).setText("Zed");
        // Once a character name is typed, the same button saves it to the server record and closes
        // the dialog.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "Zed".equals(firstRow("reward_history").getString("character_name")));
        assertFalse(input.isShowing());
    }

    @Test
    public void wheelHistoryListsTheSpin() throws Exception {
        LuckyWheelActivity wheel = openWheel("player1", "secret1");
        spin(wheel);
        // The reward's name is read from the server record before the popup closes, so the history
        // can be searched for it.
        String reward = firstRow("reward_history").getString("name");
        clickDialog(DialogAction.POSITIVE);

        // clickMenuItem sends the history item to the activity's menu handler; the started intent
        // is then launched by hand.
        shadowOf(wheel).clickMenuItem(R.id.action_history);
        LuckyWheelHistoryActivity history = launch(LuckyWheelHistoryActivity.class, nextStarted());
        waitUntil(() -> texts(history).contains(reward));
    }

    @Test
    public void validBetTakesGxuAndUpdatesDrawer() throws Exception {
        logIn("player1", "secret1");
        TextView drawerGxu = drawerGxu(launch(MainActivity.class));
        // The drawer must show the starting 5,000 before the bet, so the later change is really
        // caused by it.
        waitUntil(() -> drawerGxu.getText().toString().equals("5,000"));
        BetGameActivity bet = openBet();

        // Row 0 takes number 12 with a 500 Gxu stake; the dialog that follows confirms the bet.
        placeBet(bet, 0, "12", "500");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> "Your bet is placed".equals(ShadowToast.getTextOfLatestToast()));
        // 5000 less the 500 stake.
        assertEquals(4500, gxuOnServer("1"));
        // The bet screen groups thousands, unlike the wheel's balance.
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
        placeBet(bet, 0, "12", "99999999999"); // past int's range
        assertEquals(bet.getString(R.string.invalid_bet_gxu), ShadowToast.getTextOfLatestToast());

        // No bet reached the server and the balance is unchanged, so all three inputs were stopped
        // on the device.
        assertEquals(0, server.data().getJSONArray("bets").length());
        assertEquals(5000, gxuOnServer("1"));
    }

    @Test
    public void betPastBalanceShowsServerMessage() throws Exception {
        logIn("player3", "secret3");
        BetGameActivity bet = openBet();
        placeBet(bet, 0, "12", "500");
        clickDialog(DialogAction.POSITIVE);
        // The refusal text comes from the server and includes the balance, 50.
        waitUntil(() -> "You do not have enough Gxu: your balance is 50".equals(ShadowToast.getTextOfLatestToast()));
        // The refused bet leaves the server balance untouched.
        assertEquals(50, gxuOnServer("3"));
    }

    @Test
    public void betHistoryListsTheBet() throws Exception {
        logIn("player1", "secret1");
        BetGameActivity bet = openBet();
        // Row 1 takes the four digits 1234, shown in the history as 12,34.
        placeBet(bet, 1, "1234", "200");
        clickDialog(DialogAction.POSITIVE);
        waitUntil(() -> server.data().getJSONArray("bets").length() == 1);

        shadowOf(bet).clickMenuItem(R.id.action_history);
        BetHistoryActivity history = launch(BetHistoryActivity.class, nextStarted());
        ((android.support.v4.view.ViewPager) history.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil(() -> texts(history).contains("12,34"));
    }

    @Test
    public void betHistoryRetryAfterAFailedLaterPageShowsEachBetOnce() throws Exception {
        // Seeds forty bets for user 1 with numbers 00 to 39 under unique ids b0 to b39, and caps
        // pages at six so the history spans many pages.
        synchronized (server) {
            for (int i = 0; i < 40; i++) {
                server.data().getJSONArray("bets").put(new JSONObject().put("id", "b" + i).put("user_id", "1")
                        .put("config_id", "1").put("number", String.format("%02d", i)).put("bet_point", 100)
                        .put("win_point", 0).put("status", 0).put("timestamp", 1700000000));
            }
            server.data().put("page_cap", 6);
        }
        logIn("player1", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetHistoryActivity.class);
        intent.putExtra("miniGameId", "3");
        BetHistoryActivity history = launch(BetHistoryActivity.class, intent);
        // The list may not exist until layout, so the wait checks for it first and then for at
        // least a first page of six.
        waitUntil(() -> list(history) != null && list(history).getAdapter().getItemCount() >= 6);
        // The error view is found beside the list through its parent, since the list sits in a
        // pager page rather than straight in the activity.
        failLaterPageThenRetry(list(history), ((View) list(history).getParent()).findViewById(R.id.error_view), "bets");
        assertNoRepeats((EasyRecyclerAdapter) list(history).getAdapter(), bet -> ((BetItem) bet).getId());
    }

    @Test
    public void wheelHistoryRetryAfterAFailedLaterPageShowsEachRewardOnce() throws Exception {
        // Seeds forty wheel rewards for user 1 on game 1 named Gxu 0 to Gxu 39, so each name is
        // unique and can serve as the repeat key.
        synchronized (server) {
            for (int i = 0; i < 40; i++) {
                server.data().getJSONArray("reward_history").put(new JSONObject().put("user_reward_id", "ur" + i)
                        .put("user_id", "1").put("minigame_id", "1").put("reward_id", "3").put("name", "Gxu " + i)
                        .put("image", "").put("type", "gxu").put("value", "300").put("character_name", "")
                        .put("server_name", "").put("game", "Dragon Realm").put("status", "received").put("timestamp", 1700000000));
            }
            // Six per page spreads the forty rows over seven pages.
            server.data().put("page_cap", 6);
        }
        logIn("player1", "secret1");
        LuckyWheelHistoryActivity history = launch(LuckyWheelHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LuckyWheelHistoryActivity.class).putExtra("miniGameId", "1"));
        waitUntil(() -> list(history) != null && list(history).getAdapter().getItemCount() >= 6);
        failLaterPageThenRetry(list(history), history.findViewById(R.id.error_view), "reward_history");
        assertNoRepeats((EasyRecyclerAdapter) list(history).getAdapter(), reward -> ((RewardItem) reward).getName());
    }

    /** A reward without an image, bound to the row that showed another reward's image, shows the default icon. */
    @Test
    public void wheelHistoryRowWithoutImageDropsTheLastOne() throws Exception {
        // The row is kept so its name can be changed later under the same lock; its image is empty
        // from the start.
        JSONObject row;
        synchronized (server) {
            row = new JSONObject().put("user_reward_id", "ur1").put("user_id", "1").put("minigame_id", "1")
                    .put("reward_id", "4").put("name", "Dragon Sword").put("image", "")
                    .put("type", "item").put("value", "1").put("character_name", "Hero01").put("server_name", "Dragon S1")
                    .put("game", "Dragon Realm").put("status", "received").put("timestamp", 1700000000);
            server.data().getJSONArray("reward_history").put(row);
        }
        logIn("player1", "secret1");
        LuckyWheelHistoryActivity history = launch(LuckyWheelHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LuckyWheelHistoryActivity.class).putExtra("miniGameId", "1"));
        waitUntil(() -> texts(list(history)).contains("Dragon Sword"));
        android.widget.ImageView image = (android.widget.ImageView) list(history).getChildAt(0).findViewById(R.id.ivItemImage);
        // A ColorDrawable marks the row as if an earlier reward's picture had been drawn there.
        image.setImageDrawable(new android.graphics.drawable.ColorDrawable(0xFFE53935)); // the sword's picture
        // Only the name changes, so the refreshed row is bound again into the same view with an
        // empty image.
        synchronized (server) {
            row.put("name", "Mystery box");
        }
        ((MiniGameHistoryFragment) history.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitUntil(() -> texts(list(history)).contains("Mystery box"));
        image = (android.widget.ImageView) list(history).getChildAt(0).findViewById(R.id.ivItemImage);
        // After rebinding, the marker drawable must be replaced by the default icon.
        assertFalse(image.getDrawable() instanceof android.graphics.drawable.ColorDrawable);
    }

    /** The bet list of the history is left while its (failing) request is held by the stand-in. */
    @Test
    public void betHistoryLeftBeforeItsReplyStaysQuiet() throws Exception {
        logIn("player1", "secret1");
        // The bets list is made to fail, so the screen's request ends in an error.
        breakList("bets");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyWheelHistoryActivity.class)
                .putExtra("miniGameId", "3");
        // The activity goes through its whole life while the server lock is held, so its reply can
        // only come after the screen is destroyed.
        synchronized (server) {
            Robolectric.buildActivity(LuckyWheelHistoryActivity.class, intent).setup().pause().stop().destroy();
        }
        // Half a second for the failed reply to arrive, then idle runs its callback. The test
        // passes if nothing throws.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- helpers ----

    /** Dialogs this screen has shown (screens of earlier tests stay on the shared bus). */
    private static int materialDialogs(Activity screen) {
        // Dialogs from earlier screens stay in ShadowDialog's list, so each one is traced back to
        // its owner.
        int n = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            android.content.Context context = dialog.getContext();
            // Unwraps context wrappers until the screen is reached or the chain ends; only
            // MaterialDialogs whose chain reaches this activity are counted.
            while (context instanceof android.content.ContextWrapper && context != screen) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            n += dialog instanceof MaterialDialog && context == screen ? 1 : 0;
        }
        return n;
    }

    private static RecyclerView list(Activity screen) {
        // Null until the activity's layout holds the list.
        return (RecyclerView) screen.findViewById(R.id.list);
    }

    /** Opens the wheel as the mini-game list does, picks the first game and waits for the drawn wheel. */
    private LuckyWheelActivity openWheel(String user, String password) {
        // Every media source reports a 1000 ms duration, so the spin sound can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Null user skips logIn, for callers that are already logged in.
        if (user != null) {
            logIn(user, password);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LuckyWheelActivity.class);
        intent.putExtra("miniGameId", "1");
        intent.putExtra("price", 100);
        LuckyWheelActivity wheel = launch(LuckyWheelActivity.class, intent);
        Spinner games = (Spinner) wheel.findViewById(R.id.spnGame);
        // The game spinner must hold all three entries before a choice can be made.
        waitUntil(() -> games.getCount() == 3);
        choose(games, 1);
        // The wheel counts as drawn once the vqmmDummy view is hidden.
        waitUntil(() -> wheel.findViewById(R.id.vqmmDummy).getVisibility() == View.GONE);
        return wheel;
    }

    /** Spins, takes the item won and chooses "update now": the dialog for the character, once it holds viewId. */
    private static MaterialDialog characterDialog(LuckyWheelActivity wheel, int viewId) {
        // Spinning here comes after onlyReward has fixed an item reward, so the popup leads on to
        // the update dialog.
        spin(wheel);
        clickDialog(DialogAction.POSITIVE); // reward popup
        clickDialog(DialogAction.POSITIVE); // "update now"
        // The latest dialog is returned only once it holds viewId, which tells the server-list
        // form from the typed-in form.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps Start and lets the wheel turn (the clock moves) until it stops and its dialog shows. */
    private static void spin(LuckyWheelActivity wheel) {
        LuckyWheelView view = (LuckyWheelView) wheel.findViewById(R.id.wheel);
        wheel.findViewById(R.id.btnStartSpin).performClick();
        // The click sets the started flag at once, before the clock moves.
        assertTrue(view.isStart());
        waitForStop(wheel);
    }

    private static void waitForStop(LuckyWheelActivity wheel) {
        LuckyWheelView view = (LuckyWheelView) wheel.findViewById(R.id.wheel);
        // Both must hold: the wheel has stopped and some dialog text is showing.
        runUntil(() -> !view.isStart() && !dialogTexts().isEmpty());
    }

    private static TextView drawerGxu(MainActivity main) {
        // The balance sits in header view 0 of the drawer.
        return (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tvGxu);
    }

    private BetGameActivity openBet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BetGameActivity.class);
        intent.putExtra("miniGameId", "3");
        BetGameActivity bet = launch(BetGameActivity.class, intent);
        // Waiting for position 1 means both bet rows are bound.
        waitUntil(() -> betRow(bet, 1) != null);
        return bet;
    }

    private static View betRow(BetGameActivity bet, int i) {
        RecyclerView list = (RecyclerView) bet.findViewById(R.id.list);
        // Null while that adapter position has no bound view.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    private static void placeBet(BetGameActivity bet, int row, String numbers, String amount) {
        View item = betRow(bet, row);
        ((EditText) item.findViewById(R.id.editBetNumber)).setText(numbers);
        ((EditText) item.findViewById(R.id.editBetValue)).setText(amount);
        // The place button validates the row; bad input only raises a toast, and good input opens
        // the confirm dialog.
        item.findViewById(R.id.btnPlace).performClick();
        // Idle runs the click's queued work, so a toast is there to read at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Spinner spinner, int position) {
        // Idle runs the selection listener, which may start requests for dependent spinners.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickDialog(DialogAction action) {
        // Waits for the latest dialog to be a showing MaterialDialog, so a button is never pressed
        // on a dialog that is closed or not yet shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        // Idle runs the button's handlers before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like waitUntil, but the main looper's clock moves on too (animations, delayed posts). */
    private static void runUntil(Callable<Boolean> condition) {
        waitUntil(() -> {
            // Each pass moves the clock 100 ms before checking, unlike waitUntil alone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** Makes the wheel give only the reward with this id. */
    private void onlyReward(String id) throws Exception {
        synchronized (server) {
            // Only the first mini game's rewards change.
            JSONArray rewards = server.data().getJSONArray("minigames").getJSONObject(0).getJSONArray("rewards");
            for (int i = 0; i < rewards.length(); i++) {
                JSONObject r = rewards.getJSONObject(i);
                // Ids are compared as strings; the match gets probability 1 and every other reward
                // 0.
                r.put("probability", r.getString("id").equals(id) ? 1 : 0);
            }
        }
    }

    private int gxuOnServer(String userId) throws Exception {
        synchronized (server) {
            JSONArray users = server.data().getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                // Users are matched by user_id, not by their position in the array.
                if (users.getJSONObject(i).getString("user_id").equals(userId)) {
                    return users.getJSONObject(i).getInt("gxu");
                }
            }
        }
        // Fails the test when no user has that id.
        throw new AssertionError("no user " + userId);
    }

    private JSONObject firstRow(String list) throws Exception {
        synchronized (server) {
            // Reads index 0 under the lock, the first row of the named server list.
            return server.data().getJSONArray(list).getJSONObject(0);
        }
    }
}
