/*
 * Draws a face: a filled outer oval, two small eye ovals and a curved mouth line. Each shape is
 * painted first with the fill paint and then outlined with the stroke paint. The constructors
 * configure both paints and create the reusable rectangles once. onDraw recomputes every shape
 * from the current width and height, so a size change only needs a redraw.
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
import com.melrolia.note.view.ShapeFrame;

public class Face extends ShapeFrame{
    private Paint myPaint = new Paint();
    private RectF mOutFace;
    private RectF mLeftEye;
    private RectF mRightEye;
    private RectF mMouth;
    private Path mPath = new Path();
    /**
     * Field initializers run after the super constructor returns, so getResources works here. This
     * value is set before the constructor body calls setPaintDefaultStyle.
     */
    private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int mFillColor = Color.WHITE;
    private int mPaintColor = Color.BLACK;
    private Paint mFillPaint = new Paint();

    public Face(Context context) {
        super(context);
        setPaintDefaultStyle();
        // init must run before the first onDraw, which calls set on these rectangles and would
        // otherwise hit null fields.
        init();
        this.setPaintFillStyle();
    }

    public Face(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintDefaultStyle();
        init();
        this.setPaintFillStyle();
    }

    public Face(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPaintDefaultStyle();
        init();
        this.setPaintFillStyle();
    }

    public void setPaintDefaultStyle() {
        myPaint.setAntiAlias(true);
        myPaint.setColor(mPaintColor);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(mPaintWidth);
    }
    /**
     * A FILL paint ignores stroke width, so only its color shows. onDraw uses it before the stroke
     * paint so the outline lands on top of the fill.
     */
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
        // Changes only the stroke paint; the outer oval's half-width inset also reads mPaintWidth,
        // so both update on the next onDraw.
        myPaint.setStrokeWidth(mPaintWidth);
        
    }

    @Override
    public void setPaintColor(int color) {
        mPaintColor = color;
        myPaint.setColor(mPaintColor);
        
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

    private void init() {
        mOutFace = new RectF();
        mLeftEye = new RectF();
        mRightEye = new RectF();
        mMouth = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Schedules a redraw because every shape is derived from getWidth and getHeight.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // set path to record new params
        mPath.reset();
        // draw the out oval of the fiace
        mOutFace.set(mPaintWidth / 2, mPaintWidth / 2, w - mPaintWidth / 2, h - mPaintWidth / 2);
        // draw the left eye oval of the face
        mLeftEye.set(w / 3, h / 3, w / 5 * 2, h / 5 * 2);
        // draw the right eye ovar of the face
        mRightEye.set((w / 3) * 2, h / 3, w / 3 * 2 + (mLeftEye.right - mLeftEye.left),
                h / 3 + (mLeftEye.bottom - mLeftEye.top));
        // draw the mouth of the face
        mMouth.set(w / 5 + mPaintWidth, h / 5 * 3, w / 5 * 4, h / 5 * 4);
        // Only the mouth rectangle's left and top are used. With w = h = 300 the curve runs from
        // (60 + width, 180) through control point (150, 240) to (240, 180), sagging into a smile.
        mPath.moveTo(mMouth.left, mMouth.top);
        mPath.quadTo(w / 2, h / 5 * 4, w / 5 * 4, h / 5 * 3);
        // draw all of these
        canvas.drawOval(mOutFace, mFillPaint);
        canvas.drawOval(mLeftEye, mFillPaint);
        canvas.drawOval(mRightEye, mFillPaint);
        canvas.drawPath(mPath, mFillPaint);
        
        canvas.drawOval(mOutFace, myPaint);
        canvas.drawOval(mLeftEye, myPaint);
        canvas.drawOval(mRightEye, myPaint);
        canvas.drawPath(mPath, myPaint);
    }

}
