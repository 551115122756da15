/*
 * A custom view that strokes five straight lines and nothing else: a horizontal line across the
 * middle of the view and, at each end, two diagonals pointing inward. Each line is built in its
 * own path, all of them are merged into combinedPath, and that single path is drawn with
 * strokePaint. There is no fill: setFillColor does nothing and getFillColor always reports black.
 */
package com.melrolia.note.view.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.melrolia.note.R;
import com.melrolia.note.view.PaintStyleView;

public class SparkleShape extends PaintStyleView {

    private Paint strokePaint = new Paint();
    private Path pathB = new Path();
    private Path leftUpperDiagonal = new Path();
    private Path leftLowerDiagonal = new Path();
    private Path rightUpperDiagonal = new Path();
    private Path rightLowerDiagonal = new Path();
    private Path combinedPath = new Path();
    private Path horizontalPath = new Path();
    
    /**
     * Starts as the shape_deflaut_size dimension in pixels and is changed only through
     * setPaintWidth.
     */
    private float strokeWidth;
    private int strokeColor = Color.BLACK;

    public SparkleShape(Context context) {
        super(context);
        strokeWidth = getResources().getDimensionPixelOffset(R.dimen.shape_deflaut_size);
        initStrokePaint();
    }

    public void initStrokePaint(){
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        postInvalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
       super.onDraw(canvas);
      
       // The paths are fields and only ever append, so each is cleared first. Without resetting
       // combinedPath, addPath would pile up the lines of every earlier draw.
       pathB.reset();
       horizontalPath.reset();
       leftUpperDiagonal.reset();
       leftLowerDiagonal.reset();
       rightUpperDiagonal.reset();
       rightLowerDiagonal.reset();
       combinedPath.reset();
       
       int view_width = this.getWidth();
       int view_height = this.getHeight();

       // The lines run to the very edges with no stroke inset, so at x = 0 and at x = view_width
       // half the stroke falls outside the view.
       horizontalPath.moveTo(0,view_height/2);
       horizontalPath.lineTo(view_width,view_height/2);

       // Each diagonal moves a quarter of the width sideways and the same amount vertically, so it
       // stays at 45 degrees whatever the height. Example: 200 by 100 gives the upper left line
       // from (0, 50) to (50, 0). The tips stay inside the view only while view_height is at least
       // view_width / 2.
       leftUpperDiagonal.moveTo(0,view_height/2);
       leftUpperDiagonal.lineTo(view_width/4,view_height/2-view_width / 4);

       leftLowerDiagonal.moveTo(0,view_height/2);
       leftLowerDiagonal.lineTo(view_width/4,view_height/2+view_width / 4);

       // The right pair mirrors the left one, running from the right end to x = view_width / 4 *
       // 3, with the int division applied before the multiply.
       rightUpperDiagonal.moveTo(view_width,view_height /2);
       rightUpperDiagonal.lineTo(view_width / 4 * 3,view_height/2-view_width / 4);

       rightLowerDiagonal.moveTo(view_width,view_height /2);
       rightLowerDiagonal.lineTo(view_width / 4 * 3,view_height/2+view_width / 4);

       // Merging lets a single drawPath call stroke all five lines with one paint.
       combinedPath.addPath(horizontalPath);
       combinedPath.addPath(leftUpperDiagonal);
       combinedPath.addPath(leftLowerDiagonal);
       combinedPath.addPath(rightUpperDiagonal);
       combinedPath.addPath(rightLowerDiagonal);
       
       canvas.drawPath(combinedPath, strokePaint);
     
    }

    /**
     * This shape has no fill paint, so the colour passed in has nowhere to go and is discarded.
     */
    @Override
    public void setFillColor(int color) {
        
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

    /**
     * A fixed value, not tied to any paint, because this shape is never filled.
     */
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
}
