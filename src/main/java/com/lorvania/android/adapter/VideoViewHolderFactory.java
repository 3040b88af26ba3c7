/*
 * Picks a row holder by the class of the item to show, passing every holder it builds the one
 * Picasso instance created in the constructor.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ralvidex.easyrecycleradapters.adapter.BaseEasyViewHolderFactory;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.model.Video;
import com.lorvania.android.model.VideoHighlight;
import com.squareup.picasso.Picasso;

public class VideoViewHolderFactory extends BaseEasyViewHolderFactory {
    private Picasso picasso;

    public VideoViewHolderFactory(Context context) {
        super(context);
        picasso = Picasso.with(context);
    }

    @Override
    public EasyViewHolder create(Class valueClass, ViewGroup parent) {
        // Video maps to the plain row, VideoHighlight to the banner carousel, and any other class
        // returns null.
        return valueClass == Video.class ? new VideoViewHolder(context,
                parent, picasso) : valueClass == VideoHighlight.class ? new VideoHighlightViewHolder(context,
                parent, picasso) : null;
    }
}
