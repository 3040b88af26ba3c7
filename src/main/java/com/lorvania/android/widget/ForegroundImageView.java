package com.lorvania.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The banner image of the banner and video-highlight rows; no layout or code gives it a
 * foreground, so it draws as a plain ImageView.
 */
public class ForegroundImageView extends ImageView {

    public ForegroundImageView(Context context) {
        this(context, null);
    }

    public ForegroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
