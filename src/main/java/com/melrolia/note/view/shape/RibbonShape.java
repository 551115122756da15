/*
 * Draws a closed band whose top and bottom edges are S-shaped cubic curves joined by straight
 * vertical sides. The bottom curve reuses the top curve's control points moved down by three
 * quarters of the height. Paints are built in the constructor and updated by the overridden
 * setters. onDraw rebuilds the reused path from the current size and stroke width on every frame.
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

public class RibbonShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private Path path = new Path();
	private Paint fillPaint = new Paint();
    private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public RibbonShape(Context context) {
		super(context);
		initStrokePaint();
		initFillPaint();
	}

	private void initStrokePaint() {
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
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
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width, height;
		width = getWidth();
		height = getHeight();
		path.reset();
		// 画点
		path.moveTo(strokeWidth / 2, height / 10 + strokeWidth);
		// For 300x200 with stroke 4, the top edge runs from (2,24) through controls (130,-20) and
		// (170,40) to (298,14); the first control lies above the view.
		path.cubicTo(width / 3 + width / 10, -height / 10, width / 3 * 2
				- width / 10, height / 10 * 2, width - strokeWidth / 2,
				height / 20 + strokeWidth);
		// The right side drops by 3h/4, which reaches (298,164) in the same example.
		path.lineTo(width - strokeWidth / 2, height / 20 + strokeWidth
				+ height / 4 * 3);
		// The bottom curve runs right to left, with the top curve's controls in reverse order and
		// shifted down by 3h/4: (170,190), then (130,130), ending at (2,170). close then draws the
		// left side back up to (2,24).
		path.cubicTo(width / 3 * 2 - width / 10, height / 10 * 2 + height / 4
				* 3, width / 3 + width / 10, -height / 10 + height / 4 * 3,
				strokeWidth / 2, height / 10 + height / 4 * 3);
		path.close();
		canvas.drawPath(path, strokePaint);
		canvas.drawPath(path, fillPaint);
		super.onDraw(canvas);
	}
}
