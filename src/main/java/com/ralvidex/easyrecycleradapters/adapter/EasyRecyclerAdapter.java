/*
 * Items live in one list, and the factory's bound classes give the view types. getItemViewType
 * maps an item's class to its bind index. onCreateViewHolder maps that index back to the class and
 * asks the factory for a holder. onBindViewHolder hands the item at the position to that holder.
 * Every item class must be bound before rows are shown.
 */
package com.ralvidex.easyrecycleradapters.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of mixed items: each item's class picks its view type and the
 * factory builds the matching holder. Taps on a row go to the listener set with setOnClickListener.
 */
public class EasyRecyclerAdapter extends RecyclerView.Adapter<EasyViewHolder> {

    private final List<Object> items = new ArrayList<>();
    private final BaseEasyViewHolderFactory factory;
    private EasyViewHolder.OnItemClickListener itemClickListener;

    public EasyRecyclerAdapter(BaseEasyViewHolderFactory factory) {
        this.factory = factory;
    }

    public EasyRecyclerAdapter(Context context, Class valueClass,
                               Class<? extends EasyViewHolder> easyViewHolderClass) {
        // The context goes into a default factory, so this constructor suits lists whose holders
        // have a (Context, ViewGroup) constructor.
        this(new BaseEasyViewHolderFactory(context));
        bind(valueClass, easyViewHolderClass);
    }

    public void bind(Class valueClass, Class<? extends EasyViewHolder> viewHolder) {
        factory.bind(valueClass, viewHolder);
    }

    @Override
    public EasyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is the bind index from getItemViewType, for example 0 for the first class
        // bound. valueClassOf turns it back into the class.
        EasyViewHolder holder = factory.create(factory.valueClassOf(viewType), parent);
        // The listener is copied into the holder when the holder is made. Holders made before
        // setOnClickListener keep whatever listener they got then.
        holder.setItemClickListener(itemClickListener);
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(EasyViewHolder holder, int position) {
        holder.bindTo(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup is by the item's exact runtime class. An item whose class was not bound
        // itself, even a subclass of a bound class, makes the factory throw
        // IllegalArgumentException.
        return factory.itemViewType(items.get(position).getClass());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnClickListener(EasyViewHolder.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Adds the items after the ones already held; the caller calls notifyDataSetChanged.
     */
    public void appendAll(List<?> listItems) {
        if (listItems == null) {
            throw new IllegalArgumentException("listItems can not be null");
        }
        // Items are appended in list order, and the list may repeat entries.
        items.addAll(listItems);
    }

    public void add(Object item, int position) {
        // The position follows List.add: it runs from 0 to the current size, and anything else
        // throws IndexOutOfBoundsException.
        items.add(position, item);
    }

    public Object get(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
    }
}
