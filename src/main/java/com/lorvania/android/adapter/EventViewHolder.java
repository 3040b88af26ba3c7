/*
 * Fills a list row for an Event: Picasso loads the thumbnail and a rounded game icon, and the
 * title and a formatted timestamp are set as text. The factory passes in its shared Picasso
 * instance, while the two-argument constructor takes the one for the context.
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
import com.lorvania.android.model.Event;
import com.squareup.picasso.Picasso;

public class EventViewHolder extends EasyViewHolder<Event> {

    @Bind(R.id.ivThumb)
    ImageView ivThumb;
    @Bind(R.id.ivGameIcon)
    ImageView ivGameIcon;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvTime)
    TextView tvTime;
    private Picasso picasso;
    private Context context;

    public EventViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public EventViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.event_item);
        this.context = context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(Event event) {
        // Placeholder and error both use the small default banner, so a recycled row shows the
        // banner rather than the previous event's image while loading or after a failed load.
        picasso.load(event.getThumb())
                .placeholder(R.drawable.banner_default_small)
                .error(R.drawable.banner_default_small)
                .fit()
                .into(ivThumb);

        picasso.load(event.getGameIcon())
                .placeholder(R.drawable.icon_default)
                .error(R.drawable.icon_default)
                .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context, 8), Util.convertDPToPixels(context, 4)))
                .into(ivGameIcon);

        tvTitle.setText(event.getTitle());
        tvTime.setText(Util.printLongTime(context, event.getTimestamp()));
    }
}
