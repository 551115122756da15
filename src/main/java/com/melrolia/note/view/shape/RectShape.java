/*
 * Draws a filled, outlined rectangle inset from the view's edges, rebuilding its four corners on
 * each onDraw from the current size. fillPaint paints the closed path first, and strokePaint
 * outlines it on top so the fill never hides the outline.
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
 * 矩形绘制类
 *
 */
public class RectShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path path = new Path();
    private PointF topLeft = new PointF();
    private PointF bottomLeft = new PointF();
    private PointF topRight = new PointF();
    private PointF bottomRight = new PointF();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();

    public RectShape(Context context) {
        super(context);
        initStrokePaint();
        initFillPaint();
    }

    public void initStrokePaint() {
        // Here the field's default is replaced by shape_stroke_width, and initFillPaint runs
        // afterwards in the constructor with the same value.
        strokeWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);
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
        fillColor = color;
        fillPaint.setColor(fillColor);

    }

    /**
     * Only the outline paint changes; the FILL-style paint ignores width, and the inset in onDraw
     * picks up strokeWidth on the next draw.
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
        super.onDraw(canvas);
        path.reset();
        int width = getWidth();
        int height = getHeight();
        // Each side is inset by the full stroke width, so half a stroke of margin stays clear
        // outside the outline. For width 100, height 60 and strokeWidth 4, the corners sit at x 4
        // and 96 and y 4 and 56, and the stroke covers x 2 to 98.
        topLeft.set(0 + strokeWidth, 0 + strokeWidth);
        bottomLeft.set(topLeft.x, height - strokeWidth);
        bottomRight.set(width - strokeWidth, bottomLeft.y);
        topRight.set(bottomRight.x, topLeft.y);
        path.reset();
        path.moveTo(topLeft.x, topLeft.y);
        path.lineTo(bottomLeft.x, bottomLeft.y);
        path.lineTo(bottomRight.x, bottomRight.y);
        path.lineTo(topRight.x, topRight.y);
        // close() adds the top edge back to topLeft so that corner gets a stroke join instead of
        // two loose ends.
        path.close();
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * The corners come from the current size inside onDraw, so a resize only needs a redraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
