/*
 * Draws an ellipse that fills the view, first filled and then outlined, with the outline inset so
 * it is not cut off at the edges. Paints are set up in each constructor from the stored colors and
 * width. The setters change both the stored value and the paint that onDraw uses next.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class CircleView extends ShapeFrame {

	private Paint mPaint = new Paint();
	private RectF mRect = new RectF();
	private Paint mFillPaint = new Paint();
	private int mFillColor = 0xFFFFFFFF;
	private int mPaintColor = 0xFF000000;
	private float mPaintWidth = getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public CircleView(Context context) {
		super(context);
		setPaintFillStyle();
		init();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFillStyle();
		init();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaintFillStyle();
		init();
	}
	/**
	 * Sets up the outline paint. It touches a different paint from setPaintFillStyle, so the order
	 * in which the constructors call the two does not matter.
	 */
	private void init(){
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
	public void setFillColor(int color) {
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	@Override
	public void setPaintWidth(float paintSize) {
		mPaintWidth = paintSize;
		mPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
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
		int w = getWidth();
		int h = getHeight();
		// Insetting by half the stroke width keeps the centered stroke inside the bounds. For w =
		// 100, h = 60 and width 4, the oval's box is (2,2)-(98,58).
		mRect.set(mPaintWidth / 2, mPaintWidth / 2, w - mPaintWidth / 2, h
				- mPaintWidth / 2);
		canvas.drawOval(mRect, mFillPaint);
		canvas.drawOval(mRect, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
