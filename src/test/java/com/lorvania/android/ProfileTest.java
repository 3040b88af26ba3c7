/*
 * Robolectric tests drive the profile, inbox, my-games, played-games and top-rich screens against
 * the shared test server and then check both what each screen shows and what the server's JSON
 * data holds afterwards. Each test logs in first, launches a screen, and polls with waitUntil
 * until the asynchronous loads have landed. Server data is read and changed only inside a lock on
 * server. The small static helpers find fragments, adapters and field texts, and count unread
 * marks, so that the assertions can compare plain strings and numbers.
 */
package com.lorvania.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvania.android.common.Remember;
import com.lorvania.android.fragment.ProtectAccountFragment;
import com.lorvania.android.fragment.UserInfoFragment;
import com.lorvania.android.model.Game;
import com.lorvania.android.model.User;
import com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Profile (edit, verify email), inbox, my games, choosing played games, top rich. */
public class ProfileTest extends AppTestBase {

    /**
     * Returns the first attached fragment that is an instance of type, or null when none is
     * attached yet, which lets waitUntil poll on it.
     */
    private static <T extends Fragment> T fragment(android.support.v4.app.FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static EasyRecyclerAdapter adapter(android.app.Activity activity) {
        return (EasyRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
    }

    /**
     * Gives the live JSON object of the index-th user in the server data (0 is player1, 1 is
     * player2 in these tests), read under the same lock as every other access to server data here.
     */
    private JSONObject user(int index) throws Exception {
        synchronized (server) {
            return server.data().getJSONArray("users").getJSONObject(index);
        }
    }

    /**
     * The profile screen counts as ready only once both the user-info and protect-account
     * fragments are attached, because the tests below reach into each of them.
     */
    private ProfileActivity openProfile() {
        ProfileActivity profile = launch(ProfileActivity.class);
        waitUntil(() -> fragment(profile, UserInfoFragment.class) != null && fragment(profile, ProtectAccountFragment.class) != null);
        return profile;
    }

    private static String text(Fragment f, int id) {
        return ((EditText) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void profileEditSavedAndShownAfterReopening() throws Exception {
        logIn("player1", "secret1");
        ProfileActivity profile = openProfile();
        // The header text joins the full name and the grouped balance, so 5000 shows as "5,000".
        assertTrue(texts(profile).contains("Player One\n5,000"));
        UserInfoFragment info = fragment(profile, UserInfoFragment.class);
        assertEquals("12 Harbour Road", text(info, R.id.editAddress));

        ((EditText) info.getView().findViewById(R.id.editFullname)).setText("Player Uno");
        ((EditText) info.getView().findViewById(R.id.editAddress)).setText("7 New Street");
        // The month passed to onDateSet is zero-based, so 1991, 2, 5 is shown below as
        // "1991/03/05".
        info.onDateSet(null, 1991, 2, 5);
        info.getView().findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> texts(profile).contains("Your profile is updated"));
        // Finishing and reopening forces a fresh load, so the asserts below check the saved values
        // rather than the edited fields.
        profile.finish();

        UserInfoFragment again = fragment(openProfile(), UserInfoFragment.class);
        assertEquals("Player Uno", text(again, R.id.editFullname));
        assertEquals("7 New Street", text(again, R.id.editAddress));
        assertEquals("1991/03/05", text(again, R.id.editBirthday));
        // The address is also kept in Remember, the local key-value store, not only on the server.
        assertEquals("7 New Street", Remember.get("address", ""));
    }

    @Test
    public void profileWithEmptyFullNameSendsNothing() throws Exception {
        logIn("player1", "secret1");
        UserInfoFragment info = fragment(openProfile(), UserInfoFragment.class);
        ((EditText) info.getView().findViewById(R.id.editFullname)).setText("");
        ((EditText) info.getView().findViewById(R.id.editAddress)).setText("7 New Street");
        info.getView().findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> true);
        // With an empty full name the form sets an error on the full-name input layout instead of
        // sending, which the server's unchanged address confirms.
        assertEquals(info.getString(R.string.fullname_empty),
                String.valueOf(((android.support.design.widget.TextInputLayout) info.getView().findViewById(R.id.tilFullname)).getError()));
        assertEquals("12 Harbour Road", user(0).getString("address"));
    }

    /**
     * Opens the email dialog from the protect-account fragment, types the address into its custom
     * view and presses the positive button; the field is returned so that the caller can read any
     * error set on it.
     */
    private EditText emailDialog(ProfileActivity profile, String email) {
        fragment(profile, ProtectAccountFragment.class).getView().findViewById(R.id.btnProtectEmail).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) dialog.getCustomView();
        field.setText(email);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return field;
    }

    @Test
    public void verifyEmailMalformedThenGood() throws Exception {
        logIn("player1", "secret1");
        ProfileActivity profile = openProfile();

        EditText field = emailDialog(profile, "player1.example");
        // A malformed address is rejected in the dialog itself, so the server's is_active flag
        // stays 0.
        assertEquals(profile.getString(R.string.email_invalid), String.valueOf(field.getError()));
        waitUntil(() -> true);
        assertEquals(0, user(0).getInt("is_active"));

        emailDialog(profile, "one@lorvania.test");
        waitUntil(() -> dialogTexts().contains(profile.getString(R.string.verification_link_sent)));
        // A valid address is sent, and the server marks the user active and stores the email.
        assertEquals(1, user(0).getInt("is_active"));
        assertEquals("one@lorvania.test", user(0).getString("email"));
    }

    @Test
    public void inboxListsMessagesAndReadingOneLowersUnread() throws Exception {
        logIn("player1", "secret1");
        InboxActivity inbox = launch(InboxActivity.class);
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.list);
        waitUntil(() -> texts(list).contains("You have a new gift code waiting."));
        // The inbox holds three messages and two of them start unread.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, unreadMarks(list));

        // Tapping the third message opens its page, a URL under the server's page path, and marks
        // it read both on screen and on the server.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(server.url() + "page/gc1", nextStarted().getDataString());
        waitUntil(() -> unreadMarks(list) == 1);
        waitUntil(() -> {
            synchronized (server) {
                return server.data().getJSONArray("inbox").getJSONObject(2).getString("status").equals("read");
            }
        });
        MainActivity main = launch(MainActivity.class);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // After reading one message, a freshly launched main screen shows the remaining unread
        // count of 1 on the notifications action in the toolbar.
        waitUntil(() -> texts(toolbar.getMenu().findItem(R.id.action_notifications).getActionView()).equals("1\n"));
    }

