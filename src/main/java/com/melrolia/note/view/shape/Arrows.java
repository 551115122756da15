/*
 * Draws a right-pointing block arrow across the view: a shaft over the left half, between a
 * quarter and three quarters of the height, and a triangular head whose tip touches the right edge
 * at mid-height. Constructors set up the stroke and fill paints from the stored colors and width.
 * Each setter updates a stored value together with its paint. onDraw rebuilds the seven-point
 * outline from the current size on every pass.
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

public class Arrows extends ShapeFrame {
	private Paint myPaint = new Paint();
	private Paint mFillPaint = new Paint();
	private Path mPath = new Path();
	private float mOffset = 10;

	// the corner points of the arrow outline
	private PointF P0 = new PointF();
	private PointF P1 = new PointF();
	private PointF P2 = new PointF();
	private PointF P3 = new PointF();
	private PointF P4 = new PointF();

	private float mArrowLeagth;
	private int mFillColor = 0xFFFFFFFF;
	private int mPaintColor = 0xFF000000;
	/**
	 * Default stroke width from a dimension resource, in whole pixels. Field initializers run
	 * after the super constructor and before the constructor body, so the paint setup in the
	 * constructors sees this value.
	 */
	private float mPaintWidth = getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	private PointF P5 = new PointF();
	private PointF P6 = new PointF();

	public Arrows(Context context) {
		super(context);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Arrows(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintDefaultStyle();
		setPaintFillStyle();
	}

	public Arrows(Context context, AttributeSet attrs, int defStyle) {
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

	@Override
	public void setFillColor(int color) {
		mFillColor = color;
		mFillPaint.setColor(mFillColor);
	}

	@Override
	public void setPaintWidth(float paintSize) {
		// Only the outline paint takes the new width; the fill paint ignores stroke width in FILL
		// style.
		mPaintWidth = paintSize;
		myPaint.setStrokeWidth(mPaintWidth);
	}

	@Override
	public void setPaintColor(int paintColor) {
		mPaintColor = paintColor;
		myPaint.setColor(mPaintColor);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath.reset();

		int w = getWidth();
		int h = getHeight();

		// Integer division runs before the multiply, so h = 10 gives h / 4 * 3 = 6, not 7.5. For w
		// = 100, h = 80 the points are (0,20), (50,20), (50,0), (100,40), (50,80), (50,60),
		// (0,60).
		P0.set(0, h / 4);
		P1.set(w / 2, h / 4);
		P2.set(w / 2, 0);
		P3.set(w, h / 2);
		P4.set(w / 2, h);
		P5.set(w / 2, h / 4 * 3);
		P6.set(0, h / 4 * 3);

		mPath.moveTo(P0.x, P0.y);
		mPath.lineTo(P1.x, P1.y);
		mPath.lineTo(P2.x, P2.y);
		mPath.lineTo(P3.x, P3.y);
		mPath.lineTo(P4.x, P4.y);
		mPath.lineTo(P5.x, P5.y);
		mPath.lineTo(P6.x, P6.y);
		mPath.close();

		canvas.drawPath(mPath, mFillPaint);
		canvas.drawPath(mPath, myPaint);
	}

	/** Get the shape of fill color. */
	@Override
	public int getFillColor() {
		return mFillColor;
	}

	/** Get the shape of stroke width. */
	@Override
	public float getPaintWidth() {
		return mPaintWidth;
	}

	/** Get the shape of stroke color. */
	@Override
	public int getPaintColor() {
		return mPaintColor;
	}

}
