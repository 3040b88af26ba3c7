/*
 * Holds one mini-game entry as mutable fields set after the no-argument constructor.
 */
package com.lorvania.android.model;

/**
 * A mini-game of the mini-games list, with the gxu price of one turn.
 */
public class MiniGame {

    private String id;
    private String name;
    private String image;
    /**
     * price is an int that stays 0 until set; nothing here rejects a negative or zero price.
     */
    private int price;

    public MiniGame() {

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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
