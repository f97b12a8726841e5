/*
 * Draws a light-grey full ring, then an orange arc starting at the top and sweeping clockwise by
 * 360 × progress / max degrees, with the text centred in the ring; each setter calls invalidate()
 * so the view redraws.
 */
package com.github.lzyzsd.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the circle-progress library's DonutProgress, which no registry here serves: a ring
 * that fills in proportion to progress / max, with a text in its middle. Only the members the app
 * calls are here.
 */
public class DonutProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint label = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private float progress = 0;
    private String text = "";

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        label.setTextAlign(Paint.Align.CENTER);
        label.setColor(Color.DKGRAY);
    }

    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        ring.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        ring.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ring);
        ring.setColor(Color.rgb(0xE6, 0x51, 0x00));
        canvas.drawArc(bounds, -90, 360f * progress / max, false, ring);
        label.setTextSize(getHeight() / 4f);
        canvas.drawText(text, getWidth() / 2f, (getHeight() - label.ascent() - label.descent()) / 2f, label);
    }
}
