/*
 * Draws a five-sided shape that fills the view, with a fill and an outline. init and
 * setPaintFillStyle prepare the outline and fill paints at construction, and the setters update
 * those paints. onDraw places five corners from the current width and height on every pass, then
 * draws the fill and then the outline. onSizeChanged asks for a redraw so the corners follow a new
 * size.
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

public class Pentagon extends ShapeFrame
{
	private Paint mPaint = new Paint();

	private Path mPath = new Path();

	/**
	 * P0 to P4 are the corners in path order, from top centre going clockwise, recomputed on each
	 * draw.
	 */
	private PointF P0 = new PointF();
	private PointF P1 = new PointF();
	private PointF P2 = new PointF();
	private PointF P3 = new PointF();
	private PointF P4 = new PointF();
	
	/**
	 * Set here before any constructor body runs, then replaced in init by the shape_stroke_width
	 * size.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = Color.WHITE;
	private int mPaintColor = Color.BLACK;
	private Paint mFillPaint = new Paint();

	public Pentagon(Context context) {
		super(context);
		
		init();
		setPaintFillStyle();
	}

	public Pentagon(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
		setPaintFillStyle();
	}

	public Pentagon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
		setPaintFillStyle();
	}
	
	private void init()
	{
		mPaintWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);

		mPaint.setAntiAlias(true);

		mPaint.setColor(mPaintColor);

		mPaint.setStrokeWidth(mPaintWidth);

		mPaint.setStyle(Paint.Style.STROKE);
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
		// Only the outline paint takes the new width; the corners use it on the next draw.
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
	public int getFillColor() {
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

	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		mPath.reset();

		int width = this.getWidth();
		int height = this.getHeight();

		// Corners sit half a stroke inside the edges, and the int divisions truncate before
		// multiplying: width 103, height 100, stroke 4 give P0 (51,2), P1 (101,40), P2 (80,98), P3
		// (20,98), P4 (2,40).
		P0.set(width / 2, mPaintWidth / 2.0f);
		P1.set(width - mPaintWidth / 2.0f, height / 5 * 2);
		P2.set(width / 5 * 4, height - mPaintWidth / 2.0f);
		P3.set(width / 5, height - mPaintWidth / 2.0f);
		P4.set(mPaintWidth / 2.0f, height / 5 * 2);

		mPath.moveTo(P0.x, P0.y);
		mPath.lineTo(P1.x, P1.y);
		mPath.lineTo(P2.x, P2.y);
		mPath.lineTo(P3.x, P3.y);
		mPath.lineTo(P4.x, P4.y);
		mPath.close();

		// The fill is drawn before the outline so it does not cover the stroke.
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, mPaint);
	}
}
