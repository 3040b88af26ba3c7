/*
 * The startup screen. It fetches remote config on a background thread and, on the UI thread,
 * either blocks the app for maintenance, offers an update, or goes on to the main or login screen.
 * onCreate sets up the network operator and tracking and starts the fetch, and a network-error
 * popup can run the fetch again. stillInForeground, which the lifecycle methods keep up to date,
 * stops navigation and the error popup once the user has left. backFromGooglePlay lets onResume
 * carry on to start() after the user comes back from the update link.
 */
package com.lorvania.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appsflyer.AppsFlyerLib;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.network.NetworkOperator;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Set to false on back and on destroy, and to true on resume; start() and the network-error
     * popup check it before acting.
     */
    private boolean stillInForeground = true;
    private NetworkOperator networkOperator;
    /**
     * Set when the update link is opened, so that a later onResume goes straight to start().
     */
    private boolean backFromGooglePlay = false;

    private String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply to this window.
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        networkOperator = NetworkOperator.getInstance().init(mContext);
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_DEV_KEY");
        AppsFlyerLib.setUseHTTPFalback(true);
        AppsFlyerLib.sendTracking(getApplicationContext());
        getParseConfig();
    }

    @Override
    public void onBackPressed() {
        stillInForeground = false;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        stillInForeground = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        stillInForeground = true;
        if (backFromGooglePlay) {
            start();
        }
    }

    /**
     * The dialog cannot be dismissed, so the user must either retry the config fetch or quit,
     * which finishes the activity.
     */
    private void showPopup(int message) {
        new MaterialDialog.Builder(this)
                .content(message)
                .autoDismiss(true)
                .positiveText(R.string.retry)
                .negativeText(R.string.quit)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        getParseConfig();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        finish();
                    }
                })
                .show();
    }

    private void getParseConfig() {
        // The blocking fetch runs off the UI thread, and the continuation runs on
        // UI_THREAD_EXECUTOR because it shows dialogs and starts activities. onSuccess skips the
        // continuation if the background call throws.
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return networkOperator.getParseConfig();
            }
        }).onSuccess(new Continuation<String, Void>() {

            @Override
            public Void then(Task<String> task) throws Exception {
                // A null or empty result is treated as a network error, and the retry popup
                // appears only while still in the foreground.
                if (TextUtils.isEmpty(task.getResult())) {
                    if (stillInForeground) {
                        showPopup(R.string.network_error);
                    }
                } else {
                    Log.d(TAG, task.getResult());
                    JSONObject json = new JSONObject(task.getResult());
                    JSONObject parseParams = json.getJSONObject("params");

                    String KeyHash = parseParams.getString("KeyHash");
                    boolean useAccountKit = parseParams.getBoolean("useFBAccountKit");
                    // useFBAK is overwritten on every launch, but KeyHash is stored only while no
                    // value is saved, so later config values for it are ignored.
                    Remember.put("useFBAK", useAccountKit);
                    if (TextUtils.isEmpty(Remember.get("KeyHash", ""))) {
                        Remember.put("KeyHash", KeyHash);
                    }
                    // Update check: installed version code 12 with config versionCode 13 shows the
                    // update dialog, while 13 against 13 goes straight to start().
                    int currentVerCode = Util.getAppVersionCode(mContext);
                    int codeParse = parseParams.getInt("versionCode");

                    final String updateUrl = parseParams.getString("updateUri");
                    boolean maintain = parseParams.getBoolean("maintain");

                    // Maintenance is checked before the version, and its dialog offers only quit.
                    if (maintain) {
                        new MaterialDialog.Builder(SplashActivity.this)
                                .content(R.string.server_maintain)
                                .cancelable(false)
                                .negativeText(R.string.quit)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();
                    } else if (currentVerCode < codeParse) {// update available
                        final boolean forceUpdate = parseParams.getBoolean("forceUpdate");
                        // Each changeLog entry is followed by a newline, so ["a","b"] becomes
                        // "a\nb\n".
                        JSONArray jsonArray = parseParams.getJSONArray("changeLog");
                        String changeLog = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            changeLog += jsonArray.getString(i) + "\n";
                        }
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(SplashActivity.this);
                        builder.title(R.string.update_available);
                        builder.content(changeLog);
                        builder.positiveText(R.string.update);
                        builder.cancelable(false);
                        // For a forced update there is no skip button and the dialog cannot be
                        // dismissed, so Update is the only way out.
                        if (!forceUpdate) {
                            builder.negativeText(R.string.skip);
                        }
                        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                // Opens updateUri with ACTION_VIEW. A forced update finishes the
                                // splash screen; otherwise the flag set here makes onResume call
                                // start() when the user returns.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(updateUrl));
                                startActivity(intent);
                                backFromGooglePlay = true;
                                if (forceUpdate) {
                                    finish();
                                }
                            }
                        });
                        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                start();
                            }
                        });
                        builder.show();

                    } else {
                        start();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // A config that cannot be read (a missing or malformed field) offers the retry
                // popup too.
                if (task.isFaulted() && stillInForeground) {
                    showPopup(R.string.error);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The stored "login" flag picks the main or the login screen; finish() keeps the splash screen
     * out of the back stack. Nothing happens once the user has left.
     */
    private void start() {
        if (stillInForeground) {
            if (Remember.get("login", false)) {
                startActivity(new Intent(mContext, MainActivity.class));
            } else {
                startActivity(new Intent(mContext, LoginActivity.class));
            }
            finish();
        }
    }

}
