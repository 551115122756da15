/*
 * Draws an arrow pointing right: a shaft along the vertical middle plus two head strokes from the
 * tip at the right edge. All parts use one stroke paint and no fill. onDraw resets its member
 * paths, builds the shaft and head segments, and merges them into one path to draw. The fill
 * methods do nothing and getFillColor always returns black.
 */
package com.melrolia.note.view.shape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class OneArrow extends ShapeFrame {

    private Paint mPaint = new Paint();
    private float mOffset;
    private Path mPath = new Path();
    private Path mP1 = new Path();
    private Path mP2 = new Path();
    private Path mUpperHeadPath = new Path();
    private Path mLowerHeadPath = new Path();
    private Path mArrowPath = new Path();
    private Path mShaftPath = new Path();
    private int mPaintColor = Color.BLACK;
    private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);

    public OneArrow(Context context) {
        super(context);
        setPaintDefaultStyle();
    }

    public OneArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintDefaultStyle();
    }

    public OneArrow(Context context, AttributeSet attrs, int defStyle) {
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
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // These paths persist between draws and addPath appends, so without the resets each redraw
        // would keep piling earlier segments into mArrowPath.
        mPath.reset();
        mShaftPath.reset();
        mP1.reset();
        mP2.reset();
        mUpperHeadPath.reset();
        mLowerHeadPath.reset();
        mArrowPath.reset();
        int w = getWidth();
        int h = getHeight();
        mOffset = w / 100;
        // The shaft spans the full width from x = 0 to x = w with no inset for the stroke width.
        mShaftPath.moveTo(0, h / 2);
        mShaftPath.lineTo(w, h / 2);
        mUpperHeadPath.moveTo(w, h / 2);
        // The head size follows the width, not the height. With w = 200 and h = 100 the strokes
        // run from (200, 50) to (150, 0) and (150, 100). When w exceeds twice h their ends fall
        // outside the view's height.
        mUpperHeadPath.lineTo(w / 4 * 3, h / 2 - w / 4);
        mLowerHeadPath.moveTo(w, h / 2);
        mLowerHeadPath.lineTo(w / 4 * 3, h / 2 + w / 4);
        // Merging the three segments lets a single drawPath stroke the whole arrow.
        mArrowPath.addPath(mShaftPath);
        mArrowPath.addPath(mUpperHeadPath);
        mArrowPath.addPath(mLowerHeadPath);
        canvas.drawPath(mArrowPath, mPaint);
    }

}
