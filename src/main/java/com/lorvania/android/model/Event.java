/*
 * Holds one event row as plain mutable fields, set one by one after the no-argument constructor
 * runs and read back through the getters; no field is checked here or derived from another.
 */
package com.lorvania.android.model;

/**
 * An event row of the events list.
 */
public class Event {

    private String id;
    private String gameName;
    private String gameIcon;
    private String desc;
    /**
     * gameId, startTime, endTime, joined and totalJoined have setters but no getters in this
     * class, so values stored there cannot be read back through it.
     */
    private String gameId;
    private String thumb;
    /**
     * timestamp is a long while startTime and endTime are strings; this class does no conversion
     * between them, so each keeps the form it was given in.
     */
    private long timestamp;
    private String title;
    private String type;
    private String landingUrl;
    private String name;
    private String startTime;
    private String endTime;
    /**
     * joined stays false and totalJoined stays 0 until set; the setters accept any value, negative
     * counts included.
     */
    private boolean joined;
    private int totalJoined;

    public Event() {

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

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public void setTotalJoined(int totalJoined) {
        this.totalJoined = totalJoined;
    }
}
