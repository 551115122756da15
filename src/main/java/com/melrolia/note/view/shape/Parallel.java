/*
 * Draws a parallelogram that fills the view, with a fill and an outline. Each constructor sets up
 * an outline paint and a fill paint. The colour and width setters change those paints. onDraw
 * works out four corner points from the current size on every pass and draws the fill before the
 * outline. The top edge is shifted right and the bottom edge left by a quarter of the width.
 * onSizeChanged asks for a redraw, so a new size takes effect.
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

import java.util.ArrayList;

public class Parallel extends ShapeFrame
{
	/**
	 * Outline paint in STROKE style; setPaintColor and setPaintWidth change only this paint, never
	 * mFillPaint.
	 */
	private Paint myPaint = new Paint();

	private Path mPath = new Path();

	/**
	 * Corner points are reused across draws, and onDraw overwrites all four before they are read.
	 */
	private PointF mTopLeftStartPoint = new PointF();
	private PointF mTopRightEndPoint = new PointF();
	private PointF mBottomLeftPoint = new PointF();
	private PointF mBottomRightPoint = new PointF();

	/**
	 * Holds the four corners in path order; onDraw clears it first so each pass adds exactly four
	 * entries.
	 */
	private ArrayList<PointF> mShapePoints = new ArrayList<PointF>();

	/**
	 * Field initializers run after the ShapeFrame constructor returns, so this value is set before
	 * setPaintDefaultStyle replaces it with the shape_stroke_width size.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
	private int mFillColor = Color.WHITE;
	private int mPaintColor = Color.BLACK;
	private Paint mFillPaint = new Paint();

	public Parallel(Context context)
	{
		super(context);
		
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Parallel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Parallel(Context context, AttributeSet attrs, int defStyle)
	{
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
	public void setFillColor(int color)
	{
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	@Override
	public void setPaintWidth(float width)
	{
		// The new width affects the outline and, on the next draw, the corner insets; mFillPaint
		// keeps the width it copied in setPaintFillStyle.
		mPaintWidth = width;
		myPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintColor(int color)
	{
		mPaintColor = color;
		myPaint.setColor(mPaintColor);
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
		super.onDraw(canvas);

		mPath.reset();
		mShapePoints.clear();

		int width = this.getWidth();
		int height = this.getHeight();

		// Example: width 200, height 100, mPaintWidth 4 gives (50,4), (196,4), (150,96), (4,96);
		// both horizontal edges are width - offsetX - mPaintWidth long (146), so the sides stay
		// parallel.
		float offsetX = width / 4.0f;

		mTopLeftStartPoint.set(offsetX, mPaintWidth);
		mTopRightEndPoint.set(width - mPaintWidth, mTopLeftStartPoint.y);

		mBottomRightPoint.set(width - offsetX, height - mPaintWidth);
		mBottomLeftPoint.set(mPaintWidth, mBottomRightPoint.y);

		mShapePoints.add(mTopLeftStartPoint);
		mShapePoints.add(mTopRightEndPoint);
		mShapePoints.add(mBottomRightPoint);
		mShapePoints.add(mBottomLeftPoint);
		
		mPath.moveTo(mShapePoints.get(0).x, mShapePoints.get(0).y);
		for (int i = 1; i < mShapePoints.size(); i++) 
		{
			mPath.lineTo((mShapePoints.get(i)).x, (mShapePoints.get(i)).y);
		}
		mPath.close();
		
		// The fill goes first so the outline drawn next stays visible on top of it.
		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, myPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		this.postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
