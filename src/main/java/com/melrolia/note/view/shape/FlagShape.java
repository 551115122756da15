/*
 * A custom view that fills and outlines a seven-vertex shape: a rectangle covering the top 70% of
 * the view, with a triangular tail that points down to the bottom edge near the left side. The
 * vertices are recomputed from the view size on each draw. The setters keep the colour and width
 * fields in step with the two paints.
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

public class FlagShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path outlinePath = new Path();

    private PointF pointC = new PointF();
    private PointF pointD = new PointF();
    private PointF pointE = new PointF();
    private PointF pointF = new PointF();
    private PointF pointG = new PointF();

    private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;

    private Paint fillPaint = new Paint();
    
    private float strokeWidth;

    public FlagShape(Context context) {
        super(context);
        
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
        initFillPaint();
    }

    /**
     * Round joins and caps soften every corner of the outline, including the sharp tip of the
     * tail.
     */
    private void initStrokePaint(){
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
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

    /**
     * Every vertex depends on the size, so a resize needs a redraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
       // The base view draws before the shape, so the flag sits on top of its output.
       super.onDraw(canvas);
       outlinePath.reset();
       
       int view_width = this.getWidth();
       int view_height = this.getHeight();

       // Edge vertices are inset by half the stroke so the centred stroke stays inside the view.
       // Example: 100 by 100 with strokeWidth 4 gives C (2, 2), E (40, 70), F (10, 98) and G (20,
       // 70).
       pointC.set(strokeWidth / 2, strokeWidth / 2);
       pointD.set(view_width - strokeWidth / 2, (view_height / 10) * 7);
       // Integer division runs before the multiply: height 95 gives (95/10)*7 = 63 rather than
       // 66.5, so the body's bottom edge moves only when the height crosses a multiple of 10.
       pointE.set((view_width / 5) * 2, (view_height / 10) * 7);
       pointF.set(view_width / 10, view_height - strokeWidth / 2);
       pointG.set(view_width / 5, (view_height / 10) * 7);

       outlinePath.moveTo(pointC.x, pointC.y);
       // The right side runs from the top-right corner down to the body's bottom at pointE.y. From
       // there the path turns left along that bottom edge into the tail.
       outlinePath.lineTo(view_width - strokeWidth / 2, strokeWidth / 2);
       outlinePath.lineTo(view_width - strokeWidth / 2, pointE.y);
       outlinePath.lineTo(pointE.x, pointE.y);
       outlinePath.lineTo(pointF.x, pointF.y);
       outlinePath.lineTo(pointG.x, pointG.y);
       // This returns to the left edge at the body's bottom, and close then draws the left side
       // back up to C.
       outlinePath.lineTo(strokeWidth / 2, pointE.y);
       outlinePath.close();
       
       // The fill goes before the stroke so the outline is not covered.
       canvas.drawPath(outlinePath, fillPaint);
       canvas.drawPath(outlinePath, strokePaint);

     }
}
