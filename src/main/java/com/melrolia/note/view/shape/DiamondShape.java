/*
 * Draws a diamond whose four vertices sit at the midpoints of the view's sides, each pulled inward
 * by a fraction of the stroke width. Fill and outline paints are prepared by the constructor and
 * adjusted through the overridden setters. Every onDraw recomputes the vertices into reused point
 * fields and rebuilds one path, and a resize triggers a redraw.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class DiamondShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private Paint fillPaint = new Paint();
	private Path path = new Path();
	private PointF topPoint = new PointF();
	private PointF leftPoint = new PointF();
	private PointF rightPoint = new PointF();
	private PointF bottomPoint = new PointF();
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public DiamondShape(Context context) {
		super(context);
		initStrokePaint();
		initFillPaint();
	}

	public void initStrokePaint() {
		strokePaint.setAntiAlias(true);
		// The literal black matches strokeColor's starting value, so getPaintColor agrees with the
		// paint until setPaintColor sets both.
		strokePaint.setColor(Color.BLACK);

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
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		path.reset();
		int width,height;
		width= getWidth();
		height= getHeight();
		// Top and bottom are inset by 3/4 of the stroke width, left and right by 2/3 of it. For
		// 200x100 with stroke 6 this gives top (100,4.5), left (4,50), right (196,50) and bottom
		// (100,95.5). A later setPaintWidth also moves the vertices on the next draw.
		topPoint.set(width/ 2, strokeWidth / 4 * 3);
		leftPoint.set(strokeWidth / 3 * 2, height / 2);
		rightPoint.set(width - strokeWidth / 3 * 2, height / 2);
		bottomPoint.set(width/ 2, height - strokeWidth / 4 * 3);
		// The vertices are visited top, left, bottom, right, and close adds the last edge from
		// right back to top.
		path.moveTo(topPoint.x, topPoint.y);
		path.lineTo(leftPoint.x, leftPoint.y);
		path.lineTo(bottomPoint.x, bottomPoint.y);
		path.lineTo(rightPoint.x, rightPoint.y);
		path.close();
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
