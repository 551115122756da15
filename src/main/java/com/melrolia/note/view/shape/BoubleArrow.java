/*
 * Draws a vertical double-headed arrow: a shaft between a quarter and three quarters of the width,
 * with a triangular head at the top and bottom whose tips touch the view's edges at mid-width.
 * Paints are set up in each constructor, and setters keep the stored value and its paint in step.
 * onDraw traces the outline clockwise from the top tip, using the current size each time.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class BoubleArrow extends ShapeFrame {
	private Paint mPaint = new Paint();
	private Path mPath = new Path();
	private Paint mFillPaint = new Paint();
	private int mFillColor = 0xFFFFFFFF;
	private int mPaintColor = 0xFF000000;
	private float mPaintWidth = getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public BoubleArrow(Context context) {
		super(context);
		init();
		setPaintFillStyle();
	}

	public BoubleArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		setPaintFillStyle();
	}

	public BoubleArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		setPaintFillStyle();
	}

	/**
	 * Sets up the outline paint from the stored color and width; the constructors call it after
	 * the field initializers have read the default width.
	 */
	private void init() {
		mPaint.setAntiAlias(true);
		mPaint.setColor(mPaintColor);
		mPaint.setStrokeWidth(mPaintWidth);
		mPaint.setStyle(Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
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
	/** Set the fill color of the shape. */
	public void setFillColor(int color) {
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	@Override
	/** Set the stroke width of the shape. */
	public void setPaintWidth(float paintSize) {
		mPaintWidth = paintSize;
		mPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	/** Set the stroke color of the shape. */
	public void setPaintColor(int paintColor) {
		mPaintColor = paintColor;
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
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();
		int w = getWidth();
		int h = getHeight();
		// For w = 80, h = 100 the shaft edges sit at x = 20 and 60, the heads span y 0 to 25 and
		// 75 to 100, and the head bases reach the side edges at x = 0 and 80.
		mPath.moveTo(w / 2, 0);
		mPath.lineTo(w, h / 4);
		mPath.lineTo(w / 4 * 3, h / 4);
		mPath.lineTo(w / 4 * 3, h / 4 * 3);
		mPath.lineTo(w, h / 4 * 3);
		mPath.lineTo(w / 2, h);
		mPath.lineTo(0, h / 4 * 3);

		mPath.lineTo(0, h / 4 * 3);
		mPath.lineTo(w / 4, h / 4 * 3);
		mPath.lineTo(w / 4, h / 4);
		mPath.lineTo(0, h / 4);
		mPath.lineTo(w / 2, 0);
		mPath.close();
		// Filled before stroking so the outline stays visible over the fill.
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
