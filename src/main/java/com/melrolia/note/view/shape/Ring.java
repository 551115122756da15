/*
 * Draws two nested ovals, an outer one that fills the view and an inner one half its size, both
 * outlined. The constructors set up the outline and fill paints, and the setters update them.
 * onDraw rebuilds both bounding rectangles from the current size on every pass. onSizeChanged asks
 * for a redraw so a new size takes effect.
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

public class Ring extends ShapeFrame
{
	private Paint mPaint = new Paint();

	private RectF mOutRing = new RectF();
	private RectF mInnerRing = new RectF();

	/**
	 * No constructor replaces this, so the outline width stays the shape_deflaut_size dimension
	 * until setPaintWidth is called.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = Color.WHITE;
	private int mPaintColor = Color.BLACK;
	private Paint mFillPaint = new Paint();
	
	public Ring(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Ring(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Ring(Context context, AttributeSet attrs, int defStyle) {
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
	public void setFillColor(int color)
	{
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

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		this.postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		mOutRing.setEmpty();
		mInnerRing.setEmpty();

		int width = this.getWidth();
		int height = this.getHeight();
		float dx = width / 4.0f;
		float dy = height / 4.0f;

		// The outer oval is inset half a stroke and the inner one a quarter of each side: width
		// 200, height 100, stroke 4 give outer (2,2,198,98) and inner (50,25,150,75).
		mOutRing.set(mPaintWidth / 2.0f, mPaintWidth / 2.0f, width - mPaintWidth / 2.0f, height - mPaintWidth / 2.0f);
		mInnerRing.set(dx, dy, width - dx, height - dy);

		// Both fills use the same paint, so the outer fill covers the inner one. The two outlines
		// are then drawn over that single filled area.
		canvas.drawOval(mInnerRing, mFillPaint);
		canvas.drawOval(mOutRing, mFillPaint);

		canvas.drawOval(mInnerRing, mPaint);
		canvas.drawOval(mOutRing, mPaint);
	}
}
