/*
 * Registration form. doRegister checks the inputs in a fixed order and marks the first field that
 * fails; only when all pass does register send the username, email and password. A successful
 * sign-up reply supplies an access token, which loginLorvania sends in a second request.
 * loginSuccess then stores the returned account data in Remember, posts "FinishLogin" on EventBus,
 * opens MainActivity and finishes. One progress dialog spans both requests, and each field's error
 * text is reset whenever that field is edited.
 */
package com.lorvania.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.common.Remember;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    /**
     * Tag shared by both requests' callbacks and by the cancel call in onDestroy.
     */
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private NetworkOperator networkOperator;
    /**
     * Shown when register starts; dismissed on each error path or as soon as the second request
     * answers.
     */
    private ProgressDialog progressDialog;

    @Bind(R.id.tilUsername)
    TextInputLayout tilUsername;
    @Bind(R.id.tilPassword)
    TextInputLayout tilPassword;
    @Bind(R.id.tilEmail)
    TextInputLayout tilEmail;
    @Bind(R.id.tilConfirmPassword)
    TextInputLayout tilConfirmPassword;
    @Bind(R.id.editUsername)
    EditText editUsername;
    @Bind(R.id.editEmail)
    EditText editEmail;
    @Bind(R.id.editPassword)
    EditText editPassword;
    @Bind(R.id.editConfirmPassword)
    EditText editConfirmPassword;
    @Bind(R.id.btnRegister)
    Button btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must follow setContentView, so the @Bind views exist in the inflated layout.
        ButterKnife.bind(this);

        networkOperator = NetworkOperator.getInstance().init(mContext);
        progressDialog = new ProgressDialog(mContext, R.style.ProgressDialogTheme);

        // Labels the keyboard action on the last field with the register string; the key listener
        // below submits on Enter.
        editConfirmPassword.setImeActionLabel(getString(R.string.reg),
                KeyEvent.KEYCODE_ENTER);
        editConfirmPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers, so one Enter press (a down event and an up event)
                // submits once; returning true consumes the key.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    doRegister();
                    return true;
                }
                return false;
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegister();
            }
        });

        // Despite its name, this only installs the text watchers that reset errors; it runs once,
        // here.
        clearError();
    }

    /**
     * Checks run in order and stop at the first failure, so only one field shows an error per
     * attempt. The username must be 6 to 16 characters inclusive (5 or 17 fail, 6 and 16 pass).
     * The email must match Patterns.EMAIL_ADDRESS, the password needs at least 6 characters, and
     * the confirmation must equal it exactly. Whitespace in the password is checked last, just
     * before register is called.
     */
    private void doRegister() {
        Pattern pattern = Pattern.compile("\\s");
        if (editUsername.getText().toString().length() < 6 || editUsername.getText().toString().length() > 16) {
            tilUsername.setError(getString(R.string.username_characters));
        } else if (!Patterns.EMAIL_ADDRESS.matcher(editEmail.getText().toString()).matches()) {
            tilEmail.setError(getString(R.string.email_invalid));
        } else if (editPassword.getText().toString().length() < 6) {
            tilPassword.setError(getString(R.string.password_characters));
        } else if (!editConfirmPassword.getText().toString().equals(editPassword.getText().toString())) {
            tilConfirmPassword.setError(getString(R.string.password_not_match));
        } else if (TextUtils.isEmpty(editEmail.getText().toString())) {
            tilEmail.setError(getString(R.string.email_empty));
        } else {

            Matcher matcher = pattern.matcher(editPassword.getText().toString());
            // find searches anywhere rather than matching the whole string, so a single whitespace
            // character fails the check, e.g. "abc def1".
            if (matcher.find()) {
                tilPassword.setError(getString(R.string.password_contain_white_space));
            } else {
                register();
            }
        }
    }

    /**
     * Attaches one watcher per field. Only afterTextChanged does work, setting that field's layout
     * error to an empty string after any edit, so the text doRegister set is replaced as soon as
     * the user changes the field.
     */
    private void clearError() {
        editUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tilUsername.setError("");
            }
        });

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tilEmail.setError("");
            }
        });

        editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tilPassword.setError("");
            }
        });

        editConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                tilConfirmPassword.setError("");
            }
        });
    }

    /**
     * Sends the form values. The dialog stays up while this request runs and, on success, while
     * the follow-up login request runs too. Null responses, unreadable or non-JSON bodies and
     * transport failures dismiss it and show the generic error.
     */
    private void register() {
        progressDialog.show();
        networkOperator.register(editUsername.getText().toString(), editEmail.getText().toString(),
                editPassword.getText().toString(), new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        // The parsed reply goes to loginLorvania; any JSONException it throws, such
                        // as for a missing "status", lands in the catch below.
                        loginLorvania(jsonObject);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                        Snackbar.make(btnRegister, R.string.error, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    progressDialog.dismiss();
                    Snackbar.make(btnRegister, R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                progressDialog.dismiss();
                Snackbar.make(btnRegister, R.string.error, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sign-up counts as successful only when "status" is true and "error_code" is 0; otherwise the
     * server's "message" is shown. The token is read from the "data" object when that key exists,
     * and from the top level otherwise, so "access_token" is found in either place. It is then
     * passed to networkOperator.loginLorvania.
     */
    private void loginLorvania(JSONObject jsonObject) throws JSONException {
        boolean status = jsonObject.getBoolean("status");
        int code = jsonObject.getInt("error_code");
        if (status && code == 0) {
            JSONObject data;
            if (jsonObject.has("data"))
                data = jsonObject.getJSONObject("data");
            else
                data = jsonObject;
            String accessToken = data.getString("access_token");
            Remember.put("appotaToken", accessToken);
            networkOperator.loginLorvania(accessToken, new CancelableCallback<ResponseBody>(TAG) {
                @Override
                public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The dialog closes as soon as this answer arrives, whatever it contains.
                    progressDialog.dismiss();
                    if (response != null && response.body() != null) {
                        try {
                            String result = response.body().string();
                            // Exceptions from reading the body or from loginSuccess are caught
                            // below, logged and shown as the generic error.
                            loginSuccess(result);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Snackbar.make(btnRegister, R.string.error, Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(btnRegister, R.string.error, Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    progressDialog.dismiss();
                    Snackbar.make(btnRegister, R.string.error, Snackbar.LENGTH_SHORT).show();
                }
            });
        } else {
            progressDialog.dismiss();
            Snackbar.make(btnRegister, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Expects "error_code" 0, top-level "accessToken" and "userId", and a "data" object with the
     * profile fields. Each is stored in Remember under the keys ProfileActivity reads. A missing
     * key throws JSONException before MainActivity is started. On a non-zero code the "message" is
     * shown instead.
     */
    private void loginSuccess(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int code = jsonObject.getInt("error_code");
        if (code == 0) {
            // This reply uses camelCase "accessToken", unlike the "access_token" key read from the
            // sign-up reply.
            String accessToken = jsonObject.getString("accessToken");
            String userId = jsonObject.getString("userId");
            Remember.put("accessToken", accessToken);
            Remember.put("userId", userId);
            JSONObject data = jsonObject.getJSONObject("data");
            Remember.put("username", data.getString("username"));
            // The server's "name" is stored under "displayName", the key ProfileActivity shows
            // first.
            Remember.put("displayName", data.getString("name"));
            Remember.put("email", data.getString("email"));
            Remember.put("phone", data.getString("phone"));
            Remember.put("avatar", data.getString("avatar"));
            Remember.put("birthday", data.getString("birthday"));
            Remember.put("address", data.getString("address"));
            Remember.put("gxu", data.getInt("gxu"));
            // Set once every key above is stored, so a reply missing one leaves the user logged out.
            Remember.put("login", true);
            // Posts an empty string under the tag "FinishLogin" on the default EventBus, for
            // subscribers registered with that tag.
            EventBus.getDefault().post("", "FinishLogin");
            Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(mContext, MainActivity.class));
            // Finishing after startActivity removes this screen, so Back from MainActivity does
            // not return to the form.
            finish();
        } else {
            progressDialog.dismiss();
            Snackbar.make(btnRegister, jsonObject.getString("message"), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Both callbacks started here were created with this TAG, so one cancel call covers them.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }

}
