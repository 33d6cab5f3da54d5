/*
 * Paints the bitmap through a clamped BitmapShader whose matrix is reset on every bounds change.
 * The shader is scaled so the bitmap's shorter side spans the shorter side of the bounds, then
 * moved to the bounds' corner. draw then fills a circle with that paint.
 */
package com.lenovo.lsf.lenovoid.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A bitmap (an avatar or an app icon) drawn as a circle, optionally at a given size in px. */
public class CircleImageDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Bitmap bitmap;
    /**
     * Reported as both intrinsic width and height. The one-argument constructor uses the bitmap's
     * shorter side.
     */
    private final int size;

    public CircleImageDrawable(Bitmap bitmap) {
        this(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()));
    }

    public CircleImageDrawable(Bitmap bitmap, int size) {
        this.bitmap = bitmap;
        this.size = size;
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Example: a 200x100 bitmap in 50x50 bounds gives a scale of 50/100 = 0.5. The translation
        // then moves the shader origin from the canvas origin to the bounds' corner.
        float scale = (float) Math.min(bounds.width(), bounds.height())
                / Math.min(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.left, bounds.top);
        paint.getShader().setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The circle's diameter is the bounds' shorter side, and it sits at the top-left of
        // non-square bounds rather than in the centre.
        float radius = Math.min(b.width(), b.height()) / 2f;
        canvas.drawCircle(b.left + radius, b.top + radius, radius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
