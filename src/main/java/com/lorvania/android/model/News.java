/*
 * Holds one news article as mutable fields filled through the setters; the list fields and content
 * are independent, so an object built from list data returns null from getContent until setContent
 * runs.
 */
package com.lorvania.android.model;

/**
 * A news article of the news lists; content is set only by the details screen.
 */
public class News {

    private String id;
    private String gameName;
    private String gameIcon;
    private String desc;
    /**
     * gameId has a setter but no getter here, so it cannot be read back through this class.
     */
    private String gameId;
    private String thumb;
    /**
     * timestamp is a long and 0 until set; it is the only time value this class keeps, with no
     * conversion.
     */
    private long timestamp;
    private String title;
    private String type;
    /**
     * url is a separate field from content; setting one does not touch the other.
     */
    private String url;
    private String content;

    public News() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
