/*
 * Draws a horizontal line through the vertical middle of the view with a stroke-only paint; a fill
 * color is ignored, and getFillColor reports black.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

/**
 * 直线绘制类
 *
 */
public class LineShape extends PaintStyleView {
    private Paint strokePaint = new Paint();
    private Path path = new Path();
    private float strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
    private int strokeColor = Color.BLACK;

    public LineShape(Context context) {
        super(context);
        initPaint();
    }

    @Override
    public void setFillColor(int color) {

    }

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
        return Color.BLACK;
    }

    @Override
    public float getPaintWidth() {
        return strokeWidth;
    }

    @Override
    public int getPaintColor() {
        return strokeColor;
    }

    public void initPaint() {
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * onDraw reads the size each time, so a resize only needs a redraw.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // path is reused across frames and would otherwise gain one more segment per draw.
        path.reset();
        int width = getWidth();
        int height = getHeight();
        // Both ends are inset by the full stroke width: width 100 and strokeWidth 4 give a line
        // from x 4 to 96. height/2 is integer division, so height 51 puts it at y 25.
        path.moveTo(strokeWidth, height / 2);
        path.lineTo(width - strokeWidth, height / 2);
        canvas.drawPath(path, strokePaint);
    }

}
