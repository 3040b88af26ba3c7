/*
 * Drives the gift-code tab and the videos tab of MainActivity under Robolectric against the shared
 * test server, and checks both what the screens show and the JSON the server keeps. Each test logs
 * in, switches the bottom navigation through openTab, then waits for the fragment in
 * content_holder to fill its list before acting on it. Server data is read and changed only inside
 * synchronized (server) blocks, the lock every test takes around server.data(). Rows are found by
 * their visible text through rowWith, which climbs to the RecyclerView child so buttons inside
 * that row can be clicked.
 */
package com.lorvania.android;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.lorvania.android.fragment.GiftCodeFragment;
import com.lorvania.android.model.GiftCode;
import com.lorvania.android.model.Video;
import com.lorvania.android.model.VideoHighlight;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift-code tab (list, receive, copy) and the videos tab (live row, list, player). */
public class GiftCodesVideosTest extends AppTestBase {

    @Test
    public void giftCodeListLoadsTheNextPageOnScroll() throws Exception {
        // Adds eight codes with ids 10 to 17, each cloned from the third code by reparsing its
        // text, so renaming a copy leaves the original row unchanged.
        synchronized (server) {
            JSONArray codes = server.data().getJSONArray("giftcodes");
            for (int i = 10; i < 18; i++) {
                codes.put(new JSONObject(codes.getJSONObject(2).toString()).put("id", "" + i)
                        .put("giftcode_name", "Extra pack " + i));
            }
            // Caps each reply at eight codes, so the later copies such as Extra pack 17 arrive
            // only on a later page.
            server.data().put("page_cap", 8);
        }
        MainActivity main = openTab(1);
        waitUntil(() -> fragment(main).getView() != null);
        RecyclerView list = (RecyclerView) fragment(main).getView().findViewById(R.id.list);
        // Page 2 is asked for as soon as page 1's end comes within five rows of the screen.
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertTrue(texts(list), texts(list).contains("Dragon starter pack"));
        // Scrolling far past the end keeps the list's end near the screen, so the following pages
        // are requested until the last copy shows.
        list.scrollBy(0, 10000);
        waitUntil(() -> texts(list).contains("Extra pack 17"));
    }

    /** Retry after a later page failed shows the first page once. */
    @Test
    public void giftCodeRetryAfterAFailedLaterPageShowsEachCodeOnce() throws Exception {
        // Extra copies of the third code, renamed through giftcode_name, make the list run past
        // one page; failLaterPageThenRetry needs a later page to fail.
        addCopies("giftcodes", 2, "giftcode_name");
        MainActivity main = openTab(1);
        waitUntil(() -> fragment(main).getView() != null);
        View screen = fragment(main).getView();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        failLaterPageThenRetry(list, screen.findViewById(R.id.error_view), "giftcodes");
        // Rows are told apart by code id, so a first page added twice after the retry fails this
        // check.
        assertNoRepeats((EasyRecyclerAdapter) list.getAdapter(), row -> ((GiftCode) row).getId());
    }

