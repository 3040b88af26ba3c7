/*
 * The start command's driver, a stand-in for the phone that would host the app: it starts the API
 * stand-in, points the app at it, launches SplashActivity in Robolectric and follows each activity
 * that it starts. For every screen it prints the activity and its visible texts (and those of a
 * dialog on it) and saves a PNG in target/screens/. With -Dlogin=user:password it types them into
 * the login screen and goes on, past the playing-games step (Done) to the main screen. Run by the
 * README's start command; not a test.
 */
package com.lorvania.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvania.android.LoginActivity;
import com.lorvania.android.LorvaniaApplication;
import com.lorvania.android.R;
import com.lorvania.android.SetPlayingGamesActivity;
import com.lorvania.android.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartApp.App.class)
public class StartApp {

    private static ApiStandIn server;

    /**
     * The app as a phone installs it (the manifest's normal permission granted, which Parse's
     * queue needs), with the stand-in started and the setting pointed at it before Parse is set up.
     */
    public static class App extends LorvaniaApplication {
        @Override
        public void onCreate() {
            server = ApiStandIn.start(Integer.getInteger("port", 0));
            System.setProperty("lorvania.server", server.url());
            shadowOf(this).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
            super.onCreate();
        }
    }

    private final File screens = new File("target/screens");
    private int shot = 0;

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + server.url());
        screens.mkdirs();
        String login = System.getProperty("login");

        Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        for (int screen = 0; screen < 8 && next != null; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            next = settle();
            show(activity);
            if (next == null && login != null && activity instanceof LoginActivity) {
                String[] parts = login.split(":", 2);
                ((EditText) activity.findViewById(R.id.editUsername)).setText(parts[0]);
                ((EditText) activity.findViewById(R.id.editPassword)).setText(parts[1]);
                activity.findViewById(R.id.btnLogin).performClick();
                login = null;
                next = settle();
            }
            if (next == null && activity instanceof SetPlayingGamesActivity) {
                activity.findViewById(R.id.btnDone).performClick();
                next = settle();
            }
        }
        server.stop();
    }

    /** Runs the main looper for a while, as replies come in, and gives the next started activity. */
    private Intent settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            Thread.sleep(30);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView(), "  ");
        save(activity.getWindow().getDecorView(), name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog");
            print(dialog.getWindow().getDecorView(), "    ");
            save(dialog.getWindow().getDecorView(), name + "-dialog");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void save(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
