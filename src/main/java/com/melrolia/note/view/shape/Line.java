/*
 * Draws a single horizontal stroke across the middle of the view with one stroke paint. A line has
 * no fill, so setPaintFillStyle and setFillColor do nothing and getFillColor always returns black.
 * The width and color setters update the stroke paint, and the change shows on the next onDraw.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class Line extends ShapeFrame{
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * Field initializers run after super returns, so resources are available; setPaintDefaultStyle
     * then copies this into the paint.
     */
    private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int mPaintColor = Color.BLACK;

    public Line(Context context) {
        super(context);
        setPaintDefaultStyle();
    }

    public Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintDefaultStyle();
    }

    public Line(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPaintDefaultStyle();
    }

    public void setPaintDefaultStyle() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(mPaintColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mPaintWidth);
    }

    public void setPaintFillStyle() {
    }

    public void setFillColor(int color) {
    }

    @Override
    public void setPaintWidth(float width) {
        mPaintWidth = width;
        mPaint.setStrokeWidth(mPaintWidth);
        
    }

    @Override
    public void setPaintColor(int color) {
        mPaintColor = color;
        mPaint.setColor(mPaintColor);
        
    }

    @Override
    public int getFillColor() {
        return Color.BLACK;
    }

    @Override
    public float getPaintWidth() {
        return mPaintWidth;
    }

    @Override
    public int getPaintColor() {
        return mPaintColor;
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // onDraw derives the line from the current size, so a resize schedules a redraw.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw a horizontal line
        mPath.reset();
        int w = getWidth();
        int h = getHeight();
        // The line is inset by the full stroke width at each end. With w = 200 and width 4 it runs
        // from x = 4 to x = 196, at y = h / 2 in integer math (h = 101 gives 50).
        mPath.moveTo(mPaintWidth, h / 2);

        mPath.lineTo(w - mPaintWidth, h / 2);
        canvas.drawPath(mPath, mPaint);
    }
}
