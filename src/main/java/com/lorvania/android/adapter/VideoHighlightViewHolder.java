/*
 * Shows a carousel of videos as one list row. bindTo takes the row's video list, builds a pager
 * adapter over it, configures paging and starts auto scrolling. The inner adapter inflates or
 * reuses one page per position, loads its images through the shared Picasso instance and opens the
 * player screen on a tap. Holder and adapter share the videos and context fields, so the adapter
 * reads the list set by the latest bindTo call.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.example.KMNumbers;
import com.lorvania.android.R;
import com.lorvania.android.YoutubePlayerActivity;
import com.lorvania.android.common.CircleTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Video;
import com.lorvania.android.model.VideoHighlight;
import com.lorvania.android.widget.BannerViewPager;
import com.lorvania.android.widget.ForegroundImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class VideoHighlightViewHolder extends EasyViewHolder<VideoHighlight> {

    private final Picasso picasso;

    private Context context;
    private List<Video> videos;

    @Bind(R.id.bannerPager)
    BannerViewPager viewPager;
    @Bind(R.id.indicator)
    CircleIndicator indicator;

    private boolean isTablet;

    private int padding;

    /**
     * Convenience form that obtains Picasso from the context instead of taking a shared instance.
     */
    public VideoHighlightViewHolder(Context context, ViewGroup parent)  {
        this(context,  parent, Picasso.with(context));
        this.context = context;
    }

    /**
     * Inflates the banner layout, binds the pager and indicator, and works out the tablet flag and
     * padding once, so each bindTo call can reuse them.
     */
    public VideoHighlightViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.layout_banners);
        this.context = context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
        isTablet = Util.isTabletDevice(context);
        // Computed once per holder from the raw screen width in pixels, e.g. 1080 px gives 135 px
        // of side padding in bindTo.
        padding = getScreenWidth()/8;
    }

    public void bindTo(final VideoHighlight videoHighlight) {
        videos = videoHighlight.getVideoList();
        VideoAdapter adapter = new VideoAdapter();
        viewPager.setInterval(3000);
        viewPager.setPageMargin(Util.convertDPToPixels(context, 4));
        // Only tablets get side padding, with clipping turned off so neighbouring pages show
        // inside it; a 1080 px wide screen gives 135 px on each side.
        if(isTablet) {
            viewPager.setPadding(padding, 0, padding, 0);
            viewPager.setClipToPadding(false);
        }
        // The adapter is set before the indicator is attached so the indicator can read the
        // pager's pages, and auto scrolling starts only after both are in place.
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        viewPager.startAutoScroll();

    }

    /**
     * Uses the whole display's width from the system resources, not the width of the parent view.
     */
    private int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static class ViewHolder {
        @Bind(R.id.ivBanner)
        ForegroundImageView bannerView;
        @Bind(R.id.ivGameIcon)
        ImageView ivGameIcon;
        @Bind(R.id.tvTitle)
        TextView tvTitle;
        @Bind(R.id.tvWatching)
        TextView tvWatching;
        @Bind(R.id.tvLive)
        TextView live;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Serves one page per entry of the videos field, so bindTo must set that list before the pager
     * asks for pages.
     */
    private class VideoAdapter extends RecyclingPagerAdapter {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;

            // With no recycled page, one is inflated without attaching it to the container and its
            // holder is kept as the tag; a recycled page reuses that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.video_highlight_item, container, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Video video = videos.get(position);
            // The default banner shows while loading and on failure, covering whatever a recycled
            // page displayed.
            picasso.load(video.getImage()).error(R.drawable.banner_default).placeholder(R.drawable.banner_default).into(holder.bannerView);

            // When the icon URL is empty the default icon replaces the previous video's icon.
            if(video.getGameIcon() != null && !TextUtils.isEmpty(video.getGameIcon())) {
                picasso.load(video.getGameIcon()).transform(new CircleTransformation()).into(holder.ivGameIcon);
            } else {
                // Cancelling first keeps a pending load for the previous video from overwriting
                // the default icon.
                picasso.cancelRequest(holder.ivGameIcon);
                holder.ivGameIcon.setImageResource(R.drawable.icon_default);
            }
            holder.tvTitle.setText(video.getTitle());
            // Only the exact type "live" shows the badge and the watching text; any other type
            // shows the view count and hides the badge.
            if(video.getType().equals("live")) {
                holder.tvWatching.setText(String.format(context.getString(R.string.watching), KMNumbers.formatNumbers(Long.valueOf(video.getView()))));
                holder.live.setVisibility(View.VISIBLE);
            } else {
                holder.tvWatching.setText(String.format(context.getString(R.string.video_views), KMNumbers.formatNumbers(Long.valueOf(video.getView()))));
                holder.live.setVisibility(View.GONE);
            }

            holder.bannerView.setClickable(true);

            // A new listener replaces the old one on every bind, so a recycled page opens the
            // video it currently shows.
            holder.bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logs a select_content analytics event, then starts the player with the
                    // video's url and type as extras.
                    Bundle bundle = new Bundle();
                    bundle.putString("content_type", "VideoHighLight-Watch");
                    FirebaseAnalytics.getInstance(view.getContext()).logEvent("select_content", bundle);
                    Intent intent = new Intent(context, YoutubePlayerActivity.class);
                    Bundle data = new Bundle();
                    data.putString("url", video.getUrl());
                    data.putString("type", video.getType());
                    intent.putExtras(data);
                    context.startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
