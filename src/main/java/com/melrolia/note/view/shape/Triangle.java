/*
 * Draws an isosceles triangle with its apex at the top centre and its base along the bottom,
 * filling it first and then outlining it on top. onDraw recomputes all three vertices from the
 * view size and stroke width each time, and onSizeChanged schedules that redraw. Setters update
 * the field and its Paint, and the change shows on the next draw.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class Triangle extends ShapeFrame{

	private Paint myPaint = new Paint();
	private Path mPath = new Path();
	private PointF mStartPoint = new PointF();
	private PointF mLeftPoint = new PointF();
	private PointF mRightPoint = new PointF();
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = 0xffffffff;
	private int mPaintColor = 0xff000000;
	private Paint mFillPaint = new Paint();
	
	public Triangle(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public Triangle(Context context,AttributeSet attrs) {
		super(context,attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public Triangle(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	/**
	 * No join is set here, so the outline uses Paint's default miter join, whose pointed corners
	 * reach past each vertex.
	 */
	public void setPaintDefaultStyle(){
		myPaint.setAntiAlias(true);
		myPaint.setColor(mPaintColor);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(mPaintWidth);
	}
	@Override
	public void setPaintFillStyle(){
		mFillPaint.setAntiAlias(true);
		mFillPaint.setColor(mFillColor);
		mFillPaint.setStyle(Paint.Style.FILL);
		// With Style.FILL, the fill covers only the path's interior.
		mFillPaint.setStrokeWidth(mPaintWidth);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	public void setFillColor(int mFillColor) {
		this.mFillColor = mFillColor;
		mFillPaint.setColor(this.mFillColor);
	}
	@Override
	public void setPaintWidth(float mPaintWidth) {
		this.mPaintWidth = mPaintWidth;
		myPaint.setStrokeWidth(this.mPaintWidth);
	}
	@Override
	public void setPaintColor(int mPaintColor) {
		this.mPaintColor = mPaintColor;
		myPaint.setColor(this.mPaintColor);
	}
	@Override
	public int getFillColor(){
		return mFillColor;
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();
		int w = getWidth();
		int h = getHeight();
		
		// These insets are larger than half a stroke, which leaves room for the mitred corners:
		// the apex sits 1.5 widths down and the base corners one width in and half a width up.
		// With w=100, h=80 and width 4, the vertices are (50, 6), (4, 78) and (96, 78); w/2 is an
		// int division.
		mStartPoint.set(w/2, mPaintWidth/2*3);
		mLeftPoint.set(mPaintWidth,h-mPaintWidth/2);
		mRightPoint.set(w-mPaintWidth,h-mPaintWidth/2);
		
		mPath.moveTo(mStartPoint.x, mStartPoint.y);
		mPath.lineTo(mLeftPoint.x, mLeftPoint.y);
		mPath.lineTo(mRightPoint.x, mRightPoint.y);
		mPath.close();
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, myPaint);

	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
