/*
 * Draws a rectangle inset from the view's edges, with a fill and an outline. Each constructor sets
 * up an outline paint and a fill paint, and the colour and width setters change those paints.
 * onDraw works out the four corners from the current size on every pass and draws the fill, then
 * the outline. onSizeChanged asks for a redraw so the corners follow a new size.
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

public class Rectangle extends ShapeFrame
{
	private Paint mPaint = new Paint();

	private Path mPath = new Path();

	/**
	 * Corner points are reused across draws, and onDraw overwrites all four before the path is
	 * built.
	 */
	private PointF mTopLeftPoint = new PointF();
	private PointF mBottomLeftPoint = new PointF();
	private PointF mTopRightPoint = new PointF();
	private PointF mBottomRightPoint = new PointF();

	/**
	 * This value holds only until setPaintDefaultStyle, which runs in every constructor, replaces
	 * it with the shape_stroke_width size.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = Color.WHITE;
	private int mPaintColor = Color.BLACK;
	private Paint mFillPaint = new Paint();

	public Rectangle(Context context) {
		super(context);

		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Rectangle(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Rectangle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public void setPaintDefaultStyle() {
		mPaintWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);

		mPaint.setAntiAlias(true);

		mPaint.setColor(mPaintColor);
		mPaint.setStyle(Paint.Style.STROKE);

		mPaint.setStrokeWidth(mPaintWidth);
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
		// Changes the outline stroke and, from the next draw, how far the corners are inset;
		// mFillPaint keeps its earlier width.
		mPaintWidth = width;
		mPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintColor(int color) {
		mPaintColor = color;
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

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		mPath.reset();

		int width = this.getWidth();
		int height = this.getHeight();

		// Each corner is inset by a full stroke width: width 100, height 60, stroke 4 give (4,4),
		// (4,56), (96,56), (96,4).
		mTopLeftPoint.set(0.0f + mPaintWidth, 0.0f + mPaintWidth);

		// The path runs top-left, bottom-left, bottom-right, top-right.
		mBottomLeftPoint.set(mTopLeftPoint.x, height - mPaintWidth);
		mBottomRightPoint.set(width - mPaintWidth, mBottomLeftPoint.y);
		mTopRightPoint.set(mBottomRightPoint.x, mTopLeftPoint.y);

		mPath.reset();
		mPath.moveTo(mTopLeftPoint.x, mTopLeftPoint.y);
		mPath.lineTo(mBottomLeftPoint.x, mBottomLeftPoint.y);
		mPath.lineTo(mBottomRightPoint.x, mBottomRightPoint.y);
		mPath.lineTo(mTopRightPoint.x, mTopRightPoint.y);
		mPath.close();

		// The fill is drawn before the outline so the stroke stays on top.
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, mPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// onDraw reads getWidth and getHeight on each pass, so a redraw is all a new size needs.
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
