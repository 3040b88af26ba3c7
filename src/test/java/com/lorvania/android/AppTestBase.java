package com.lorvania.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvania.android.common.Remember;

import com.lorvania.stub.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh API stand-in (its seed state) on one port for the whole run, with the app
 * pointed at it; replies arrive on OkHttp's threads, so tests run the main looper until a condition
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTestBase.App.class)
public abstract class AppTestBase {

    /**
     * The app as a phone installs it (the manifest's normal permission granted, which Parse's
     * queue needs), pointed at the stand-in's port before it sets Parse up.
     */
    public static class App extends LorvaniaApplication {
        @Override
        public void onCreate() {
            System.setProperty("lorvania.server", "http://127.0.0.1:" + port() + "/");
            shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    protected ApiStandIn server;

    /** One free port for the whole run. */
    private static int port() {
        String port = System.getProperty("lorvania.test.port");
        if (port == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = String.valueOf(socket.getLocalPort());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lorvania.test.port", port);
        }
        return Integer.parseInt(port);
    }

    @Before
    public void startServer() {
        server = ApiStandIn.start(port());
    }

    /** Screens this test opened; closed after it, so none of them answers a later test's bus events. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened =
            new java.util.ArrayList<>();

    @After
    public void stopServer() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        opened.clear();
        server.stop();
    }

    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The stand-in answers HTTP 500 wherever it reads this list, until restore(key, list). */
    protected Object breakList(String key) throws Exception {
        synchronized (server) {
            Object list = server.data().get(key);
            server.data().put(key, "broken");
            return list;
        }
    }

    protected void restore(String key, Object list) throws Exception {
        synchronized (server) {
            server.data().put(key, list);
        }
    }

    /** Adds 24 copies of the row at index to the stand-in's list under key (ids from 101, names numbered), so a first page of 20 is full. */
    protected void addCopies(String key, int index, String nameKey) throws Exception {
        synchronized (server) {
            org.json.JSONArray rows = server.data().getJSONArray(key);
            org.json.JSONObject row = rows.getJSONObject(index);
            for (int i = 1; i <= 24; i++) {
                rows.put(new org.json.JSONObject(row.toString()).put("id", "" + (100 + i)).put(nameKey, row.getString(nameKey) + " " + i));
            }
        }
    }

    /** Scrolls a list until a later page is asked for and fails, then mends it and taps Retry. */
    protected void failLaterPageThenRetry(android.support.v7.widget.RecyclerView list, View errorView, String key)
            throws Exception {
        Object saved = breakList(key);
        waitUntil(() -> {
            list.scrollBy(0, 300);
            return errorView.getVisibility() == View.VISIBLE;
        });
        restore(key, saved);
        find(errorView, "Retry").performClick();
        waitUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0);
        waitUntil(() -> true);
    }

    /** Fails when two rows of the adapter have the same key. */
    protected static void assertNoRepeats(com.ralvidex.easyrecycleradapters.adapter.EasyRecyclerAdapter adapter,
                                          java.util.function.Function<Object, String> key) {
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            String k = key.apply(adapter.get(i));
            if (!seen.add(k)) {
                throw new AssertionError("shown twice: " + k);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller =
                Robolectric.buildActivity(activity, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in through the login screen as a user would; gives the intent of the screen it then starts, left unopened. */
    protected static Intent logIn(String username, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUsername)).setText(username);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> Remember.get("login", false));
        return nextStarted();
    }

    /** The first visible TextView under root whose text is exactly text. */
    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible texts under a view, joined with newlines. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Robolectric makes a new application (and so a new Parse.initialize) for every test while
     * Parse's static state stays; its package-private test hook destroy() clears it.
     */
    @After
    public void resetParse() throws Exception {
        java.lang.reflect.Method destroy = com.parse.Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }
}
