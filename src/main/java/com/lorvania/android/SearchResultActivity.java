/*
 * Search results for the "keyword" extra, in two tabs: everything that matches (AllResultFragment)
 * and games only (GamesResultFragment), each given the keyword as its "query".
 */
package com.lorvania.android;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.lorvania.android.fragment.AllResultFragment;
import com.lorvania.android.fragment.GamesResultFragment;

/**
 * Read by SearchPagerAdapter each time it builds a page, so it is set in onCreate before the
 * adapter is attached.
 */
public class SearchResultActivity extends BaseActivity {
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        keyword = getIntent().getStringExtra("keyword");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(keyword);

        // The activity's own fragment manager holds the two result pages, and the state pager may
        // drop an off-screen page and later ask getItem for a new one.
        viewPager.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        // Takes the tab labels from getPageTitle, in pager order.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen, running any shared-element return transition
        // first.
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class SearchPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Built when the adapter is created, once the activity has its resources; the order
         * matches getItem, so 0 is all results and 1 is games.
         */
        private final String[] TITLES = {getString(R.string.all_results), getString(R.string.games)};

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the games tab, so with getCount at 2 only positions
            // 0 and 1 occur.
            if (position == 0) {
                return AllResultFragment.newInstance(keyword);
            }
            return GamesResultFragment.newInstance(keyword);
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
