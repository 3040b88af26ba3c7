/*
 * Robolectric tests cover push handling, the support ticket form and the payment and support web
 * pages, all against the shared test server. Pushes are delivered straight to the app's push
 * receiver, and the activity it starts is resolved and launched the way the system would. Support
 * and payment pages are reached through the main screen's drawer, which logs in player1 first.
 * Results are checked on screen, in the started intents, and in the server's JSON data, which is
 * read under a lock on server.
 */
package com.lorvania.android;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserHandle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.lorvania.android.common.Constants;
import com.lorvania.android.common.Remember;
import com.lorvania.android.network.CustomPushReceiver;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration and routing, the support ticket, the payment and support pages. */
public class PushSupportTest extends AppTestBase {

    /**
     * The one-element array lets the lambda store the intent it polls for, since captured locals
     * must be effectively final; this blocks until some activity has been started.
     */
    private Intent next() {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /**
     * Returns an empty array when the server has no Parse classes yet or no entry for this class
     * name, so callers can poll its length without a JSON exception.
     */
    private JSONArray parseClass(String name) throws Exception {
        synchronized (server) {
            JSONObject classes = server.data().optJSONObject("parse_classes");
            return classes == null || !classes.has(name) ? new JSONArray() : classes.getJSONArray(name);
        }
    }

    @Test
    public void installationIsSavedWithTheUserAfterLogin() throws Exception {
        logIn("player2", "secret2");
        launch(MainActivity.class);
        // Polling waits for both the single installation record and its user_name, because the
        // user fields are attached after the installation first exists.
        waitUntil(() -> parseClass("_Installation").length() == 1
                && parseClass("_Installation").getJSONObject(0).has("user_name"));
        JSONObject installation = parseClass("_Installation").getJSONObject(0);
        // The user id is stored twice, as the string "2" and as the number 2.
        assertEquals("2", installation.getString("user_id"));
        assertEquals(2, installation.getInt("user_id_int"));
        assertEquals("Player Two", installation.getString("display_name"));
        waitUntil(() -> {
            synchronized (server) {
                return server.data().getJSONArray("parse_events").toString().contains("\"event\":\"AppOpened\"");
            }
        });
    }

    /**
     * Opens a push as Parse does when its notification is tapped (the OPEN broadcast to the
     * manifest's receiver), and gives the intent of the screen it starts. Parse starts it with a
     * back stack (startActivitiesAsUser), which Robolectric does not record, so a wrapper does.
     */
    private Intent openPush(String data) {
        // The intent carries the push payload in the com.parse.Data extra and is aimed at this
        // app's package, so only its own receivers match.
        Intent push = new Intent("com.parse.push.intent.OPEN")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("com.parse.Data", data);
        List<ResolveInfo> receivers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryBroadcastReceivers(push, 0);
        // Confirms that the manifest routes the OPEN broadcast to the custom receiver before that
        // receiver is called directly.
        assertEquals(CustomPushReceiver.class.getName(), receivers.get(0).activityInfo.name);
        final List<Intent> started = new ArrayList<>();
        // The wrapper only records the intents passed to startActivitiesAsUser; every other call
        // goes to the application context.
        Context phone = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public int startActivitiesAsUser(Intent[] intents, Bundle options, UserHandle user) {
                started.addAll(Arrays.asList(intents));
                return 0;
            }
        };
        new CustomPushReceiver().onReceive(phone, push);
        // The last intent in the back stack is the screen the user actually sees; if the receiver
        // starts nothing, this throws.
        return started.get(started.size() - 1);
    }

    /** Resolves an implicit intent to its activity as the system would, and shows that screen. */
    private Activity open(Intent intent) {
        // A copy of the intent gets the component that the package manager resolves, so the launch
        // uses an explicit intent and the original stays unchanged.
        Intent explicit = new Intent(intent).setComponent(
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
                        .activityInfo.getComponentName());
        return launch(activityClass(explicit), explicit);
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // An unknown class name becomes an AssertionError, which makes the test fail rather
            // than error with a checked exception.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void gamePushOpensTheGame() {
        Activity screen = open(openPush("{\"alert\":\"New season\",\"uri\":\"lorvania://game/1\"}"));
        assertTrue(screen instanceof GameDetailsActivity);
        waitUntil(() -> texts(screen).contains("Dragon Realm"));
    }

    @Test
    public void livePushPlaysTheLinkedVideo() throws Exception {
        Activity screen = open(openPush("{\"alert\":\"Live now\",\"uri\":\"lorvania://live/1\"}"));
        assertTrue(screen instanceof YoutubePlayerActivity);
        WebView player = (WebView) screen.findViewById(R.id.webView);
        // The live push's id 1 maps to the server's video/1 URL, which the player's web view
        // loads.
        waitUntil(() -> (server.url() + "video/1").equals(shadowOf(player).getLastLoadedUrl()));
    }

