package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

/**
 * A horizontal line across the full width with an open arrow head at each end, drawn as outline
 * only.
 */
public class TwoArrow extends ShapeFrame{

	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private Path mP1 = new Path();
	private Path mP2 = new Path();
	private Path mP3 = new Path();
	private Path mP4 = new Path();
	private Path mP5 = new Path();
	private Path mP0 = new Path();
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
	/**
	 * There is no fill paint: the fill setters do nothing and getFillColor always returns opaque
	 * black.
	 */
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
		// Every path is reset on each draw because addPath appends; without the reset, mP5 would
		// pile up strokes from earlier frames.
		mP0.reset();
		mP1.reset();
		mP2.reset();
		mP3.reset();
		mP4.reset();
		mP5.reset();
		int w = getWidth();
		int h = getHeight();
		// The shaft runs at h/2 from x 0 to w with no stroke inset. h/2 and w/4 are int division.
		mP0.moveTo(0,h/2);
		mP0.lineTo(w, h/2);
		
		mP1.moveTo(0, h/2);
		// Each head stroke goes w/4 across and w/4 up or down (45 degrees), so it stays inside
		// only while h >= w/2. With w=200 and h=120 it runs from (0,60) to (50,10) and to
		// (50,110).
		mP1.lineTo(w/4, h/2-w/4);
		
		mP2.moveTo(0, h/2);
		mP2.lineTo(w/4, h/2+w/4);
		
		mP3.moveTo(w, h/2);
		mP3.lineTo(w/4*3, h/2-w/4);
		
		mP4.moveTo(w, h/2);
		mP4.lineTo(w/4*3, h/2+w/4);
		
		mP5.addPath(mP0);
		mP5.addPath(mP1);
		mP5.addPath(mP2);
		mP5.addPath(mP3);
		mP5.addPath(mP4);
		canvas.drawPath(mP5, mPaint);
		
	}

}
