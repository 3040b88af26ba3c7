/*
 * Binds one Game into a game_item row for the easy-recycler-adapters list. bindTo sets the name,
 * the description and a rounded icon, then chooses the button's role by whether the game's package
 * is installed. Play launches the app and reports the game to the server as playing until a report
 * succeeds. Install opens the install URL or the landing page, or shows an unavailable toast.
 * Every bind logs a Firebase SELECT_CONTENT event with content type Game-Open or Game-Install.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.Remember;
import com.lorvania.android.common.RoundedCornerTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Game;
import com.lorvania.android.network.CancelableCallback;
import com.lorvania.android.network.NetworkOperator;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class GameViewHolder extends EasyViewHolder<Game> {
    /**
     * Used for the dp conversion, the install check, analytics, network init and starting
     * activities.
     */
    private Context context;
    private final Picasso picasso;
    /**
     * A list of reported package names, taken from Util in the constructor. A successful report
     * adds the package both here and through Util.addPlayingPkgs, so later taps skip the request.
     */
    private List<String> playingPkgs;

    @Bind(R.id.ivGameIcon)
    ImageView ivGameIcon;
    @Bind(R.id.tvGameName)
    TextView tvGameName;
    @Bind(R.id.tvDesc)
    TextView tvDesc;
    @Bind(R.id.btnInstall)
    Button btnInstall;

    /**
     * Gets its own Picasso from Picasso.with. The context assignment here repeats what the
     * three-argument constructor already did.
     */
    public GameViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    /**
     * super inflates game_item into itemView, so ButterKnife.bind has to come after it.
     */
    public GameViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.game_item);
        this.context = context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
        playingPkgs = Util.getPlayingPkgs();
    }

    @Override
    public void bindTo(final Game game) {
        tvGameName.setText(game.getName());
        tvDesc.setText(game.getDesc());

        // Placeholder and error both fall back to icon_default, as does a missing URL.
        if (game.getIconUrl() != null && !TextUtils.isEmpty(game.getIconUrl())) {
            picasso.load(game.getIconUrl())
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context, 8), Util.convertDPToPixels(context, 4)))
                    .into(ivGameIcon);
        } else {
            // Cancelling stops a load started for this view's earlier game from replacing the
            // default icon.
            picasso.cancelRequest(ivGameIcon);
            ivGameIcon.setImageResource(R.drawable.icon_default);
        }

        // The install state is checked on every bind, so a game installed while the list is open
        // switches to Play the next time its row is bound.
        if (Util.checkAppInstalled(context, game.getPackageName())) {
            // The event is logged when the row is bound, not when it is tapped, so a row that
            // scrolls into view records an event without any click.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Game-Open");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            btnInstall.setText(R.string.play);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A package is recorded locally once the server has taken its first play;
                    // until then each tap sends it again, later taps just launch the app.
                    if (!playingPkgs.contains(game.getPackageName())) {
                        // The access token comes from Remember under "accessToken", or an empty
                        // string if none is stored. The request body is the JSON string built by
                        // gameInJson.
                        NetworkOperator.getInstance().init(context)
                                .setPlayingGames(Remember.get("accessToken", ""), gameInJson(game), new CancelableCallback<ResponseBody>() {
                                    @Override
                                    public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        // Only a success records the package. onFailure does
                                        // nothing, so the next tap sends the report again.
                                        playingPkgs.add(game.getPackageName());
                                        Util.addPlayingPkgs(game.getPackageName());
                                    }

                                    @Override
                                    public void onFailure(Throwable err) {

                                    }
                                });
                    }
                    // The launch does not wait for the request, so the app opens whether or not
                    // the report succeeds.
                    Util.launchApp(context, game.getPackageName());
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Game-Install");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            btnInstall.setText(R.string.install);
            btnInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same priority as in GameAdapter: an install URL that is neither null nor
                    // empty, then the landing page, then a toast.
                    if (game.getInstallUrl() != null && !TextUtils.isEmpty((game.getInstallUrl()))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(game.getInstallUrl()));
                        context.startActivity(intent);
                    } else {
                        String gameUrl = game.getLandingPage();
                        if (gameUrl != null && !TextUtils.isEmpty(gameUrl)) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(gameUrl));
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, R.string.game_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
    }

    // Builds {"<gameId>": {"name": "<gameName>"}}
    private String gameInJson(Game game) {
        JSONObject result = new JSONObject();
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("name", game.getName());
            // The game id is the outer key. For example, id "42" and name "Pool" give
            // {"42":{"name":"Pool"}}.
            result.put(game.getId(), gameInfo);
        } catch (JSONException e) {
            // On a JSONException the stack trace is printed and whatever was built so far is
            // returned, possibly just {}.
            e.printStackTrace();
        }
        return result.toString();
    }
}
