/*
 * One game's page: a header with its icon (the "gameIcon" shared element), name and cover, and
 * three tabs: info, the game's news and its gift codes. Game lists pass the whole game as "game";
 * banners, search results and push links pass only its id ("gameId" or lorvania://game/<id>), and
 * then the game is loaded from api/games/{id} first, with an error view and retry on failure.
 */
package com.lorvania.android;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.fragment.GameGiftCodeFragment;
import com.lorvania.android.fragment.GameInfoFragment;
import com.lorvania.android.fragment.GameNewsFragment;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import tr.xip.errorview.ErrorView;

/**
 * game must be non-null before showGame runs, because the pager adapter built there reads it for
 * every tab.
 */
public class GameDetailsActivity extends BaseActivity {
    /**
     * Shared by the request callback and CancelableCallback.cancel in onDestroy.
     */
    private static final String TAG = GameDetailsActivity.class.getSimpleName();

    private ImageView ivGameIcon;
    private ImageView ivCover;
    private TextView tvGameName;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private ErrorView errorView;

    private NetworkOperator networkOperator;
    /**
     * Comes either from the "game" extra or from parsing the reply; the tab fragments are built
     * from it.
     */
    private Game game;
    /**
     * Set only on the id path. getGameDetails and its retry read it.
     */
    private String gameId;
    /**
     * Tab shown first: 2 (gift codes) for a lorvania://giftcode link, otherwise 0 (info).
     */
    private int startTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ivGameIcon = (ImageView) findViewById(R.id.ivGameIcon);
        ivCover = (ImageView) findViewById(R.id.ivCover);
        tvGameName = (TextView) findViewById(R.id.tvGameName);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorView = (ErrorView) findViewById(R.id.error_view);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        // The transition name must equal the one the caller gives its icon, so the shared-element
        // animation can match the two views.
        ViewCompat.setTransitionName(ivGameIcon, "gameIcon");
        networkOperator = NetworkOperator.getInstance().init(mContext);

        errorView.setOnRetryListener(new ErrorView.RetryListener() {
            @Override
            public void onRetry() {
                getGameDetails();
            }
        });

        Bundle extras = getIntent().getExtras();
        // A full game in the extras skips the network entirely; startTab then stays 0.
        if (extras != null && extras.getParcelable("game") != null) {
            game = extras.getParcelable("game");
            showGame();
        } else {
            gameId = extras != null ? extras.getString("gameId") : null;
            Uri data = getIntent().getData();
            if (gameId == null && data != null && "lorvania".equals(data.getScheme())
                    && data.getPathSegments().size() > 0) {
                gameId = data.getPathSegments().get(0);
                if ("giftcode".equals(data.getHost())) {
                    startTab = 2;
                }
            }
            if (gameId == null) {
                // Without a game or an id there is nothing to show, so the screen closes.
                finish();
            } else {
                getGameDetails();
            }
        }
    }

    /**
     * The reply carries the game's fields at the top level beside error_code, as
     * JsonUtil.parseGameDetails reads them.
     */
    private void getGameDetails() {
        // The error view is hidden before each attempt, so a retry shows only the progress bar.
        errorView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        networkOperator.getGameDetails(gameId, new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("error_code") == 0) {
                            // A JSONException thrown inside parseGameDetails is caught below and
                            // shows the generic error.
                            game = JsonUtil.parseGameDetails(jsonObject);
                            showGame();
                        } else {
                            // A non-zero error_code shows the server's own message.
                            showErrorView(jsonObject.getString("message"));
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
                showErrorView(getString(R.string.error));
            }
        });
    }

    private void showGame() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        tvGameName.setText(game.getName());
        // Picasso refuses an empty path, so empty image URLs keep the layout's placeholders.
        if (!TextUtils.isEmpty(game.getIconUrl())) {
            Picasso.with(mContext).load(game.getIconUrl()).into(ivGameIcon);
        }
        if (!TextUtils.isEmpty(game.getCoverLg())) {
            Picasso.with(mContext).load(game.getCoverLg()).into(ivCover);
        }
        // The adapter is created here rather than in onCreate, because its getItem reads game,
        // which is only known at this point.
        viewPager.setAdapter(new GamePagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes the tab labels from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        // This must come after setAdapter; with three tabs, startTab 2 is the gift-code tab.
        viewPager.setCurrentItem(startTab);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * tabLayout and viewPager are left as they are; showGame is the only method here that makes
     * them visible.
     */
    private void showErrorView(String subtitle) {
        progressBar.setVisibility(View.GONE);
        errorView.setTitle(R.string.oops);
        errorView.setSubtitle(subtitle);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so it can read the activity's game and call getString.
     */
    public class GamePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The order must match the switch in getItem (0 info, 1 news, 2 gift codes); getCount is
         * taken from the array's length.
         */
        private final String[] TITLES = {getString(R.string.info), getString(R.string.news),
                getString(R.string.giftcode)};

        public GamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // The info tab gets the whole game, while news and gift codes receive only its
                    // id.
                    return GameInfoFragment.newInstance(game);
                case 1:
                    return GameNewsFragment.newInstance(game.getId());
                default:
                    // The default branch serves position 2; getCount keeps positions within 0 to
                    // 2.
                    return GameGiftCodeFragment.newInstance(game.getId());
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
