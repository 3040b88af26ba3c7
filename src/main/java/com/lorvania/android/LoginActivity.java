/*
 * Login form: username and password are sent to the login service; its Appota access token then
 * goes to loginLorvania, and the account data of that reply is stored in Remember the way
 * RegisterActivity.loginSuccess stores it, before SetPlayingGamesActivity opens (it goes on to
 * MainActivity). A refused login shows the server's message. The register link opens
 * RegisterActivity, which posts "FinishLogin" on success so that this screen closes too.
 */
package com.lorvania.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvania.android.common.Remember;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Two requests run in sequence: login gets the Appota token, and loginLorvania exchanges it for
 * the account data. The progress dialog stays up across both.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Tags both chained callbacks, so a single cancel in onDestroy covers them.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    private NetworkOperator networkOperator;
    private ProgressDialog progressDialog;

    private TextInputLayout tilUsername;
    private TextInputLayout tilPassword;
    private EditText editUsername;
    private EditText editPassword;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        tilUsername = (TextInputLayout) findViewById(R.id.tilUsername);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);
        editUsername = (EditText) findViewById(R.id.editUsername);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        TextView btnRegister = (TextView) findViewById(R.id.btnRegister);

        // Registered in onCreate and unregistered in onDestroy. This keeps the screen subscribed
        // to FinishLogin while RegisterActivity sits on top of it.
        EventBus.getDefault().register(this);
        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, RegisterActivity.class));
            }
        });
    }

    /**
     * Both fields must be filled; the server judges the rest.
     */
    private void doLogin() {
        // Not trimmed, so a password made only of spaces counts as filled.
        String username = editUsername.getText().toString();
        String password = editPassword.getText().toString();
        // Errors from an earlier attempt are cleared, so only the current problem is marked.
        tilUsername.setError(null);
        tilPassword.setError(null);
        // The username is checked first: with both fields empty, only the username error shows.
        if (TextUtils.isEmpty(username)) {
            tilUsername.setError(getString(R.string.username_empty));
        } else if (TextUtils.isEmpty(password)) {
            tilPassword.setError(getString(R.string.password_empty));
        } else {
            login(username, password);
        }
    }

    private void login(String username, String password) {
        // Dismissed by loginSuccess or by showError, whichever path the two requests end on.
        progressDialog.show();
        networkOperator.login(username, password, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        // A JSONException thrown by loginLorvania, for example a missing status,
                        // is caught here and shows the generic error.
                        loginLorvania(new JSONObject(response.body().string()));
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showError(getString(R.string.error));
                    }
                } else {
                    showError(getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showError(getString(R.string.error));
            }
        });
    }

    /**
     * The login reply has the sign-up reply's shape: "status" and "error_code", and the Appota
     * "access_token" in "data" or at the top level.
     */
    private void loginLorvania(JSONObject jsonObject) throws JSONException {
        // Both a true status and error_code 0 are required; anything else shows the server's
        // message.
        if (jsonObject.getBoolean("status") && jsonObject.getInt("error_code") == 0) {
            // The token is read from "data" when that key exists, otherwise from the top level.
            JSONObject data = jsonObject.has("data") ? jsonObject.getJSONObject("data") : jsonObject;
            // Declared final so the inner callback can pass it on to loginSuccess.
            final String appotaToken = data.getString("access_token");
            networkOperator.loginLorvania(appotaToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                        try {
                            // A missing key in loginSuccess throws JSONException here, and the
                            // catch shows the generic error.
                            loginSuccess(response.body().string(), appotaToken);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            showError(getString(R.string.error));
                        }
                    } else {
                        showError(getString(R.string.error));
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    showError(getString(R.string.error));
                }
            });
        } else {
            showError(jsonObject.getString("message"));
        }
    }

    /**
     * Stores the same keys as RegisterActivity.loginSuccess, plus the Appota token.
     */
    private void loginSuccess(String result, String appotaToken) throws JSONException {
        // The dialog is dismissed first, so every outcome of this method leaves it closed.
        progressDialog.dismiss();
        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.getInt("error_code") == 0) {
            Remember.put("accessToken", jsonObject.getString("accessToken"));
            Remember.put("userId", jsonObject.getString("userId"));
            Remember.put("appotaToken", appotaToken);
            JSONObject data = jsonObject.getJSONObject("data");
            Remember.put("username", data.getString("username"));
            Remember.put("displayName", data.getString("name"));
            Remember.put("email", data.getString("email"));
            Remember.put("phone", data.getString("phone"));
            Remember.put("avatar", data.getString("avatar"));
            Remember.put("birthday", data.getString("birthday"));
            Remember.put("address", data.getString("address"));
            // gxu is stored as an int; every other key here is stored as a string, apart from the
            // boolean login flag.
            Remember.put("gxu", data.getInt("gxu"));
            // Set once every key above is stored, so a reply missing one leaves the user logged out.
            Remember.put("login", true);
            Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
            // finish follows startActivity, so back from the next screen does not return to this
            // form.
            startActivity(new Intent(mContext, SetPlayingGamesActivity.class));
            finish();
        } else {
            // A non-zero error_code shows the server's message, and the form stays open.
            showError(jsonObject.getString("message"));
        }
    }

    /**
     * Used by every failure path of both requests; it also closes the progress dialog.
     */
    private void showError(String message) {
        progressDialog.dismiss();
        Snackbar.make(btnLogin, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * RegisterActivity posts this after a successful sign-up and opens MainActivity itself.
     */
    @Subscriber(tag = "FinishLogin")
    private void finishLogin(String ignored) {
        // The payload is ignored; receiving the tag alone is enough to close.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the callbacks are cancelled and before super.onDestroy.
        EventBus.getDefault().unregister(this);
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
