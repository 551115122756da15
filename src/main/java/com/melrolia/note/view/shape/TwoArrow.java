/*
 * Draws a double-headed arrow from strokes only: a horizontal shaft across the vertical middle and
 * two head lines at each end. Five separate sub-paths are rebuilt on every onDraw and merged into
 * mArrowPath, so one drawPath call outlines them all. The fill methods do nothing and getFillColor
 * returns a constant, because no fill paint exists.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class TwoArrow extends ShapeFrame{

	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private Path mLeftUpperHeadPath = new Path();
	private Path mLeftLowerHeadPath = new Path();
	private Path mRightUpperHeadPath = new Path();
	private Path mRightLowerHeadPath = new Path();
	private Path mArrowPath = new Path();
	private Path mShaftPath = new Path();
	private float mOffset;
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mPaintColor = 0xff000000;

	public TwoArrow(Context context) {
		super(context);
		setPaintDefaultStyle();
	}
	public TwoArrow(Context context,AttributeSet attrs) {
		super(context,attrs);
		setPaintDefaultStyle();
	}
	public TwoArrow(Context context,AttributeSet attrs,int style) {
		super(context,attrs,style);
		setPaintDefaultStyle();
	}
	public void setPaintDefaultStyle(){
		mPaint.setAntiAlias(true);
		mPaint.setColor(mPaintColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintWidth);
	}
	@Override
	public void setPaintFillStyle(){
		
	}
	@Override
	public void setFillColor(int mFillColor) {
		
	}
	@Override
	public void setPaintWidth(float mPaintWidth) {
		this.mPaintWidth = mPaintWidth;
		mPaint.setStrokeWidth(this.mPaintWidth);
	}
	@Override
	public void setPaintColor(int mPaintColor) {
		this.mPaintColor = mPaintColor;
		mPaint.setColor(this.mPaintColor);
	}
	/**
	 * Returns opaque black whatever setFillColor was given, since that method stores nothing.
	 */
	@Override
	public int getFillColor(){
		return 0xff000000;
	}
	@Override
	public float getPaintWidth(){
		return mPaintWidth;
	}
	@Override
	public int getPaintColor(){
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
		// Every path is reset on each draw because addPath appends; without the reset, mArrowPath
		// would pile up strokes from earlier frames.
		mShaftPath.reset();
		mLeftUpperHeadPath.reset();
		mLeftLowerHeadPath.reset();
		mRightUpperHeadPath.reset();
		mRightLowerHeadPath.reset();
		mArrowPath.reset();
		int w = getWidth();
		int h = getHeight();
		// The shaft runs edge to edge at y = h/2 with no inset, so its butt ends meet the left and
		// right sides of the view.
		mShaftPath.moveTo(0,h/2);
		mShaftPath.lineTo(w, h/2);
		
		mLeftUpperHeadPath.moveTo(0, h/2);
		// Each head line goes w/4 across and w/4 up or down, a 45° slope whose length depends on
		// width only. h/2 and w/4 are int divisions, and when w/4 > h/2 the ends leave the view:
		// w=200, h=60 puts them at y=−20 and y=80.
		mLeftUpperHeadPath.lineTo(w/4, h/2-w/4);
		
		mLeftLowerHeadPath.moveTo(0, h/2);
		mLeftLowerHeadPath.lineTo(w/4, h/2+w/4);
		
		mRightUpperHeadPath.moveTo(w, h/2);
		mRightUpperHeadPath.lineTo(w/4*3, h/2-w/4);
		
		mRightLowerHeadPath.moveTo(w, h/2);
		mRightLowerHeadPath.lineTo(w/4*3, h/2+w/4);
		
		// Each part starts with its own moveTo, so addPath keeps them as separate sub-paths, and
		// the heads meet the shaft without joins.
		mArrowPath.addPath(mShaftPath);
		mArrowPath.addPath(mLeftUpperHeadPath);
		mArrowPath.addPath(mLeftLowerHeadPath);
		mArrowPath.addPath(mRightUpperHeadPath);
		mArrowPath.addPath(mRightLowerHeadPath);
		canvas.drawPath(mArrowPath, mPaint);
		
	}

}
