/*
 * Gives NameSpinnerAdapter each GameServer's getName text, which the base class shows in every
 * closed and drop-down row.
 */
package com.lorvania.android.adapter;

import android.content.Context;

import com.lorvania.android.model.GameServer;

import java.util.List;

/**
 * Spinner adapter over game servers showing each one's name.
 */
public class GameServerAdapter extends NameSpinnerAdapter<GameServer> {

    public GameServerAdapter(Context context, int resource, List<GameServer> objects) {
        super(context, resource, objects);
    }

    /**
     * Called for each row the spinner draws.
     */
    @Override
    String nameOf(GameServer item) {
        return item.getName();
    }
}
