/*
 * Hosts a three-page ViewPager with a sliding tab strip above it. onCreateView builds
 * HomePagerAdapter on the child fragment manager and links the tabs to the pager. The fragment
 * registers with the EventBus in initVariables and unregisters in onPause. While registered,
 * booleans posted with tag "HomeFragment" turn the pager's swiping on or off. The News and Event
 * pages are told to init() when they become the primary page.
 */
package com.lorvania.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.widget.SlidingTabLayout;
import com.lorvania.android.widget.SmartViewPager;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeFragment extends BaseFragment {

    @Bind(R.id.sliding_tabs)
    SlidingTabLayout slidingTabLayout;

    @Bind(R.id.pager)
    SmartViewPager viewPager;

    public HomeFragment() {
    }

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public void initVariables() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, mParent);

        HomePagerAdapter mPagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        // With three pages, a limit of 3 means every page is within range of the current one, so
        // none is destroyed while paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(mPagerAdapter);

        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        slidingTabLayout.setDistributeEvenly(true);

        slidingTabLayout.setViewPager(viewPager);

        return mParent;
    }

    /**
     * Receives booleans posted with tag "HomeFragment". This works only between register in
     * initVariables and unregister in onPause.
     */
    @Subscriber(tag = "HomeFragment")
    private void toggleSwipe(boolean enable) {
        viewPager.setSwipeEnabled(enable);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public class HomePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Built with getString when the adapter is constructed, so the fragment must be attached
         * then. The array's length of 3 also fixes getCount.
         */
        private final String[] TITLES = {getString(R.string.games), getString(R.string.news), getString(R.string.event)};

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions outside 0 to 2 return null, but getCount keeps the pager within that
            // range.
            switch (position) {
                case 0:
                    fragment = GamesFragment.newInstance();
                    break;
                case 1:
                    fragment = NewsFragment.newInstance();
                    break;
                case 2:
                    fragment = EventFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls setPrimaryItem on each populate pass, so init() can run more than
            // once for the same page. The casts rely on positions 1 and 2 matching getItem, and
            // page 0 gets no call.
            if (position == 1) {
                NewsFragment fragment = (NewsFragment) object;
                fragment.init();
            } else if (position == 2) {
                EventFragment fragment = (EventFragment) object;
                fragment.init();
            }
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
