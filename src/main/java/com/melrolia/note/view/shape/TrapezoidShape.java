/*
 * Draws a filled, outlined four-sided figure whose top edge is shifted right of its bottom edge,
 * rebuilding the corners from the current size on each onDraw. The corners go into a reused list,
 * and a loop turns them into a closed path. fillPaint paints that path first, and strokePaint
 * outlines it on top.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.PaintStyleView;

import java.util.ArrayList;

/**
 * 梯形绘制类
 *
 */
public class TrapezoidShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path path = new Path();
    private PointF topLeft = new PointF();
    private PointF topRight = new PointF();
    private PointF bottomLeft = new PointF();
    private PointF bottomRight = new PointF();
    /**
     * Holds the four corner objects in drawing order; onDraw clears and refills it every time.
     */
    private ArrayList<PointF> points = new ArrayList<PointF>();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();

    public TrapezoidShape(Context context) {
        super(context);
        initStrokePaint();
        initFillPaint();
    }

    public void initStrokePaint() {
        // shape_stroke_width replaces the field's default before initFillPaint runs, so both
        // paints start with it.
        strokeWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);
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
        super.onDraw(canvas);
        path.reset();
        int width = getWidth();
        int height = getHeight();
        // The top runs from a quarter of the width to the right edge, and the bottom from the left
        // edge to three quarters. Both are inset by the stroke width where they meet an edge. For
        // width 200, height 100 and strokeWidth 4, the top spans 50 to 196 at y 4 and the bottom
        // spans 4 to 150 at y 96, so both edges are 146 long.
        topLeft.set(width / 4.0F, strokeWidth);
        topRight.set(width - strokeWidth, topLeft.y);
        bottomRight.set(width - width / 4.0F, height - strokeWidth);
        bottomLeft.set(strokeWidth, bottomRight.y);
        // Clearing first keeps the list at four points; otherwise each draw would append the same
        // corners again and the loop would retrace them.
        points.clear();
        points.add(topLeft);
        points.add(topRight);
        points.add(bottomRight);
        points.add(bottomLeft);
        path.moveTo(points.get(0).x, points.get(0).y);
        // Starts at index 1 because moveTo already placed the first corner; close() then adds the
        // edge from bottomLeft back to topLeft.
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
