/*
 * Draws an ellipse that fills the view, painted with the fill paint and then outlined with the
 * stroke paint. The constructor prepares both paints, and the overridden setters change their
 * color and width. Each onDraw recomputes one reused bounding rectangle from the current size and
 * stroke width, and onSizeChanged asks for a redraw.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class OvalShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private RectF bounds = new RectF();
	private Paint fillPaint = new Paint();
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public OvalShape(Context context) {
		super(context);
		initFillPaint();
		initStrokePaint();
	}

	private void initStrokePaint() {
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Cap.ROUND);
	}

	public void initFillPaint() {
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeWidth(strokeWidth);
		fillPaint.setStrokeCap(Cap.ROUND);
	}

	@Override
	public void setFillColor(int color) {
		fillColor = color;
		fillPaint.setColor(fillColor);
	}

	@Override
	public void setPaintWidth(float width) {
		this.strokeWidth = width;
		strokePaint.setStrokeWidth(strokeWidth);
	}

	@Override
	public void setPaintColor(int color) {
		strokeColor = color;
		strokePaint.setColor(color);
	}

	@Override
	public int getFillColor() {
		return fillColor;
	}

	@Override
	public float getPaintWidth() {
		return strokeWidth;
	}

	@Override
	public int getPaintColor() {
		return strokeColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width, height;
		width = getWidth();
		height = getHeight();
		// The bounds are inset by half the stroke width because a stroke is centred on its edge. A
		// 100x60 view with stroke 4 gives (2,2,98,58), so the outline just meets the view border.
		// A wider stroke set through setPaintWidth shrinks the ellipse on the next draw.
		bounds.set(strokeWidth / 2, strokeWidth / 2, width - strokeWidth / 2,
				height - strokeWidth / 2);
		canvas.drawOval(bounds, fillPaint);// 铺背景色
		canvas.drawOval(bounds, strokePaint);// 为椭圆镶边
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
