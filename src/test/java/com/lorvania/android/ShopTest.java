/*
 * Robolectric tests that log a player in, drive the shop tab of MainActivity (bottom navigation
 * item 4) and HistoryActivity, and check the results against the local test server, whose data the
 * tests read and change while holding the lock on `server`. openShop logs in, launches the main
 * screen, stores the bottom bar in the `bottom` field and waits for the shop's second item tab. So
 * any test that later calls `bottom.setCurrentItem` must have gone through openShop first. tab()
 * finds an item tab's view by its "position" argument. chooseGame, buyFirstItem, shownDialog and
 * choose then move through the game spinner, the purchase confirmation and the server/character
 * dialog, idling the main looper so that posted work runs before the next step.
 */
package com.lorvania.android;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvania.android.common.Remember;
import com.lorvania.android.fragment.ShopFragment;
import com.lorvania.android.fragment.ShopHistoryFragment;
import com.lorvania.android.model.RewardItem;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab and the history screen. */
public class ShopTest extends AppTestBase {

    @Test
    public void shopShowsTabsAndItems() {
        MainActivity main = openShop("player1", "secret1");
        TabLayout tabs = (TabLayout) shop(main).getView().findViewById(R.id.tabs);
        // The tab titles are checked only after both tabs exist; the shop view can be found before
        // its TabLayout has them.
        waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals("Equipment", tabs.getTabAt(0).getText().toString());
        assertEquals("Gift packs", tabs.getTabAt(1).getText().toString());
        // Tab 0 has no game chosen, so items of several games show together; the waits poll
        // because item rows arrive after the view does.
        waitUntil(() -> texts(tab(main, 0)).contains("Golden Helmet"));
        assertTrue(texts(tab(main, 0)).contains("Iron Shield"));
        assertTrue(texts(tab(main, 0)).contains("Turbo Engine"));
    }

    @Test
    public void gameSpinnerFiltersItems() {
        MainActivity main = openShop("player1", "secret1");
        waitUntil(() -> texts(tab(main, 1)).contains("VIP pack"));
        // Position 1 of the spinner's three entries; its id, "1", is what gets saved under
        // shopGameId below.
        chooseGame(main, 1); // Dragon Realm
        waitUntil(() -> !texts(tab(main, 1)).contains("VIP pack"));
        assertTrue(texts(tab(main, 1)).contains("Beginner pack"));
        assertEquals("1", Remember.get("shopGameId", ""));

        // the shop opened again keeps the game for the second tab and still lists the first tab
        bottom.setCurrentItem(2);
        // Going to bottom item 2 and back to 4 rebuilds the shop, so tab() gives null until the
        // new item fragment has a view; the wait checks for that first.
        bottom.setCurrentItem(4);
        waitUntil(() -> tab(main, 1) != null && texts(tab(main, 1)).contains("Beginner pack"));
        assertFalse(texts(tab(main, 1)).contains("VIP pack"));
        waitUntil(() -> texts(tab(main, 0)).contains("Iron Shield"));
    }

    @Test
    public void buyWithServerAndCharacterChosen() throws Exception {
        MainActivity main = openShop("player1", "secret1");
        chooseGame(main, 1);
        buyFirstItem(main);
        // The selection dialog is told apart from the confirmation dialog still on record by its
        // server spinner.
        MaterialDialog select = shownDialog(R.id.spnServer);
        choose((Spinner) select.findViewById(R.id.spnServer), 1); // Dragon S1
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Hero01
        select.getActionButton(DialogAction.POSITIVE).performClick();

        shownDialog(R.id.tvMessage);
        assertTrue(dialogTexts().contains("Beginner pack"));
        // The new balance is saved under "gxu" as a plain number, while the drawer shows it with a
        // grouping separator ("4,000").
        assertEquals(4000, Remember.get("gxu", 0));
        TextView drawerGxu = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tvGxu);
        waitUntil(() -> drawerGxu.getText().toString().equals("4,000"));
        // After a purchase the tab's text includes the chosen character's name.
        assertTrue(texts(tab(main, 1)).contains("Hero01"));

