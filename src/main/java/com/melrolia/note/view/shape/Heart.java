/*
 * Draws a filled, outlined heart sized to the view. drawHeart rebuilds one path from two mirrored
 * cubic curves that both start at the top notch and meet at the bottom point. It then fills the
 * path and strokes it with the outline paint. init sets up the stroke paint and setPaintFillStyle
 * the fill paint, in that order, in every constructor.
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

public class Heart extends ShapeFrame{
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    /**
     * Read in a field initializer, which runs after super returns; init then copies it into the
     * stroke paint.
     */
    private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int mFillColor = Color.WHITE;
    private int mPaintColor = Color.BLACK;
    private Paint mFillPaint = new Paint();


    public Heart(Context context) {
        super(context);
        init();
        this.setPaintFillStyle();
    }

    public Heart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.setPaintFillStyle();
    }

    public Heart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        this.setPaintFillStyle();
    }

    @Override
    public void setPaintFillStyle() {
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(mFillColor);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setStrokeWidth(mPaintWidth);
        mFillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setFillColor(int color) {
        mFillColor = color;
        mFillPaint.setColor(mFillColor);
        
    }

    @Override
    public void setPaintWidth(float width) {
        mPaintWidth = width;
        // Only the stroke paint takes the new width. drawHeart also reads mPaintWidth for its
        // control points and bottom point, so the curve shape shifts on the next draw too.
        mPaint.setStrokeWidth(mPaintWidth);
        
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
    public void setPaintColor(int color) {
        mPaintColor = color;
        mPaint.setColor(mPaintColor);
        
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

    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setColor(mPaintColor);
        mPaint.setStrokeWidth(mPaintWidth);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeart(canvas);
    }

    private void drawHeart(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // reset original points
        mPath.reset();
        // draw the right half of heart
        mPath.moveTo(w / 2, h / 4);
        // h / Math.sqrt(3) is floating-point while h / 4 is integer. With w = h = 300 and width 6,
        // the right curve starts at (150, 75), uses controls (200, about -92.2) and (444, 75), and
        // ends at (150, 297).
        mPath.cubicTo(w / 2 + w / 6, -(float) (h / Math.sqrt(3)) + h / 4 + mPaintWidth, w / 2
                + w - mPaintWidth, h / 4, w / 2, h - mPaintWidth/2);
        // draw the left half of heart
        mPath.moveTo(w / 2, h / 4);
        // The left half mirrors the right around x = w / 2. For the same sizes its controls are
        // (100, about -92.2) and (-144, 75), ending at the same bottom point.
        mPath.cubicTo(w / 2 - w / 6, -(float) (h / Math.sqrt(3)) + h / 4 + mPaintWidth, -w / 2
                + mPaintWidth, h / 4, w / 2, h - mPaintWidth/2);
        // The fill goes down first so the stroke draws over its edge.
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mPaint);
    }

}
