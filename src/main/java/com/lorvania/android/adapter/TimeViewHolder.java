/*
 * Shows a NewsTime entry as a single text row inflated from time_item. bindTo writes the formatted
 * time on each bind.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.NewsTime;

public class TimeViewHolder extends EasyViewHolder<NewsTime> {
    @Bind(R.id.tvTime)
    TextView tvTime;
    public TimeViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.time_item);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(NewsTime newsTime) {
        // Util.printTime turns the NewsTime value into the label text, and the holder adds no
        // formatting of its own.
        tvTime.setText(Util.printTime(newsTime.getTime()));
    }
}
