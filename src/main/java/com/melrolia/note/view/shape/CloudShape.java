/*
 * Draws a rounded box with a pointed tail below its lower-left part, filled and then outlined,
 * like a speech bubble. onDraw rebuilds one path each frame from the current size, with quadratic
 * curves for the corners and straight lines for the edges and tail. fillPaint paints the path
 * before strokePaint outlines it, and round joins soften the tail's tip.
 */
package com.melrolia.note.view.shape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

/**
 * 云形绘制类
 *
 */
public class CloudShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path path = new Path();
    private PointF startPoint = new PointF();
    private PointF leftPoint = new PointF();
    private PointF midPoint = new PointF();
    private PointF bottomPoint = new PointF();
    private PointF rightPoint = new PointF();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();

    public CloudShape(Context context) {
        super(context);
        initStrokePaint();
        initFillPaint();
    }

    public void initStrokePaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        // FILL_AND_STROKE grows the fill past the path by half of fillPaint's width. setPaintWidth
        // keeps that width equal to the outline's.
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setFillColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
    }

    @Override
    public void setPaintWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeWidth(strokeWidth);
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
     * onDraw derives every point from the current size, so a resize only needs a redraw.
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
        path.reset();
        int width = getWidth();
        int height = getHeight();
        // dx, 20% of the width, sets each corner's reach along both axes. dy, 70% of the height,
        // is the box's bottom edge, with the tail hanging below it. For 100x80 and strokeWidth 4,
        // dx is 20 and dy is 56.
        float dx = (float) (width * 0.2);
        float dy = (float) (height * 0.7);
        // The left, top and right edges are inset by half the stroke width so the outline stays
        // inside the view, and the tail tip sits a full stroke width above the bottom; the path
        // starts at (2, 20).
        startPoint.set(strokeWidth / 2, dx);
        leftPoint.set(dx, dy);
        midPoint.set((float) (width * 0.2), dy);
        bottomPoint.set((float) (width * 0.1), height - strokeWidth);
        rightPoint.set((float) (width * 0.4), dy);
        path.moveTo(startPoint.x, startPoint.y);
        // Each corner is a quadratic curve whose control point is a corner of the view or of the
        // box; this one rounds from (2, 20) to (20, 2).
        path.quadTo(0, 0, dx, strokeWidth / 2);
        path.lineTo(width - dx, strokeWidth / 2);
        path.quadTo(width, 0, width - strokeWidth / 2, dx);
        path.lineTo(width - strokeWidth / 2, (float) (height * 0.7 - dx));
        path.quadTo(width, (float) (height * 0.7), width - dx, (float) (height * 0.7));
        // Tail: from 40% of the width on the bottom edge down to a tip at 10%, then back up to
        // 20%, which in the example is (40, 56), (10, 76), (20, 56). leftPoint and midPoint are
        // both (0.2·width, dy).
        path.lineTo(rightPoint.x, rightPoint.y);
        path.lineTo(bottomPoint.x, bottomPoint.y);
        path.lineTo(midPoint.x, midPoint.y);
        path.lineTo(midPoint.x, midPoint.y);
        path.lineTo(leftPoint.x, leftPoint.y);
        path.quadTo(0, (float) (height * 0.7), strokeWidth / 2, (float) (height * 0.7) - dx);
        path.lineTo(startPoint.x, startPoint.y);
        // Order matters: the fill, grown by half its stroke width, would cover the outline if
        // drawn second.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

    }
}
