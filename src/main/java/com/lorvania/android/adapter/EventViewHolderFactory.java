/*
 * Builds list holders by item class: Event items get an EventViewHolder that shares this factory's
 * Picasso instance, NewsTime items get a TimeViewHolder, and any other class yields null.
 */
package com.lorvania.android.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ralvidex.easyrecycleradapters.adapter.BaseEasyViewHolderFactory;
import com.ralvidex.easyrecycleradapters.adapter.EasyViewHolder;
import com.lorvania.android.model.Event;
import com.lorvania.android.model.NewsTime;
import com.squareup.picasso.Picasso;

public class EventViewHolderFactory extends BaseEasyViewHolderFactory {

    private Picasso picasso;

    public EventViewHolderFactory(Context context) {
        super(context);
        // Created once per factory and handed to every EventViewHolder it creates.
        picasso = Picasso.with(context);
    }

    @Override
    public EasyViewHolder create(Class valueClass, ViewGroup parent) {
        return valueClass == Event.class ? new EventViewHolder(context, parent, picasso) :
                (valueClass == NewsTime.class ? new TimeViewHolder(context, parent) : null);
    }
}
