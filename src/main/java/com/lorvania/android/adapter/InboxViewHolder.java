/*
 * Shows one Inbox message in an inbox_item row. The content is shown as the title, followed by the
 * time text and an unread mark whose visibility follows the message status.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.model.Inbox;

public class InboxViewHolder extends EasyViewHolder<Inbox> {
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.tvTime)
    TextView tvTime;
    @Bind(R.id.ivUnreadMark)
    ImageView ivUnreadMark;

    public InboxViewHolder(Context context, ViewGroup parent) {
        super(context, parent, R.layout.inbox_item);
        // The binding needs the itemView that super has just inflated.
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindTo(Inbox item) {
        tvTitle.setText(item.getContent());
        tvTime.setText(item.getTime());
        // The status must be non-null because equals is called on it. Only the exact,
        // case-sensitive "unread" shows the mark. Any other value uses GONE, which also removes
        // the mark's space from the layout.
        if (item.getStatus().equals("unread")) {
            ivUnreadMark.setVisibility(View.VISIBLE);
        } else {
            ivUnreadMark.setVisibility(View.GONE);
        }
    }
}
