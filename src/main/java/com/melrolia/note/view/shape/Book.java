/*
 * Draws a wavy banner shape from two parallel S-shaped Bezier curves. The lower curve is the upper
 * one shifted down by three quarters of the height, and the two are joined by a vertical right
 * edge and closed back along the left. Paints are set up in each constructor from the stored
 * colors and width, and setters update the stored value and its paint. onDraw recomputes the path
 * from the current size and stroke width on every pass.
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

public class Book extends ShapeFrame {

	private Paint myPaint = new Paint();
	private Path mPath = new Path();
	private Paint mFillPaint = new Paint();
	private int mFillColor = 0xFFFFFFFF;
	private int mPaintColor = 0xFF000000;
	private float mPaintWidth = getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public Book(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Book(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Book(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	// set the default paint style
	private void setPaintDefaultStyle() {
		myPaint.setAntiAlias(true);
		myPaint.setColor(mPaintColor);
		myPaint.setStyle(Style.STROKE);
		myPaint.setStrokeWidth(mPaintWidth);
		myPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void setPaintFillStyle() {
		mFillPaint.setAntiAlias(true);
		mFillPaint.setColor(mFillColor);
		mFillPaint.setStyle(Style.FILL);
		mFillPaint.setStrokeWidth(mPaintWidth);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** Set the fill color of the shape. */
	@Override
	public void setFillColor(int color) {
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	/** Set the stroke width of the shape. */
	@Override
	public void setPaintWidth(float paintSize) {
		mPaintWidth = paintSize;
		myPaint.setStrokeWidth(mPaintWidth);
	}

	/** Set the stroke color of the shape. */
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPath.reset();
		// The x values are inset by half the stroke width so the centered stroke stays inside the
		// view. For w = 120, h = 100 and width 4, the top curve runs from (2,14) through controls
		// (52,-10) and (68,20) to (118,9). The negative control y pulls the first half of the
		// curve toward the top edge.
		mPath.moveTo(mPaintWidth / 2, h / 10 + mPaintWidth);
		mPath.cubicTo(w / 3 + w / 10 , -h / 10, w / 3 * 2 - w / 10, h / 10 * 2, w - mPaintWidth / 2, h / 20 + mPaintWidth);
		// The right edge drops by h / 4 * 3, reaching (118,84) in that example.
		mPath.lineTo(w - mPaintWidth / 2, h / 20 + mPaintWidth + h / 4 * 3);
		mPath.cubicTo(w / 3 * 2 - w / 10, h / 10 * 2 + h / 4 * 3, w / 3 + w / 10 , -h / 10 + h / 4 * 3, mPaintWidth / 2, h / 10 + h / 4 * 3);
		mPath.close();
		canvas.drawPath(mPath, myPaint);
		canvas.drawPath(mPath, mFillPaint);
		// Called after the shape, so anything ShapeFrame.onDraw paints lands on top of it.
		super.onDraw(canvas);
	}
}
