/*
 * Paints the source through a clamped shader into a rounded rectangle on a new bitmap of the same
 * size, so pixels outside the rectangle stay transparent.
 */
package com.lorvania.android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the corners of an image with the given radius, leaving a
 * transparent margin of the given width around it (both in pixels).
 */
public class RoundedCornerTransformation implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedCornerTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // ARGB_8888 keeps an alpha channel, so the undrawn margin and corners come out
        // see-through.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Inset by margin on each side, so a 200x100 image with margin 10 draws RectF(10, 10, 190,
        // 90).
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        if (source != result) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Holds both settings, so images transformed with a different radius or margin get
        // different Picasso cache keys.
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
