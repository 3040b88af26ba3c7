package com.lorvania.android.model;

/**
 * A character of the user on a game server. The pickers build a placeholder with id "-1".
 */
public class GameCharacter {

    private String id;
    private String name;

    public GameCharacter() {

    }

    public GameCharacter(String id, String name) {
        this.id = id;
        this.name = name;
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
}
