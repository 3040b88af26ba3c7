package com.ralvidex.easyrecycleradapters.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base row holder: inflates its layout into the parent and hands taps on the whole row to the
 * adapter's item listeners with the row's adapter position.
 */
public abstract class EasyViewHolder<V> extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private OnItemClickListener itemClickListener;

    public EasyViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public abstract void bindTo(V value);

    void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
        if (listener != null) {
            itemView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /** Named by DebouncedOnLongClickListener; no adapter here sets one. */
    public interface OnItemLongClickListener {
        boolean onLongItemClicked(int position, View view);
    }
}
