/*
 * Robolectric tests of the splash screen, login, registration and logout, run against the local
 * test server. Tests that need a given splash outcome first edit the server's "config" object
 * through setConfig (under the lock on `server`) and only then launch SplashActivity. next() polls
 * nextStarted() until an activity has been started and returns its intent; the tests then launch
 * that intent themselves to follow the flow to the next screen. Stored login state is read back
 * through Remember.
 */
package com.lorvania.android;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvania.android.common.Remember;
import com.lorvania.stub.ApiStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start (splash), login, register and logout. */
public class StartTest extends AppTestBase {

    private Intent next() {
        // A one-element array lets the lambda store the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private void setConfig(String key, Object value) throws Exception {
        synchronized (server) {
            server.data().getJSONObject("config").put(key, value);
        }
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void splashInMaintenanceOffersOnlyQuit() throws Exception {
        // With "maintain" set the splash shows the maintenance message without a skip button, and
        // NEGATIVE closes the app without starting any other screen.
        setConfig("maintain", true);
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> dialogTexts().contains(splash.getString(R.string.server_maintain)));
        assertFalse(dialogTexts().contains(splash.getString(R.string.skip)));
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(splash.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void splashOffersNewerVersionAndSkipGoesOn() throws Exception {
        // A higher versionCode in the config makes the splash offer an update with the config's
        // notes; NEGATIVE skips it and goes on to login.
        setConfig("versionCode", 2);
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> dialogTexts().contains(splash.getString(R.string.update_available)));
        assertTrue(dialogTexts().contains("Faster start\nNew lucky wheel rewards"));
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void splashWithoutServerOffersRetry() {
        // The port is kept so that the restarted server answers at the same address; it is
        // restarted before the retry button is pressed, so the retry gets through.
        int port = server.port();
        server.stop();
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> dialogTexts().contains(splash.getString(R.string.network_error)));
        server = ApiStandIn.start(port);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void splashWithUnreadableConfigOffersRetry() throws Exception {
        Object versionCode;
        synchronized (server) {
            // Without versionCode the config cannot be read and the generic error dialog appears;
            // the removed value is put back before the retry.
            versionCode = server.data().getJSONObject("config").remove("versionCode");
        }
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(() -> dialogTexts().contains(splash.getString(R.string.error)));
        setConfig("versionCode", versionCode);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void splashGoesToMainWhenLoggedIn() {
        logIn("player1", "secret1");
        launch(SplashActivity.class);
        // When already logged in, the splash skips login and opens the main screen.
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Login goes through the playing-games step; skipping it opens the main screen. */
    @Test
    public void loginShowsUserOnMainScreen() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUsername)).setText("player2");
        ((EditText) login.findViewById(R.id.editPassword)).setText("secret2");
        login.findViewById(R.id.btnLogin).performClick();
        // A successful login starts SetPlayingGamesActivity and closes the login screen.
        Intent started = next();
        assertEquals(SetPlayingGamesActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(login.isFinishing());
        SetPlayingGamesActivity playing = launch(SetPlayingGamesActivity.class, started);
        // Back on the playing-games screen asks first; NEGATIVE skips the step and starts the main
        // screen.
        playing.onBackPressed();
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        MainActivity main = launch(MainActivity.class, next());
        String header = texts(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0));
        // The drawer header shows the display name and the balance formatted with a grouping
        // separator.
        assertTrue(header, header.contains("Player Two") && header.contains("12,000"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUsername)).setText("player1");
        ((EditText) login.findViewById(R.id.editPassword)).setText("nope");
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> texts(login).contains("Wrong username or password"));
        // A failed login leaves the "login" flag false.
        assertFalse(Remember.get("login", false));
    }

    private RegisterActivity register(String username, String email) {
        RegisterActivity register = launch(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.editUsername)).setText(username);
        ((EditText) register.findViewById(R.id.editEmail)).setText(email);
        ((EditText) register.findViewById(R.id.editPassword)).setText("secret9");
        ((EditText) register.findViewById(R.id.editConfirmPassword)).setText("secret9");
        register.findViewById(R.id.btnRegister).performClick();
        return register;
    }

    @Test
    public void registerNewUserOpensMainScreen() {
        register("newplayer", "new@lorvania.test");
        MainActivity main = launch(MainActivity.class, next());
        assertTrue(texts(((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0)).contains("newplayer"));
        // A new account gets a non-empty appotaToken stored right away.
        assertFalse(Remember.get("appotaToken", "").isEmpty());
    }

    @Test
    public void registerTakenUsernameShowsMessage() {
        RegisterActivity register = register("player2", "other@lorvania.test");
        waitUntil(() -> texts(register).contains("The username player2 is already taken"));
        assertNull(nextStarted());
    }

    /**
     * Each rule stops the sign-up at its own field (username length, email, confirmation,
     * password), before anything is sent (register() shows its progress dialog before sending).
     */
    @Test
    public void registerFieldRules() {
        // Each row breaks exactly one rule: a short username, a malformed email, a confirmation
        // that does not match, a password with a space.
        String[][] cases = {{"short", "short@lorvania.test", "secret9", "secret9"},
                {"newplayer", "not-an-email", "secret9", "secret9"}, {"newplayer", "new@lorvania.test", "secret9", "secret8"},
                {"newplayer", "new@lorvania.test", "sec ret9", "sec ret9"}};
        // The error for case i is looked up at the same index: the field layout id and the message
        // it must show.
        int[][] errors = {{R.id.tilUsername, R.string.username_characters}, {R.id.tilEmail, R.string.email_invalid},
                {R.id.tilConfirmPassword, R.string.password_not_match}, {R.id.tilPassword, R.string.password_contain_white_space}};
        for (int i = 0; i < cases.length; i++) {
            // A fresh RegisterActivity per case, so an error from an earlier case cannot carry
            // over.
            RegisterActivity register = launch(RegisterActivity.class);
            ((EditText) register.findViewById(R.id.editUsername)).setText(cases[i][0]);
            ((EditText) register.findViewById(R.id.editEmail)).setText(cases[i][1]);
            ((EditText) register.findViewById(R.id.editPassword)).setText(cases[i][2]);
            ((EditText) register.findViewById(R.id.editConfirmPassword)).setText(cases[i][3]);
            register.findViewById(R.id.btnRegister).performClick();
            assertEquals(register.getString(errors[i][1]),
                    String.valueOf(((TextInputLayout) register.findViewById(errors[i][0])).getError()));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutFromDrawerGoesBackToLogin() {
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // Triggers the drawer's logout item as a tap would; a confirmation dialog comes first.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        waitUntil(() -> dialogTexts().contains(main.getString(R.string.confirm_logout)));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // Logging out clears the "login" flag and the access token, and finishes the main screen.
        assertFalse(Remember.get("login", false));
        assertEquals("", Remember.get("accessToken", ""));
        assertTrue(main.isFinishing());
    }
}
