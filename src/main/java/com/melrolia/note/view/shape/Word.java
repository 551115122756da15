/*
 * Draws a closed outline made of a rectangle across the top seven tenths of the view, with a
 * narrow tail running down to the bottom edge near the left. The shape is filled with one paint
 * and then stroked with another. The constructors read the default stroke width from resources and
 * set up both paints. The public setters change colour and width on those paints, and onDraw
 * rebuilds the path from the current size each time it runs.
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
import com.melrolia.note.view.ShapeFrame;

public class Word extends ShapeFrame {

	/**
	 * Stroke paint for the outline; its colour and width follow mPaintColor and mPaintWidth
	 * through the setters.
	 */
	private Paint myPaint = new Paint();
	private Path mPath = new Path();
	private PointF P0 = new PointF();
	private PointF P1 = new PointF();
	private PointF P2 = new PointF();
	private PointF P3 = new PointF();
	private PointF P4 = new PointF();
    private int mFillColor = Color.WHITE;
    private int mPaintColor = Color.BLACK;
    private Paint mFillPaint = new Paint();
    private float mPaintWidth;
	
    public Word(Context context) {
        super(context);
        // The width must be set before setPaintDefaultStyle runs, because that method copies it
        // into the stroke paint.
        mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        setPaintDefaultStyle();
        setPaintFillStyle();
    }
    
    public Word(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        setPaintDefaultStyle();
        setPaintFillStyle();
    }
    
	public Word(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        setPaintDefaultStyle();
        setPaintFillStyle();
	}

    private void setPaintDefaultStyle() {
        myPaint.setAntiAlias(true);
        myPaint.setColor(mPaintColor);
        myPaint.setStyle(Paint.Style.STROKE);
        myPaint.setStrokeWidth(mPaintWidth);
        myPaint.setStrokeJoin(Paint.Join.ROUND);
        myPaint.setStrokeCap(Paint.Cap.ROUND);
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
        // 位置
        P0.set(mPaintWidth / 2, mPaintWidth / 2);
        P1.set(w - mPaintWidth / 2, h/10*7);
        P2.set(w/5*2, h/10*7);
        P3.set(w/10, h-mPaintWidth / 2);
        P4.set(w/5, h/10*7);
        
        
        // The path runs top-left, top-right, then to the right end of the rectangle's bottom edge.
        // The tail leaves that edge at x = 2w/5, reaches (w/10, bottom) and returns at x = w/5,
        // then the path goes to the left end; close() joins back to the top-left.
        mPath.moveTo(P0.x, P0.y);
        mPath.lineTo(w - mPaintWidth / 2, mPaintWidth / 2);
        mPath.lineTo(w - mPaintWidth / 2, P2.y);
        mPath.lineTo(P2.x, P2.y);
        mPath.lineTo(P3.x, P3.y);
        mPath.lineTo(P4.x, P4.y);
        mPath.lineTo(mPaintWidth / 2, P2.y);
        mPath.close();

        // The fill is drawn first and the stroke second, so the outline stays visible on top of
        // the fill.
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, myPaint);
    }
}
