/*
 * Drives the search, game, news and event screens end to end against the test server from
 * AppTestBase. After each step it runs the main looper until the expected text appears, then
 * asserts. Screens open either through launch with a hand-built intent, or by tapping a row and
 * reading the intent that was started, which may then be launched. Several tests change the
 * server's JSON data under synchronized(server), to make a list fail, grow past one page, change a
 * row, or hold back a reply. Small helpers find rows, fragments and fields by text or type.
 */
package com.lorvania.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvania.android.common.Util;
import com.lorvania.android.fragment.AllResultFragment;
import com.lorvania.android.fragment.GameGiftCodeFragment;
import com.lorvania.android.fragment.GameNewsFragment;
import com.lorvania.android.fragment.GamesResultFragment;
import com.lorvania.android.model.Game;
import com.lorvania.android.model.GiftCode;
import com.lorvania.android.model.News;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Search, game details, news details and event details against the stand-in. */
public class DetailsTest extends AppTestBase {

    /** Drawn as the screen shows it: the open search field is on top, not under the toolbar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typingAPartialNameSuggestsAndSubmitOpensResults() {
        // The intent that logIn returns is not used; the test opens MainActivity itself.
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        MaterialSearchView searchView = (MaterialSearchView) main.findViewById(R.id.searchView);
        searchView.showSearch();
        // The text field is the first EditText in a depth-first walk of the search view.
        EditText field = find(searchView, EditText.class);
        field.setText("drag");
        // "drag" is only part of a name, so this wait shows that suggestions match on partial
        // text.
        waitUntil(() -> texts(searchView).contains("Dragon Realm season 2 starts"));
        View screen = main.getWindow().getDecorView();
        // The whole window is drawn into a bitmap with native graphics, so the pixels are what the
        // screen would show.
        Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shown));
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // getLocationInWindow gives the field's position in the drawn window. The pixel checked
        // sits two pixels inside its right edge, halfway down, and must be white. If another view
        // were drawn over the field, the pixel would come from that view.
        assertEquals(Color.WHITE, shown.getPixel(at[0] + field.getWidth() - 2, at[1] + field.getHeight() / 2));
        assertTrue(texts(searchView), texts(searchView).contains("Dragon Realm double XP weekend"));

        // Sending the search IME action submits the query. The next started intent must be the
        // results screen, carrying the typed text as its keyword.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = nextStarted();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("drag", next.getStringExtra("keyword"));
    }

    @Test
    public void searchShowsTheMatchingGameAndNewsAndOpensTheNews() {
        SearchResultActivity results = search("sky");
        waitUntil(() -> texts(results).contains("Sky Racers adds four tracks"));
        assertTrue(texts(results), texts(results).contains("Airship racing"));

        // rowWith climbs from the title up to the list row, which is the view the holder listens
        // on for taps.
        rowWith(results.getWindow().getDecorView(), "Sky Racers adds four tracks").performClick();
        Intent next = nextStarted();
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The news row passes its id as a string extra named newsId.
        assertEquals("2", next.getStringExtra("newsId"));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyText() {
        SearchResultActivity results = search("nothing like this");
        // The expected text is read from the app's string resources, so it matches whatever that
        // resource holds.
        String empty = results.getString(R.string.no_result);
        waitUntil(() -> texts(results).contains(empty));
        // The empty text must stand alone, with no game or news row beside it.
        assertFalse(texts(results).contains("Dragon"));
    }

    @Test
    public void gameDetailsFromAGameRowFillsItsThreeTabs() {
        SearchResultActivity results = search("dragon");
        // This is the games-only tab's view, so the row clicked below is a game row, not a mixed
        // result.
        View games = fragment(results, GamesResultFragment.class).getView();
        waitUntil(() -> texts(games).contains("Dragon Realm"));
        rowWith(games, "Dragon Realm").performClick();
        Intent next = nextStarted();
        // A row in the games tab passes the whole Game as a parcelable. The mixed-results row in
        // the next test passes only a gameId string.
        assertEquals("1", ((Game) next.getParcelableExtra("game")).getId());

        GameDetailsActivity details = launch(GameDetailsActivity.class, next);
        // This game's fan page and forum buttons must be shown.
        assertThreeTabs(details, "Raise your dragon", "Dragon Realm season 2 starts", "Dragon starter pack", View.VISIBLE);
    }

    @Test
    public void gameDetailsFromASearchResultLoadsTheGameById() {
        SearchResultActivity results = search("castle");
        waitUntil(() -> texts(results).contains("Castle strategy"));
        rowWith(results.getWindow().getDecorView(), "Castle Siege").performClick();
        Intent next = nextStarted();
        assertEquals("3", next.getStringExtra("gameId"));

        GameDetailsActivity details = launch(GameDetailsActivity.class, next);
        // For this game, loaded by id, both link buttons must be gone.
        assertThreeTabs(details, "Build walls, train archers", "Castle Siege open beta", "Beta badge", View.GONE);
    }

    @Test
    public void aGameWithoutNewsOrGiftCodesSaysSoInBothTabs() {
        // Opened with only a gameId and no Game extra, so the screen has to load the game itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class)
                .putExtra("gameId", "4");
        GameDetailsActivity details = launch(GameDetailsActivity.class, intent);
        // The expected texts for the news and gift-code tabs come from the app's resources.
        assertThreeTabs(details, "Match flowers", details.getString(R.string.no_news),
                details.getString(R.string.no_gc), View.GONE);
    }

    @Test
    public void newsDetailsByIdAndByLink() {
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("newsId", "1");
        NewsDetailsActivity news = launch(NewsDetailsActivity.class, byId);
        waitUntil(() -> texts(news).contains("Season 2 of Dragon Realm opens today."));
        assertTrue(texts(news), texts(news).contains("Dragon Realm season 2 starts"));
        TextView time = (TextView) news.findViewById(R.id.tvTime);
        // The expected time is formatted with the app's own Util.printLongTime from the raw
        // timestamp, so the two strings must match exactly.
        assertEquals(Util.printLongTime(news, 1700100000), time.getText().toString());
        // The <img> is shown through the activity's ImageGetter: placeholder first, then the download.
        TextView content = (TextView) news.findViewById(R.id.tvNewsContent);
        ImageSpan[] images = ((Spanned) content.getText()).getSpans(0, content.getText().length(), ImageSpan.class);
        // A single ImageSpan shows that the article's one image became one span in the text.
        assertEquals(1, images.length);
        waitUntil(() -> images[0].getDrawable().getLevel() == 1);

        // The same screen is opened from a VIEW link instead of a newsId extra, and it must load
        // the article the link names.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("lorvania://news/2"));
        NewsDetailsActivity linked = launch(NewsDetailsActivity.class, link);
        waitUntil(() -> texts(linked).contains("Sky Racers adds four tracks"));
        assertTrue(texts(linked), texts(linked).contains("Storm Pass"));
    }

    @Test
    public void unknownNewsShowsTheServersMessageAndRetries() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra("newsId", "77");
        NewsDetailsActivity news = launch(NewsDetailsActivity.class, intent);
        // The text shown comes from the server's error reply for an id it does not have.
        waitUntil(() -> texts(news).contains("News not found"));

        // The article is added under the server lock so the server does not read the array while
        // it is being changed. A Retry after this point must find it.
        synchronized (server) {
            server.data().getJSONArray("news").put(new JSONObject().put("id", "77").put("title", "Late article")
                    .put("images", "").put("landing", "").put("content", "<p>Here now.</p>").put("timestamp", 1700000000));
        }
        // Retry is found by its resource text and clicked, which asks the server again.
        find(news.getWindow().getDecorView(), news.getString(R.string.retry)).performClick();
        waitUntil(() -> texts(news).contains("Late article"));
    }

    @Test
    public void eventDetailsShowsTheEvent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity.class)
                .putExtra("eventId", "2");
        EventDetailsActivity event = launch(EventDetailsActivity.class, intent);
        waitUntil(() -> texts(event).contains("Sky Racers cup"));
        // The start and end times are shown together as one range string.
        assertTrue(texts(event), texts(event).contains("2024-07-01 00:00:00 - 2024-07-15 23:59:59"));
        assertTrue(texts(event), texts(event).contains("The best three racers win a golden airship."));
    }

    /** Info (with the fan page and forum buttons shown or not), news and gift-code tabs. */
    private void assertThreeTabs(GameDetailsActivity details, String desc, String news, String giftCode, int links) {
        // With the pager's default offscreen limit of one, tab 1 is built beside tab 0, so its
        // news text can be waited on without switching. Tab 2 is built only after moving there.
        waitUntil(() -> texts(details).contains(desc) && texts(details).contains(news));
        assertEquals(links, details.findViewById(R.id.btnFanpage).getVisibility());
        assertEquals(links, details.findViewById(R.id.btnForum).getVisibility());
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        waitUntil(() -> texts(details).contains(giftCode));
    }

