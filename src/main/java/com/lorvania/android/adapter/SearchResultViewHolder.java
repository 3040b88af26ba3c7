/*
 * Shows one search result in a list row: title, description and a rounded thumbnail. The
 * constructors inflate search_result_item, keep a Picasso instance and the Context, and bind the
 * annotated views. The Picasso instance comes from Picasso.with unless one is passed in. bindTo
 * needs that Context to convert dp sizes for the thumbnail transformation each time a SearchResult
 * is bound.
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
import com.lorvania.android.common.RoundedCornerTransformation;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.SearchResult;
import com.squareup.picasso.Picasso;

public class SearchResultViewHolder extends EasyViewHolder<SearchResult> {
    @Bind(R.id.ivThumb)
    ImageView ivThumb;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvDesc)
    TextView tvDesc;

    private final Picasso picasso;
    private Context context;

    public SearchResultViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context=context;
    }

    public SearchResultViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        super(context, parent, R.layout.search_result_item);
        this.context=context;
        this.picasso = picasso;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(SearchResult searchResult) {
        tvTitle.setText(searchResult.getTitle());
        tvDesc.setText(searchResult.getDesc());
        // A null or empty thumb shows the default icon in place of the image the view last held.
        if (searchResult.getThumb() != null&&!TextUtils.isEmpty(searchResult.getThumb())) {
            // The default icon shows while the thumbnail loads and if it fails.
            // RoundedCornerTransformation is built from 8 dp and 4 dp, each converted to pixels
            // for this screen's density.
            picasso.load(searchResult.getThumb())
                    .placeholder(R.drawable.icon_default)
                    .error(R.drawable.icon_default)
                    .transform(new RoundedCornerTransformation(Util.convertDPToPixels(context,8),Util.convertDPToPixels(context,4)))
                    .into(ivThumb);
        } else {
            // Cancelling a load still pending on this recycled view keeps it from replacing the
            // default icon later.
            picasso.cancelRequest(ivThumb);
            ivThumb.setImageResource(R.drawable.icon_default);
        }
    }
}
