/*
 * Binds one video to a list row: title, description, a formatted view count and a thumbnail loaded
 * through Picasso. The views are bound once in the constructor, and bindTo runs again for each
 * video shown in the row, so every call must overwrite each view left over from the previous
 * video.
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
import com.example.KMNumbers;
import com.lorvania.android.R;
import com.lorvania.android.model.Video;
import com.squareup.picasso.Picasso;

public class VideoViewHolder extends EasyViewHolder<Video> {
    private final Picasso picasso;
    private Context context;

    @Bind(R.id.ivThumb)
    ImageView ivThumb;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvDesc)
    TextView tvDesc;
    @Bind(R.id.tvViews)
    TextView tvViews;

    /**
     * Convenience form that obtains Picasso from the context instead of taking a shared instance.
     */
    public VideoViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public VideoViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.video_item);
        this.context = context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    public void bindTo(final Video video) {
        tvTitle.setText(video.getTitle());
        tvDesc.setText(video.getDesc());
        // The compact formatted count is inserted into the video_views string, the same text the
        // banner pages use for videos that are not live.
        tvViews.setText(String.format(context.getString(R.string.video_views), KMNumbers.formatNumbers(Long.valueOf(video.getView()))));
        // An empty image URL shows the default banner in place of the previous thumbnail.
        if(video.getImage() != null && !TextUtils.isEmpty(video.getImage())) {
            picasso.load(video.getImage()).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).fit().into(ivThumb);
        } else {
            picasso.cancelRequest(ivThumb);
            ivThumb.setImageResource(R.drawable.banner_default);
        }
    }
}
