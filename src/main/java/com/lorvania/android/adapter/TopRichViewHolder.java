/*
 * Shows one User in a ranking row: name, Gxu amount, avatar and a rank badge. The constructors
 * inflate top_rich_item, keep a Picasso instance and bind the annotated views. bindTo first picks
 * the name, which is then used both as the label and for the letter avatar. It then chooses
 * between a loaded circular avatar and a generated one, and finally picks the badge background for
 * the user's position.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.CircleTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.User;
import com.squareup.picasso.Picasso;

public class TopRichViewHolder extends EasyViewHolder<User> {
    @Bind(R.id.ivAvatar)
    ImageView ivAvatar;
    @Bind(R.id.tvUsername)
    TextView tvUsername;
    @Bind(R.id.tvGxu)
    TextView tvGxu;
    @Bind(R.id.position)
    RelativeLayout ivPos;
    @Bind(R.id.tv_position)
    TextView tvPos;

    private final Picasso picasso;

    public TopRichViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));

    }

    public TopRichViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.top_rich_item);
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(User user) {
        String username = user.getDisplayName();
        // A null or empty display name falls back to the user name.
        if (username == null || TextUtils.isEmpty(username)) {
            username = user.getUserName();
        }
        tvUsername.setText(username);
        tvGxu.setText(Util.printGxu(user.getGxu()));
        if (user.getAvatar() == null || TextUtils.isEmpty(user.getAvatar())) {
            // Without an avatar URL, a round TextDrawable shows the first character of the chosen
            // name, for example "P" for "Player". ColorGenerator.MATERIAL picks its color at
            // random on each bind, so the color can change when the row is rebound.
            TextDrawable drawable = TextDrawable.builder().buildRound(username.substring(0, 1), ColorGenerator.MATERIAL.getRandomColor());
            ivAvatar.setImageDrawable(drawable);
        } else {
            // An avatar URL is loaded and cropped by CircleTransformation, with the default icon
            // shown while loading and on failure.
            picasso.load(user.getAvatar())
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .transform(new CircleTransformation())
                    .into(ivAvatar);
        }

        // Positions 1, 2 and 3 get the ic_top1, ic_top2 and ic_top3 backgrounds. Any other value,
        // such as 7, uses ic_position with the number written as text.
        if (user.getPosition() == 1) {
            ivPos.setBackgroundResource(R.drawable.ic_top1);
            tvPos.setText("1");
        } else if (user.getPosition() == 2) {
            ivPos.setBackgroundResource(R.drawable.ic_top2);
            tvPos.setText("2");
        } else if (user.getPosition() == 3) {
            ivPos.setBackgroundResource(R.drawable.ic_top3);
            tvPos.setText("3");
        } else {
            ivPos.setBackgroundResource(R.drawable.ic_position);
            tvPos.setText(String.valueOf(user.getPosition()));
        }
    }
}
