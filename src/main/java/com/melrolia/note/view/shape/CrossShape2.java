/*
 * A custom view that fills and outlines a plus-shaped polygon of 12 vertices, with arms a third of
 * the view's width or height across. onDraw rebuilds the path from the current size each time. The
 * PaintStyleView setters update the stored colour or width together with the paint that uses it.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class CrossShape2 extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path outlinePath = new Path();

    private float strokeWidth;

    /**
     * These defaults are used until setFillColor or setPaintColor is called.
     */
    private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;

    private Paint fillPaint = new Paint();

    public CrossShape2(Context context) {
        super(context);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
        initFillPaint();
    }

    public void initStrokePaint(){
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * setPaintWidth changes only strokePaint, so the width stored in fillPaint stays at its value
     * from construction.
     */
    public void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

	/**
	 * Like the other setters, this stores the value and updates the paint without requesting a
	 * redraw; the change shows on the next draw.
	 */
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
       // The base view draws first here, so the cross is painted over whatever it produces.
       super.onDraw(canvas);
       // Coordinates use int division: width 100 gives 100/3 = 33 and 33*2 = 66, so the arms can
       // be a pixel or two off an exact third.
       int view_width = this.getWidth();
       int view_height = this.getHeight();
       
       outlinePath.reset();
       // Edges on the view's border are placed strokeWidth/2 inside because the stroke is centred
       // on the path. The walk runs clockwise from the left corner of the top arm.
       outlinePath.moveTo(view_width / 3, strokeWidth / 2);
       outlinePath.lineTo(view_width / 3 * 2, strokeWidth / 2);
       outlinePath.lineTo(view_width / 3 * 2, view_height / 3);
       outlinePath.lineTo(view_width - strokeWidth / 2, view_height / 3);
       outlinePath.lineTo(view_width - strokeWidth / 2, view_height / 3 * 2);
       outlinePath.lineTo(view_width / 3 * 2, view_height / 3 * 2);
       outlinePath.lineTo(view_width / 3 * 2, view_height - strokeWidth / 2);
       outlinePath.lineTo(view_width / 3, view_height - strokeWidth / 2);
       outlinePath.lineTo(view_width / 3, view_height / 3 * 2);
       outlinePath.lineTo(strokeWidth / 2, view_height / 3 * 2);
       outlinePath.lineTo(strokeWidth / 2, view_height / 3);
       outlinePath.lineTo(view_width / 3, view_height / 3);
       outlinePath.close();
       
       // The fill goes first so the outline stays fully visible on top.
       canvas.drawPath(outlinePath, fillPaint);
       canvas.drawPath(outlinePath, strokePaint);
     }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The vertices depend on width and height, so a new size needs a redraw.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
     }
}
