/*
 * Holds one video entry as mutable fields set after the no-argument constructor and read through
 * the getters.
 */
package com.lorvania.android.model;

/**
 * A video of the videos tab; type is "normal" or "live", view the number of views.
 */
public class Video {

    private String id;
    private String gameIcon;
    private String title;
    /**
     * type is a free string; nothing here restricts it to the values the class comment names, and
     * it is null until set.
     */
    private String type;
    private String image;
    private String url;
    /**
     * view is an int count that stays 0 until set; the setter takes any value and does no range
     * check.
     */
    private int view;
    private String desc;

    public Video() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
