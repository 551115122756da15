/*
 * Draws a filled, outlined hexagon stretched to the view. Its flat top and bottom edges span the
 * middle half of the width, and its side vertices sit at mid-height on the left and right edges.
 * onDraw sets six reusable points from the current size, links them into a closed path, fills it
 * and then strokes it. init fixes the stroke width before setPaintFillStyle copies it into the
 * fill paint.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.ShapeFrame;

public class Hexagon extends ShapeFrame{
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private PointF P0 = new PointF();
    private PointF P1 = new PointF();
    private PointF P2 = new PointF();
    private PointF P3 = new PointF();
    private PointF P4 = new PointF();
    private PointF P5 = new PointF();
    /**
     * Only a starting value: init replaces it with the size CommonUtils returns for
     * shape_stroke_width.
     */
    private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int mFillColor = Color.WHITE;
    private int mPaintColor = Color.BLACK;
    private Paint mFillPaint = new Paint();

    public Hexagon(Context context) {
        super(context);
        init();
        this.setPaintFillStyle();
    }

    public Hexagon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.setPaintFillStyle();
    }

    public Hexagon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        this.setPaintFillStyle();
    }

    private void init() {
        // Each constructor runs this before setPaintFillStyle, so both paints get this width.
        mPaintWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);
        mPaint.setAntiAlias(true);
        // Set to black directly rather than from mPaintColor, which also starts as black;
        // setPaintColor later changes both.
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }
    @Override
    public void setPaintFillStyle() {
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(mFillColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStrokeWidth(mPaintWidth);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);
    }
    public void setFillColor(int color) {
        mFillColor = color;
        mFillPaint.setColor(mFillColor);
        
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
        return mFillColor;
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // reset original point
        mPath.reset();
        // set points of hexagon
        P0.set(w / 4, mPaintWidth / 2);
        P1.set(w / 4 * 3, mPaintWidth / 2);
        P2.set(w - mPaintWidth / 2, h / 2);
        P3.set(w / 4 * 3, h - mPaintWidth / 2);
        P4.set(w / 4, h - mPaintWidth / 2);
        P5.set(mPaintWidth / 2, h / 2);
        // draw hexagon
        mPath.moveTo(P0.x, P0.y);
        mPath.lineTo(P1.x, P1.y);
        mPath.lineTo(P2.x, P2.y);
        mPath.lineTo(P3.x, P3.y);
        mPath.lineTo(P4.x, P4.y);
        mPath.lineTo(P5.x, P5.y);
        // Closing adds the edge from P5 back to P0 and joins the stroke at that corner instead of
        // leaving two open ends.
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Schedules a redraw since the points are derived from the current size.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Converts degrees to radians before Math.sin, so sinSita(90) returns 1.
     */
    float sinSita(float degree) {
        return (float) Math.sin(Math.toRadians(degree));
    }

    /**
     * Same conversion for cosine; cosSita(60) returns about 0.5.
     */
    float cosSita(float degree) {
        return (float) Math.cos(Math.toRadians(degree));
    }

}
