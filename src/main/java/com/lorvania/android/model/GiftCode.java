/*
 * Holds one gift code offer as plain mutable fields set after the no-argument constructor; nothing
 * here ties the fields to each other.
 */
package com.lorvania.android.model;

/**
 * A gift code offer of the gift code lists; code is set once the user has received it.
 */
public class GiftCode {

    private String id;
    private String gameName;
    private String thumb;
    /**
     * shortDesc, gameId, endDate and total have setters but no getters here, so this class gives
     * no way to read them back.
     */
    private String shortDesc;
    private String gameId;
    private String name;
    private String title;
    private String type;
    private String landingUrl;
    /**
     * startDate and endDate are strings kept as given; no parsing or ordering check between them
     * happens here.
     */
    private String startDate;
    private String endDate;
    /**
     * total and remain are independent ints that both stay 0 until set; nothing keeps remain at or
     * below total, so a remain of 5 with a total of 3 is stored as is.
     */
    private int total;
    private int remain;
    /**
     * Reading getCode on an offer that has not been through setCode returns null, so callers must
     * handle null.
     */
    private String code;

    public GiftCode() {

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
