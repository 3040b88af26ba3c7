/*
 * Creates row holders for lists that mix games and banners, choosing by the item's class. One
 * Picasso instance is made from the factory's context and shared by every holder it creates. The
 * from string is passed only to banner holders.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ralvidex.easyrecycleradapters.adapter.BaseEasyViewHolderFactory;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.model.Banners;
import com.lorvania.android.model.Game;
import com.squareup.picasso.Picasso;

public class GameViewHolderFactory extends BaseEasyViewHolderFactory {
    private Picasso picasso;
    /**
     * Passed unchanged to each BannersViewHolder.
     */
    private String from;

    public GameViewHolderFactory(Context context, String from) {
        super(context);
        this.from = from;
        this.picasso = Picasso.with(context);
    }

    @Override
    public EasyViewHolder create(Class valueClass, ViewGroup viewGroup) {
        // Classes are compared exactly, so a subclass of Game or Banners matches neither branch
        // and create returns null.
        if (valueClass == Game.class) {
            return new GameViewHolder(context, viewGroup, picasso);
        } else if (valueClass == Banners.class) {
            return new BannersViewHolder(context, viewGroup, picasso, from);
        }
        return null;
    }
}
