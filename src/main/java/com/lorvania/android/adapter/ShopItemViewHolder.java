/*
 * Shows one ShopItem in a list row with its name, price and image. The constructors inflate
 * shop_item, keep a Picasso instance and bind the annotated views. The Picasso instance comes from
 * Picasso.with unless the caller supplies one. bindTo fills all three views on each bind.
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
import com.lorvania.android.common.Util;
import com.lorvania.android.model.ShopItem;
import com.squareup.picasso.Picasso;

public class ShopItemViewHolder extends EasyViewHolder<ShopItem> {
    @Bind(R.id.ivItemImage)
    ImageView ivItemImage;
    @Bind(R.id.tvItemName)
    TextView tvItemName;
    @Bind(R.id.tvItemPrice)
    TextView tvItemPrice;

    private Picasso picasso;

    public ShopItemViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
    }

    public ShopItemViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.shop_item);
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(ShopItem shopItem) {
        tvItemName.setText(shopItem.getName());
        // Util.printGxu formats the price, and the literal suffix " Gxu" is appended, for example
        // "<formatted price> Gxu".
        tvItemPrice.setText(Util.printGxu(shopItem.getPrice()) + " Gxu");

        if (shopItem.getImage() != null && !TextUtils.isEmpty(shopItem.getImage())) {
            picasso.load(shopItem.getImage())
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .into(ivItemImage);
        }else{
            // A null or empty image URL shows the default icon instead of a load.
            ivItemImage.setImageResource(R.drawable.icon_default);
        }
    }
}
