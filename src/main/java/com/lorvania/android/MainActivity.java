/*
 * Hosts the signed-in main screen: a toolbar with search and an inbox badge, a navigation drawer
 * whose header shows the stored user, and five bottom tabs that swap fragments into one container.
 * onCreate wires these up in a fixed order. It reads the cached profile from Remember, registers
 * push and analytics user fields, shows the Home fragment, and then starts two background requests
 * whose callbacks update the header balance and the badge count; typing in search starts a third.
 * Drawer entries open activities, web views or dialogs, and event-bus subscribers handle banner
 * clicks, ticket creation, balance refresh and session expiry. The bus registration and the
 * TAG-tagged callbacks are released in onDestroy.
 */
package com.lorvania.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.crashlytics.android.Crashlytics;
import com.lorvania.android.common.CircleTransformation;
import com.lorvania.android.common.Constants;
import com.lorvania.android.common.JsonUtil;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.Util;
import com.lorvania.android.fragment.GiftCodeFragment;
import com.lorvania.android.fragment.GtvFragment;
import com.lorvania.android.fragment.HomeFragment;
import com.lorvania.android.fragment.MiniGamesFragment;
import com.lorvania.android.fragment.ShopFragment;
import com.lorvania.android.model.User;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.lorvania.android.widget.SmoothActionBarDrawerToggle;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.squareup.picasso.Picasso;
import com.thefinestartist.finestwebview.FinestWebView;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import okhttp3.ResponseBody;

