/*
 * Chooses which activity opens when the user taps a Parse push notification, reading the JSON
 * payload carried in the intent's com.parse.Data extra. The payload's optional uri field is
 * parsed, and only a lorvania scheme with a non-null host gets routed. The host alone picks the
 * target class, so the path and query of the uri play no part here.
 */
package com.lorvania.android.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lorvania.android.EventDetailsActivity;
import com.lorvania.android.GameDetailsActivity;
import com.lorvania.android.LuckyWheelActivity;
import com.lorvania.android.MainActivity;
import com.lorvania.android.NewsDetailsActivity;
import com.lorvania.android.YoutubePlayerActivity;
import com.parse.ParsePushBroadcastReceiver;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPushReceiver extends ParsePushBroadcastReceiver {

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        // Pick the screen from the "lorvania://<host>" uri in the push payload; anything else opens the main screen
        try {
            // A malformed payload throws JSONException, which is caught below, so the user still
            // lands on MainActivity.
            JSONObject data = new JSONObject(intent.getStringExtra("com.parse.Data"));
            // The null fallback makes a payload with no uri key skip routing entirely.
            String uriString = data.optString("uri", null);
            if (uriString != null) {
                Uri uri = Uri.parse(uriString);
                String scheme = uri.getScheme();

                if ("lorvania".equals(scheme) && uri.getHost() != null) {
                    String host = uri.getHost();
                    if (host.equals("game")) {
                        return GameDetailsActivity.class;
                    } else if (host.equals("news")) {
                        return NewsDetailsActivity.class;
                    } else if (host.equals("event")) {
                        return EventDetailsActivity.class;
                    } else if (host.equals("vqmm")) {
                        return LuckyWheelActivity.class;
                    } else if (host.equals("giftcode")) {
                        // giftcode shares the game details screen with the game host.
                        return GameDetailsActivity.class;
                    } else if (host.equals("live")) {
                        return YoutubePlayerActivity.class;
                    } else if (host.equals("support")) {
                        return FinestWebViewActivity.class;
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return MainActivity.class;
    }
}
