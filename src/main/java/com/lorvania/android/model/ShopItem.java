/*
 * Holds one shop item as mutable fields set after the no-argument constructor; the getters return
 * what the setters stored.
 */
package com.lorvania.android.model;

/**
 * An item of the shop with its gxu price.
 */
public class ShopItem {

    private String id;
    private String name;
    private String desc;
    private String image;
    private int price;
    /**
     * quantity has a setter but no getter in this class, and like price it stays 0 until set with
     * no check on negative values.
     */
    private int quantity;

    public ShopItem() {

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
