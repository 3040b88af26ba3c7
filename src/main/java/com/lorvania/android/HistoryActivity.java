/*
 * Shows a tabbed history screen: on creation it asks the network layer for the list of mini-games
 * and, once the reply parses, builds a pager with one history tab per mini-game plus a final shop
 * tab. ButterKnife fills the view fields right after the layout is set. The pager adapter is only
 * created inside the network callback, so the tabs stay empty until a successful reply arrives.
 * Codes 3 and 10 broadcast a "SessionExpired" event and show the token notice, while read, parse
 * or network failures print a stack trace and show the error toast.
 */
package com.lorvania.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Util;
import com.lorvania.android.fragment.MiniGameHistoryFragment;
import com.lorvania.android.fragment.ShopHistoryFragment;
import com.lorvania.android.model.MiniGame;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.SlidingTabLayout;
import com.lorvania.android.widget.SmartViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class HistoryActivity extends BaseActivity {

    /**
     * Passed to CancelableCallback and used as the log tag for the raw response text.
     */
    private String TAG = HistoryActivity.class.getSimpleName();
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.sliding_tabs)
    SlidingTabLayout slidingTabLayout;
    @Bind(R.id.pager)
    SmartViewPager viewPager;
    /**
     * Set to GONE in onCreate and not made visible anywhere in this class.
     */
    @Bind(R.id.tvGxu)
    TextView tvGxu;
    private NetworkOperator networkOperator;
    /**
     * Stays null until getMiniGames receives error_code 0.
     */
    private HistoryPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // Must follow setContentView, since binding looks the annotated views up in the inflated
        // layout, and toolbar is used on the next line.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        networkOperator = NetworkOperator.getInstance().init(mContext);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        tvGxu.setVisibility(View.GONE);

        // The only data load in this class; nothing refetches, so a failed or rejected request
        // leaves the pager without tabs.
        getMiniGames();
    }

    private void getMiniGames() {
        networkOperator.getMinigames(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        // string() reads the whole body once; an IOException or malformed JSON
                        // lands in the catch below.
                        String result = response.body().string();
                        Log.d(TAG, result);
                        JSONObject jsonObject = new JSONObject(result);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            List<MiniGame> miniGames = JsonUtil.parseMiniGames(jsonObject);
                            // A fresh adapter is built for each successful reply, and setViewPager
                            // is called after setAdapter so the tab strip attaches to a pager that
                            // already has its pages.
                            adapter = new HistoryPagerAdapter(getSupportFragmentManager(), miniGames);
                            viewPager.setAdapter(adapter);
                            slidingTabLayout.setViewPager(viewPager);
                        } else if (errorCode == 3 || errorCode == 10) {
                            // Session token rejected by the server
                            EventBus.getDefault().post("", "SessionExpired");
                            Util.showTokenProblem(HistoryActivity.this);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                error.printStackTrace();
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, finishing through any shared-element transition; every
        // item is still reported as consumed.
        switch (item.getItemId()) {
            case android.R.id.home:
                supportFinishAfterTransition();
                break;
        }
        return true;
    }

    /**
     * Pages are the mini-games in list order followed by one shop page. With two mini-games,
     * getCount is 3: positions 0 and 1 show MiniGameHistoryFragment for those games' ids, and
     * position 2 shows ShopHistoryFragment. An empty list gives a single shop page.
     */
    public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds one name per mini-game plus the shop label last, so its size is always
         * miniGames.size() + 1 and drives both getCount and getPageTitle.
         */
        private List<String> TITLES = new ArrayList<>();
        private List<MiniGame> miniGames;

        public HistoryPagerAdapter(FragmentManager supportFragmentManager, List<MiniGame> miniGames) {
            super(supportFragmentManager);
            this.miniGames = miniGames;
            for (MiniGame miniGame : miniGames) {
                TITLES.add(miniGame.getName());
            }
            TITLES.add(getString(R.string.shop));
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position past the last mini-game index maps to the shop page; with an empty list
            // size() - 1 is -1, so position 0 is the shop.
            if (position > miniGames.size() - 1) {
                fragment = ShopHistoryFragment.newInstance();
            } else {
                fragment = MiniGameHistoryFragment.newInstance(miniGames.get(position).getId());
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }
    }
}
