/*
 * A custom view that fills and outlines a ten-vertex zigzag shape. It starts at the top centre,
 * widens into a bar that spans the full width at 40% of the height, and ends in two legs whose
 * points touch the bottom edge. onDraw sets the points from the current size using integer
 * arithmetic, builds a path that retraces its first edge, and draws it filled, then stroked. The
 * setters keep the fields and the paints matched.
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

public class LightningShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path outlinePath = new Path();

    private PointF pointC = new PointF();
    private PointF pointD = new PointF();
    private PointF pointE = new PointF();
    private PointF pointF = new PointF();
    private PointF pointG = new PointF();
    private PointF pointH = new PointF();
    private PointF pointI = new PointF();
    private PointF pointJ = new PointF();
    private PointF pointK = new PointF();
    private PointF pointL = new PointF();
    
    private float strokeWidth;

    private int fillColor = Color.WHITE;
	private int strokeColor = Color.BLACK;

    private Paint fillPaint = new Paint();

    public LightningShape(Context context) {
        super(context);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
        initFillPaint();
    }

    /**
     * Only the join is rounded. The path retraces its first edge, so its two ends fall on a
     * segment that is already drawn.
     */
    private void initStrokePaint(){
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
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
       // The base view draws first, so the shape is painted over it.
       super.onDraw(canvas);
    
        outlinePath.reset();
    
        // Int division example: width 100, height 100 and strokeWidth 4 give C (50, 2), D (60,
        // 40), E (98, 40), F (70, 60), G (80, 98), H (50, 80), I (20, 98), J (30, 60), K (2, 40)
        // and L (40, 40).
        int view_width = this.getWidth();
        int view_height = this.getHeight();

        // Only vertices on the view's border get a half-stroke inset, so the centred stroke is not
        // cut off at the edges.
        pointC.set(view_width / 2, strokeWidth / 2);
        pointD.set((view_width / 5) * 3, (view_height / 5) * 2);
        pointE.set(view_width - strokeWidth / 2, (view_height / 5) * 2);
        pointF.set((view_width / 10) * 7, (view_height / 5) * 3);
        pointG.set(view_width / 5 * 4, view_height - strokeWidth / 2);
        pointH.set(view_width / 2, (view_height / 5) * 4);
        pointI.set(view_width / 5, view_height - strokeWidth / 2);
        pointJ.set((view_width / 10) * 3, (view_height / 5) * 3);
        pointK.set(strokeWidth / 2, (view_height / 5) * 2);
        pointL.set((view_width / 5) * 2, (view_height / 5) * 2);
    
        outlinePath.moveTo(pointC.x, pointC.y);
        outlinePath.lineTo(pointD.x, pointD.y);
        outlinePath.lineTo(pointE.x, pointE.y);
        outlinePath.lineTo(pointF.x, pointF.y);
        outlinePath.lineTo(pointG.x, pointG.y);
        outlinePath.lineTo(pointH.x, pointH.y);
        outlinePath.lineTo(pointI.x, pointI.y);
        outlinePath.lineTo(pointJ.x, pointJ.y);
        outlinePath.lineTo(pointK.x, pointK.y);
        outlinePath.lineTo(pointL.x, pointL.y);
        // Instead of calling close, the path goes back to C and repeats the C-to-D edge. This
        // makes C a round join, and the stroke's ends lie over the already-drawn first edge.
        // Filling treats the open contour as closed, so the fill is unaffected.
        outlinePath.lineTo(pointC.x, pointC.y);
        outlinePath.lineTo(pointD.x, pointD.y);
    
        // The fill goes first so the stroke stays on top.
        canvas.drawPath(outlinePath, fillPaint);
        canvas.drawPath(outlinePath, strokePaint);
        
     }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every vertex depends on width and height, so a resize needs a redraw.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
     }

}
