package com.ralvidex.easyrecycleradapters.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes the row holder for an item class. By default it builds the holder bound to that class
 * through the holder's (Context, ViewGroup) constructor; subclasses override create to build
 * holders themselves. The order of bound classes gives the adapter its view types.
 */
public class BaseEasyViewHolderFactory {

    protected Context context;
    private final List<Class> valueClasses = new ArrayList<>();
    private final Map<Class, Class<? extends EasyViewHolder>> boundHolders = new HashMap<>();

    public BaseEasyViewHolderFactory(Context context) {
        this.context = context;
    }

    public EasyViewHolder create(Class valueClass, ViewGroup parent) {
        Class<? extends EasyViewHolder> holderClass = boundHolders.get(valueClass);
        if (holderClass == null) {
            throw new IllegalArgumentException("No view holder bound to " + valueClass);
        }
        try {
            Constructor<? extends EasyViewHolder> constructor =
                    holderClass.getConstructor(Context.class, ViewGroup.class);
            return constructor.newInstance(context, parent);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create " + holderClass.getName(), e);
        }
    }

    void bind(Class valueClass, Class<? extends EasyViewHolder> holderClass) {
        if (!valueClasses.contains(valueClass)) {
            valueClasses.add(valueClass);
        }
        boundHolders.put(valueClass, holderClass);
    }

    int itemViewType(Class valueClass) {
        int type = valueClasses.indexOf(valueClass);
        if (type < 0) {
            throw new IllegalArgumentException("No view holder bound to " + valueClass);
        }
        return type;
    }

    Class valueClassOf(int viewType) {
        return valueClasses.get(viewType);
    }
}
