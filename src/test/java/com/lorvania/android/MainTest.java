/*
 * Checks MainActivity's navigation (bottom tabs, drawer, the order Back undoes things, the unread
 * badge) and the Home tab's games, news and events lists against the test server. Fragments are
 * found through fragments(), which recurses into each added fragment's child manager because
 * Home's lists sit in a ViewPager inside HomeFragment. Most tests call activity or fragment
 * methods directly, then wait for views or server data to change. The retry tests share one
 * pattern: pad a server list past a page, wait for the first page, fail a later page, retry, and
 * assert that no row repeats.
 */
package com.lorvania.android;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.lorvania.android.common.Remember;
import com.lorvania.android.fragment.EventFragment;
import com.lorvania.android.fragment.GamesFragment;
import com.lorvania.android.fragment.GiftCodeFragment;
import com.lorvania.android.fragment.GtvFragment;
import com.lorvania.android.fragment.HomeFragment;
import com.lorvania.android.fragment.MiniGamesFragment;
import com.lorvania.android.fragment.NewsFragment;
import com.lorvania.android.fragment.ShopFragment;
import com.lorvania.android.model.Banners;
import com.lorvania.android.model.Event;
import com.lorvania.android.model.Game;
import com.lorvania.android.model.News;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (tabs, drawer, badge, Back) and the Home tab's games, news and events. */
public class MainTest extends AppTestBase {

    /**
     * Logs in first so the launched MainActivity has a session for its requests.
     */
    private MainActivity openMain(String user, String password) {
        logIn(user, password);
        return launch(MainActivity.class);
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        List<T> all = fragments(main.getSupportFragmentManager(), type);
        // Returns the first match in depth-first order, or null when no such fragment is added.
        return all.isEmpty() ? null : all.get(0);
    }

