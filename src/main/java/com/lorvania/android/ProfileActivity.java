/*
 * Shows the signed-in user's profile. The header avatar, name and gxu text are first filled from
 * values held in Remember. getUserInfo then requests the profile with the stored access token. On
 * error_code 0 it writes the returned fields back into Remember, refreshes the header, and only
 * then attaches a two-tab pager whose fragments receive the parsed User. Every failure path shows
 * a Snackbar whose retry action calls getUserInfo again, and requests are tagged with TAG so
 * onDestroy can pass the same tag to CancelableCallback.cancel.
 */
package com.lorvania.android;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.common.CircleTransformation;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.fragment.ProtectAccountFragment;
import com.lorvania.android.fragment.UserInfoFragment;
import com.lorvania.android.model.User;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {
    /**
     * Tag given to every CancelableCallback created here and to CancelableCallback.cancel in
     * onDestroy; the two must stay the same value.
     */
    private static final String TAG = ProfileActivity.class.getSimpleName();
    private NetworkOperator networkOperator;
    /**
     * Null until the first successful profile response; ProfilePagerAdapter is built only after
     * this is assigned, so its fragments receive the parsed user rather than the initial null.
     */
    private User user;

    /**
     * The view fields below are assigned by ButterKnife.bind in onCreate and must not be touched
     * before that call.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.ivAvatar)
    ImageView ivAvatar;
    @Bind(R.id.tvUsername)
    TextView tvUsername;
    @Bind(R.id.tvGxu)
    TextView tvGxu;
    @Bind(R.id.pager)
    ViewPager viewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppBaseTheme);
        setContentView(R.layout.activity_profile);
        // Must follow setContentView, because the bound views are looked up in the layout that
        // call inflates.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // Turns on the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        networkOperator = NetworkOperator.getInstance().init(this);

        // Fills the header from the cached avatar, name and gxu right away, so it is not blank
        // while the request below is in flight; the success handler later overwrites all three
        // with server values.
        Picasso.with(mContext).load(TextUtils.isEmpty(Remember.get("avatar", "")) ? null : Remember.get("avatar", ""))
                .transform(new CircleTransformation()).into(ivAvatar);
        String displayName = Remember.get("displayName", "");
        // Falls back to the stored username when no display name is stored; TextUtils.isEmpty
        // already covers null, so an empty or missing name both show the username.
        if (displayName == null || TextUtils.isEmpty(displayName)) {
            displayName = Remember.get("username", "");
        }
        tvUsername.setText(displayName);
        tvGxu.setText(Util.printGxu(Remember.get("gxu", 0)));

        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.secondaryText),
                ContextCompat.getColor(this, R.color.colorPrimary));

        // The tabs and pager are made visible and populated only from this request's success
        // branch.
        getUserInfo();
    }

    /**
     * Fetches the profile using the access token read from Remember. The body is parsed as JSON
     * and its "error_code" picks the branch: 0 means success, and any other value shows the
     * server's "message". A null response or body, an unreadable body, or malformed JSON all show
     * the generic error string. Each error Snackbar's retry action re-enters this method, which
     * issues a fresh request with a new callback.
     */
    private void getUserInfo() {
        networkOperator.getUserProfile(Remember.get("accessToken", ""), new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        // ResponseBody.string() consumes the body, so it is read once into a
                        // string and parsed from that string.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            tabLayout.setVisibility(View.VISIBLE);
                            viewPager.setVisibility(View.VISIBLE);

                            // Must be assigned before the adapter is created below, because
                            // getItem passes this field to both fragments.
                            user = JsonUtil.parseUserInfo(jsonObject);

                            // Stores the fresh values under the same keys onCreate reads, so the
                            // next launch shows them before the network answers.
                            Remember.put("username", user.getUserName());
                            Remember.put("displayName", user.getDisplayName());
                            Remember.put("email", user.getEmail());
                            Remember.put("phone", user.getPhone());
                            Remember.put("avatar", user.getAvatar());
                            Remember.put("birthday", user.getBirthday());
                            Remember.put("address", user.getAddress());
                            Remember.put("gxu", user.getGxu());

                            Picasso.with(mContext).load(TextUtils.isEmpty(user.getAvatar()) ? null : user.getAvatar())
                                    .transform(new CircleTransformation()).into(ivAvatar);
                            String displayName = user.getDisplayName();
                            if (displayName == null || TextUtils.isEmpty(displayName)) {
                                displayName = user.getUserName();
                            }
                            tvUsername.setText(displayName);
                            tvGxu.setText(Util.printGxu(user.getGxu()));

                            ProfilePagerAdapter adapter = new ProfilePagerAdapter(getSupportFragmentManager());
                            // setupWithViewPager builds the tabs from this adapter's getPageTitle,
                            // so the adapter is set first.
                            viewPager.setAdapter(adapter);
                            tabLayout.setupWithViewPager(viewPager);
                        } else {
                            // A non-zero error_code shows the server-supplied "message"; if that
                            // key is absent, getString throws JSONException, and the catch below
                            // shows the generic error instead.
                            Snackbar.make(viewPager, jsonObject.getString("message"), Snackbar.LENGTH_LONG).setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getUserInfo();
                                }
                            }).show();
                        }
                    } catch (IOException | JSONException e) {
                        // Reached when reading the body or parsing fails, including a reply
                        // without an "error_code" key.
                        e.printStackTrace();
                        Snackbar.make(viewPager, R.string.error, Snackbar.LENGTH_LONG).setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getUserInfo();
                            }
                        }).show();
                    }
                } else {
                    Snackbar.make(viewPager, R.string.error, Snackbar.LENGTH_LONG).setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getUserInfo();
                        }
                    }).show();
                }
            }

            // The request itself did not complete; this offers the same retry path as the parse
            // errors.
            @Override
            public void onFailure(Throwable error) {
                Snackbar.make(viewPager, R.string.error, Snackbar.LENGTH_LONG).setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getUserInfo();
                    }
                }).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here; returning true still lets the options menu be
        // created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen through supportFinishAfterTransition. Every item, handled
        // or not, is reported as consumed by the final return true.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Passes the same TAG that getUserInfo's callback was created with, before the base class
        // tears the activity down.
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }

    /**
     * Supplies the two tabs. It is an inner class so it can read the outer activity's user field
     * and string resources. getCount equals TITLES.length, so positions run 0 and 1 while TITLES
     * has two entries.
     */
    public class ProfilePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Resolved through the outer activity's getString when the adapter is constructed; the
         * order must match getItem's cases, with 0 for info and 1 for protect account.
         */
        private final String[] TITLES = {getString(R.string.info), getString(R.string.protect_account)};

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment from the current user field for the requested
            // position.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = UserInfoFragment.newInstance(user);
                    break;
                case 1:
                    fragment = ProtectAccountFragment.newInstance(user);
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
}