    /** A result without a picture, bound to the row that showed another result's picture, drops it. */
    @Test
    public void searchRowWithoutThumbnailDropsTheLastOne() throws Exception {
        JSONObject castle;
        synchronized (server) {
            // The third game's icon is cleared in the server data. The same JSONObject is kept so
            // that its name can be changed below.
            castle = server.data().getJSONArray("games").getJSONObject(2).put("icon", "");
        }
        SearchResultActivity results = search("castle");
        AllResultFragment all = (AllResultFragment) fragment(results, AllResultFragment.class);
        waitUntil(() -> texts(all.getView()).contains("Castle Siege"));
        ((ImageView) rowWith(all.getView(), "Castle Siege").findViewById(R.id.ivThumb))
                .setImageDrawable(new ColorDrawable(0xFFE53935)); // another result's picture
        synchronized (server) {
            castle.put("name", "Castle Siege II");
        }
        // Refreshing reloads the list, so the row is bound again, now with the renamed game and
        // its empty icon.
        all.onRefresh();
        waitUntil(() -> texts(all.getView()).contains("Castle Siege II"));
        // After rebinding, the hand-set ColorDrawable must be gone from the thumbnail.
        assertFalse(((ImageView) rowWith(all.getView(), "Castle Siege II").findViewById(R.id.ivThumb)).getDrawable()
                instanceof ColorDrawable);
    }