    /**
     * Counts only the row views currently attached to the list, not every adapter item, so it is
     * meaningful only while all rows are on screen.
     */
    private static int unreadMarks(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            n += list.getChildAt(i).findViewById(R.id.ivUnreadMark).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void myGamesListsPlayedGames() {
        logIn("player2", "secret2");
        MyGamesActivity games = launch(MyGamesActivity.class);
        RecyclerView list = (RecyclerView) games.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Dragon Realm;Sky Racers;Castle Siege;", names(adapter(games)));
    }

    /**
     * Joins the game names with a trailing ';' after each one, so that order and duplicates both
     * show in one string comparison.
     */
    private static String names(EasyRecyclerAdapter adapter) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.append(((Game) adapter.get(i)).getName()).append(';');
        }
        return out.toString();
    }

    @Test
    public void setPlayingGamesOverTwoPagesWithoutRepeatsAndSave() throws Exception {
        synchronized (server) {
            // A page cap of 3 makes the four games arrive over two pages: three on the first page
            // and one on the second.
            server.data().put("page_cap", 3);
        }
        Intent started = logIn("player1", "secret1");
        // After login, player1 is sent to the played-games picker, and that same intent is used to
        // launch it.
        assertEquals(SetPlayingGamesActivity.class.getName(), started.getComponent().getClassName());
        SetPlayingGamesActivity set = launch(SetPlayingGamesActivity.class, started);
        RecyclerView list = (RecyclerView) set.findViewById(R.id.list);
        waitUntil(() -> {
            // Scrolling on each poll lets the list ask for its next page until the fourth game has
            // arrived.
            list.scrollBy(0, 100);
            return list.getAdapter().getItemCount() >= 4;
        });
        waitUntil(() -> true);
        // The exact string proves that the second page added Puzzle Garden once and repeated none
        // of the first page.
        assertEquals("Dragon Realm;Sky Racers;Castle Siege;Puzzle Garden;", names(adapter(set)));

        list.scrollToPosition(3);
        waitUntil(() -> list.findViewHolderForAdapterPosition(3) != null);
        // Ticks the fourth game (id 4), and Done saves the choice and moves on to the main screen.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        set.findViewById(R.id.btnDone).performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // the ticked list replaces player1's old one (game 1)
        assertEquals("[\"4\"]", user(0).getJSONArray("played_games").toString());
    }

    /** Adds count games (ids from 100) that the user at userIndex plays. */
    private void moreGames(int userIndex, int count) throws Exception {
        // Each extra game is a copy of game 0, made by reparsing its JSON, with a new id, name and
        // package name; for count 40 the ids run from "100" to "139". Raising the page cap to 6
        // spreads these games over many pages.
        synchronized (server) {
            JSONArray games = server.data().getJSONArray("games");
            JSONArray played = user(userIndex).getJSONArray("played_games");
            for (int i = 0; i < count; i++) {
                String id = String.valueOf(100 + i);
                games.put(new JSONObject(games.getJSONObject(0).toString()).put("id", id)
                        .put("name", "Game " + id).put("packageName", "com.lorvania.g" + id));
                played.put(id);
            }
            server.data().put("page_cap", 6);
        }
    }

    @Test
    public void myGamesRetryAfterAFailedLaterPageShowsEachGameOnce() throws Exception {
        moreGames(1, 40);
        logIn("player2", "secret2");
        MyGamesActivity games = launch(MyGamesActivity.class);
        RecyclerView list = (RecyclerView) games.findViewById(R.id.list);
        // Waits for the first full page of six games before a later page is made to fail.
        waitUntil(() -> list.getAdapter().getItemCount() >= 6);
        failLaterPageThenRetry(list, games.findViewById(R.id.error_view), "games");
        assertNoRepeats(adapter(games), game -> ((Game) game).getName());
    }

    @Test
    public void setPlayingGamesRetryAfterAFailedLaterPageShowsEachGameOnce() throws Exception {
        moreGames(0, 40);
        SetPlayingGamesActivity set = launch(SetPlayingGamesActivity.class, logIn("player1", "secret1"));
        RecyclerView list = (RecyclerView) set.findViewById(R.id.list);
        waitUntil(() -> list.getAdapter().getItemCount() >= 6);
        failLaterPageThenRetry(list, set.findViewById(R.id.error_view), "games");
        assertNoRepeats(adapter(set), game -> ((Game) game).getName());
    }

    @Test
    public void listsWithoutServerShowTheErrorAndStopRefreshing() {
        logIn("player1", "secret1");
        InboxActivity inbox = launch(InboxActivity.class);
        MyGamesActivity games = launch(MyGamesActivity.class);
        // Both lists are first allowed to load normally: three inbox messages and one game for
        // player1.
        waitUntil(() -> adapter(inbox).getItemCount() == 3 && adapter(games).getItemCount() == 1);
        server.stop();
        // Both screens implement the refresh listener, so one loop checks the same failure path
        // for each.
        for (android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener screen
                : new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener[] {inbox, games}) {
            android.app.Activity activity = (android.app.Activity) screen;
            android.support.v4.widget.SwipeRefreshLayout swipe = (android.support.v4.widget.SwipeRefreshLayout)
                    activity.findViewById(R.id.swipe_refresh_layout);
            // Refreshing is switched on by hand first, so the assertFalse below shows that the
            // screen itself turned it off after the error.
            swipe.setRefreshing(true);
            screen.onRefresh();
            waitUntil(() -> activity.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
            assertFalse(swipe.isRefreshing());
        }
    }

    @Test
    public void myGamesWithExpiredSessionGoesToLogin() {
        logIn("player1", "secret1");
        // An access token the server rejects makes the my-games load show the session-expired
        // toast and start the login screen.
        Remember.put("accessToken", "expired");
        MyGamesActivity games = launch(MyGamesActivity.class);
        waitUntil(() -> games.getString(R.string.session_expired).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void topRichInGxuOrder() {
        logIn("player1", "secret1");
        TopRichActivity top = launch(TopRichActivity.class);
        waitUntil(() -> adapter(top).getItemCount() == 3);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            User u = (User) adapter(top).get(i);
            rows.append(u.getPosition()).append(' ').append(u.getUserName()).append(';');
        }
        // Rows follow the server's ranking positions, so player2 comes first even though player1
        // is the one logged in.
        assertEquals("1 player2;2 player1;3 player3;", rows.toString());
        assertTrue(texts(top).contains("Player Two"));
    }
}
