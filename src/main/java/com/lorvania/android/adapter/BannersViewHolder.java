/*
 * Shows a list of banners as an auto-scrolling pager with a dot indicator, inside one row of a
 * RecyclerView. bindTo stores the banners in a field and builds a fresh BannerAdapter that reads
 * that field for both its page count and each page. Each page loads its image through the shared
 * Picasso. On a click it logs a select_content analytics event, then opens game, news or event
 * details, opens a link for install banners, or posts the banner's target on the EventBus under
 * the clickFrom tag.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.EventDetailsActivity;
import com.lorvania.android.GameDetailsActivity;
import com.lorvania.android.NewsDetailsActivity;
import com.lorvania.android.R;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.Banner;
import com.lorvania.android.model.Banners;
import com.lorvania.android.widget.BannerViewPager;
import com.lorvania.android.widget.ForegroundImageView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.simple.eventbus.EventBus;

public class BannersViewHolder extends EasyViewHolder<Banners> {

    @Bind(R.id.bannerPager)
    BannerViewPager viewPager;
    @Bind(R.id.indicator)
    CircleIndicator indicator;

    private Context context;

    /**
     * Set by each bindTo and read by BannerAdapter, so the adapter always reflects the last bound
     * Banners.
     */
    private List<Banner> banners;

    private final Picasso picasso;

    /**
     * Used as the EventBus tag for banners whose type matches none of the known ones, so which
     * subscriber receives the click depends on the caller's value.
     */
    private String clickFrom;

    private boolean isTablet;
    /**
     * One-eighth of the screen width in pixels, computed once per holder and applied only on
     * tablets.
     */
    private int padding;

    private FirebaseAnalytics mFirebaseAnalytics;

    public BannersViewHolder(Context context, ViewGroup parent, Picasso picasso, String clickFrom) {
        super(context, parent, R.layout.layout_banners);

        this.context = context;
        this.picasso = picasso;
        this.clickFrom = clickFrom;
        ButterKnife.bind(this, itemView);
        isTablet = Util.isTabletDevice(context);
        // Example: a display 1200 pixels wide gives 150 pixels of padding on each side in bindTo.
        padding = getScreenWidth() / 8;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    private int getScreenWidth() {
        // Reads the system display metrics rather than this context's, so the value covers the
        // whole screen.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    @Override
    public void bindTo(final Banners item) {
        banners = item.getBanners();
        BannerAdapter adapter = new BannerAdapter();
        // Pages advance every 3000 ms once startAutoScroll is called at the end of this method.
        viewPager.setInterval(3000L);
        viewPager.setPageMargin(Util.convertDPToPixels(context, 4));
        if (isTablet) {
            // Side padding with clipToPadding off lets the neighbouring pages show at the left and
            // right edges on tablets; phones keep full-width pages.
            viewPager.setPadding(padding, 0, padding, 0);
            viewPager.setClipToPadding(false);
        }
        viewPager.setAdapter(adapter);
        // The indicator is attached after setAdapter so it can read the page count.
        indicator.setViewPager(viewPager);
        viewPager.startAutoScroll();
    }

    /**
     * Holds the image view of one banner page and is stored as that page view's tag, so recycled
     * pages skip the view lookup.
     */
    public static class ViewHolder {
        @Bind(R.id.ivBanner)
        ForegroundImageView bannerView;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Reuses page views through convertView: a view is inflated and tagged only the first time,
     * and later passes read the holder back from the tag.
     */
    private class BannerAdapter extends RecyclingPagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.banner_item, container, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Banner banner = banners.get(position);
            // banner_default is shown while loading and stays if the load fails.
            picasso.load(banner.getImageUrl())
                    .error(R.drawable.banner_default)
                    .placeholder(R.drawable.banner_default)
                    .into(holder.bannerView);
            holder.bannerView.setClickable(true);

            // The listener is replaced on every getView so a recycled page opens its current
            // banner, not the one it showed before.
            holder.bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    String type = banner.getTargetType();
                    // The type comparison ignores case, so app and APP take the same branch; each
                    // known type logs its own content_type label before leaving the screen.
                    if (type.equalsIgnoreCase("app")) {
                        bundle.putString("content_type", "Banner-GameDetails");
                        mFirebaseAnalytics.logEvent("select_content", bundle);
                        Intent intent = new Intent(context, GameDetailsActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("gameId", banner.getContentId());
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    } else if (type.equalsIgnoreCase("news")) {
                        bundle.putString("content_type", "Banner-NewsDetails");
                        mFirebaseAnalytics.logEvent("select_content", bundle);
                        Intent intent = new Intent(context, NewsDetailsActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("newsId", banner.getContentId());
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    } else if (type.equalsIgnoreCase("event")) {
                        bundle.putString("content_type", "Banner-EventDetails");
                        mFirebaseAnalytics.logEvent("select_content", bundle);
                        Intent intent = new Intent(context, EventDetailsActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("eventId", banner.getContentId());
                        intent.putExtras(extras);
                        context.startActivity(intent);
                    } else if (type.equalsIgnoreCase("install")) {
                        bundle.putString("content_type", "Banner-Install");
                        mFirebaseAnalytics.logEvent("select_content", bundle);

                        // An install banner without contentId shows a toast instead of starting an
                        // activity; otherwise contentId is parsed as a URI and opened with
                        // ACTION_VIEW, letting the system choose the handler.
                        if (banner.getContentId() == null || TextUtils.isEmpty(banner.getContentId())) {
                            Toast.makeText(context, R.string.game_unavailable, Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(banner.getContentId()));
                            context.startActivity(intent);
                        }
                    } else {
                        // Unknown types still log Banner-Click but post only when target is
                        // non-empty; with an empty target the click does nothing more.
                        bundle.putString("content_type", "Banner-Click");
                        mFirebaseAnalytics.logEvent("select_content", bundle);
                        if (banner.getTarget() != null && !TextUtils.isEmpty(banner.getTarget()))
                            EventBus.getDefault().post(banner.getTarget(), clickFrom);
                    }
                }
            });
            return convertView;
        }
    }
}
