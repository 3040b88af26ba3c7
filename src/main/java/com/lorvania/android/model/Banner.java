/*
 * Holds one banner slide as plain mutable fields, filled through the setters and read back through
 * the getters; nothing here checks or links the values.
 */
package com.lorvania.android.model;

/**
 * A banner slide: its image, size and what a tap opens (targetType with target or contentId).
 */
public class Banner {

    private String target;
    private String targetType;
    private String imageUrl;
    /**
     * Width and height are stored as given with no range check and stay 0 until set, so code that
     * divides by either, as for an aspect ratio, must guard against zero.
     */
    private int width;
    private int height;
    private String contentId;

    public Banner() {

    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }
}
