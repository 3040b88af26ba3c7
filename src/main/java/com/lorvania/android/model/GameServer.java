/*
 * Groups a server's id and name with its character list.
 */
package com.lorvania.android.model;

import java.util.List;

/**
 * A server of a game with the user's characters on it.
 */
public class GameServer {

    private String id;
    private String name;
    private List<GameCharacter> characters;

    public GameServer() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GameCharacter> getCharacters() {
        return characters;
    }

    /**
     * Stores the list reference as passed, with no copy, so later changes to that list show
     * through getCharacters; it is null until set.
     */
    public void setCharacters(List<GameCharacter> characters) {
        this.characters = characters;
    }
}
