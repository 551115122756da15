/*
 * Draws a rounded box over the top 70% of the view with a pointed tail dropping toward the
 * bottom-left, filling it first and then outlining it. Every onDraw rebuilds the path from the
 * current width and height, so the shape scales with the view, and onSizeChanged queues that
 * redraw. Each setter updates its field and the matching Paint, and the change shows when onDraw
 * next runs.
 */
package com.melrolia.note.view.shape;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class RoundWord extends ShapeFrame{

	private Paint myPaint = new Paint();
	private Path mPath = new Path();
	private PointF P0 = new PointF();
	private PointF P22= new PointF();
	private PointF P4= new PointF();
	private PointF P5= new PointF();
	private PointF P6= new PointF();
	/**
	 * Field initialisers run before the constructor bodies, so both paint setup methods already
	 * see this width.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = 0xffffffff;
	private int mPaintColor = 0xff000000;
	private Paint mFillPaint =  new Paint();
	public RoundWord(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public RoundWord(Context context,AttributeSet attrs) {
		super(context,attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public RoundWord(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public void setPaintDefaultStyle(){
		myPaint.setAntiAlias(true);
		myPaint.setColor(mPaintColor);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeWidth(mPaintWidth);
		myPaint.setStrokeJoin(Paint.Join.ROUND);
		myPaint.setStrokeCap(Paint.Cap.ROUND);
	}
	@Override
	public void setPaintFillStyle(){
		mFillPaint.setAntiAlias(true);
		mFillPaint.setColor(mFillColor);
		// FILL_AND_STROKE with this width makes the fill spread half a width past the path,
		// underneath the outline drawn afterwards.
		mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();
		int w = getWidth();
		int h = getHeight();
		// b is the corner radius on both axes and comes from the width alone, so w=100 gives b=20.
		// The right edge runs down from y=b to 0.7h−b only while 0.7h > 2b; w=100 and h=100 give
		// an edge from y=20 to y=50.
		float b = (float) (w*0.2);
		// mPaintWidth/2 puts the path half a stroke in from the edge, because the stroke is
		// centred on the path and would otherwise be clipped.
		P0.set(mPaintWidth/2, b);
		P22.set(b,(float)(h*0.7));
		P4.set((float)(w*0.2),(float) (h*0.7));
		P5.set((float)(w*0.1), h-mPaintWidth);
		P6.set((float)(w*0.4),(float)(h*0.7));
		
		mPath.moveTo(P0.x, P0.y);
		// Each quadTo uses a view corner as its control point, rounding that corner between two
		// points b away from it.
		mPath.quadTo(0, 0, b, mPaintWidth/2);
		mPath.lineTo(w-b, mPaintWidth/2);
		mPath.quadTo(w, 0, w-mPaintWidth/2, b);
		mPath.lineTo(w-mPaintWidth/2, (float)(h*0.7-b));
		mPath.quadTo(w, (float)(h*0.7), w-b, (float)(h*0.7));
		// The tail goes from (0.4w, 0.7h) down to its tip at (0.1w, h − width) and back up to
		// (0.2w, 0.7h).
		mPath.lineTo(P6.x, P6.y);
		mPath.lineTo(P5.x, P5.y);
		mPath.lineTo(P4.x, P4.y);
		mPath.lineTo(P4.x, P4.y);
		mPath.lineTo(P22.x,P22.y);
		mPath.quadTo(0, (float)(h*0.7), mPaintWidth/2, (float)(h*0.7)-b);
		mPath.lineTo(P0.x, P0.y);
		
		//画笔填充效果
		canvas.drawPath(mPath, mFillPaint);
		//画笔边框效果和颜色
		canvas.drawPath(mPath, myPaint);
	}
}
