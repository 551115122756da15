/*
 * Draws a rounded rectangle inset from the view's edges, with a fill and an outline. The
 * constructors set up the outline and fill paints, and the setters update them. onDraw works out
 * the bounds and corner radius from the current size on every pass, then calls the ShapeFrame
 * drawing last. onSizeChanged asks for a redraw so a new size takes effect.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.melrolia.note.R;
import com.melrolia.note.view.ShapeFrame;

public class RoundRectangle extends ShapeFrame
{
	private Paint mPaint = new Paint();

	private RectF mRect = new RectF();

	/**
	 * No constructor replaces this, so the outline width stays the shape_deflaut_size dimension
	 * until setPaintWidth is called.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = Color.WHITE;
	private int mPaintColor = Color.BLACK;
	private Paint mFillPaint = new Paint();

	public RoundRectangle(Context context)
	{
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public RoundRectangle(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public RoundRectangle(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public void setPaintDefaultStyle() {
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
	public void setPaintWidth(float width)
	{
		mPaintWidth = width;
		mPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintColor(int color)
	{
		mPaintColor = color;
		mPaint.setColor(mPaintColor);
	}

	@Override
	public int getFillColor()
	{
		return mFillColor;
	}

	@Override
	public float getPaintWidth()
	{
		return mPaintWidth;
	}

	@Override
	public int getPaintColor()
	{
		return mPaintColor;
	}

	protected void onDraw(Canvas canvas)
	{
		int width = getWidth();
		int height = getHeight();

		// The bounds are inset a full stroke on every side: width 200, height 100, stroke 4 give
		// (4,4,196,96).
		mRect.set(mPaintWidth, mPaintWidth, width - mPaintWidth, height - mPaintWidth);

		// The radius width / 10 uses int division before widening, so width 205 gives a radius of
		// 20 for both corner axes.
		canvas.drawRoundRect(mRect, width / 10, width / 10, mFillPaint);
		canvas.drawRoundRect(mRect, width / 10, width / 10, mPaint);

		// ShapeFrame's drawing runs after the shape, so anything it paints lands on top of the
		// rounded rectangle.
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
