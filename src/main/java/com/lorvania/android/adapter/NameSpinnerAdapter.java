package com.lorvania.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter showing each item's name, for the game, server and character pickers. It keeps
 * the caller's list, so changes to that list show after notifyDataSetChanged. The row layout's
 * root is a TextView.
 */
abstract class NameSpinnerAdapter<T> extends ArrayAdapter<T> {

    NameSpinnerAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    abstract String nameOf(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    private View showName(int position, View view) {
        ((TextView) view).setText(nameOf(getItem(position)));
        return view;
    }
}
