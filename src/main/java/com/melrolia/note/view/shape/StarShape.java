/*
 * Draws a closed eleven-vertex outline that zigzags from near the top-left toward the bottom-right
 * corner and back. Most vertices are fixed integer fractions of the view size. The constructor
 * sets up the fill and outline paints, and initStrokePaint passes the default width through
 * setPaintWidth. Later changes come through the overridden setters. onDraw recomputes the vertices
 * into reused point fields on every frame, and onSizeChanged requests a redraw.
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

public class StarShape extends PaintStyleView {
	private Paint strokePaint = new Paint();
	private PointF starPoint1 = new PointF();
	private PointF starPoint2 = new PointF();
	private PointF starPoint3 = new PointF();
	private PointF starPoint4 = new PointF();
	private PointF starPoint5 = new PointF();
	private PointF starPoint6 = new PointF();
	private PointF starPoint7 = new PointF();
	private PointF starPoint8 = new PointF();
	private PointF starPoint9 = new PointF();
	private PointF starPoint10 = new PointF();
	private PointF starPoint11 = new PointF();
	private Path path = new Path();
	private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;
	private Paint fillPaint = new Paint();
	private float strokeWidth = this.getResources().getDimensionPixelOffset(
			R.dimen.shape_deflaut_size);

	public StarShape(Context context) {
		super(context);
		initStrokePaint();
		initFillPaint();
	}

	public void initStrokePaint() {
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(strokeColor);
		// Passing the width through setPaintWidth stores it and applies it to the stroke paint in
		// one place, the same route that later width changes take.
		setPaintWidth(strokeWidth);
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
		path.reset();
		int width, height;
		width = getWidth();
		height = getHeight();
		// Only starPoint1, starPoint2 and starPoint7 depend on the stroke width, as insets from
		// the left, top and bottom-right edges; the rest are integer fractions of the size.
		starPoint1.set(strokeWidth / 4 * 3, height / 5);
		starPoint2.set(width / 5 * 2, strokeWidth / 3 * 2);
		starPoint3.set(width / 5 * 3, height / 10 * 3);
		starPoint4.set(width / 2, height / 20 * 7);
		starPoint5.set(width / 4 * 3, height / 20 * 11);
		// Integer division truncates before the multiply. Width 199 gives width/20*13 = 9*13 = 117
		// rather than 129.35, so the vertices move in steps as the view grows.
		starPoint6.set(width / 20 * 13, height / 5 * 3);
		starPoint7.set(width - strokeWidth / 2, height - strokeWidth / 2);
		starPoint8.set(width / 20 * 9, height / 10 * 7);
		starPoint9.set(width / 20 * 11, height / 20 * 13);
		starPoint10.set(width / 4, height / 20 * 9);
		starPoint11.set(width / 20 * 7, height / 5 * 2);
		// For 200x200 with stroke 4 the path visits (3,40), (80,2.7), (120,60), (100,70),
		// (150,110), (130,120), (198,198), (90,140), (110,130), (50,90) and (70,80), then closes
		// back to (3,40).
		path.moveTo(starPoint1.x, starPoint1.y);
		path.lineTo(starPoint2.x, starPoint2.y);
		path.lineTo(starPoint3.x, starPoint3.y);
		path.lineTo(starPoint4.x, starPoint4.y);
		path.lineTo(starPoint5.x, starPoint5.y);
		path.lineTo(starPoint6.x, starPoint6.y);
		path.lineTo(starPoint7.x, starPoint7.y);
		path.lineTo(starPoint8.x, starPoint8.y);
		path.lineTo(starPoint9.x, starPoint9.y);
		path.lineTo(starPoint10.x, starPoint10.y);
		path.lineTo(starPoint11.x, starPoint11.y);
		path.close();
		// The fill is drawn before the outline, so the outline is painted over the filled area.
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, strokePaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
