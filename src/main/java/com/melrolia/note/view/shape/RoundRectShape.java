/*
 * Draws a filled, outlined rounded rectangle, inset by the stroke width from each edge, in a RectF
 * rebuilt from the current size on every onDraw. The fill goes down first and the outline over it.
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
 * 圆角矩形绘制类
 *
 */
public class RoundRectShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private RectF rect = new RectF();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();

    public RoundRectShape(Context context) {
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
     * Only the outline paint's width changes; fillPaint uses FILL, and the inset in onDraw reads
     * strokeWidth on the next draw.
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

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A full stroke-width inset leaves half a stroke of margin outside the outline. Both
        // corner radii come from width/10 in integer math, so height has no effect on them: width
        // 95 gives radius 9.
        rect.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        canvas.drawRoundRect(rect, width / 10, width / 10, fillPaint);
        canvas.drawRoundRect(rect, width / 10, width / 10, strokePaint);
        // super.onDraw runs after the shape here, so anything the base view draws is painted over
        // it.
        super.onDraw(canvas);
    }

    /**
     * The rectangle and radii come from the current size in onDraw, so a resize only needs a
     * redraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
