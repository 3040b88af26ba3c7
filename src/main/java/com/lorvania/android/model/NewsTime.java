package com.lorvania.android.model;

/**
 * A time separator row in the news and event lists.
 */
public class NewsTime {

    private long time;

    public NewsTime() {

    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
