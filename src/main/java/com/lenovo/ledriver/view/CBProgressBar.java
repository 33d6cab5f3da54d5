/*
 * Draws a clockwise arc that starts at twelve o'clock, with a sweep equal to the stored
 * percentage; setProgress clamps the value and asks for a redraw, and onDraw sizes the stroke from
 * the view's shorter side.
 */
package com.lenovo.ledriver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round transfer progress: a ring of 0..100 percent drawn over the state icon the list sets as its
 * background (icon_on / icon_wait / icon_off / icon_err); tapping it pauses or resumes the row.
 */
public class CBProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CBProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        // Clamped, so 130 draws a full ring and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, for example 10 px on a 100x120 view; the oval
        // is inset by a full stroke, so the half of the line outside the path still lies within
        // the bounds.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The arc starts at -90 degrees, the top of the ring; 45 percent sweeps 162 degrees.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}
