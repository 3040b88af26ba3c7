/*
 * Shows a game's description with its links made tappable, plus buttons that open the game's fan
 * page and forum in a Custom Tab. The Game comes from the arguments that newInstance sets.
 * initVariables reads it back, attaches a CustomTabsHelperFragment and builds one CustomTabsIntent
 * for both buttons. onCreateView hides each button whose URL is empty. A visible button logs an
 * analytics event and opens its URL, passing mCustomTabsFallback as the fallback.
 */
package com.lorvania.android.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorvania.android.R;
import com.lorvania.android.model.Game;
import com.google.firebase.analytics.FirebaseAnalytics;

import me.zhanghai.android.customtabshelper.CustomTabsHelperFragment;

import org.chromium.customtabsclient.CustomTabsActivityHelper;

public class GameInfoFragment extends BaseFragment {

  @Bind(R.id.tvDesc) TextView tvDesc;
  @Bind(R.id.btnFanpage) Button btnFanPage;
  @Bind(R.id.btnForum) Button btnForum;

  private CustomTabsHelperFragment mCustomTabsHelperFragment;
  /**
   * Built once and reused by both buttons: the URL bar hides on scroll, the toolbar takes the
   * primary colour and the page title is shown.
   */
  private CustomTabsIntent customTabsIntent;

  private Game game;

  public GameInfoFragment() {
  }

  public static GameInfoFragment newInstance(Game game) {
    GameInfoFragment fragment = new GameInfoFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("game", game);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void initVariables() {
    // Requires the fragment to come from newInstance; onCreateView reads game without a null
    // check.
    game = getArguments().getParcelable("game");
    mCustomTabsHelperFragment = CustomTabsHelperFragment.attachTo(this);
    customTabsIntent = new CustomTabsIntent
        .Builder()
        .enableUrlBarHiding()
        .setToolbarColor(getResources().getColor(R.color.colorPrimary))
        .setShowTitle(true)
        .build();
  }

  /**
   * Nothing to fetch, because everything shown comes from the Game argument.
   */
  @Override
  public void loadData() {

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    mParent = inflater.inflate(R.layout.fragment_game_info, container, false);
    ButterKnife.bind(this, mParent);

    // LinkMovementMethod makes links in the text respond to taps. The auto-link mask is set before
    // setText so that links are detected when the text is applied.
    tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
    tvDesc.setAutoLinkMask(Linkify.ALL);
    tvDesc.setText(game.getDesc());

    // TextUtils.isEmpty treats null and "" alike, so either one hides the button.
    if (TextUtils.isEmpty(game.getFanpage())) {
      btnFanPage.setVisibility(View.GONE);
    } else {
      btnFanPage.setVisibility(View.VISIBLE);
      btnFanPage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Bundle bundle = new Bundle();
          bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "GameDetails-Fanpage");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

          // Replaces any earlier callback; once connected, it hints the fan page URL ahead of
          // loading.
          mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
              mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(game.getFanpage()), null, null);
            }

            @Override
            public void onCustomTabsDisconnected() {

            }
          });

          // Opens the URL in a Custom Tab, passing mCustomTabsFallback as the fallback.
          CustomTabsHelperFragment.open(getActivity(), customTabsIntent, Uri.parse(game.getFanpage()), mCustomTabsFallback);
        }
      });
    }

    if (TextUtils.isEmpty(game.getForum())) {
      btnForum.setVisibility(View.GONE);
    } else {
      btnForum.setVisibility(View.VISIBLE);
      btnForum.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          Bundle bundle = new Bundle();
          bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "GameDetails-Forum");
          mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

          // Same pattern as the fan page button, using the forum URL.
          mCustomTabsHelperFragment.setConnectionCallback(new CustomTabsActivityHelper.ConnectionCallback() {
            @Override
            public void onCustomTabsConnected() {
              mCustomTabsHelperFragment.mayLaunchUrl(Uri.parse(game.getForum()), null, null);
            }

            @Override
            public void onCustomTabsDisconnected() {

            }
          });

          CustomTabsHelperFragment.open(getActivity(), customTabsIntent, Uri.parse(game.getForum()), mCustomTabsFallback);
        }
      });
    }

    return mParent;
  }

  /**
   * The fallback for both buttons: it opens the URI with a plain ACTION_VIEW intent.
   */
  private final CustomTabsActivityHelper.CustomTabsFallback mCustomTabsFallback =
      new CustomTabsActivityHelper.CustomTabsFallback() {
        @Override
        public void openUri(Activity activity, Uri uri) {
          try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
          } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
          }
        }
      };
}
