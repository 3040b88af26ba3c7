/*
 * The shop tab of MainActivity: loads the shop's item types and shows one ShopItemFragment tab per
 * type (the tab's position goes with it; ShopItemFragment lets the user buy on position 1). A
 * failed load shows the error view, whose retry loads the types again.
 */
package com.lorvania.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.lorvania.android.R;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.model.ShopItemType;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

public class ShopFragment extends BaseFragment {
    private static final String TAG = ShopFragment.class.getSimpleName();

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ErrorView errorView;

    private NetworkOperator networkOperator;
    /**
     * Replaced by each successful load; the pager adapter reads it for the count, the titles and
     * the pages, and it is empty until then.
     */
    private List<ShopItemType> itemTypes = new ArrayList<ShopItemType>();

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    @Override
    public void initVariables() {
        // The one operator that every load in this fragment goes through.
        networkOperator = NetworkOperator.getInstance().init(mContext);
    }

    @Override
    public void loadData() {
        getShopItemTypes();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_shop, container, false);
        tabLayout = (TabLayout) mParent.findViewById(R.id.tabs);
        viewPager = (ViewPager) mParent.findViewById(R.id.pager);
        progressBar = (ProgressBar) mParent.findViewById(R.id.progress);
        errorView = (ErrorView) mParent.findViewById(R.id.error_view);
        // Retry hides the error, shows progress again and repeats the same request; the error view
        // only reappears through showErrorView.
        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                errorView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                getShopItemTypes();
            }
        });
        return mParent;
    }

    private void getShopItemTypes() {
        networkOperator.getShopItemTypes(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing response or body counts as an error, just like a failed call.
                if (response != null && response.body() != null) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        // error_code 0 means success, and any other code shows the server's own
                        // message as the subtitle.
                        if (json.getInt("error_code") == 0) {
                            // Set before the adapter is built, because getCount, getItem and
                            // getPageTitle read this list.
                            itemTypes = JsonUtil.parseShopItemTypes(json);
                            progressBar.setVisibility(View.GONE);
                            tabLayout.setVisibility(View.VISIBLE);
                            // The tabs and pager are shown only once there is data to fill them.
                            viewPager.setVisibility(View.VISIBLE);
                            // Child fragment manager: the item pages live inside this fragment.
                            viewPager.setAdapter(new ShopPagerAdapter(getChildFragmentManager()));
                            // Builds one tab per item type from getPageTitle.
                            tabLayout.setupWithViewPager(viewPager);
                        } else {
                            showErrorView(json.getString("message"));
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showErrorView(getString(R.string.error));
                    }
                } else {
                    showErrorView(getString(R.string.error));
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A call that gets no response at all shows the same generic error as a bad body.
                showErrorView(getString(R.string.error));
            }
        });
    }

    /**
     * Hides the progress bar but leaves the tabs and pager as they were.
     */
    private void showErrorView(String subtitle) {
        errorView.setTitle(R.string.oops);
        errorView.setSubtitle(subtitle);
        errorView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by TAG, the key that every callback in this fragment is created with.
        CancelableCallback.cancel(TAG);
    }

    public class ShopPagerAdapter extends FragmentStatePagerAdapter {

        public ShopPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its type's id and its tab position, so the second type, for example,
            // gets position 1.
            return ShopItemFragment.newInstance(itemTypes.get(position).getId(), position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab text is the item type's name as the server sent it.
            return itemTypes.get(position).getName();
        }

        @Override
        public int getCount() {
            // An empty type list from the server gives a pager with no tabs.
            return itemTypes.size();
        }
    }
}
