/*
 * Draws a right triangle across the view, with the right angle at the bottom-left and a fill and
 * an outline. Each constructor sets up an outline paint and a fill paint, and the setters adjust
 * them. onDraw places the three vertices from the current size on each pass, then draws the fill
 * and then the outline. onSizeChanged asks for a redraw so a new size takes effect.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.ShapeFrame;

public class Righttriangle extends ShapeFrame
{
	private Paint myPaint = new Paint();

	private Path mPath = new Path();

	/**
	 * Top vertex; with mLeftPoint it forms the vertical leg, and mRightPoint completes the
	 * horizontal leg.
	 */
	private PointF mStartPoint = new PointF();

	private PointF mLeftPoint = new PointF();

	private PointF mRightPoint = new PointF();

	/**
	 * Replaced by the shape_stroke_width size in setPaintDefaultStyle, which each constructor
	 * calls after field initialization.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = Color.WHITE;
	private int mPaintColor = Color.BLACK;
	private Paint mFillPaint = new Paint();

	public Righttriangle(Context context) {
		super(context);

		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Righttriangle(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Righttriangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public void setPaintDefaultStyle() {
		mPaintWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);

		myPaint.setAntiAlias(true);

		myPaint.setColor(mPaintColor);
		myPaint.setStyle(Paint.Style.STROKE);

		myPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintFillStyle() {
		mFillPaint.setAntiAlias(true);

		mFillPaint.setColor(mFillColor);
		mFillPaint.setStyle(Paint.Style.FILL);

		mFillPaint.setStrokeWidth(mPaintWidth);
		mFillPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void setFillColor(int color) {
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	@Override
	public void setPaintWidth(float width) {
		// Only the outline paint gets the new width; the vertex insets use it on the next draw.
		mPaintWidth = width;
		myPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintColor(int color) {
		mPaintColor = color;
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

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mPath.reset();

		int width = this.getWidth();
		int height = this.getHeight();

		// Example: width 100, height 80, stroke 4 give (2,4), (2,78), (98,78); the top vertex is
		// inset a full stroke downward but only half a stroke sideways.
		mStartPoint.set(mPaintWidth / 2.0f, mPaintWidth);

		mLeftPoint.set(mPaintWidth / 2.0f, height - mPaintWidth / 2.0f);

		mRightPoint.set(width - mPaintWidth / 2.0f, height - mPaintWidth / 2.0f);

		mPath.moveTo(mStartPoint.x, mStartPoint.y);
		mPath.lineTo(mLeftPoint.x, mLeftPoint.y);
		mPath.lineTo(mRightPoint.x, mRightPoint.y);
		mPath.close();

		// The fill goes first so the outline stays drawn over it.
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, myPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