    @Test
    public void giftCodeRefreshThatFailsStopsTheSpinner() {
        MainActivity main = openTab(1);
        waitUntil(() -> rowWith(main, "Dragon starter pack") != null);
        View screen = fragment(main).getView();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout);
        // With the server stopped, the refresh request fails.
        server.stop();
        // What a pull does: the spinner shows, then the listener is called.
        swipe.setRefreshing(true);
        fragment(main).onRefresh();
        // The failed refresh hides the list, and the spinner is checked only after that, so a
        // spinner left running on the error path is caught.
        waitUntil(() -> screen.findViewById(R.id.list).getVisibility() == View.GONE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void receivingShowsTheCodeAndLowersTheRemainingCount() {
        MainActivity main = openTab(1);
        receive(main, "Dragon starter pack");
        waitUntil(() -> dialogTexts().contains("DRG-1111"));

        // Dismiss the code dialog first, then call the refresh listener directly so the row is
        // read again from the server with its lowered count.
        ShadowDialog.getLatestDialog().dismiss();
        fragment(main).onRefresh();
        waitUntil(() -> texts(rowWith(main, "Dragon starter pack")).contains("Left: 2"));
    }

    /** A second receive shows the user's own code again, marked as already received. */
    @Test
    public void receivingAgainShowsTheSameCodeAsAlreadyReceived() {
        MainActivity main = openTab(1);
        receive(main, "Sky skin");
        waitUntil(() -> dialogTexts().contains("SKY-1111"));
        // Only a repeated receive carries the already-received note.
        assertFalse(dialogTexts().contains("You have already received this code."));
        ShadowDialog.getLatestDialog().dismiss();

        receive(main, "Sky skin");
        waitUntil(() -> dialogTexts().contains("SKY-1111") && dialogTexts().contains("You have already received this code."));
    }

    @Test
    public void copyingAReceivedCodePutsItOnTheClipboardAndInTheFile() throws Exception {
        MainActivity main = openTab(1);
        receive(main, "Beta badge");
        waitUntil(() -> dialogTexts().contains("CST-1111"));
        // Dexter keeps the application of the first test that set it up in a static field.
        Field dexterInstance = Dexter.class.getDeclaredField("instance");
        // Clearing the static instance lets initialize bind Dexter to this test's application
        // rather than to the one kept from an earlier test.
        dexterInstance.setAccessible(true);
        dexterInstance.set(null, null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
        // The permission is granted in advance so Dexter's check can succeed, and checkActivities
        // makes a start with no matching activity fail instead of passing unnoticed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Dexter asks through its own transparent activity, which the system would start.
        Intent[] dexter = new Intent[1];
        // A one-slot array holds the intent because the lambda can only capture effectively final
        // locals; the loop polls until the click has started something.
        waitUntil(() -> (dexter[0] = nextStarted()) != null);
        assertEquals(DexterActivity.class.getName(), dexter[0].getComponent().getClassName());
        // Launching DexterActivity with that intent plays the system's part, so the permission
        // result reaches the app and the save runs.
        launch(DexterActivity.class, dexter[0]);
        waitUntil(() -> dialogTexts().contains(main.getString(R.string.gift_code_saved)));

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CST-1111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        File file = new File(Environment.getExternalStorageDirectory(), "Lorvania/giftcodes.txt");
        // The file must hold exactly one line, name, colon and code, so an earlier append or a
        // missing line end fails.
        assertEquals("Beta badge: CST-1111\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void videosTabShowsTheLiveRowAndTheList() {
        // Tab 3 is the videos tab.
        MainActivity main = openTab(3);
        // The live row's title and two list titles must all show at the same time.
        waitUntil(() -> texts(main).contains("Dragon Realm live: guild war")
                && texts(main).contains("Sky Racers: best laps") && texts(main).contains("Castle Siege beginner guide"));
    }

    @Test
    public void openingAVideoPlaysItsUrlAndCountsTheView() throws Exception {
        MainActivity main = openTab(3);
        waitUntil(() -> texts(main).contains("Castle Siege beginner guide"));
        rowWith(main, "Castle Siege beginner guide").performClick();

        // The click starts the player with type normal and, as url, the video's page on the test
        // server.
        Intent next = nextStarted();
        assertEquals("normal", next.getStringExtra("type"));
        assertEquals(server.url() + "video/3", next.getStringExtra("url"));
        // The player is launched by hand to check that its WebView loads that same url.
        YoutubePlayerActivity player = launch(YoutubePlayerActivity.class, next);
        WebView webView = (WebView) player.findViewById(R.id.webView);
        assertEquals(server.url() + "video/3", shadowOf(webView).getLastLoadedUrl());
        // Polls under the server lock until the third video's stored view count reaches the
        // expected value, which shows that opening it reported the view.
        waitUntil(() -> {
            synchronized (server) {
                return server.data().getJSONArray("videos").getJSONObject(2).getInt("view") == 871;
            }
        });
    }

    /**
     * Logs in before launch so MainActivity starts with a session. Tab indexes run 0 mini games, 1
     * gift codes, 2 home, 3 videos, 4 shop.
     */
    private MainActivity openTab(int tab) {
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        ((AHBottomNavigation) main.findViewById(R.id.tabs)).setCurrentItem(tab);
        return main;
    }

    private static GiftCodeFragment fragment(MainActivity main) {
        // The cast holds only while the gift-code tab is shown; on any other tab it throws
        // ClassCastException.
        return (GiftCodeFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_holder);
    }

    private static void receive(MainActivity main, String name) {
        // Waits for the row first because the list fills asynchronously after the tab opens.
        waitUntil(() -> rowWith(main, name) != null);
        rowWith(main, name).findViewById(R.id.btnReceive).performClick();
    }

    /** The list row (a RecyclerView child) showing the text, or null. */
    private static View rowWith(MainActivity main, String text) {
        // Starts from the view showing the text and climbs parents until the parent is a
        // RecyclerView; null comes back when no view shows the text.
        View view = find(main.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A retry after a later page failed starts the video list again: page one shows once. */
    @Test
    public void videoRetryAfterAFailedLaterPageShowsTheFirstPageOnce() throws Exception {
        addCopies("videos", 2, "title");
        MainActivity main = openTab(3);
        // The fragment is looked up again on each pass because the tab's fragment may not have its
        // view yet.
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_holder).getView() != null);
        View root = main.getSupportFragmentManager().findFragmentById(R.id.content_holder).getView();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.list);
        EasyRecyclerAdapter adapter = (EasyRecyclerAdapter) list.getAdapter();
        // the live row and a first page of 20
        waitUntil(() -> adapter.getItemCount() == 21);

        failLaterPageThenRetry(list, root.findViewById(R.id.error_view), "videos");
        // The retry rebuilds the list, so the wait is for the live row to be back at position 0
        // before counting.
        waitUntil(() -> adapter.get(0) instanceof VideoHighlight);
        // The live row has no id and is keyed as live, so a second live row counts as a repeat.
        assertNoRepeats(adapter, row -> row instanceof Video ? ((Video) row).getId() : "live");
    }
}
