/*
 * Draws a five-pointed star (tips P0, P2, P4, P6, P8), filling it and then outlining it, with
 * vertices at fixed fractions of the view size. init must run before setPaintFillStyle because
 * init creates the Paint that method configures, and each constructor calls them in that order.
 * Setters update the stored value and its Paint for the next onDraw, and onSizeChanged queues a
 * redraw at the new size.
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

public class Star extends ShapeFrame {

	private Paint mPaint;
	private Path mPath;
	private PointF P0,P1,P2,P3,P4,P5,P6,P7,P8,P9;
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = 0xffffffff;
	private int mPaintColor = 0xff000000;
	private Paint mFillPaint;

	public Star(Context context) {
		super(context);
		init();
		setPaintFillStyle();
	}

	public Star(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setPaintFillStyle();
	}
	
	public Star(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		setPaintFillStyle();
	}

	/**
	 * The paints and points are created here instead of in field initialisers, so a
	 * setPaintFillStyle call before init would hit a null mFillPaint.
	 */
	private void init(){
		mPath = new Path();
		mPaint = new Paint();
		mFillPaint = new Paint();
		P0 = new PointF();
		P1 = new PointF();
		P2 = new PointF();
		P3 = new PointF();
		P4 = new PointF();
		P5 = new PointF();
		P6 = new PointF();
		P7 = new PointF();
		P8 = new PointF();
		P9 = new PointF();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mPaintColor);
		mPaint.setStrokeWidth(mPaintWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}
	@Override
	public void setPaintFillStyle(){
		mFillPaint.setAntiAlias(true);
		mFillPaint.setColor(mFillColor);
		mFillPaint.setStyle(Paint.Style.FILL);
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
		mPaint.setStrokeWidth(this.mPaintWidth);
	}
	@Override
	public void setPaintColor(int mPaintColor) {
		this.mPaintColor = mPaintColor;
		mPaint.setColor(this.mPaintColor);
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
		
		P0.set(w/2,mPaintWidth/2);
		// w and h are ints, so w/5*3 divides first and truncates: w=103 gives 20*3 = 60, not 61.8.
		// Only coordinates that use mPaintWidth keep fractions.
		P1.set(w/5*3,h/5*2);
		P2.set(w-mPaintWidth/2,h/5*2);
		P3.set(w/10*7,h/5*3);
		P4.set(w/5*4,h-mPaintWidth/2);
		P5.set(w/2,h/5*4);
		P6.set(w/5,h-mPaintWidth/2);
		P7.set(w/10*3,h/5*3);
		P8.set(mPaintWidth/2,h/5*2);
		P9.set(w/5*2,h/5*2);
		
		mPath.moveTo(P0.x,P0.y);
		mPath.lineTo(P1.x,P1.y);
		mPath.lineTo(P2.x,P2.y);
		mPath.lineTo(P3.x,P3.y);
		mPath.lineTo(P4.x,P4.y);
		mPath.lineTo(P5.x,P5.y);
		mPath.lineTo(P6.x,P6.y);
		mPath.lineTo(P7.x,P7.y);
		mPath.lineTo(P8.x,P8.y);
		mPath.lineTo(P9.x,P9.y);
		// Going on to P1 after coming back to P0 makes P0 a middle vertex. It then gets the round
		// join instead of the two butt ends that an unclosed path would leave there.
		mPath.lineTo(P0.x,P0.y);
		mPath.lineTo(P1.x,P1.y);
		
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, mPaint);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
