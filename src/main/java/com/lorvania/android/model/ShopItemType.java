package com.lorvania.android.model;

/**
 * A type of shop item; the shop shows one tab per type.
 */
public class ShopItemType {

    private String id;
    private String name;
    private String desc;

    public ShopItemType() {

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
}
