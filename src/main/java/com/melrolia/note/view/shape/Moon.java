/*
 * Draws a filled, outlined crescent against the view's left edge. onDraw rebuilds one closed path
 * from two cubic curves between the top-left and bottom-left corners: an outer bulge and a
 * shallower inner one. It then fills the path and strokes it. init fixes the stroke width before
 * setPaintFillStyle copies it to the fill paint.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.ShapeFrame;

public class Moon extends ShapeFrame{
    private Paint mPaint = new Paint();
    private RectF mOutCircle = new RectF();
    private RectF mInnerCircle = new RectF();
    private int offset;
    private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int mFillColor = Color.WHITE;
    private int mPaintColor = Color.BLACK;
    private Paint mFillPaint = new Paint();
    private Path mPath = new Path();

    public Moon(Context context) {
        super(context);
        init();
        this.setPaintFillStyle();
    }

    public Moon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        this.setPaintFillStyle();
    }

    public Moon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        this.setPaintFillStyle();
    }

  private void init() {
    // Replaces the width from the field initializer with the size CommonUtils returns for
    // shape_stroke_width.
    mPaintWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);
    mPaint.setAntiAlias(true);
    mPaint.setColor(mPaintColor);
    mPaint.setStrokeWidth(mPaintWidth);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(mPaintWidth);
    mInnerCircle = new RectF(mOutCircle.left + offset, mOutCircle.top, mOutCircle.right
        - offset, mOutCircle.bottom);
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPath.reset();
        int w = getWidth();
        int h = getHeight();
        mPath.moveTo(0f, 0f);
        // Both control points sit at 1.2 times the width, and a cubic with equal control x reaches
        // 0.75 of that at its midpoint, so the outer edge bulges to 0.9w. With w = 100 and h = 120
        // the controls are (120, 30) and (120, 90).
        mPath.cubicTo((float) (w * 1.2), h / 4, (float) (w * 1.2), h / 4 * 3, 0f, h);
        // The return curve's controls at x = w / 2 make the inner edge reach 0.375w, which is 37.5
        // for w = 100. The space between the two curves is the crescent, and ending at (0, 0)
        // closes the loop.
        mPath.cubicTo(w / 2, h / 3 * 2, w / 2, h / 3, 0f, 0f);
        // Fill first so the outline is drawn over its edge.
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mPaint);
    }

}
