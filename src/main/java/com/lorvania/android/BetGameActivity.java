/*
 * Hosts a three-tab betting screen: a rules web page, the play screen and a results web page,
 * paged under a sliding tab strip. A text view shows the stored gxu balance and is refreshed by
 * EventBus posts tagged UpdateGxu. Tapping it logs an analytics event and opens a signed payment
 * URL in an in-app web view. The toolbar menu either finishes the screen or opens
 * BetHistoryActivity. Registration with EventBus in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.lorvania.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.common.Constants;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.fragment.PlayBetFragment;
import com.lorvania.android.fragment.WebViewFragment;
import com.lorvania.android.widget.SlidingTabLayout;
import com.lorvania.android.widget.SmartViewPager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.thefinestartist.finestwebview.FinestWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BetGameActivity extends BaseActivity {

    private String TAG = BetGameActivity.class.getSimpleName();

    /**
     * These fields are package-private rather than private because the generated binder in the
     * same package assigns them directly.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.sliding_tabs)
    SlidingTabLayout slidingTabLayout;
    @Bind(R.id.pager)
    SmartViewPager viewPager;
    @Bind(R.id.tvGxu)
    TextView tvGxu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same layout that BetHistoryActivity uses; it must contain toolbar,
        // sliding_tabs, pager and tvGxu, or binding fails.
        setContentView(R.layout.activity_history);
        // Binding must come after setContentView and before any use of the fields below, which
        // stay null until then.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(mContext, R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        BetPagerAdapter adapter = new BetPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        slidingTabLayout.setViewPager(viewPager);
        // Opens on index 1, the PlayBetFragment tab, instead of the rules page at index 0.
        viewPager.setCurrentItem(1);

        // Shows the stored balance, with 0 passed as the fallback when there is no gxu entry.
        tvGxu.setText(Util.printGxu(Remember.get("gxu", 0)));
        tvGxu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Betting-Payment");
                // Logs an app event.
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                String url = getPayEndpoint();
                new FinestWebView.Builder(mContext).showUrl(false).titleDefaultRes(R.string.payment)
                        .statusBarColorRes(R.color.colorPrimaryDark)
                        .toolbarColorRes(R.color.colorPrimary).showIconMenu(false)
                        .titleColorRes(R.color.white)
                        .updateTitleFromHtml(false).iconDefaultColorRes(R.color.white).show(url);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.betting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
            case R.id.action_history:
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Betting-History");
                // Logs an app event.
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

                startActivity(new Intent(mContext, BetHistoryActivity.class));
                break;
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    /**
     * EventBus calls this for posts tagged UpdateGxu. The message is ignored and the balance is
     * reread from storage, so the poster must save the new value before posting.
     */
    @Subscriber(tag = "UpdateGxu")
    private void updateGxu(String message) {
        tvGxu.setText(Util.printGxu(Remember.get("gxu", 0)));
    }

    @Override
    protected void onDestroy() {
        // Pairs with register in onCreate; without it EventBus would keep referencing the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * This is an inner class because TITLES calls the activity's getString while the adapter is
     * constructed. Position 0 is the rules page, 1 is PlayBetFragment and 2 is the results page.
     * getCount limits the pager to those three positions, so it does not reach the null default in
     * getItem.
     */
    public class BetPagerAdapter extends FragmentStatePagerAdapter {

        private String TITLES[] = {getString(R.string.bet_rules), getString(R.string.play_bet), getString(R.string.result)};

        public BetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = WebViewFragment.newInstance("http://betrules.example/thele.html");
                    break;
                case 1:
                    fragment = PlayBetFragment.newInstance();
                    break;
                case 2:
                    fragment = WebViewFragment.newInstance("http://ketqua.vn/");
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

    /**
     * Joins the calendar's YEAR, MONTH and DATE fields with hyphens and no zero padding. When
     * yesterday is true, the calendar is moved back one day before DATE is read.
     */
    private String getDate(boolean yesterday) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);

        int day;

        if (yesterday) {
            c.add(Calendar.DATE, -1);
            day = c.get(Calendar.DATE);
        } else {
            day = c.get(Calendar.DATE);
        }

        return String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
    }

    /**
     * Returns true before 18:30 and false from 18:30 to the end of the day. For example, 18:29
     * gives true, while 18:30 or 21:00 gives false.
     */
    private boolean getYesterday() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        return !((hour == 18 && minute >= 30) || (hour > 18 && hour <= 24));
    }

    /**
     * Puts the stored user id and name (empty if unset) into a query string. That string is Base64
     * encoded without line breaks, then URL encoded for the info parameter. The signature is a
     * SHA-1 over the API key, the Base64 info before URL encoding, the device OS, the OS version,
     * the language and the version, so changing any of those parameters means changing the signed
     * string to match.
     */
    private String getPayEndpoint() {
        String info = "sid=lorvania&sname=lorvania&rid=" + Remember.get("userId", "") + "&rname=" + Remember.get("username", "")
                + "&appota_userid=" + Remember.get("userId", "") + "&appota_username=" + Remember.get("username", "");
        String url = "";
        try {
            String infoBase64 = Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
            String infoBase64Encoded = URLEncoder.encode(Base64.encodeToString(info.getBytes(), Base64.NO_WRAP), "UTF-8");
            String signedPayment = Util.SHA1("YOUR_PAYHUB_API_KEY" + infoBase64 + "Android" + Constants.OS_VERSION + "vi1.0");

            StringBuffer sb = new StringBuffer("https://payhub.vn/sdk/game/payment");
            sb.append("?api_key=" + "YOUR_PAYHUB_API_KEY");
            sb.append("&lang=vi");
            sb.append("&info=" + infoBase64Encoded);
            sb.append("&device_os=Android");
            sb.append("&device_name=" + Constants.OS_VERSION);
            sb.append("&version=1.0");
            sb.append("&signature=" + signedPayment);
            url = sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }
}