        HistoryActivity history = launch(HistoryActivity.class);
        waitUntil(() -> pager(history).getAdapter() != null);
        // Page 2 of the history pager is the shop page (its title is R.string.shop, see
        // historyTabsListPurchasesAndWheelRewards).
        pager(history).setCurrentItem(2);
        waitUntil(() -> texts(history).contains("Beginner pack"));
    }

    @Test
    public void buyPastBalanceShowsServerMessage() {
        MainActivity main = openShop("player3", "secret3");
        chooseGame(main, 1);
        buyFirstItem(main);
        // player3 has no character on Dragon S1: the name is typed in
        MaterialDialog select = shownDialog(R.id.spnServer);
        // Position 1 is the same first server as in the test above; no character spinner entry is
        // picked here.
        choose((Spinner) select.findViewById(R.id.spnServer), 1);
        ((EditText) select.findViewById(R.id.editCharName)).setText("Newbie");
        select.getActionButton(DialogAction.POSITIVE).performClick();

        // The server's refusal text is shown as is: the item costs 1000 and player3 holds 50.
        waitUntil(() -> texts(main).contains("You need 1000 Gxu to buy Beginner pack; you have 50"));
        // A refused purchase leaves the stored balance at 50.
        assertEquals(50, Remember.get("gxu", 0));
    }

    /** A game saved earlier but no longer offered is forgotten, and the items of all games show. */
    @Test
    public void savedGameNoLongerListedShowsAllItems() {
        logIn("player1", "secret1");
        // The id is saved before the main screen is created, so the shop finds it in Remember when
        // it first loads its games.
        Remember.put("shopGameId", "99");
        MainActivity main = launch(MainActivity.class);
        ((AHBottomNavigation) main.findViewById(R.id.tabs)).setCurrentItem(4);
        waitUntil(() -> tab(main, 1) != null && texts(tab(main, 1)).contains("VIP pack")
                && texts(tab(main, 1)).contains("Beginner pack"));
        // The unknown id "99" is replaced by "-1", the value the shop keeps when no single game is
        // chosen.
        assertEquals("-1", Remember.get("shopGameId", ""));
    }

    /** Items of a chosen game that arrive after the shop was left are dropped, not shown. */
    @Test
    public void leavingTheShopWhileItemsLoadIsQuiet() throws Exception {
        MainActivity main = openShop("player1", "secret1");
        // These are the same waits as in chooseGame, so the spinner choice below happens once the
        // first load is done.
        waitUntil(() -> ((Spinner) tab(main, 1).findViewById(R.id.spnGame)).getCount() == 3
                && texts(tab(main, 1)).contains("VIP pack"));
        ((ViewPager) shop(main).getView().findViewById(R.id.pager)).setCurrentItem(1);
        Object items;
        // The stand-in answers nothing while the test holds it: the request waits until the shop is gone.
        synchronized (server) {
            // The real item list is kept so it can be put back once the test is over.
            items = server.data().get("shop_items");
            // A plain string in place of the item list means that whatever answer the held request
            // finally gets cannot be read as items.
            server.data().put("shop_items", "broken");
            choose((Spinner) tab(main, 1).findViewById(R.id.spnGame), 1);
            // The saved id shows that the selection listener ran and the reload was sent.
            waitUntil(() -> Remember.get("shopGameId", "").equals("1"));
            bottom.setCurrentItem(2);
            // The content holder now holds another fragment, so the shop's views are gone before
            // the lock is released.
            waitUntil(() -> !(shop(main) instanceof ShopFragment));
        }
        // `end` is fixed outside the lambda because the condition must use an effectively final
        // value; the wait then lasts about two seconds, giving the late reply time to come back
        // and be handled.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        synchronized (server) {
            server.data().put("shop_items", items);
        }
        // The activity is still running after the late reply was handled.
        assertFalse(main.isFinishing());
    }

    /** Choosing another server after a character of the first one buys for the second server's character. */
    @Test
    public void changingServerDropsTheCharacterOfTheServerBefore() throws Exception {
        MainActivity main = openShop("player1", "secret1");
        chooseGame(main, 1);
        buyFirstItem(main);
        MaterialDialog select = shownDialog(R.id.spnServer);
        choose((Spinner) select.findViewById(R.id.spnServer), 1); // Dragon S1
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Hero01
        // Picking a second server after a character was chosen; the character spinner is then read
        // again at position 1, which for this server is Archer01.
        choose((Spinner) select.findViewById(R.id.spnServer), 2); // Dragon S2
        choose((Spinner) select.findViewById(R.id.spnCharacter), 1); // Archer01
        select.getActionButton(DialogAction.POSITIVE).performClick();

        shownDialog(R.id.tvMessage);
        synchronized (server) {
            // The purchase is read from the server's own records, under the lock, and not from the
            // screen.
            JSONObject bought = server.data().getJSONArray("shop_history").getJSONObject(0);
            assertEquals("Dragon S2", bought.getString("server_name"));
            assertEquals("Archer01", bought.getString("character_name"));
        }
    }

    /** A retry after a later history page failed starts the list again: page one shows once. */
    @Test
    public void historyRetryAfterAFailedLaterPageShowsTheFirstPageOnce() throws Exception {
        synchronized (server) {
            JSONArray rows = server.data().getJSONArray("shop_history");
            // 25 rows make the first page full (20 rows, waited for below) and leave 5 for a later
            // page.
            for (int i = 0; i < 25; i++) {
                rows.put(new JSONObject().put("user_id", "1").put("item_id", "1").put("item_type", "item")
                        .put("name", "Bought " + i).put("image", server.url() + "img/item1.png")
                        .put("character_name", "Hero01").put("server_name", "Dragon S1").put("game", "Dragon Realm")
                        .put("status", "received").put("price", 300).put("timestamp", 1700000000));
            }
        }
        logIn("player1", "secret1");
        HistoryActivity history = launch(HistoryActivity.class);
        waitUntil(() -> pager(history).getAdapter() != null);
        pager(history).setCurrentItem(2);
        waitUntil(() -> historyPage(history) != null && historyPage(history).getView() != null);
        View root = historyPage(history).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);

        // The base-class helper makes the later page fail and retries it; afterwards every row
        // name ("Bought 0" to "Bought 24") must appear only once, so a repeat means page one was
        // added twice.
        failLaterPageThenRetry(list, root.findViewById(R.id.error_view), "shop_history");
        assertNoRepeats((EasyRecyclerAdapter) list.getAdapter(), row -> ((RewardItem) row).getName());
    }

    @Test
    public void historyTabsListPurchasesAndWheelRewards() throws Exception {
        addHistory();
        logIn("player1", "secret1");
        HistoryActivity history = launch(HistoryActivity.class);
        waitUntil(() -> pager(history).getAdapter() != null);
        // The pager has three pages; page 0's title is the literal "vqmm" and shows the wheel
        // rewards (Dragon Sword from reward_history).
        assertEquals(3, pager(history).getAdapter().getCount());
        assertEquals("vqmm", pager(history).getAdapter().getPageTitle(0));
        assertEquals(history.getString(R.string.shop), pager(history).getAdapter().getPageTitle(2));
        waitUntil(() -> texts(history).contains("Dragon Sword"));

        pager(history).setCurrentItem(2);
        waitUntil(() -> texts(history).contains("Iron Shield"));
    }

    @Test
    public void historyRowOpensDetails() throws Exception {
        addHistory();
        logIn("player1", "secret1");
        HistoryActivity history = launch(HistoryActivity.class);
        waitUntil(() -> pager(history).getAdapter() != null);
        waitUntil(() -> texts(history).contains("Dragon Sword"));
        // The first child view of the pager is taken as the reward list; its row 0 is Dragon Sword
        // and its row 1 is the gift code.
        RecyclerView list = (RecyclerView) pager(history).getChildAt(0).findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Idling the main looper runs what the click posted, so the details dialog exists before
        // its text is read.
        shadowOf(Looper.getMainLooper()).idle();

        String details = dialogTexts();
        assertTrue(details, details.contains("Dragon Sword"));
        assertTrue(details, details.contains("Dragon S1"));
        assertTrue(details, details.contains("Hero01"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gift-code row's details show its value, DRG-9999, since it has no character or
        // server.
        assertTrue(dialogTexts(), dialogTexts().contains("DRG-9999"));
    }

    // ---- helpers ----

    private AHBottomNavigation bottom;

    /**
     * Also sets the `bottom` field, which the tests use to leave and reopen the shop.
     */
    private MainActivity openShop(String user, String password) {
        logIn(user, password);
        MainActivity main = launch(MainActivity.class);
        bottom = (AHBottomNavigation) main.findViewById(R.id.tabs);
        bottom.setCurrentItem(4);
        // Returns only once the second item tab exists and is visible, so callers can look up its
        // views right away.
        waitUntil(() -> tab(main, 1) != null && tab(main, 1).isShown());
        return main;
    }

    private static Fragment shop(MainActivity main) {
        // Whatever fragment the content holder has now; after leaving the shop this is no longer a
        // ShopFragment.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_holder);
    }

    /** The view of the shop's item tab at this position, once it exists. */
    private static View tab(MainActivity main, int position) {
        // Matches on the "position" argument and not on list order; it gives null until that tab's
        // fragment has been created.
        for (Fragment f : shop(main).getChildFragmentManager().getFragments()) {
            if (f != null && f.getArguments().getInt("position") == position) {
                return f.getView();
            }
        }
        return null;
    }

    /** Once the tab shows its games and all its items, as a user sees it before choosing. */
    private static void chooseGame(MainActivity main, int position) {
        waitUntil(() -> ((Spinner) tab(main, 1).findViewById(R.id.spnGame)).getCount() == 3
                && texts(tab(main, 1)).contains("VIP pack"));
        ((ViewPager) shop(main).getView().findViewById(R.id.pager)).setCurrentItem(1);
        choose((Spinner) tab(main, 1).findViewById(R.id.spnGame), position);
        // The reload clears the list before its reply comes (the old rows still drawn): the wait is
        // for the one item the fragment then holds.
        RecyclerView list = (RecyclerView) tab(main, 1).findViewById(R.id.list);
        // With game 1 chosen only Beginner pack remains, so one adapter item plus the old row no
        // longer drawn marks the finished reload.
        waitUntil(() -> list.getAdapter().getItemCount() == 1
                && !texts(tab(main, 1)).contains("VIP pack") && texts(tab(main, 1)).contains("Beginner pack"));
    }

    /** Taps the first item of the second tab and confirms the purchase. */
    private static void buyFirstItem(MainActivity main) {
        RecyclerView list = (RecyclerView) tab(main, 1).findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click posts its work, so the looper is idled before the confirmation dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Waits until the latest dialog is showing and holds a view with this id, and gives it. */
    private static MaterialDialog shownDialog(int viewId) {
        // Checking for the view id as well as isShowing keeps the previous, still recorded dialog
        // from being returned by mistake.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling runs the spinner's selection callback before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShopHistoryFragment historyPage(HistoryActivity history) {
        // Returns the first ShopHistoryFragment found, or null while the pager has not yet created
        // it.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShopHistoryFragment) {
                return (ShopHistoryFragment) f;
            }
        }
        return null;
    }

    private static ViewPager pager(HistoryActivity history) {
        return (ViewPager) history.findViewById(R.id.pager);
    }

    /** A wheel reward and a purchase of player1, shaped as the stand-in records them. */
    private void addHistory() throws Exception {
        // The rows are added under the lock on `server`, like every change to its data in these
        // tests.
        synchronized (server) {
            server.data().getJSONArray("reward_history").put(new JSONObject()
                    .put("user_reward_id", "ur1").put("user_id", "1").put("minigame_id", "1").put("reward_id", "4")
                    .put("name", "Dragon Sword").put("image", server.url() + "img/r4.png").put("type", "item").put("value", "1")
                    .put("character_name", "Hero01").put("server_name", "Dragon S1").put("game", "Dragon Realm")
                    .put("status", "received").put("timestamp", 1700000000));
            // A gift-code reward has empty character and server names; its code is stored in
            // "value", which the details dialog shows.
            server.data().getJSONArray("reward_history").put(new JSONObject()
                    .put("user_reward_id", "ur2").put("user_id", "1").put("minigame_id", "1").put("reward_id", "7")
                    .put("name", "Starter code").put("image", server.url() + "img/r7.png").put("type", "giftcode").put("value", "DRG-9999")
                    .put("character_name", "").put("server_name", "").put("game", "Dragon Realm")
                    .put("status", "received").put("timestamp", 1700000000));
            server.data().getJSONArray("shop_history").put(new JSONObject()
                    .put("user_id", "1").put("item_id", "1").put("item_type", "item").put("name", "Iron Shield")
                    .put("image", server.url() + "img/item1.png").put("character_name", "Hero01").put("server_name", "Dragon S1")
                    .put("game", "Dragon Realm").put("status", "received").put("price", 300).put("timestamp", 1700000000));
        }
    }
}
