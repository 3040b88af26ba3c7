/*
 * Holds one search hit as mutable strings; which kind of hit it is lives in the type string alone,
 * with no subclass per kind.
 */
package com.lorvania.android.model;

/**
 * One hit of the combined search: a game, a news article or an event, told apart by type.
 */
public class SearchResult {

    private String id;
    private String title;
    private String desc;
    /**
     * type is stored as given with no check against the kinds named above; it is null until set.
     */
    private String type;
    private String thumb;
    /**
     * landingUrl is stored as given with no URL check and stays null until set.
     */
    private String landingUrl;

    public SearchResult() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }
}
