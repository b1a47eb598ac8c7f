package com.application.pid101815.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that gives the (cart's thumbnail) image rounded corners.
 */
public class RoundedCornersTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The radius is an eighth of the shorter side. A 400x300 image gets 37.5.
        float radius = Math.min(width, height) / 8f;

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // ARGB_8888 keeps alpha, so the area outside the rounded rectangle stays transparent.
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Picasso wants the source recycled when a new bitmap is returned
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Picasso caches the result under this key. One constant serves every size because the
        // radius follows from the image itself.
        return "rounded_corners";
    }
}
