/*
 * Draws a hexagon with flat top and bottom edges over the middle half of the width and pointed
 * vertices at mid-height on the left and right. initStrokePaint replaces the stroke width with the
 * value read through CommonUtils for shape_stroke_width before either paint uses it. Both the
 * outline and the vertex insets therefore follow that dimension. The overridden setters then
 * change the paints, and onDraw recomputes the six vertices into reused point fields on every
 * frame.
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

public class HexagonShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private Path path = new Path();
	private PointF topLeftPoint = new PointF();// 画布左上角点
	private PointF topRightPoint = new PointF();// 画布右上角点
	private PointF rightPoint = new PointF();// 画布右侧点
	private PointF bottomRightPoint = new PointF();// 画布右下角点
	private PointF bottomLeftPoint = new PointF();// 画布左下角点
	private PointF leftPoint = new PointF();// 画布左侧点
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private Paint fillPaint = new Paint();

	public HexagonShape(Context context) {
		super(context);
		initStrokePaint();
		initFillPaint();
	}

	private void initStrokePaint() {
		// This runs before initFillPaint, as the constructor orders it, so the fill paint gets the
		// same width. getPaintWidth reports this value rather than the one from
		// shape_deflaut_size.
		strokeWidth = com.melrolia.note.util.CommonUtils
				.getDimensionPixelSize(getContext(),R.dimen.shape_stroke_width);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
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
		path.reset();
		// 初始化点
		topLeftPoint.set(width / 4, strokeWidth / 2);
		// Vertices on the view edges are inset by half the stroke width so the outline stays
		// inside the view. For 200x100 with stroke 4 they are (50,2), (150,2), (198,50), (150,98),
		// (50,98) and (2,50).
		topRightPoint.set(width / 4 * 3, strokeWidth / 2);
		rightPoint.set(width - strokeWidth / 2, height / 2);
		bottomRightPoint.set(width / 4 * 3, height - strokeWidth / 2);
		bottomLeftPoint.set(width / 4, height - strokeWidth / 2);
		leftPoint.set(strokeWidth / 2, height / 2);
		// 画路径
		path.moveTo(topLeftPoint.x, topLeftPoint.y);
		path.lineTo(topRightPoint.x, topRightPoint.y);
		path.lineTo(rightPoint.x, rightPoint.y);
		path.lineTo(bottomRightPoint.x, bottomRightPoint.y);
		path.lineTo(bottomLeftPoint.x, bottomLeftPoint.y);
		path.lineTo(leftPoint.x, leftPoint.y);
		path.close();
		// The fill is drawn before the outline, so the outline lies over the filled hexagon.
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
