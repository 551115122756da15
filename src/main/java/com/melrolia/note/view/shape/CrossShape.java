/*
 * Draws a closed outline that spans the view: a triangle across the top quarter, a column over the
 * middle half of the width from one quarter to three quarters of the height, and an inverted
 * triangle across the bottom quarter. Fill and outline paints are prepared at construction and
 * changed by the overridden setters, which keep the values the getters report. Each onDraw
 * rebuilds the shared path from the current size, and onSizeChanged requests a redraw after a
 * resize.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class CrossShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private Path path = new Path();
	private Paint fillPaint = new Paint();
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public CrossShape(Context context) {
		super(context);
		initStrokePaint();
		initFillPaint();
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
		path.reset();
		int width = getWidth();
		int height = getHeight();
		// 从顶点开始画
		path.moveTo(width / 2, 0);
		// For 200x200 the vertices run (100,0), (200,50), (150,50), (150,150), (200,150),
		// (100,200), (0,150), (50,150), (50,50), (0,50) and back to (100,0). The corners lie on
		// the view edges and are not inset by the stroke.
		path.lineTo(width, height / 4);
		path.lineTo(width / 4 * 3, height / 4);
		path.lineTo(width / 4 * 3, height / 4 * 3);
		path.lineTo(width, height / 4 * 3);
		path.lineTo(width / 2, height);
		path.lineTo(0, height / 4 * 3);
		path.lineTo(0, height / 4 * 3);
		path.lineTo(width / 4, height / 4 * 3);
		path.lineTo(width / 4, height / 4);
		path.lineTo(0, height / 4);
		path.lineTo(width / 2, 0);
		path.close();
		// The shape is filled first and then outlined, so the outline is painted over the fill.
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
