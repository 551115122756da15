/*
 * Draws a right-pointing line arrow across the view with a single stroke-only paint whose color
 * and width the setters change. Each onDraw rebuilds the shaft and both head strokes from the
 * current size. It merges them into one path and strokes it once, so no fill is ever painted.
 */
package com.melrolia.note.view.shape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

/**
 * 箭头形状2
 *
 */
public class ArrowShape2 extends PaintStyleView {
    private Paint strokePaint = new Paint();
    private Path pathB = new Path();
    private Path pathC = new Path();
    private Path pathD = new Path();
    private Path upperDiagonal = new Path();
    private Path lowerDiagonal = new Path();
    private Path combinedPath = new Path();
    private Path horizontalPath = new Path();
    private int strokeColor = Color.BLACK;
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);

    public ArrowShape2(Context context) {
        super(context);
        initPaint();
    }

    /**
     * The arrow has no fill, so a fill color is ignored and getFillColor reports black.
     */
    @Override
    public void setFillColor(int color) {

    }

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
        return Color.BLACK;
    }

    @Override
    public float getPaintWidth() {
        return strokeWidth;
    }

    @Override
    public int getPaintColor() {
        return strokeColor;
    }

    public void initPaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * onDraw reads getWidth and getHeight every time, so a size change only needs a redraw
     * request.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paths are fields reused between frames; without these resets each draw would append
        // to the last one's segments and combinedPath would keep growing.
        pathB.reset();
        horizontalPath.reset();
        pathC.reset();
        pathD.reset();
        upperDiagonal.reset();
        lowerDiagonal.reset();
        combinedPath.reset();
        int width = getWidth();
        int height = getHeight();
        horizontalPath.moveTo(0, height / 2);
        horizontalPath.lineTo(width, height / 2);

        // 箭头的两条斜线
        upperDiagonal.moveTo(width, height / 2);
        // Head strokes run back from the tip by a quarter of the width, in integer math: width 101
        // and height 60 give x = 101/4*3 = 75 and y = 30 - 25 = 5. When height is under half the
        // width, the head ends fall outside the view.
        upperDiagonal.lineTo(width / 4 * 3, height / 2 - width / 4);
        lowerDiagonal.moveTo(width, height / 2);
        lowerDiagonal.lineTo(width / 4 * 3, height / 2 + width / 4);
        combinedPath.addPath(horizontalPath);
        combinedPath.addPath(upperDiagonal);
        combinedPath.addPath(lowerDiagonal);
        canvas.drawPath(combinedPath, strokePaint);
    }

}
