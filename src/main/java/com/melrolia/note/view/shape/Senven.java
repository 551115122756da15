/*
 * Draws a filled, outlined star with seven outer tips (P0, P2, P4, P6, P8, P10, P12) alternating
 * with seven inner vertices. Each vertex sits at a fixed fraction of the current width and height.
 * onDraw rebuilds the closed polygon every time, so the shape follows size changes, and
 * onSizeChanged requests that redraw. Setters change the stored value and its Paint for the next
 * draw.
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

public class Senven extends ShapeFrame{

	private Paint myPaint = new Paint();
	private PointF P0 = new PointF();
	private PointF P1 = new PointF();
	private PointF P2 = new PointF();
	private PointF P3 = new PointF();
	private PointF P4 = new PointF();
	private PointF P5 = new PointF();
	private PointF P6 = new PointF();
	private PointF P7 = new PointF();
	private PointF P8 = new PointF();
	private PointF P9 = new PointF();
	private PointF P10= new PointF();
	private PointF P11= new PointF();
	private PointF P12 = new PointF();
	private PointF P13 = new PointF();
	private Path mPath = new Path();
	private int mFillColor = 0xffffffff;
	private int mPaintColor = 0xff000000;
	private Paint mFillPaint =  new Paint();
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	public Senven(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public Senven(Context context,AttributeSet attrs) {
		super(context,attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public Senven(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}
	public void setPaintDefaultStyle(){
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setColor(mPaintColor);
		myPaint.setStrokeJoin(Paint.Join.ROUND);
		// The width goes through the overridable setPaintWidth, so a subclass override of it also
		// runs during construction.
		setPaintWidth(mPaintWidth);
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
		mPath.reset();
		int w = getWidth();
		int h = getHeight();
		// Tips that touch an edge sit half a stroke inside it, so the centred stroke stays in the
		// view. With w=200, h=100 and width 4, P0 = (100, 2) and P4 = (198, 65).
		P0.set(w/2f, mPaintWidth/2);
		P1.set(w/3f*2f, h/5f);
		P2.set(w/10f*9f, h/5f);
		// P2 and P12, P3 and P11, and P4 and P10 mirror each other exactly across the vertical
		// centre line.
		P3.set(w - w/20f*3f, h/20f*9f);
		P4.set(w-mPaintWidth/2, h/20f*13f);
		P5.set(w*0.774f, 0.78f*h);
		P6.set(w*0.736f, h-mPaintWidth/2);
		P7.set(w/2f, h*0.92f);
		P8.set(w*0.2745f, h-mPaintWidth/2);
		P9.set(w*0.2264f, 0.78f*h);
		P10.set(mPaintWidth/2, h/20f*13f);
		P11.set(w/20f*3f, h/20f*9f);
		P12.set(w/10f, h/5f);
		P13.set(w*0.32f, h/5f);
		
		mPath.moveTo(P0.x, P0.y);
		mPath.lineTo(P1.x, P1.y);
		mPath.lineTo(P2.x, P2.y);
		mPath.lineTo(P3.x, P3.y);
		mPath.lineTo(P4.x, P4.y);
		mPath.lineTo(P5.x, P5.y);
		mPath.lineTo(P6.x, P6.y);
		mPath.lineTo(P7.x, P7.y);
		mPath.lineTo(P8.x, P8.y);
		mPath.lineTo(P9.x, P9.y);
		mPath.lineTo(P10.x, P10.y);
		mPath.lineTo(P11.x, P11.y);
		mPath.lineTo(P12.x, P12.y);
		mPath.lineTo(P13.x, P13.y);
		// close() joins P13 back to P0, so that last edge gets the same round join as the others
		// and the fill region is closed.
		mPath.close();
		
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, myPaint);
		// super.onDraw runs after the star here, so anything the superclass draws lands on top of
		// it; the other shapes call it first.
		super.onDraw(canvas);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// postInvalidate queues a redraw so the fractional points are recomputed for the new size.
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