    private static SearchResultActivity search(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra("keyword", keyword);
        return launch(SearchResultActivity.class, intent);
    }

    /**
     * Returns the first support fragment of the type and throws if none exists. detailsFragment
     * instead returns null, so it can be polled.
     */
    private static Fragment fragment(SearchResultActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list row (a RecyclerView child) that shows the text. */
    private static View rowWith(View root, String text) {
        // find matches only visible TextViews whose whole text equals the given text.
        View view = find(root, text);
        // The loop climbs until the parent is the RecyclerView, so the view returned is the row
        // itself. The text must sit inside a list row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Depth-first search by type. Unlike AppTestBase.find, it ignores visibility.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Retry after a later page failed shows the first page once. */
    @Test
    public void gameNewsRetryAfterAFailedLaterPageShowsEachNewsOnce() throws Exception {
        // The copies make the news list longer than one page of 20, so scrolling asks for a later
        // page.
        addCopies("news", 0, "title");
        GameDetailsActivity details = gameDetails("1");
        waitUntil(() -> detailsFragment(details, GameNewsFragment.class) != null);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(1);
        assertRetryShowsTheFirstPageOnce(detailsFragment(details, GameNewsFragment.class).getView(), "news");
    }

    @Test
    public void gameGiftCodeRetryAfterAFailedLaterPageShowsEachCodeOnce() throws Exception {
        addCopies("giftcodes", 0, "giftcode_name");
        GameDetailsActivity details = gameDetails("1");
        // The test switches tabs only once the pager is shown.
        waitUntil(() -> details.findViewById(R.id.pager).getVisibility() == View.VISIBLE);
        ((ViewPager) details.findViewById(R.id.pager)).setCurrentItem(2);
        // The gift-code fragment exists only after the pager has moved to tab 2.
        waitUntil(() -> detailsFragment(details, GameGiftCodeFragment.class) != null);
        assertRetryShowsTheFirstPageOnce(detailsFragment(details, GameGiftCodeFragment.class).getView(), "giftcodes");
    }

    @Test
    public void gamesResultRetryAfterAFailedLaterPageShowsEachGameOnce() throws Exception {
        addCopies("games", 0, "name");
        SearchResultActivity results = search("dragon");
        waitUntil(() -> fragment(results, GamesResultFragment.class).getView() != null);
        ((ViewPager) results.findViewById(R.id.pager)).setCurrentItem(1);
        // Tab 1 of the results pager is the games-only list.
        assertRetryShowsTheFirstPageOnce(fragment(results, GamesResultFragment.class).getView(), "games");
    }

    /** The gift-code tab is left while its request waits; the late reply then reaches no screen. */
    @Test
    public void leavingTheGameGiftCodeTabBeforeItsReplyIsQuiet() {
        // Game 4 has no news and no gift codes, so its news tab shows the no-news text.
        GameDetailsActivity details = gameDetails("4");
        String noNews = details.getString(R.string.no_news);
        waitUntil(() -> texts(details).contains(noNews));
        ViewPager pager = (ViewPager) details.findViewById(R.id.pager);
        Fragment[] giftCodes = new Fragment[1];
        // The stand-in answers nothing while the test holds it.
        synchronized (server) {
            // The tab change and the wait both happen while the server is held. The gift-code
            // request made here stays unanswered.
            pager.setCurrentItem(2);
            waitUntil(() -> (giftCodes[0] = detailsFragment(details, GameGiftCodeFragment.class)) != null);
            // Going back to tab 0 puts tab 2 beyond the offscreen limit, so its fragment is
            // removed while its request still waits.
            pager.setCurrentItem(0);
            waitUntil(() -> !giftCodes[0].isAdded());
        }
        long end = System.currentTimeMillis() + 1500;
        // Running the looper for about 1.5 seconds after the lock is released gives the late reply
        // time to arrive and be handled.
        waitUntil(() -> System.currentTimeMillis() > end);
        // The screen must still be up and showing the game's info after the late reply.
        assertTrue(texts(details), texts(details).contains("Match flowers"));
    }

    private static GameDetailsActivity gameDetails(String gameId) {
        return launch(GameDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameDetailsActivity.class).putExtra("gameId", gameId));
    }

    /**
     * Returns null when no fragment of the type exists yet, so waitUntil can poll it.
     */
    private static Fragment detailsFragment(GameDetailsActivity details, Class<?> type) {
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** A later page of the list under key fails; Retry shows page one once. */
    private void assertRetryShowsTheFirstPageOnce(View screen, String key) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.list);
        // Exactly 20 rows means the first page is fully loaded and no later page has been added
        // yet.
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        failLaterPageThenRetry(list, screen.findViewById(R.id.error_view), key);
        // Rows are keyed by their model id. A row of any other class is keyed by its string form,
        // so two of those rows count as repeats only if they print the same.
        assertNoRepeats((EasyRecyclerAdapter) list.getAdapter(), row -> row instanceof News ? ((News) row).getId()
                : row instanceof Game ? ((Game) row).getId()
                : row instanceof GiftCode ? ((GiftCode) row).getId() : String.valueOf(row));
    }
}
