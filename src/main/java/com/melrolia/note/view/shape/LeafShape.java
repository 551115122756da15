/*
 * Draws a filled, outlined leaf or crescent between the view's top-left and bottom-left corners,
 * rebuilt on each onDraw from the current size. Two cubic curves form the path. The first bows far
 * toward the right edge going down, and the second bows less coming back up. The region between
 * them is filled first and then stroked.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.PaintStyleView;

public class LeafShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int fillColor = Color.WHITE;
    private int strokeColor = Color.BLACK;
    private Paint fillPaint = new Paint();
    private Path path = new Path();

    public LeafShape(Context context) {
        super(context);
        initStrokePaint();
        initFillPaint();
    }

    private void initStrokePaint() {
        // Replaces the field's default with the shape_stroke_width dimension. The constructor
        // calls initFillPaint after this, so it copies the same width.
        strokeWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.shape_stroke_width);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStrokeWidth(strokeWidth);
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
     * Only the outline changes width; fillPaint uses FILL, where stroke width has no effect.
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
        path.moveTo(0, 0);
        // Both controls of the outer curve sit at 1.2·width, and a cubic's midpoint is 1/8 start +
        // 3/8 each control + 1/8 end, so it peaks at 0.9·width. The inner curve's controls at
        // width/2 peak at 0.375·width. For 100x120 the controls are (120, 30) and (120, 90), then
        // (50, 80) and (50, 40).
        path.cubicTo((float) (width * 1.2), height / 4, (float) (width * 1.2), height / 4 * 3, 0, height);
        path.cubicTo(width / 2, height / 3 * 2, width / 2, height / 3, 0, 0);
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);

    }

}