import org.chromium.customtabsclient.CustomTabsActivityHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own drawer item listener (set on the NavigationView in onCreate), so every
 * drawer tap arrives in onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * TAG is used both as the log tag and as the tag every CancelableCallback here is created
     * with, which is the value onDestroy passes to CancelableCallback.cancel.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Sent as the api_key query value in getPayEndpoint and also placed first in the string hashed
     * for that URL's signature.
     */
    private static final String PAYMENT_API_KEY = "YOUR_PAYMENT_API_KEY";

    private AHBottomNavigation bottomNavigation;
    /**
     * Holds this activity so anonymous Runnables, dialog callbacks and network callbacks can start
     * activities and build dialogs without writing MainActivity.this.
     */
    private Context context;
    private SmoothActionBarDrawerToggle toggle;
    private DrawerLayout drawer;
    /**
     * Kept as a field so refreshGxu's callback can overwrite the header balance after onCreate has
     * shown the cached one.
     */
    private TextView tvGxu;
    private NetworkOperator networkOperator;
    private MaterialSearchView searchView;
    /**
     * Latest text typed into search; suggestion replies are applied only while their query still
     * equals this value.
     */
    private String suggestionQuery;
    /**
     * Supplies a random material colour for the letter avatar, so the colour can differ on each
     * onCreate.
     */
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    /**
     * Last unread inbox count. It stays 0 until getUnreadInbox succeeds, and onPrepareOptionsMenu
     * reads it to draw the badge.
     */
    private int unread = 0;

    private CustomTabsIntent customTabsIntent;
    private CustomTabsHelperFragment mCustomTabsHelperFragment;
    /**
     * Used by CustomTabsHelperFragment.open when a custom tab cannot be shown: it sends a plain
     * ACTION_VIEW intent and, if no activity can handle it, shows a toast instead of crashing.
     */
    private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback = new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before the layout is inflated, so everything after it in
        // onCreate runs with reporting already initialised.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        context = this;

        // Track logging event
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Track app opened
        ParseAnalytics.trackAppOpenedInBackground(getIntent());

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is only usable after setSupportActionBar; the title starts as Home
        // to match the tab selected in setupTabs.
        getSupportActionBar().setTitle(R.string.home);

        // Network
        networkOperator = NetworkOperator.getInstance().init(this);

        // Event bus
        EventBus.getDefault().register(this);

        // Custom tabs
        mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(this);

        // Built once and shared by both banner handlers: the URL bar hides on scroll, the toolbar
        // uses colorPrimary and the page title is shown.
        customTabsIntent = new CustomTabsIntent.Builder()
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setShowTitle(true)
                .build();

        // Navigation drawer
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new SmoothActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle is registered as the drawer listener, so drawer open and close events reach
        // it; syncState then draws the toolbar icon for the current drawer state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header view at index 0 is made clickable as a whole, and tapping it opens
        // ProfileActivity.
        View headerLayout = navigationView.getHeaderView(0);
        headerLayout.setClickable(true);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
            }
        });
        // Prefers the stored display name and falls back to the username only when the display
        // name is empty or unset.
        String username = Remember.get("displayName", "");
        if (TextUtils.isEmpty(username)) {
            username = Remember.get("username", "");
        }
        ((TextView)headerLayout.findViewById(R.id.tvUsername))
                .setText(username);
        tvGxu = (TextView) headerLayout.findViewById(R.id.tvGxu);
        // Shows the cached balance (0 if none is stored) straight away; refreshGxu replaces it
        // once the server answers.
        tvGxu.setText(Util.printGxu(Remember.get("gxu", 0)));
        ImageView ivAvatar = (ImageView)headerLayout.findViewById(R.id.imageView);

        String avatarUrl = Remember.get("avatar", "");
        // With a stored avatar URL, Picasso loads it cropped to a circle. Otherwise a round
        // drawable holds the first letter of the name in upper case, for example "minh" gives "M".
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(this)
                    .load(avatarUrl)
                    .transform(new CircleTransformation())
                    .into(ivAvatar);
        } else {
            TextDrawable drawable = TextDrawable.builder().buildRound(username.substring(0,1).toUpperCase(), colorGenerator.getRandomColor());
            ivAvatar.setImageDrawable(drawable);
        }

        // Register parse push (subscribe channel etc.)
        registerParsePush();

        // Search view
        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        // Runs only after searchView has been looked up, because initSearchView calls methods on
        // that field.
        initSearchView();

        // Setup bottom tabs
        setupTabs(savedInstanceState);
        // setupTabs selects position 2 before its listener is attached, so no fragment is loaded
        // by that selection; this call puts Home into the container explicitly.
        changeFragment(HomeFragment.newInstance());

        // Check unread
        getUnreadInbox();

        // Refresh g-xu
        refreshGxu();
    }

    @Override
    public void onBackPressed() {
        // This local variable looks up the same view as the drawer field and shadows it.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back is consumed in priority order: first an open drawer, then open search, then a
        // return to the Home tab at position 2. Only Back pressed while on Home leaves the
        // activity. Example: on Shop (4), Back animates to Home; a second Back exits.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            if (bottomNavigation.getCurrentItem() != 2) {
                bottomNavigation.setCurrentItem(2, true);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Called again after supportInvalidateOptionsMenu in getUnreadInbox. With unread = 3 the badge
     * shows 3; with 0 the count passed is Integer.MIN_VALUE instead of the number.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (unread > 0) {
            ActionItemBadge.update(this, menu.findItem(R.id.action_notifications), MaterialDesignIconic.Icon.gmi_notifications_none, ActionItemBadge.BadgeStyles.RED, unread);
        } else {
            ActionItemBadge.update(this, menu.findItem(R.id.action_notifications), MaterialDesignIconic.Icon.gmi_notifications_none, ActionItemBadge.BadgeStyles.RED, Integer.MIN_VALUE);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        // Hands the search menu item to the search view so the view opens from it, which is why
        // the action_search branch below does nothing.
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so both items this activity handles report the event as handled; any
        // other item is passed to super.
        boolean consumed = true;
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // Handled by the search view
        } else if (id == R.id.action_notifications) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ActionMenu-Inbox");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Resets the badge on the tapped item at once, before the inbox opens.
            ActionItemBadge.update(item, Integer.MIN_VALUE);

            startActivity(new Intent(this, InboxActivity.class));
        } else {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each drawer tap gets a fresh Bundle; every branch stores its own content-type label and
        // logs a SELECT_CONTENT event.
        Bundle bundle = new Bundle();
        if (id == R.id.nav_top_rich) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-TopRich");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // Every entry except About hands its action to the toggle's runWhenIdle and closes the
            // drawer afterwards, so the action is queued before the close starts.
            toggle.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(context, TopRichActivity.class));
                }
            });

            drawer.closeDrawers();
        } else if (id == R.id.nav_history) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-History");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            toggle.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(context, HistoryActivity.class));
                }
            });

            drawer.closeDrawers();
        } else if (id == R.id.nav_game_playing) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-MyGames");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            toggle.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(context, MyGamesActivity.class));
                }
            });

            drawer.closeDrawers();
        } else if (id == R.id.nav_payment) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-Payment");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            toggle.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    // The payment URL is built when the Runnable runs, from the Remember values
                    // stored at that moment.
                    String url = getPayEndpoint();

                    new FinestWebView.Builder(context)
                            .showUrl(false)
                            .titleDefaultRes(R.string.payment)
                            .statusBarColorRes(R.color.colorPrimaryDark)
                            .toolbarColorRes(R.color.colorPrimary)
                            .showIconMenu(false)
                            .titleColorRes(R.color.white)
                            .updateTitleFromHtml(false)
                            .iconDefaultColorRes(R.color.white)
                            .show(url);
                }
            });

            drawer.closeDrawers();
        } else if (id == R.id.nav_customer_services) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-CS");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            toggle.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    // The support page URL carries the token stored in Remember as an access_token
                    // query value appended directly to the string.
                    String url = "https://support-portal.example/login.php?access_token=" + Remember.get("appotaToken", "");
                    new FinestWebView.Builder(context)
                            .showUrl(false)
                            .titleDefaultRes(R.string.ticket_management)
                            .statusBarColorRes(R.color.colorPrimaryDark)
                            .toolbarColorRes(R.color.colorPrimary)
                            .showIconMenu(true)
                            .titleColorRes(R.color.white)
                            .updateTitleFromHtml(false)
                            .iconDefaultColorRes(R.color.white)
                            .show(url);
                }
            });

            drawer.closeDrawers();
        } else if (id == R.id.nav_logout) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-Logout");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            toggle.runWhenIdle(new Runnable() {
                @Override
                public void run() {
                    // Logout needs confirmation: only the positive button has a callback, and
                    // cancel simply dismisses the dialog.
                    new MaterialDialog.Builder(context)
                            .content(R.string.confirm_logout)
                            .autoDismiss(true)
                            .positiveText(R.string.logout)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();

                                    // Clears every stored value the rest of this class reads,
                                    // including tokens and profile fields. LoginActivity then
                                    // starts and this activity finishes, so Back cannot return to
                                    // the signed-in screen.
                                    Remember.clear();
                                    startActivity(new Intent(context, LoginActivity.class));
                                    finish();
                                }
                            })
                            .show();
                }
            });

            drawer.closeDrawers();
        } else if (id == R.id.nav_about) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "LeftMenu-About");
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            // About runs immediately, without runWhenIdle, and the drawer is not closed. The
            // version text joins the version name and code with a dot, for example "2.1" and 15
            // give "2.1.15".
            View view = LayoutInflater.from(context).inflate(R.layout.about_view, null);
            TextView tvVersion = (TextView) view.findViewById(R.id.tvVersion);
            tvVersion.setText(String.format(getString(R.string.version), Util.getAppVersion(context) + "." + Util.getAppVersionCode(context)));

            new MaterialDialog.Builder(context)
                    .title(R.string.about)
                    .customView(view, true)
                    .positiveText(R.string.ok)
                    .show();
        }

        return true;
    }

    private void setupTabs(Bundle savedInstanceState){
        // A single Bundle is shared by every tab selection; each case overwrites the same
        // CONTENT_TYPE key before logging, so old labels never pile up.
        final Bundle bundle = new Bundle();
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.tabs);

        // Construction order does not matter; positions come from the addItem order below, which
        // places Home in the middle at index 2. setCurrentItem and onBackPressed both rely on that
        // index.
        AHBottomNavigationItem home = new AHBottomNavigationItem(R.string.home, R.drawable.ic_home_18dp, R.color.colorPrimary);
        AHBottomNavigationItem minigames = new AHBottomNavigationItem(R.string.mini_games, R.drawable.ic_minigames, R.color.yellow);
        AHBottomNavigationItem giftcode = new AHBottomNavigationItem(R.string.giftcode, R.drawable.ic_giftcode, R.color.brown);
        AHBottomNavigationItem gtv = new AHBottomNavigationItem(R.string.gtv, R.drawable.ic_live_tv, R.color.brown);
        AHBottomNavigationItem shop = new AHBottomNavigationItem(R.string.shop, R.drawable.ic_shop, R.color.colorAccent);

        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorPrimary));
        bottomNavigation.addItem(minigames);
        bottomNavigation.addItem(giftcode);
        bottomNavigation.addItem(home);
        bottomNavigation.addItem(gtv);
        bottomNavigation.addItem(shop);

        // Set before the listener exists, so this selection does not swap fragments or log
        // anything.
        bottomNavigation.setCurrentItem(2);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                boolean consumed = false;

                // Tapping the tab that is already selected does nothing and returns false, so for
                // example tapping Home while on Home does not reload the fragment.
                if (!wasSelected) {
                    consumed = true;
                    // The cases must follow the addItem order: 0 mini games, 1 gift code, 2 home,
                    // 3 video, 4 shop. Each case replaces the fragment, sets the toolbar title and
                    // logs a tab label.
                    switch (position) {
                        case 0:
                            changeFragment(MiniGamesFragment.newInstance());
                            getSupportActionBar().setTitle(R.string.mini_games);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "BottomTabs-Minigames");
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            break;
                        case 1:
                            changeFragment(GiftCodeFragment.newInstance());
                            getSupportActionBar().setTitle(R.string.giftcode);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "BottomTabs-Giftcode");
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            break;
                        case 2:
                            changeFragment(HomeFragment.newInstance());
                            getSupportActionBar().setTitle(R.string.home);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "BottomTabs-Home");
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            break;
                        case 3:
                            changeFragment(GtvFragment.newInstance());
                            getSupportActionBar().setTitle(R.string.lorvania_tv);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "BottomTabs-Video");
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            break;
                        case 4:
                            changeFragment(ShopFragment.newInstance());
                            getSupportActionBar().setTitle(R.string.shop);
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "BottomTabs-Shop");
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                            break;
                    }
                }

                return consumed;
            }
        });
    }

    private void registerParsePush() {
        // Copies the stored user fields onto the push installation record. The user id is stored
        // twice, as the raw string and as an integer parsed from it.
        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
        currentInstallation.put("user_id", Remember.get("userId", ""));
        currentInstallation.put("user_id_int", Integer.valueOf(Remember.get("userId", "")));
        currentInstallation.put("user_name", Remember.get("username", ""));
        currentInstallation.put("display_name", Remember.get("displayName", ""));
        currentInstallation.put("phone_number", Remember.get("phone", ""));
        currentInstallation.put("os_version", Constants.OS_VERSION);

        // The same identity is also set as analytics user properties, so analytics and push data
        // carry matching user fields.
        FirebaseAnalytics.getInstance(this).setUserProperty("userId", Remember.get("userId", ""));
        FirebaseAnalytics.getInstance(this).setUserProperty("userName", Remember.get("username", ""));
        FirebaseAnalytics.getInstance(this).setUserProperty("displayName", Remember.get("displayName", ""));
        FirebaseAnalytics.getInstance(this).setUserProperty("phoneNumber", Remember.get("phone", ""));

        // Starts the background save of the installation fields, and only after that requests the
        // channel subscription.
        currentInstallation.saveInBackground();

        ParsePush.subscribeInBackground("");
    }

    /**
     * replace leaves exactly one fragment in content_holder, and no back-stack entry is added, so
     * Back never pops tabs; onBackPressed handles the return to Home instead.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_holder, fragment)
                .commit();
    }

    /**
     * Receives a URL posted on the bus with the GamesFragment tag. The callback asks the service
     * to prefetch the URL once it connects, and open then shows it in a custom tab or hands it to
     * mCustomTabsFallback.
     */
    @Subscriber(tag = "GamesFragment")
    private void onGamesBannerClick(final String url) {
        mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
                mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(url), null, null);
            }

            @Override
            public void onCustomTabsDisconnected() {

            }
        });

        CustomTabsHelperFragment.open(this, customTabsIntent, Uri.parse(url), mCustomTabsFallback);
    }

    /**
     * Same flow as onGamesBannerClick, for URLs posted with the NewsFragment tag; setting the
     * callback here replaces whichever callback was set before.
     */
    @Subscriber(tag = "NewsFragment")
    private void onNewsBannerClick(final String url) {
        mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
                mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(url), null, null);
            }

            @Override
            public void onCustomTabsDisconnected() {

            }
        });

        CustomTabsHelperFragment.open(this, customTabsIntent, Uri.parse(url), mCustomTabsFallback);
    }

    /**
     * The message payload is ignored; the event only logs the ticket-creation analytics event and
     * opens CustomerServiceActivity.
     */
    @Subscriber(tag = "CreateNewTicket")
    private void createNewTicket(String msg) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "TicketManagement-Create");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        startActivity(new Intent(context, CustomerServiceActivity.class));
    }

    /**
     * Any post with the UpdateGxu tag starts a fresh profile fetch; the message text is not used.
     */
    @Subscriber(tag = "UpdateGxu")
    private void updateGxu(String msg) {
        refreshGxu();
    }

    private void refreshGxu() {
        // Fetches the profile with the stored access token. When error_code is 0, it parses the
        // user, shows the balance in the header and caches it under "gxu" for the next onCreate.
        // Other codes, IO errors and JSON errors leave both the header and the cache unchanged.
        networkOperator.getUserProfile(Remember.get("accessToken", ""), new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    String resp = null;
                    try {
                        resp = response.body().string();
                        JSONObject jsonObject = new JSONObject(resp);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            User user = JsonUtil.parseUserInfo(jsonObject);
                            tvGxu.setText(Util.printGxu(user.getGxu()));
                            Remember.put("gxu", user.getGxu());
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void getUnreadInbox() {
        // On error_code 0, it reads data.total_unread into unread and invalidates the options menu
        // so onPrepareOptionsMenu redraws the badge. Failures and other codes keep the previous
        // count.
        networkOperator.getUnreadInbox(new CancelableCallback<ResponseBody>(TAG) {
            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response != null && response.body() != null) {
                    String resp = null;
                    try {
                        resp = response.body().string();
                        Log.d(TAG, resp);
                        JSONObject jsonObject = new JSONObject(resp);
                        int errorCode = jsonObject.getInt("error_code");
                        if (errorCode == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            unread = data.getInt("total_unread");
                            supportInvalidateOptionsMenu();
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    private void initSearchView() {
        // Voice input is turned off and long suggestion lines are ellipsized.
        searchView.setVoiceSearch(false);
        searchView.setEllipsize(true);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting opens SearchResultActivity with the query under the "keyword" extra
                // and returns true to report the submit as handled.
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                intent.putExtra("keyword", query);
                startActivity(intent);

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                // Every text change sends a request, so the latest text is recorded first, giving
                // each reply something to compare against.
                suggestionQuery = newText;
                networkOperator.getSearchSuggestion(newText, new CancelableCallback<ResponseBody>(TAG) {
                    @Override
                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response != null && response.body() != null) {
                            String resp = null;
                            try {
                                resp = response.body().string();
                                Log.d(TAG, resp);
                                JSONObject jsonObject = new JSONObject(resp);
                                int errorCode = jsonObject.getInt("error_code");
                                // Drops stale replies. If the user types "ab" and then "abc", a
                                // late reply for "ab" fails the equals check and does not
                                // overwrite the suggestions for "abc".
                                if (errorCode == 0 && newText.equals(suggestionQuery)) {
                                    JSONArray keywords = jsonObject.getJSONArray("keywords");
                                    int length = keywords.length();
                                    // An empty keywords array sets an empty suggestion list rather
                                    // than leaving the suggestions from the previous query
                                    // showing.
                                    if (length > 0) {
                                        String[] names = new String[length];
                                        for (int i = 0; i < length; i++) {
                                            names[i] = keywords.getString(i);
                                        }

                                        searchView.setSuggestions(names);
                                    } else {
                                        searchView.setSuggestions(new String[0]);
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }
                });

                return true;
            }
        });
    }

    /**
     * Builds the payment page URL. A query-style string of fixed ids and the stored user id and
     * username is Base64-encoded without line breaks, then sent along with a SHA-1 signature.
     */
    private String getPayEndpoint() {
        String url = "";
        String info = "sid=lorvania&sname=lorvania" +
                "&rid=" + Remember.get("userId", "") +
                "&rname=" + Remember.get("username", "") +
                "&appota_userid=" + Remember.get("userId", "") +
                "&appota_username=" + Remember.get("username", "");

        try {
            String infoBase64 = Base64.encodeToString(info.getBytes(), Base64.NO_WRAP);
            // A URL-escaped copy is needed for the query string because Base64 output can contain
            // +, / and =; the signature below hashes the unescaped form.
            String infoBase64Encoded = URLEncoder.encode(Base64.encodeToString(info.getBytes(), Base64.NO_WRAP), "UTF-8");
            // The hashed string is the API key, the unescaped Base64 info, and values that also
            // appear in the query as device_os and device_name, followed by the literal joining
            // the lang value "vi" and the version value "1.0".
            String signature = Util.SHA1(PAYMENT_API_KEY + infoBase64 + "Android" + Constants.OS_VERSION + "vi1.0");
            url = "https://payhub.vn/sdk/game/payment?api_key=" + PAYMENT_API_KEY + "&lang=vi" + "&info=" + infoBase64Encoded + "&device_os=Android&device_name=" + Constants.OS_VERSION + "&version=1.0&signature=" + signature;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * A SessionExpired post only finishes this activity; this method starts no other screen.
     */
    @Subscriber(tag = "SessionExpired")
    private void sessionExpired(String msg) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register call in onCreate. cancel is then called with
        // TAG, the tag every callback in this class was created with, before super.onDestroy runs.
        EventBus.getDefault().unregister(this);
        CancelableCallback.cancel(TAG);
        super.onDestroy();
    }
}
