/*
 * Draws a right-pointing arrow that fills the whole view: a shaft over the middle half of the
 * height leads into a triangular head whose base stands at mid-width. The constructor builds one
 * fill paint and one outline paint. The overridden setters change those paints and keep the colors
 * and width that the getters report. Every onDraw rebuilds one reused path from the current size,
 * and onSizeChanged asks for a redraw, so a resize reshapes the arrow.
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

public class ArrowShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private Paint fillPaint = new Paint();
	private Path path = new Path();
	private PointF leftUpper = new PointF();// 左上角顶点坐标
	private PointF centerUpper = new PointF();// 指向上半部 的顶点坐标
	private PointF top = new PointF();// 箭头头部上半部分上角点坐标
	private PointF tip = new PointF();// 箭头尖角点坐标
	private PointF bottom = new PointF();// 箭头头部下半部分下角点坐标
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	/**
	 * This field initializer runs after super(context) has returned, so getResources() is usable
	 * here; the int pixel offset is widened to float.
	 */
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);
	private PointF centerLower = new PointF();// 指向下半部 的顶点坐标
	private PointF leftLower = new PointF();// 左下角顶点坐标

	public ArrowShape(Context context) {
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
		fillPaint.setColor(fillColor);// 刷一个白漆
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
	 * Only the outline paint takes the new width. The fill paint's width has no effect under
	 * Style.FILL, and the corner points ignore the width, so the outline stays centred on the view
	 * edges.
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
	
	/**
	 * postInvalidate schedules a redraw, and onDraw reads getWidth() and getHeight() each time, so
	 * the next frame is built at the new size.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is a reused field, so it is cleared first; otherwise each frame's outline would
		// be appended to the previous one.
		path.reset();
		int width = getWidth();
		int height = getHeight();
		// 初始化点
		leftUpper.set(0, height / 4);
		// Integer division truncates. A 200x100 view gives leftUpper (0,25), then (100,25),
		// (100,0), (200,50), (100,100), (100,75) and (0,75), so the shaft covers y 25 to 75 and
		// the head covers the full height.
		centerUpper.set(width / 2, height / 4);
		top.set(width / 2, 0);
		tip.set(width, height / 2);
		bottom.set(width / 2, height);
		centerLower.set(width / 2, height / 4 * 3);
		leftLower.set(0, height / 4 * 3);
		// 画路径
		path.moveTo(leftUpper.x, leftUpper.y);
		path.lineTo(centerUpper.x, centerUpper.y);
		path.lineTo(top.x, top.y);
		path.lineTo(tip.x, tip.y);
		path.lineTo(bottom.x, bottom.y);
		path.lineTo(centerLower.x, centerLower.y);
		path.lineTo(leftLower.x, leftLower.y);
		path.close();
		canvas.drawPath(path, fillPaint);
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
