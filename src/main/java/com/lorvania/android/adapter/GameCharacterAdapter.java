/*
 * Gives NameSpinnerAdapter each GameCharacter's getName text, which the base class puts into every
 * closed and drop-down row.
 */
package com.lorvania.android.adapter;

import android.content.Context;

import com.lorvania.android.model.GameCharacter;

import java.util.List;

/**
 * Spinner adapter over game characters showing each one's name.
 */
public class GameCharacterAdapter extends NameSpinnerAdapter<GameCharacter> {

    public GameCharacterAdapter(Context context, int resource, List<GameCharacter> objects) {
        super(context, resource, objects);
    }

    /**
     * Called for each row the spinner draws.
     */
    @Override
    String nameOf(GameCharacter item) {
        return item.getName();
    }
}
