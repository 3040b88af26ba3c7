package com.lorvania.android.model;

import android.graphics.Bitmap;

/**
 * An image attached to a support ticket.
 */
public class Attachment {

    private Bitmap bitmap;

    public Attachment() {

    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
