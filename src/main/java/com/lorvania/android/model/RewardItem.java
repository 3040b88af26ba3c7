/*
 * Serves several uses with one set of mutable fields, so a given instance may fill only some of
 * them, leaving the rest null or 0.
 */
package com.lorvania.android.model;

/**
 * A reward of the lucky wheel, a won reward, or a row of the reward and shop histories.
 */
public class RewardItem {

    private String id;
    private String name;
    private String image;
    /**
     * value is a string, not a number, so any arithmetic on it needs parsing by the caller.
     */
    private String value;
    /**
     * successRate has a setter but no getter in this class and stays 0 until set; no range such as
     * 0 to 100 is enforced.
     */
    private int successRate;
    private String type;
    /**
     * rewardCharId, charName, serverName and gameName are separate strings; nothing here checks
     * that the name fields match the character id.
     */
    private String rewardCharId;
    private String charName;
    private String serverName;
    private String gameName;
    /**
     * status is a free string with no fixed set of values in this class.
     */
    private String status;

    public RewardItem() {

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setSuccessRate(int successRate) {
        this.successRate = successRate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRewardCharId() {
        return rewardCharId;
    }

    public void setRewardCharId(String rewardCharId) {
        this.rewardCharId = rewardCharId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
