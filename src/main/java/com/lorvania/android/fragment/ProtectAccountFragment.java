/*
 * Shows account-protection options for a user passed in through newInstance's argument bundle.
 * initVariables reads that user and prepares the Custom Tabs helper and the network client, and
 * onCreateView then relies on both. The email row appears only for users whose activation flag is
 * not 1, and it opens a dialog that validates an address and asks the server to send a
 * verification link. The password row opens a fixed profile page in a Custom Tab. Because
 * onCreateView dereferences user, initVariables must have run before the view is created.
 */
package com.lorvania.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvania.android.R;
import com.lorvania.android.common.Remember;
import com.lorvania.android.model.User;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.tmxlr.lib.driodvalidatorlight.Form;
import com.tmxlr.lib.driodvalidatorlight.helper.RegexTemplate;

import java.io.IOException;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import okhttp3.ResponseBody;

import org.chromium.customtabsclient.CustomTabsActivityHelper;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProtectAccountFragment extends BaseFragment {

  @Bind(R.id.btnProtectPassword) RelativeLayout btnProtectPassword;
  @Bind(R.id.btnProtectEmail) RelativeLayout btnProtectEmail;
  @Bind(R.id.btnProtectPhoneNo) RelativeLayout btnProtectPhoneNo;
  private CustomTabsIntent customTabsIntent;
  private CustomTabsHelperFragment mCustomTabsHelperFragment;
  private NetworkOperator networkOperator;
  private User user;

  public ProtectAccountFragment() {
  }

  /**
   * The User is stored as a Parcelable under the key "user", the same key initVariables reads
   * back, and fragment arguments survive fragment re-creation where constructor parameters would
   * not.
   */
  public static ProtectAccountFragment newInstance(User user) {
    ProtectAccountFragment fragment = new ProtectAccountFragment();
    Bundle args = new Bundle();
    args.putParcelable("user", user);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void initVariables() {
    user = getArguments().getParcelable("user");

    // The helper fragment is attached to this one so it can hold the Custom Tabs service
    // connection, and the password click uses it both to pre-warm and to open the page.
    mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(ProtectAccountFragment.this);
    customTabsIntent = new CustomTabsIntent.Builder().enableUrlBarHiding()
        .setToolbarColor(getResources().getColor(R.color.colorPrimary))
        .setShowTitle(true)
        .build();

    networkOperator = NetworkOperator.getInstance().init(mContext);
  }

  @Override public void loadData() {

  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable
  ViewGroup container, @Nullable Bundle savedInstanceState) {
    mParent = inflater.inflate(R.layout.fragment_protect_account, container, false);
    ButterKnife.bind(this, mParent);

    // An activation flag of exactly 1 hides the email row and sets no listener on it; any other
    // value, including 0, shows the row.
    if (user.getIsActivated() == 1) {
      btnProtectEmail.setVisibility(View.GONE);
    } else {
      btnProtectEmail.setVisibility(View.VISIBLE);
      btnProtectEmail.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          showEmailDialog();
        }
      });
    }

    btnProtectPassword.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // A new connection callback replaces the previous one on every click, and once the service
        // connects it hints the same URL through mayLaunchUrl so the tab can start loading early.
        mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
          @Override public void onCustomTabsConnected() {
            mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse("https://account.example/profile"), null,
                null);
          }

          @Override public void onCustomTabsDisconnected() {

          }
        });
        // If Custom Tabs cannot be used, open hands the URI to mCustomTabsFallback instead.
        CustomTabsHelperFragment.open(getActivity(), customTabsIntent,
            Uri.parse("https://account.example/profile"), mCustomTabsFallback);
      }
    });

    return mParent;
  }

  private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback =
      new CustomTabsActivityHelper.CustomTabsFallback() {
        /**
         * This method is called if Custom Tabs is not available on device.
         */
        @Override public void openUri(Activity activity, Uri uri) {

          try {
            // With no app that handles ACTION_VIEW for the URI, startActivity throws
            // ActivityNotFoundException, and catching it turns a crash into a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
          }
        }
      };

  private void showEmailDialog() {
    // The input field is built in code with full width so it fills the dialog's custom view area.
    final EditText editEmail = new EditText(mContext);
    editEmail.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    editEmail.setTextColor(ContextCompat.getColor(mContext, R.color.primaryText));
    editEmail.setHintTextColor(ContextCompat.getColor(mContext, R.color.secondaryText));
    editEmail.setHint(R.string.enter_email);
    new MaterialDialog.Builder(mContext).customView(editEmail, true)
        .positiveText(R.string.submit)
        .negativeText(R.string.cancel)
        .onPositive((dialog, which) -> {
          Form form = new Form(mContext);
          // Both checks are registered on the same field, and the request below is sent only when
          // validate returns true; otherwise nothing is sent.
          form.check(editEmail, RegexTemplate.NOT_EMPTY_PATTERN, getString(R.string.email_empty));
          form.check(editEmail, RegexTemplate.EMAIL_PATTERN, getString(R.string.email_invalid));
          if (form.validate()) {
            // The saved token is read under "accessToken" and defaults to an empty string when
            // none is stored.
            networkOperator.verifyEmail(Remember.get("accessToken", ""),
                editEmail.getText().toString(), new CancelableCallback<ResponseBody>() {
                  @Override public void onSuccess(Call<ResponseBody> call,
                      Response<ResponseBody> response) {
                    if (response != null && response.body() != null) {
                      try {
                        // The body is read once into a string, and an IOException from that read,
                        // malformed JSON or a missing "error_code" all end in the generic error
                        // toast.
                        String jsonString = response.body().string();
                        JSONObject object = new JSONObject(jsonString);
                        int errorCode = object.getInt("error_code");
                        // error_code 0 confirms the link was sent, and any other code shows the
                        // server's own message text.
                        if (errorCode == 0) {
                          new MaterialDialog.Builder(mContext).content(R.string.verification_link_sent)
                              .positiveText(R.string.ok)
                              .show();
                        } else {
                          Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT)
                              .show();
                        }
                      } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                      }
                    } else {
                      // A null response or body is handled the same way as a failed call.
                      Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                  }

                  @Override public void onFailure(Throwable error) {
                    error.printStackTrace();
                    Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                  }
                });
          }
        })
        .show();
  }
}
