/*
 * A custom view that fills and outlines a 14-vertex star-like polygon whose points are fractions
 * of the view's width and height. It uses float division, so the vertices move smoothly as the
 * size changes. onDraw rebuilds the path every time, paints it filled and then stroked, and then
 * lets the base view draw. The setters keep the colour and width fields in step with the paints,
 * and onSizeChanged asks for a redraw.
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

public class StarShape2 extends PaintStyleView {

    private Paint strokePaint = new Paint();

    /**
     * Reused vertex holders, visited in path order from B to O.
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

    private Path outlinePath = new Path();

    private float strokeWidth;

    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;

    private Paint fillPaint = new Paint();

    public StarShape2(Context context) {
        super(context);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
        initFillPaint();
    }

    /**
     * The width goes through setPaintWidth, which writes strokeWidth back into itself and applies
     * it to strokePaint. Round joins blunt the star's sharp tips.
     */
    public void initStrokePaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        setPaintWidth(strokeWidth);
    }

    /**
     * setPaintWidth never updates fillPaint, so the stroke width stored here keeps its value from
     * construction.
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
     * Stores the width and updates strokePaint without redrawing. The next onDraw also uses the
     * new width for the edge insets.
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
        // The path is a field, so it is cleared before a fresh outline is added.
        outlinePath.reset();
        int view_width = this.getWidth();
        int view_height = this.getHeight();

        // Float division avoids the truncation of int arithmetic. Example: width 200, height 100
        // and strokeWidth 4 give B (100, 2), C (133.3, 20), D (180, 20), E (170, 45), F (198, 65),
        // H (147.2, 98), J (54.9, 98) and L (2, 65).
        pointB.set(view_width / 2f, strokeWidth / 2);
        pointC.set(view_width / 3f * 2f, view_height / 5f);
        pointD.set((view_width / 10f) * 9f, (view_height / 5f));
        pointE.set(view_width - (view_width / 20f) * 3f, (view_height / 20f) * 9f);
        // Only the vertices touching a border are inset by half the stroke: B at the top, F on the
        // right, H and J at the bottom, and L on the left.
        pointF.set(view_width - strokeWidth / 2, (view_height / 20f) * 13f);
        pointG.set(view_width * .774f, view_height * .78f);
        pointH.set(view_width * .736f, view_height - strokeWidth / 2);
        pointI.set(view_width / 2f, view_height * .92f);
        pointJ.set(view_width * .2745f, view_height - strokeWidth / 2);
        pointK.set(view_width * .2264f, view_height * .78f);
        pointL.set(strokeWidth / 2, (view_height / 20f) * 13f);
        pointM.set((view_width / 20f) * 3f, (view_height / 20f) * 9f);
        pointN.set(view_width / 10f, view_height / 5f);
        pointO.set(view_width * .32f, view_height / 5f);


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
        outlinePath.lineTo(pointO.x, pointO.y);
        // close joins O back to B, so B gets a round join like the other corners.
        outlinePath.close();

        // The fill is drawn before the stroke so the outline stays on top.
        canvas.drawPath(outlinePath, fillPaint);
        canvas.drawPath(outlinePath, strokePaint);

        // The base view draws after the star, so its output lands on top.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The vertices are fractions of width and height, so a resize needs a redraw.
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
