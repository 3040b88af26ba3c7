/*
 * Gives NameSpinnerAdapter each Game's getName text, which the base class shows in every closed
 * and drop-down row.
 */
package com.lorvania.android.adapter;

import android.content.Context;

import com.lorvania.android.model.Game;

import java.util.List;

/**
 * Spinner adapter over games showing each one's name.
 */
public class GameSpinnerAdapter extends NameSpinnerAdapter<Game> {

    public GameSpinnerAdapter(Context context, int resource, List<Game> objects) {
        super(context, resource, objects);
    }

    /**
     * Called for each row the spinner draws.
     */
    @Override
    String nameOf(Game item) {
        return item.getName();
    }
}