    @Test
    public void pushWithoutUriOpensMain() {
        logIn("player1", "secret1");
        Intent started = openPush("{\"alert\":\"Hello\"}");
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        launch(MainActivity.class, started);
        // a uri without a scheme, or without a host, opens nothing more
        assertEquals("news/12", openPush("{\"alert\":\"Hello\",\"uri\":\"news/12\"}").getDataString());
        assertEquals("lorvania:news", openPush("{\"alert\":\"Hello\",\"uri\":\"lorvania:news\"}").getDataString());
    }

    @Test
    public void supportPushShowsTheLink() {
        Activity screen = open(openPush("{\"alert\":\"Reply\",\"uri\":\"lorvania://support/12\"}"));
        assertTrue(screen instanceof FinestWebViewActivity);
        assertTrue(texts(screen).contains("lorvania://support/12"));
    }

    /** The ticket form as a user opens it: drawer, customer services, the page's menu, New ticket. */
    private CustomerServiceActivity ticketForm(String subject, String message) {
        Activity page = launch(FinestWebViewActivity.class, drawerPage(R.id.nav_customer_services));
        // Clicks the vertical-ellipsis overflow button on the web page, whose popup menu has New
        // ticket as its first item.
        find(page.getWindow().getDecorView(), "\u22ee").performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals("New ticket", menu.getItem(0).getTitle().toString());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        Intent started = next();
        assertEquals(CustomerServiceActivity.class.getName(), started.getComponent().getClassName());
        CustomerServiceActivity form = launch(CustomerServiceActivity.class, started);
        Spinner games = (Spinner) form.findViewById(R.id.spnGame);
        // The game spinner fills asynchronously; the test waits for more than one entry and then
        // picks the one at position 1.
        waitUntil(() -> games.getAdapter() != null && games.getAdapter().getCount() > 1);
        games.setSelection(1);
        ((EditText) form.findViewById(R.id.editSubject)).setText(subject);
        ((EditText) form.findViewById(R.id.editMessage)).setText(message);
        ((EditText) form.findViewById(R.id.editServer)).setText("S1");
        ((EditText) form.findViewById(R.id.editCharacter)).setText("Hero");
        return form;
    }

    private JSONObject sentTicket(CustomerServiceActivity form) throws Exception {
        form.findViewById(R.id.btnSend).performClick();
        // The success dialog shows the number the server gave to the first ticket; user id 1 is
        // player1, whom drawerPage logs in.
        waitUntil(() -> dialogTexts().contains("Ticket number: 1"));
        synchronized (server) {
            JSONObject ticket = server.data().getJSONArray("tickets").getJSONObject(0);
            assertEquals("1", ticket.getString("user_id"));
            assertEquals("Hero", ticket.getString("character_name"));
            return ticket;
        }
    }

    @Test
    public void ticketIsSent() throws Exception {
        JSONObject ticket = sentTicket(ticketForm("Lost item", "My sword is gone"));
        assertEquals("Lost item", ticket.getString("subject"));
        assertEquals(0, ticket.getInt("attachments"));
    }

    @Test
    public void ticketIsSentWithAPicture() throws Exception {
        CustomerServiceActivity form = ticketForm("Bug", "See the picture");
        form.findViewById(R.id.btnAttach).performClick();
        Intent pick = next();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG is served for a content URI and handed back as the picker's result, as if
        // the user had chosen a gallery image.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(form.getContentResolver()).registerInputStreamSupplier(picture,
                () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The chosen picture appears as one entry in the attachment list before sending.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.list)).getAdapter().getItemCount());
        JSONObject ticket = sentTicket(form);
        assertEquals(1, ticket.getInt("attachments"));
    }

    /** Picks a drawer item on the main screen of a logged-in user and gives the web page it opens. */
    private Intent drawerPage(int item) {
        logIn("player1", "secret1");
        MainActivity main = launch(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent started = next();
        assertEquals(FinestWebViewActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void paymentPageIsSigned() throws Exception {
        Uri url = Uri.parse(drawerPage(R.id.nav_payment).getStringExtra("url"));
        String info = url.getQueryParameter("info");
        // The info parameter is Base64 of the plain query string that names the service and the
        // logged-in player.
        assertEquals("sid=lorvania&sname=lorvania&rid=1&rname=player1&appota_userid=1&appota_username=player1",
                new String(Base64.decode(info, Base64.DEFAULT), "UTF-8"));
        // The signature is SHA-1 over the key, info, the platform name, the OS version constant
        // and "vi1.0", concatenated in that order.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(
                ("YOUR_PAYMENT_API_KEY" + info + "Android" + Constants.OS_VERSION + "vi1.0").getBytes("UTF-8"));
        // BigInteger drops leading zeros, so %040x pads the digest back to 40 hex digits to match
        // the stored form.
        assertEquals(String.format("%040x", new BigInteger(1, sha1)), url.getQueryParameter("signature"));
    }

    @Test
    public void supportPageCarriesTheAppotaToken() {
        String url = drawerPage(R.id.nav_customer_services).getStringExtra("url");
        String token = Remember.get("appotaToken", "");
        // The token must be non-empty so that the URL comparison below really checks that the
        // stored token is used.
        assertFalse(token.isEmpty());
        assertEquals("https://support-portal.example/login.php?access_token=" + token, url);
    }
}
