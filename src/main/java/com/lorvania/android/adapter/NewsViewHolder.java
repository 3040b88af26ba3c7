/*
 * Fills one news_item row from a News item. It shows a thumbnail scaled to its view, a rounded
 * game icon, the title and a formatted time. Both images use the Picasso passed in, with their own
 * placeholder and error drawables.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.RoundedCornerTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.News;
import com.squareup.picasso.Picasso;

public class NewsViewHolder extends EasyViewHolder<News> {
    @Bind(R.id.ivThumb)
    ImageView ivThumb;
    @Bind(R.id.ivGameIcon)
    ImageView ivGameIcon;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvTime)
    TextView tvTime;
    private Context context;
    private Picasso picasso;

    /**
     * Builds its own Picasso. The context assignment repeats the one made by the delegated
     * constructor.
     */
    public NewsViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public NewsViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.news_item);
        this.context = context;
        this.picasso = picasso;
        // Runs after super has inflated news_item into itemView.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(News news) {
        // A failed thumbnail load shows banner_default_small. into() replaces any earlier request
        // for this view, so a recycled row ends up showing only its own images.
        picasso.load(news.getThumb())
                .placeholder(R.drawable.banner_default_small)
                .error(R.drawable.banner_default_small)
                .fit()
                .into(ivThumb);

        // Same 8dp and 4dp pixel conversion as the game icons, with icon_default as both
        // placeholder and error image.
        picasso.load(news.getGameIcon())
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context, 8), Util.convertDPToPixels(context, 4)))
                .into(ivGameIcon);

        tvTitle.setText(news.getTitle());
        // The raw timestamp becomes display text through Util.printLongTime, which also takes the
        // context.
        tvTime.setText(Util.printLongTime(context, news.getTimestamp()));
    }
}
