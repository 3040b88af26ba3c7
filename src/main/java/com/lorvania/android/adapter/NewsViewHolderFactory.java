/*
 * Creates row holders for news lists by the item's exact class: News rows, Banners rows and
 * NewsTime separator rows. One Picasso, made once from the context, goes to the news and banner
 * holders. The from string goes only to banners, and any other class gets null.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ralvidex.easyrecycleradapters.adapter.BaseEasyViewHolderFactory;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.model.Banners;
import com.lorvania.android.model.News;
import com.lorvania.android.model.NewsTime;
import com.squareup.picasso.Picasso;

public class NewsViewHolderFactory extends BaseEasyViewHolderFactory {
    private Picasso picasso;
    /**
     * Passed unchanged to each BannersViewHolder.
     */
    private String from;

    public NewsViewHolderFactory(Context context, String from) {
        super(context);
        this.picasso = Picasso.with(context);
        this.from = from;
    }

    @Override
    public EasyViewHolder create(Class valueClass, ViewGroup viewGroup) {
        // Classes are compared with ==, so subclasses and unlisted types fall through to the null
        // return.
        if (valueClass == News.class) {
            return new NewsViewHolder(context, viewGroup, picasso);
        } else if (valueClass == Banners.class) {
            return new BannersViewHolder(context, viewGroup, picasso, from);
        } else if (valueClass == NewsTime.class) {
            // TimeViewHolder is given only the context and the parent, with no Picasso.
            return new TimeViewHolder(context, viewGroup);
        }
        return null;
    }
}
