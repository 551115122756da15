/*
 * Draws a filled, outlined pentagon whose five corners are placed as fractions of the view's size
 * each time onDraw runs. fillPaint paints the closed path first, and strokePaint outlines it on
 * top so the fill never hides the edge.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.PaintStyleView;

/**
 * 五边形绘制类
 *
 */
public class PentagonShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path path = new Path();
    private PointF topPoint = new PointF();
    private PointF rightPoint = new PointF();
    private PointF bottomRightPoint = new PointF();
    private PointF bottomLeftPoint = new PointF();
    private PointF leftPoint = new PointF();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();

    public PentagonShape(Context context) {
        super(context);
        initStrokePaint();
        initFillPaint();
    }

    private void initStrokePaint() {
        // Overrides the field's default with shape_stroke_width. The constructor calls
        // initFillPaint after this, so both paints start with that width.
        strokeWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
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
        fillColor = color;
        fillPaint.setColor(fillColor);

    }

    /**
     * Only the outline width changes; fillPaint's style is FILL, which ignores stroke width.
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

    /**
     * onDraw recomputes every corner from the current size, so a resize only needs a redraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        path.reset();
        int width = getWidth();
        int height = getHeight();
        // Corners on the view's edges are inset by half the stroke width so the outline stays
        // inside. The fractions divide as integers before scaling. Width 100, height 100 and
        // strokeWidth 4 give top (50, 2), right (98, 40), bottom right (80, 98), bottom left (20,
        // 98) and left (2, 40). Width 99 gives 99/5*4 = 76, not 79.2.
        topPoint.set(width / 2, strokeWidth / 2);
        rightPoint.set(width - strokeWidth / 2, height / 5 * 2);
        bottomRightPoint.set(width / 5 * 4, height - strokeWidth / 2);
        bottomLeftPoint.set(width / 5, height - strokeWidth / 2);
        leftPoint.set(strokeWidth / 2, height / 5 * 2);
        path.moveTo(topPoint.x, topPoint.y);
        path.lineTo(rightPoint.x, rightPoint.y);
        path.lineTo(bottomRightPoint.x, bottomRightPoint.y);
        path.lineTo(bottomLeftPoint.x, bottomLeftPoint.y);
        path.lineTo(leftPoint.x, leftPoint.y);
        // close() adds the edge from the left corner back to the top, so that corner gets a stroke
        // join like the others.
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

    }

}
