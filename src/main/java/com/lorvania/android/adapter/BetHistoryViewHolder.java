/*
 * Displays one bet record as a date, the numbers, the stake, the winnings and a coloured status
 * line. bindTo fills each text from a string resource format with one value of the BetItem, and
 * picks the status wording and colour from the numeric status.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.R;
import com.lorvania.android.common.Util;
import com.lorvania.android.model.BetItem;
import com.squareup.picasso.Picasso;

public class BetHistoryViewHolder extends EasyViewHolder<BetItem> {

    @Bind(R.id.tvDate)
    TextView tvDate;
    @Bind(R.id.tvNumbers)
    TextView tvNumbers;
    @Bind(R.id.tvBetValue)
    TextView tvBetValue;
    @Bind(R.id.tvWin)
    TextView tvWin;
    @Bind(R.id.tvStatus)
    TextView tvStatus;

    private Context context;

    public BetHistoryViewHolder(Context context, ViewGroup parent) {
        this(context, parent, Picasso.with(context));
        this.context = context;
    }

    public BetHistoryViewHolder(Context context, ViewGroup parent, Picasso picasso) {
        // super inflates bet_history_item before ButterKnife binds the five text views.
        super(context, parent, R.layout.bet_history_item);
        ButterKnife.bind(this, itemView);
        this.context = context;
    }

    @Override
    public void bindTo(BetItem betItem) {
        // The raw timestamp is turned into display text by Util.getBetTime.
        tvDate.setText(Util.getBetTime(betItem.getTimestamp()));
        // Each format string comes from resources and receives exactly one argument, so each must
        // keep a single placeholder.
        tvNumbers.setText(String.format(context.getString(R.string.bet_numbers), betItem.getNumbers()));
        tvBetValue.setText(String.format(context.getString(R.string.bet_value), betItem.getBetValue()));
        tvWin.setText(String.format(context.getString(R.string.win_value), betItem.getWinValue()));
        // Status 0 is waiting, 1 pending and 2 rewarded in green; every other value, including
        // negatives and values above 2, is shown as a miss in the secondary colour.
        int status = betItem.getStatus();
        if (status == 0) {
            tvStatus.setText(context.getString(R.string.waiting_for_result));
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.secondaryText));
        } else if (status == 1) {
            tvStatus.setText(context.getString(R.string.pending));
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.primaryText));
        } else if (status == 2) {
            tvStatus.setText(context.getString(R.string.rewarded));
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
        } else {
            tvStatus.setText(context.getString(R.string.miss));
            tvStatus.setTextColor(ContextCompat.getColor(context, R.color.secondaryText));
        }
    }
}
