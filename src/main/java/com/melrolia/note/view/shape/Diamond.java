/*
 * Draws a diamond whose four corners sit at the midpoints of the view's edges, pulled inward by a
 * fraction of the stroke width, then fills and outlines it. Paints are set up in each constructor,
 * and setters update the stored value and the matching paint. onDraw recomputes the corners from
 * the current size and width on every pass, tracing top, left, bottom, right.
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

public class Diamond extends ShapeFrame {
	private Paint myPaint = new Paint();
	private Paint mFillPaint = new Paint();
	private Path mPath = new Path();

	private PointF mStartPoint = new PointF();
	private PointF mLeftPoint = new PointF();
	private PointF mRightPoint = new PointF();
	private PointF mBottomPoint = new PointF();

	private int mFillColor = 0xFFFFFFFF;
	private int mPaintColor = 0xFF000000;
	private float mPaintWidth = getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public Diamond(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Diamond(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Diamond(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	// set the default paint style
	public void setPaintDefaultStyle() {
		myPaint.setAntiAlias(true);
		myPaint.setColor(0xFF000000);
		myPaint.setStyle(Style.STROKE);
		myPaint.setStrokeWidth(mPaintWidth);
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
		super.onDraw(canvas);
		mPath.reset();
		int w = getWidth();
		int h = getHeight();
		// Top and bottom are inset by three quarters of the stroke width and the sides by two
		// thirds, in float arithmetic, while the midpoints use integer division. For w = 90, h =
		// 60 and width 6: top (45,4.5), left (4,30), bottom (45,55.5), right (86,30).
		mStartPoint.set(w / 2, mPaintWidth / 4 * 3);
		mLeftPoint.set(mPaintWidth / 3 * 2, h / 2);
		mRightPoint.set(w - mPaintWidth / 3 * 2, h / 2);
		mBottomPoint.set(w / 2, h - mPaintWidth / 4 * 3);
		mPath.moveTo(mStartPoint.x, mStartPoint.y);
		mPath.lineTo(mLeftPoint.x, mLeftPoint.y);
		mPath.lineTo(mBottomPoint.x, mBottomPoint.y);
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
