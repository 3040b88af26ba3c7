/*
 * Holds one inbox message as mutable fields; status is a plain string, so nothing here limits it
 * to the two values the class comment names.
 */
package com.lorvania.android.model;

/**
 * A message of the user's inbox; status is "unread" or "read".
 */
public class Inbox {

    private String id;
    private String content;
    private String link;
    private String linkTitle;
    private String status;
    private String time;

    public Inbox() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * linkTitle has a setter but no getter in this class, so it cannot be read back through it.
     */
    public void setLinkTitle(String linkTitle) {
        this.linkTitle = linkTitle;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
