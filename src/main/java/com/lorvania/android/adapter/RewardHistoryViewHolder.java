/*
 * Shows one reward entry in a list row: the item's name, a status line and its image. The
 * constructors inflate reward_history_item through EasyViewHolder, keep a Picasso instance and
 * bind the annotated views. Unless the three-argument constructor is given an instance, that
 * Picasso is the one from Picasso.with. bindTo fills the views again each time the adapter hands
 * the holder a RewardItem.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.model.RewardItem;
import com.squareup.picasso.Picasso;

public class RewardHistoryViewHolder extends EasyViewHolder<RewardItem> {
    @Bind(R.id.ivItemImage)
    ImageView ivItemImage;
    @Bind(R.id.tvItemName)
    TextView tvItemName;
    @Bind(R.id.tvStatus)
    TextView tvStatus;

    private final Picasso picasso;
    private Context context;

    public RewardHistoryViewHolder(final Context context, final ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public RewardHistoryViewHolder(final Context context, final ViewGroup parent,
                                   final Picasso picasso) {
        super(context, parent, R.layout.reward_history_item);
        this.picasso = picasso;
        this.context = context;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(RewardItem item) {
        tvItemName.setText(item.getName());
        // The status is compared ignoring case, so "PENDING" counts as pending, and any other
        // value, such as "done", gets the received text.
        if (item.getStatus().equalsIgnoreCase("pending")) {
            // The status string resource is a format pattern that takes the localized pending or
            // received label as its argument.
            tvStatus.setText(String.format(context.getString(R.string.status), context.getString(R.string.reward_pending)));
        } else {
            tvStatus.setText(String.format(context.getString(R.string.status), context.getString(R.string.reward_received)));
        }

        // With no image URL the default icon replaces the image a recycled row held.
        if (item.getImage() != null && !TextUtils.isEmpty(item.getImage())) {
            picasso.load(item.getImage())
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .fit()
                    .into(ivItemImage);
        } else {
            // Cancelling first keeps an earlier load for this recycled view from finishing after
            // the default icon has been set.
            picasso.cancelRequest(ivItemImage);
            ivItemImage.setImageResource(R.drawable.icon_default);
        }
    }
}
