/*
 * A custom view that fills and outlines an upward-pointing triangle, with its apex at the top
 * centre and its base along the bottom edge. onDraw recomputes the three corners from the current
 * size and stroke width. The setters update the colour and width fields together with the paints.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class TriangleShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path outlinePath = new Path();

    private PointF pointC = new PointF();
    private PointF pointD = new PointF();
    private PointF pointE = new PointF();

    private float strokeWidth;

    private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;

    private Paint fillPaint = new Paint();

    public TriangleShape(Context context) {
        super(context);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
        initFillPaint();
    }

    /**
     * No join is set, so strokePaint keeps the default miter join, whose pointed corners extend
     * past each vertex.
     */
    public void initStrokePaint(){
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    public void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

	@Override
	public void setFillColor(int color) {
		this.fillColor = color;
		fillPaint.setColor(this.fillColor);
	}

	@Override
	public void setPaintWidth(float width) {
		this.strokeWidth = width;
		strokePaint.setStrokeWidth(this.strokeWidth);
	}

	@Override
	public void setPaintColor(int color) {
		this.strokeColor = color;
		strokePaint.setColor(this.strokeColor);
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
       // The base view draws first, so the triangle is painted over it.
       super.onDraw(canvas);
       
       outlinePath.reset();
       int view_width = this.getWidth();
       int view_height = this.getHeight();

       // These insets are larger than half a stroke: the apex sits 1.5 strokeWidth below the top,
       // and the base corners sit a full strokeWidth in from the sides, which also leaves space
       // for the miter corners. Example: width 100, height 90 and strokeWidth 4 give C (50, 6), D
       // (4, 88) and E (96, 88). The apex x uses int division, so width 101 also gives 50.
       pointC.set(view_width / 2,  strokeWidth / 2 * 3);
       pointD.set(strokeWidth ,view_height - strokeWidth / 2);
       pointE.set(view_width - strokeWidth, view_height - strokeWidth / 2);

       outlinePath.moveTo(pointC.x, pointC.y);
       outlinePath.lineTo(pointD.x, pointD.y);
       outlinePath.lineTo(pointE.x, pointE.y);
       outlinePath.close();
       
       // The fill goes first so the stroke is not covered.
       canvas.drawPath(outlinePath, fillPaint);
       canvas.drawPath(outlinePath, strokePaint);
    }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The corners depend on width and height, so a resize needs a redraw.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
     }
}
