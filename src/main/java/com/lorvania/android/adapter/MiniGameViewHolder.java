/*
 * Binds one MiniGame into a mini_game_item row. The row has a fitted, rounded image with
 * banner_default as placeholder and fallback, and a Play button that chooses a screen by the
 * game's name. "vqmm" in any case logs Minigames-VQMM and opens LuckyWheelActivity with the id and
 * price. "betting" logs Minigames-Betting and opens BetGameActivity with only the id. Any other
 * name leaves the button with nothing to do.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.BetGameActivity;
import com.lorvania.android.LuckyWheelActivity;
import com.lorvania.android.R;
import com.lorvania.android.common.RoundedCornerTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.MiniGame;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

public class MiniGameViewHolder extends EasyViewHolder<MiniGame> {

    private Context context;
    private final Picasso picasso;

    @Bind(R.id.ivMiniGame)
    ImageView ivMiniGame;
    @Bind(R.id.btnPlay)
    Button btnPlay;

    /**
     * Makes its own Picasso. The context assignment repeats what the delegated constructor sets.
     */
    public MiniGameViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public MiniGameViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.mini_game_item);
        this.context = context;
        this.picasso = picasso;
        // Must follow super, which inflates the layout into itemView.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(final MiniGame miniGame) {
        // fit() scales the image to the ImageView's measured size, so Picasso defers the load
        // until layout. Both corner values are 4dp in pixels.
        if (miniGame.getImage() != null && !TextUtils.isEmpty(miniGame.getImage())) {
            picasso.load(miniGame.getImage())
                    .placeholder(R.drawable.banner_default)
                    .error(R.drawable.banner_default)
                    .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context, 4), Util.convertDPToPixels(context, 4)))
                    .fit()
                    .into(ivMiniGame);
        } else {
            // A null or empty image URL shows banner_default directly.
            ivMiniGame.setImageResource(R.drawable.banner_default);
        }
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same Bundle serves the analytics event in either branch. A name matching
                // neither branch leaves it unused and logs nothing.
                Bundle bundle = new Bundle();
                // getName must be non-null. The comparisons ignore case, so "VQMM" and "Betting"
                // also match.
                if (miniGame.getName().equalsIgnoreCase("vqmm")) {
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Minigames-VQMM");
                    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent intent = new Intent(context, LuckyWheelActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("miniGameId", miniGame.getId());
                    // Only the wheel screen gets the price. The betting screen below gets just the
                    // id.
                    extras.putInt("price", miniGame.getPrice());
                    intent.putExtras(extras);
                    context.startActivity(intent);
                } else if (miniGame.getName().equalsIgnoreCase("betting")) {
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Minigames-Betting");
                    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    Intent intent = new Intent(context, BetGameActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("miniGameId", miniGame.getId());
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            }
        });

    }

}