    /** The added fragments of this type in the manager, and in those of the fragments it holds. */
    private static <T extends Fragment> List<T> fragments(FragmentManager manager, Class<T> type) {
        List<T> found = new ArrayList<>();
        List<Fragment> all = manager.getFragments();
        // A null list from the manager is treated as empty, and null slots are skipped.
        for (Fragment f : all == null ? new ArrayList<Fragment>() : all) {
            // Only added fragments count, and only their child managers are searched. Fragments
            // taken off when a tab is left therefore drop out of the count that
            // homeShownAgainHoldsOneSetOfPages checks.
            if (f != null && f.isAdded()) {
                if (type.isInstance(f)) {
                    found.add(type.cast(f));
                }
                // Recurses so that pages held by a fragment's own manager, such as Home's pager
                // pages, are found too.
                found.addAll(fragments(f.getChildFragmentManager(), type));
            }
        }
        return found;
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.list);
    }

    private static void drawerPick(MainActivity main, int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Calls the drawer's listener directly with the menu item instead of tapping a drawer row.
        main.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    @Test
    public void bottomTabsSwitchFragmentAndTitle() {
        MainActivity main = openMain("player1", "secret1");
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.tabs);
        // Both arrays are indexed by tab position. Home at index 2 is visited last, so every step
        // switches away from a different tab.
        Class<?>[] shown = {MiniGamesFragment.class, GiftCodeFragment.class, HomeFragment.class, GtvFragment.class, ShopFragment.class};
        String[] titles = {"Mini games", "Gift codes", "Home", "Lorvania TV", "Shop"};
        for (int i : new int[]{0, 1, 3, 4, 2}) {
            tabs.setCurrentItem(i);
            // An always-true wait only lets queued main-thread work, such as the fragment switch,
            // run before checking.
            waitUntil(() -> true);
            assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.content_holder).getClass());
            assertEquals(titles[i], main.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void backClosesDrawerThenSearchThenGoesHomeThenLeaves() {
        MainActivity main = openMain("player1", "secret1");
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        MaterialSearchView search = (MaterialSearchView) main.findViewById(R.id.searchView);
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.tabs);
        // The tab, search and drawer are opened in that order, so each Back press must undo the
        // top layer first.
        tabs.setCurrentItem(1);
        search.showSearch();
        drawer.openDrawer(GravityCompat.START, false);

        main.onBackPressed();
        waitUntil(() -> {
            // Each pass moves the clock 50 ms and steps the slide, because the closing animation
            // only advances when a frame is computed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll(); // what each drawn frame of the closing slide does
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
        // The first Back closes only the drawer and leaves the search open.
        assertTrue(search.isSearchOpen());
        main.onBackPressed();
        assertFalse(search.isSearchOpen());
        // Closing the search keeps the current tab.
        assertEquals(1, tabs.getCurrentItem());
        main.onBackPressed();
        waitUntil(() -> true);
        // The third Back returns from tab 1 to Home instead of leaving the app.
        assertEquals(2, tabs.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_holder) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Back finishes the activity only once Home is shown.
        assertTrue(main.isFinishing());
    }

    /** The bell is drawn from the icon font that the iconic typeface AAR ships in its assets. */
    @Test
    public void unreadBadgeShowsServerCount() {
        MainActivity main = openMain("player1", "secret1");
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The badge's action view must show only the server's unread count, 2, with its line end.
        waitUntil(() -> texts(toolbar.getMenu().findItem(R.id.action_notifications).getActionView()).equals("2\n"));
        // Checks that the bell's icon font can be loaded from the library's assets.
        assertNotNull(MaterialDesignIconic.Icon.gmi_notifications_none.getTypeface().getTypeface(main));
    }

    @Test
    public void aboutShowsVersion() {
        MainActivity main = openMain("player1", "secret1");
        drawerPick(main, R.id.nav_about);
        waitUntil(() -> dialogTexts().contains("Version 1.0.1"));
    }

    @Test
    public void homeGamesListLoadsSecondPageUnderBanner() throws Exception {
        synchronized (server) {
            // Caps each games page at three, so four games need two pages.
            server.data().put("page_cap", 3);
        }
        MainActivity main = openMain("player1", "secret1");
        RecyclerView games = list(fragment(main, GamesFragment.class));
        EasyRecyclerAdapter adapter = (EasyRecyclerAdapter) games.getAdapter();
        // Scrolling on every pass keeps the list's end near the screen so the second page is
        // requested. The wait ends at five rows: the banner plus four games.
        waitUntil(() -> {
            games.scrollBy(0, 100);
            return adapter.getItemCount() == 5 && adapter.get(0) instanceof Banners;
        });
        StringBuilder names = new StringBuilder();
        // Positions 1 to 4 skip the banner and must hold the games in server order across both
        // pages.
        for (int i = 1; i < 5; i++) {
            names.append(((Game) adapter.get(i)).getName()).append(';');
        }
        assertEquals("Dragon Realm;Sky Racers;Castle Siege;Puzzle Garden;", names.toString());
        games.scrollToPosition(0); // the scrolls above may have passed its row
        waitUntil(() -> true);
        // Once scrolled back, the first game's row must be drawn again.
        assertTrue(texts(games).contains("Dragon Realm"));
    }

    /** On a tablet the pages of the banner row and of the videos' live row show the pages beside them. */
    @Test
    @Config(qualifiers = "large-xhdpi")
    public void tabletBannerAndLiveRowsPadAnEighthOfTheScreen() {
        MainActivity main = openMain("player1", "secret1");
        // An eighth of the display width, by integer division; for example, a 1280 px wide screen
        // gives 160.
        int eighth = android.content.res.Resources.getSystem().getDisplayMetrics().widthPixels / 8;
        RecyclerView games = list(fragment(main, GamesFragment.class));
        waitUntil(() -> games.getChildAt(0).findViewById(R.id.bannerPager) != null);
        // The banner pager in the first games row is padded on the left by that eighth, so the
        // neighbouring banner pages show beside the current one.
        assertEquals(eighth, games.getChildAt(0).findViewById(R.id.bannerPager).getPaddingLeft());

        ((AHBottomNavigation) main.findViewById(R.id.tabs)).setCurrentItem(3);
        waitUntil(() -> list(fragment(main, GtvFragment.class)).getChildAt(0).findViewById(R.id.bannerPager) != null);
        // The videos tab's live row pads the same eighth, here checked on the right side.
        assertEquals(eighth, list(fragment(main, GtvFragment.class)).getChildAt(0).findViewById(R.id.bannerPager).getPaddingRight());
    }

    @Test
    public void newsAndEventsLoadWhenTheirTabsShow() {
        MainActivity main = openMain("player1", "secret1");
        ViewPager pager = (ViewPager) fragment(main, HomeFragment.class).getView().findViewById(R.id.pager);
        // Pager pages 1 and 2 are news and events. Their fragments are looked up only after their
        // page is selected, and each list loads once its page shows.
        pager.setCurrentItem(1);
        RecyclerView news = list(fragment(main, NewsFragment.class));
        waitUntil(() -> texts(news).contains("Sky Racers adds four tracks"));
        pager.setCurrentItem(2);
        RecyclerView events = list(fragment(main, EventFragment.class));
        waitUntil(() -> texts(events).contains("Sky Racers cup"));
    }

    /** A retry after a later news page failed starts the list again: page one shows once. */
    @Test
    public void newsRetryAfterAFailedLaterPageShowsTheFirstPageOnce() throws Exception {
        // Copies of the first news item push the list past one page.
        addCopies("news", 0, "title");
        MainActivity main = openMain("player1", "secret1");
        ViewPager pager = (ViewPager) fragment(main, HomeFragment.class).getView().findViewById(R.id.pager);
        pager.setCurrentItem(1);
        View root = fragment(main, NewsFragment.class).getView();
        RecyclerView news = (RecyclerView) root.findViewById(R.id.list);
        EasyRecyclerAdapter adapter = (EasyRecyclerAdapter) news.getAdapter();
        // the banner row and a first page of 20
        waitUntil(() -> adapter.getItemCount() == 21);

        failLaterPageThenRetry(news, root.findViewById(R.id.error_view), "news");
        // The banner row must be back at position 0 after the rebuild before rows are counted.
        waitUntil(() -> adapter.get(0) instanceof Banners);
        // News rows are keyed by id and the banner as banners, so a doubled first page or a second
        // banner fails.
        assertNoRepeats(adapter, row -> row instanceof News ? ((News) row).getId() : "banners");
    }

    /** Leaving the Home tab and coming back leaves one set of its pages, not the old ones too. */
    @Test
    public void homeShownAgainHoldsOneSetOfPages() {
        MainActivity main = openMain("player1", "secret1");
        AHBottomNavigation tabs = (AHBottomNavigation) main.findViewById(R.id.tabs);
        waitUntil(() -> texts(list(fragment(main, GamesFragment.class))).contains("Dragon Realm"));
        // Home is left for the gift-code tab and then shown again.
        tabs.setCurrentItem(1);
        waitUntil(() -> fragment(main, GiftCodeFragment.class) != null);
        tabs.setCurrentItem(2);
        waitUntil(() -> texts(fragment(main, HomeFragment.class).getView()).contains("Dragon Realm"));
        // Exactly one games page and one news page stay added; old pages still added would raise
        // these counts.
        assertEquals(1, fragments(main.getSupportFragmentManager(), GamesFragment.class).size());
        assertEquals(1, fragments(main.getSupportFragmentManager(), NewsFragment.class).size());
    }

    @Test
    public void drawerMyGamesWithNoGamesShowsNoGamesText() {
        // This account owns no games, so My games must show its empty text.
        MainActivity main = openMain("player3", "secret3");
        drawerPick(main, R.id.nav_game_playing);
        waitUntil(() -> true);
        // Robolectric only records the started intent, so the test launches MyGamesActivity
        // itself.
        Intent next = nextStarted();
        assertEquals(MyGamesActivity.class.getName(), next.getComponent().getClassName());
        MyGamesActivity games = launch(MyGamesActivity.class, next);
        waitUntil(() -> texts(games).contains("You have no games yet."));
    }

    @Test
    public void sessionExpiredReplyLeavesMain() {
        MainActivity main = openMain("player1", "secret1");
        // Swaps in a token that the server is expected to reject as expired, then opens the inbox
        // through the bell.
        Remember.put("accessToken", "expired-token");
        MenuItem bell = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notifications);
        main.onOptionsItemSelected(bell);
        launch(InboxActivity.class, nextStarted());
        // The inbox's expired reply must also finish MainActivity.
        waitUntil(main::isFinishing);
    }

    /** Retry after a later page failed shows the first page once, under one banner. */
    @Test
    public void gamesRetryAfterAFailedLaterPageShowsEachGameOnce() throws Exception {
        // Copies of the fourth game push the list past one page.
        addCopies("games", 3, "name");
        MainActivity main = openMain("player1", "secret1");
        GamesFragment fragment = fragment(main, GamesFragment.class);
        RecyclerView games = list(fragment);
        EasyRecyclerAdapter adapter = (EasyRecyclerAdapter) games.getAdapter();
        // Twenty-one rows means the banner plus a full first page of twenty.
        waitUntil(() -> adapter.getItemCount() == 21 && adapter.get(0) instanceof Banners);
        failLaterPageThenRetry(games, fragment.getView().findViewById(R.id.error_view), "games");
        waitUntil(() -> adapter.get(0) instanceof Banners);
        assertNoRepeats(adapter, row -> row instanceof Game ? ((Game) row).getId() : "banners");
    }

    @Test
    public void eventsRetryAfterAFailedLaterPageShowsEachEventOnce() throws Exception {
        addCopies("events", 1, "name");
        MainActivity main = openMain("player1", "secret1");
        ((ViewPager) fragment(main, HomeFragment.class).getView().findViewById(R.id.pager)).setCurrentItem(2);
        EventFragment fragment = fragment(main, EventFragment.class);
        RecyclerView events = list(fragment);
        // The events list has no header row, so a full first page is twenty.
        waitUntil(() -> events.getAdapter().getItemCount() == 20);
        failLaterPageThenRetry(events, fragment.getView().findViewById(R.id.error_view), "events");
        // Rows that are not events are keyed by their text, so two identical extra rows also count
        // as a repeat.
        assertNoRepeats((EasyRecyclerAdapter) events.getAdapter(), row -> row instanceof Event ? ((Event) row).getId() : String.valueOf(row));
    }
}
