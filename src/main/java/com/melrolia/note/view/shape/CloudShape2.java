/*
 * A custom view that draws an irregular closed outline of 24 vertices, each placed at a fixed
 * fraction of the view's current width and height, so the outline scales to whatever size the view
 * is laid out at. Each draw recomputes every vertex, rebuilds outlinePath, and then paints it
 * twice: first filled with fillPaint, then outlined with strokePaint. The PaintStyleView setters
 * change a stored colour or width together with the paint that uses it. onSizeChanged asks for a
 * redraw so the points follow a new size.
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

public class CloudShape2 extends PaintStyleView {

    private Paint strokePaint = new Paint();

    /**
     * Vertex holders are reused on every draw, so onDraw allocates no new objects. Their letters
     * do not give the path order, since X is visited between N and O, and Y between O and P.
     */
    private PointF pointB = new PointF();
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
    private PointF pointM = new PointF();
    private PointF pointN = new PointF();
    private PointF pointO = new PointF();
    private PointF pointP = new PointF();
    private PointF pointQ = new PointF();
    private PointF pointR = new PointF();
    private PointF pointS = new PointF();
    private PointF pointT = new PointF();
    private PointF pointU = new PointF();
    private PointF pointV = new PointF();
    private PointF pointW = new PointF();
    private PointF pointX = new PointF();
    private PointF pointY = new PointF();

    private Path outlinePath = new Path();

    /**
     * Starts as the shape_deflaut_size dimension in pixels and is replaced by setPaintWidth.
     * onDraw reads it to move edge vertices inward by half its value.
     */
    private float strokeWidth;

    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;

    private Paint fillPaint = new Paint();

    public CloudShape2(Context context) {
        super(context);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
        initFillPaint();
    }

    /**
     * The width goes through setPaintWidth, which writes strokeWidth back into itself and applies
     * it to strokePaint, so the field and the paint start out equal.
     */
    public void initStrokePaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        setPaintWidth(strokeWidth);
    }

    /**
     * setPaintWidth only updates strokePaint, so the stroke width and cap set here keep the value
     * from construction.
     */
    public void initFillPaint() {
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(strokeWidth);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setFillColor(int color) {
        fillColor = color;
        fillPaint.setColor(fillColor);
    }

    /**
     * The new width takes effect on the next draw. Nothing here calls invalidate, so a caller that
     * needs the change shown at once must request a redraw.
     */
    @Override
    public void setPaintWidth(float width) {
        strokeWidth = width;
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPaintColor(int color) {
        strokeColor = color;
        strokePaint.setColor(strokeColor);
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
        // The path is a field, so it is emptied first; otherwise each draw would append another
        // copy of the outline.
        outlinePath.reset();

        int view_width = this.getWidth();
        int view_height = this.getHeight();
        // Vertices that touch an edge are moved inward by half the stroke width, because strokes
        // are centred on the path and would otherwise be half cut off. Example: width 200, height
        // 100 and strokeWidth 4 give B = (200*.02 + 2, 100*.07) = (6, 7).
        pointB.set((float) (view_width * .02) + strokeWidth / 2, (float) (view_height * .07));
        pointC.set((float) (view_width * .3), (float) (view_height * .33));
        pointD.set((float) (view_width * .36), (float) (view_height * .12));
        pointE.set((float) (view_width * .45), (float) (view_height * .3));
        pointF.set((float) (view_width * .67), (float) (view_height * .01) + strokeWidth / 2);
        pointG.set((float) (view_width * .63), (float) (view_height * .25));
        pointH.set((float) (view_width * .87), (float) (view_height * .22));
        pointI.set((float) (view_width * 0.65), (float) (view_height * 0.37));
        pointJ.set((float) (view_width * 0.9), (float) (view_height * 0.43));
        pointK.set((float) (view_width * 0.62), (float) (view_height * 0.5));
        pointL.set((float) (view_width * 0.99) - strokeWidth / 2, (float) (view_height * 0.6));
        pointM.set((float) (view_width * .67), (float) (view_height * .62));
        pointN.set((float) (view_width * .8), (float) (view_height * .75));
        pointX.set((float) (view_width * .62), (float) (view_height * .7));
        pointO.set((float) (view_width * .6), (float) (view_height * .85));
        pointY.set((float) (view_width * .5), (float) (view_height * .73));
        pointP.set((float) (view_width * .41), (float) (view_height * .99) - strokeWidth / 2);
        pointQ.set((float) (view_width * .37), (float) (view_height * .78));
        pointR.set((float) (view_width * .25), (float) (view_height * .85));
        pointS.set((float) (view_width * .28), (float) (view_height * .67));
        // T and V sit on the left edge at x = strokeWidth/2 with no width fraction, so the
        // leftmost points stay half a stroke inside at any width.
        pointT.set(strokeWidth/2, (float) (view_height * .68));
        pointU.set((float) (view_width * .16), (float) (view_height * .58));
        pointV.set(strokeWidth/2, (float) (view_height * .4));
        pointW.set((float) (view_width * .17), (float) (view_height * .35));

        // The vertices are joined in the order B to N, X, O, Y, then P to W. Reordering these
        // calls changes the outline even though the points stay the same.
        outlinePath.moveTo(pointB.x, pointB.y);
        outlinePath.lineTo(pointC.x, pointC.y);
        outlinePath.lineTo(pointD.x, pointD.y);
        outlinePath.lineTo(pointE.x, pointE.y);
        outlinePath.lineTo(pointF.x, pointF.y);
        outlinePath.lineTo(pointG.x, pointG.y);
        outlinePath.lineTo(pointH.x, pointH.y);
        outlinePath.lineTo(pointI.x, pointI.y);
        outlinePath.lineTo(pointJ.x, pointJ.y);
        outlinePath.lineTo(pointK.x, pointK.y);
        outlinePath.lineTo(pointL.x, pointL.y);
        outlinePath.lineTo(pointM.x, pointM.y);
        outlinePath.lineTo(pointN.x, pointN.y);
        outlinePath.lineTo(pointX.x, pointX.y);
        outlinePath.lineTo(pointO.x, pointO.y);
        outlinePath.lineTo(pointY.x, pointY.y);
        outlinePath.lineTo(pointP.x, pointP.y);
        outlinePath.lineTo(pointQ.x, pointQ.y);
        outlinePath.lineTo(pointR.x, pointR.y);
        outlinePath.lineTo(pointS.x, pointS.y);
        outlinePath.lineTo(pointT.x, pointT.y);
        outlinePath.lineTo(pointU.x, pointU.y);
        outlinePath.lineTo(pointV.x, pointV.y);
        outlinePath.lineTo(pointW.x, pointW.y);
        // close adds the edge from W back to B, so B gets the same round join as every other
        // corner instead of two open stroke ends.
        outlinePath.close();

        // The fill is drawn first so the stroke, drawn second, lies over the fill's edge. Swapping
        // the two would cover the inner half of the outline.
        canvas.drawPath(outlinePath, fillPaint);
        canvas.drawPath(outlinePath, strokePaint);

        // This runs after the shape is painted, so anything the base view draws appears over it.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every vertex is a fraction of width and height, so a new size needs a redraw to rebuild
        // them.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
