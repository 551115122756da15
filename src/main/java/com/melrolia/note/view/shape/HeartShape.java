/*
 * Draws a heart as two mirrored cubic Bezier contours. Both start at the notch a quarter of the
 * way down the centre line and end near the bottom centre. Fill and outline paints are built by
 * the constructor and changed through the overridden setters. onDraw hands off to drawHeart, which
 * rebuilds the reused path from the current size and stroke width on each frame.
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

public class HeartShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private Path path = new Path();
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;

	private Paint fillPaint = new Paint();

	public HeartShape(Context context) {
		super(context);
		initStrokePaint();
		initFillPaint();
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
	public int getFillColor() {
		return fillColor;
	}

	@Override
	public float getPaintWidth() {
		return strokeWidth;
	}
	@Override
	public void setPaintColor(int color) {
		strokeColor = color;
		strokePaint.setColor(color);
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

	private void initStrokePaint() {
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawHeart(canvas);
	}

	/**
	 * 画心型，左右两边为两条贝塞尔曲线,为了在控件中画方便，每处尽量选用整型除法
	 * 
	 * @param canvas
	 */
	private void drawHeart(Canvas canvas) {
		int width, height;
		width = getWidth();
		height = getHeight();
		path.reset();// 路径复位
		// 控制点C1,C2应处于第一、二象限180°的圆周上的不同位置，令其声明为
		// (width/2+a,height/4+(-1)*b),(width/2-a,height/4+(-1)*b),
		// 上式中a,b表示圆心为坐标原点时圆周上的点到y轴的距离(图像右半部分,此点坐标为(a,-b))
		path.moveTo(width / 2, height / 4);
		// This is the right half. With 300x300 and stroke 0 it runs from (150,75), through
		// controls (200,-98.2) and (450,75), to (150,300). height/sqrt(3) is floating-point while
		// height/4 truncates, and the first control lies above the view.
		path.cubicTo(width / 2 + width / 6,
				-(float) (height / Math.sqrt(3)) + height / 4 + strokeWidth,
				width / 2 + width - strokeWidth, height / 4, width / 2, height
						- strokeWidth / 2);
		// A second moveTo starts a separate contour at the notch, so no line is drawn from the
		// bottom point back up to the top.
		path.moveTo(width / 2, height / 4);
		// The left half mirrors the right about x = width/2; its second control sits at -width/2 +
		// stroke instead of 3*width/2 - stroke.
		path.cubicTo(width / 2 - width / 6,
				-(float) (height / Math.sqrt(3)) + height / 4 + strokeWidth,
				-width / 2 + strokeWidth, height / 4, width / 2, height
						- strokeWidth / 2);// path已经完全闭合，不需添加close
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
	}
}
