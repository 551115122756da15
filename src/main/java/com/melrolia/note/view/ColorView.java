package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrolia.note.R;

/**
 * A square color swatch with a thin gray outline. Its side comes from R.dimen.color_width.
 */
public class ColorView extends View {
    private RectF outerRect;
    private RectF innerRect;
    private Paint fillPaint;
    private Paint strokePaint;
    private int fillColor = Color.WHITE;
    private int strokeColor = 0xFFA3A3A3;

	/**
	 * Initialize the instances of this class, when this class get
	 * created
	 * 
	 * @param context: The store information of current screen status and module
	 * @param attrs: The style attribute
	 */
    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = context.getResources().getDimensionPixelOffset(R.dimen.color_width);
        outerRect = new RectF(0, 0, width, width);
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        // The 0.5 px inset centers the 1 px stroke on the outermost pixel row, so the outline
        // stays within the swatch bounds instead of being split across pixel boundaries.
        innerRect = new RectF(0.5f, 0.5f, width - 0.5f, width - 0.5f);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(strokeColor);
    }

 
	/**
	 * Initialize the instances of this class without attributes
	 * 
	 * @param context: The store information of current screen status and module
	 */
    public ColorView(Context context) {
        this(context, null);
    }

	/**
	 * Set "fillColor" according to given value
	 * 
	 * @param color: The given color
	 */
    public void setParam(int color) {
    	// Updates the fill and requests a redraw; postInvalidate also works off the UI thread.
    	fillColor = color;
		// Set color accordingly
		if (fillPaint != null) {
			fillPaint.setColor(fillColor);
			postInvalidate();
		}
		
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The fill is drawn first so the outline stays on top of it.
        canvas.drawRect(outerRect, fillPaint);
        canvas.drawRect(innerRect, strokePaint);
        canvas.restore();
        super.onDraw(canvas);
    }
}
