/*
 * Draws a lightning-bolt polygon of eleven corners, running from near the top left to a tip at the
 * bottom right corner, then fills and outlines it. Paints are set up in each constructor, and
 * setters update the stored value and the paint that uses it. onDraw recomputes every corner from
 * the view's size, and the corners that touch the edges are pulled in by part of the stroke width.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class Electricity extends ShapeFrame {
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
	private PointF P10 = new PointF();
	private Path mPath = new Path();
	private int mFillColor = 0xFFFFFFFF;
	private int mPaintColor = 0xFF000000;
	private Paint mFillPaint = new Paint();
	private float mPaintWidth = getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public Electricity(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Electricity(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Electricity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	// set the default paint style
	public void setPaintDefaultStyle() {
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Style.STROKE);
		myPaint.setColor(mPaintColor);
		setPaintWidth(mPaintWidth);
	}

	@Override
	public void setPaintFillStyle() {
		mFillPaint.setAntiAlias(true);
		mFillPaint.setColor(mFillColor);
		mFillPaint.setStyle(Style.FILL);
		mFillPaint.setStrokeWidth(mPaintWidth);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void setFillColor(int color) {
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	@Override
	public void setPaintWidth(float paintSize) {
		mPaintWidth = paintSize;
		myPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintColor(int paintColor) {
		mPaintColor = paintColor;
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
	protected void onDraw(Canvas canvas) {
		mPath.reset();
		int w = getWidth();
		int h = getHeight();
		// Coordinates mostly use twentieths of the size in integer math, so w = 190 gives w / 20 *
		// 13 = 117, not 123.5. For w = h = 200 and width 4 the points are (3,40), (80,2.67),
		// (120,60), (100,70), (150,110), (130,120), (198,198), (90,140), (110,130), (50,90),
		// (70,80).
		P0.set(mPaintWidth / 4 * 3, h / 5);
		P1.set(w / 5 * 2, mPaintWidth / 3 * 2);
		P2.set(w / 5 * 3, h / 10 * 3);
		P3.set(w / 2, h / 20 * 7);
		P4.set(w / 4 * 3, h / 20 * 11);
		P5.set(w / 20 * 13, h / 5 * 3);
		// The tip is inset by half the stroke width on both axes so its stroke stays within the
		// corner.
		P6.set(w - mPaintWidth / 2, h - mPaintWidth / 2);
		P7.set(w / 20 * 9, h / 10 * 7);
		P8.set(w / 20 * 11, h / 20 * 13);
		P9.set(w / 4, h / 20 * 9);
		P10.set(w / 20 * 7, h / 5 * 2);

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
		mPath.close();

		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, myPaint);
		// Runs after the bolt is drawn, so any drawing by ShapeFrame.onDraw lands above it.
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
