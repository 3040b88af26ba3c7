package com.lorvania.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvania.android.model.Game;

import java.util.List;

/**
 * Spinner adapter over games showing each one's name. It keeps the caller's list, so changes
 * to that list show after notifyDataSetChanged. The row layout's root is a TextView.
 */
public class GameSpinnerAdapter extends ArrayAdapter<Game> {

    public GameSpinnerAdapter(Context context, int resource, List<Game> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(position, super.getDropDownView(position, convertView, parent));
    }

    private View showName(int position, View view) {
        ((TextView) view).setText(getItem(position).getName());
        return view;
    }
}
