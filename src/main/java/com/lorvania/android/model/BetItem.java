/*
 * Carries either a bet config or a placed bet in one mutable class; which fields matter depends on
 * the use, and the fields a use leaves unset keep Java defaults, null for strings and 0 for
 * numbers.
 */
package com.lorvania.android.model;

/**
 * A bet config (id, name, betType) or a placed bet in the history (numbers, values, status, timestamp).
 */
public class BetItem {

    private String id;
    private String name;
    private int betType;
    /**
     * numbers is kept as a single string exactly as set; this class does no splitting or parsing
     * of it.
     */
    private String numbers;
    private int betValue;
    private int winValue;
    private int status;
    /**
     * timestamp is a long, so it holds values past the int range; it is 0 until set.
     */
    private long timestamp;

    public BetItem() {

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

    public int getBetType() {
        return betType;
    }

    public void setBetType(int betType) {
        this.betType = betType;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public int getBetValue() {
        return betValue;
    }

    public void setBetValue(int betValue) {
        this.betValue = betValue;
    }

    public int getWinValue() {
        return winValue;
    }

    public void setWinValue(int winValue) {
        this.winValue = winValue;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
