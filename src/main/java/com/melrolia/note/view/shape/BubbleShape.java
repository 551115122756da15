/*
 * Draws a large ellipse that fills the view, with two small ovals side by side in its upper middle
 * and a curve below them. initBounds allocates the four bounding rectangles once in the
 * constructor, so it must run before any draw. Every onDraw resets those rectangles from the
 * current width, height and stroke width. Fill and outline paints are set up at construction and
 * changed through the overridden setters, which keep the values the getters report.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class BubbleShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private RectF outerBounds;// 外圈椭圆的边界
	private RectF leftCircleBounds;// 左侧小圆的边界
	private RectF rightCircleBounds;// 右侧小圆的边界
	private RectF curveStartBounds;// 下方弧线的起点范围
	private Path path = new Path();
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private Paint fillPaint = new Paint();

	public BubbleShape(Context context) {
		super(context);
		initStrokePaint();
		initBounds();
		initFillPaint();
	}

	public void initStrokePaint() {
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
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

	/**
	 * The new width takes effect on the next draw, because onDraw reads strokeWidth when it
	 * computes the ellipse inset and the curve's start.
	 */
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
	
	private void initBounds() {
		outerBounds = new RectF();
		leftCircleBounds = new RectF();
		rightCircleBounds = new RectF();
		curveStartBounds = new RectF();
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width, height;
		width = getWidth();
		height = getHeight();
		// The outer ellipse is inset by half the stroke width on every side because a stroke is
		// centred on its edge. With width and height 300 and stroke 4 its bounds are
		// (2,2,298,298), so the whole outline stays inside the view.
		path.reset();
		// 调整圆的边界范围
		outerBounds.set(strokeWidth / 2, strokeWidth / 2, width
				- strokeWidth / 2, height - strokeWidth / 2);
		// Each small oval is about width/15 by height/15. For 300x300 the left oval is
		// (100,100,120,120), and the right oval copies that size from x=200, giving
		// (200,100,220,120).
		leftCircleBounds.set(width / 3, height / 3, width / 5 * 2, height / 5 * 2);
		// The right oval starts at two thirds of the width, at the same top as the left oval. It
		// reuses the left oval's measured width and height, so both ovals match even though the
		// divisions round separately.
		rightCircleBounds.set(width / 3 * 2, height / 3, width / 3 * 2
				+ (leftCircleBounds.right - leftCircleBounds.left), height / 3
				+ (leftCircleBounds.bottom - leftCircleBounds.top));
		// Only the left and top values are read, as the curve's start point. For 300x300 with
		// stroke 4 that point is (64,180).
		curveStartBounds.set(width / 5 + strokeWidth, height / 5 * 3, width
				/ 5 * 4, height / 5 * 4);
		// 画下方弧线path
		path.moveTo(curveStartBounds.left, curveStartBounds.top);
		// The curve ends at (4w/5, 3h/5) and bends toward the control point (w/2, 4h/5). For
		// 300x300 it ends at (240,180) and sags toward (150,240); the path is left open.
		path.quadTo(width / 2, height / 5 * 4, width / 5 * 4, height / 5 * 3);
		// 画边框之前铺背景色
		canvas.drawOval(outerBounds, fillPaint);
		canvas.drawOval(leftCircleBounds, fillPaint);
		canvas.drawOval(rightCircleBounds, fillPaint);
		// Filling an open contour closes it implicitly, so this fills the region between the curve
		// and the straight chord joining its ends.
		canvas.drawPath(path, fillPaint);
		// Outlines are drawn only after all four fills, so no fill covers an outline.
		canvas.drawOval(outerBounds, strokePaint);
		canvas.drawOval(leftCircleBounds, strokePaint);
		canvas.drawOval(rightCircleBounds, strokePaint);
		canvas.drawPath(path, strokePaint);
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
}
