/*
 * Draws two concentric ovals, an outer one spanning the view and an inner one half its size, each
 * filled and outlined. onDraw computes both bounds from getWidth and getHeight every time. It
 * paints the fills with fillPaint and then the outlines with strokePaint.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

/**
 * 椭圆绘制类
 *
 */
public class OvalShape2 extends PaintStyleView {
    private Paint strokePaint = new Paint();
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();

    public OvalShape2(Context context) {
        super(context);
        initStrokePaint();
        initFillPaint();
    }

    public void initStrokePaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setFillColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
    }

    /**
     * fillPaint uses FILL, where stroke width has no effect, so only the outline paint is updated.
     */
    @Override
    public void setPaintWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPaintColor(int color) {
        strokeColor = color;
        strokePaint.setColor(strokeColor);
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public float getPaintWidth() {
        return strokeWidth;
    }

    @Override
    public int getPaintColor() {
        return strokeColor;
    }

    /**
     * Both rectangles come from the current size inside onDraw, so a resize only needs a redraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        outerRect.setEmpty();
        innerRect.setEmpty();
        int width = getWidth();
        int height = getHeight();
        float leftDx = width / 4f;
        float leftDy = height / 4f;
        // The outer oval is inset by half the stroke width so its outline meets the view bounds,
        // and the inner one is inset by a quarter of each side. For 200x100 with strokeWidth 4
        // this gives outer (2, 2, 198, 98) and inner (50, 25, 150, 75).
        outerRect.set(1f * strokeWidth / 2f, 1f * strokeWidth / 2f, width - 1f * strokeWidth / 2f, height - 1f
                * strokeWidth / 2f);
        innerRect.set(leftDx, leftDy, width - leftDx, height - leftDy);
        // Both fills go down before either outline, so the outer fill covers the inner fill but
        // not the inner outline drawn after it.
        canvas.drawOval(innerRect, fillPaint);
        canvas.drawOval(outerRect, fillPaint);
        canvas.drawOval(innerRect, strokePaint);
        canvas.drawOval(outerRect, strokePaint);
    }
}
