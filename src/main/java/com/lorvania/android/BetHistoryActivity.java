/*
 * Shows bet history as one tab per bet category fetched from the server. onCreate sets up the
 * toolbar and tab strip, hides the balance view that the shared layout contains, and requests the
 * bet configuration using the stored access token. Only a reply with error_code 0 builds
 * BetHistoryPagerAdapter from the parsed BetItem list and attaches it to the pager and the tabs.
 * Any other outcome shows a toast and leaves the pager without an adapter.
 */
package com.lorvania.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.fragment.BetHistoryFragment;
import com.lorvania.android.model.BetItem;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.SlidingTabLayout;
import com.lorvania.android.widget.SmartViewPager;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class BetHistoryActivity extends BaseActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.sliding_tabs)
    SlidingTabLayout slidingTabLayout;
    @Bind(R.id.pager)
    SmartViewPager viewPager;
    @Bind(R.id.tvGxu)
    TextView tvGxu;

    private NetworkOperator networkOperator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.bet_history);

        // Assigned before getBetConfig runs below, because that call goes through it.
        networkOperator = NetworkOperator.getInstance().init(mContext);

        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(mContext, R.color.white));
        slidingTabLayout.setDistributeEvenly(true);
        tvGxu.setVisibility(View.GONE);

        getBetConfig();
    }

    private void getBetConfig() {
        networkOperator.getBetConfig(Remember.get("accessToken", ""), new CancelableCallback<ResponseBody>() {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A null response or body is treated like a transport failure and gets the generic
                // error toast.
                if (response != null && response.body() != null) {
                    try {
                        // string() reads the whole body and can throw IOException, which is caught
                        // below together with parse errors.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("error_code");
                        if (code == 0) {
                            List<BetItem> betItems = JsonUtil.parseBetItem(jsonObject);
                            BetHistoryPagerAdapter adapter = new BetHistoryPagerAdapter(getSupportFragmentManager(), betItems);
                            viewPager.setAdapter(adapter);
                            slidingTabLayout.setViewPager(viewPager);
                        } else {
                            // A nonzero error_code shows the server's message field. A reply
                            // without that field throws JSONException and ends in the generic
                            // toast.
                            Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Titles are copied from the BetItem names once, at construction, while getItem reads the list
     * on every call. Both therefore follow the list's order: position i shows item i's name and
     * loads BetHistoryFragment for item i's id. An empty list gives no tabs, and a null list
     * throws at size().
     */
    public class BetHistoryPagerAdapter extends FragmentStatePagerAdapter {

        private String TITLES[];
        private List<BetItem> betItems;

        public BetHistoryPagerAdapter(FragmentManager fm, List<BetItem> betItems) {
            super(fm);
            this.betItems = betItems;
            TITLES = new String[betItems.size()];
            for (int i = 0; i < betItems.size(); i++) {
                TITLES[i] = betItems.get(i).getName();
            }
        }

        @Override
        public Fragment getItem(int position) {
            return BetHistoryFragment.newInstance(betItems.get(position).getId());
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
