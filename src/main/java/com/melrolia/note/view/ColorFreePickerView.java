package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.R;

/**
 * This class draws a rectangular bar filled with a hue gradient
 * overlaid by a brightness gradient. The user can pick a color
 * by touching the bar
 *
 */
public class ColorFreePickerView extends View {
    private Paint fillPaint;
    private Paint borderPaint;
    private int bitmapWidth;
    
    private Shader hueShader;
    private Shader brightnessShader;
    private Shader compositeShader;
    
    private boolean touchInside;
    
    private float left;
    private float right;
    private float top;
    private float bottom;


    private int[] brightnessColors;
    private int[] hueColors;

    private float touchX;
    private float touchY;

    private boolean touched;
    private ColorPickListener colorListener;
    
    /**
     * Interface with only one abstract function "onColorPicked" which is
     * used when a color chosen by user (through this bar) needs to broadcast
     * to the listener.
     */
    public interface ColorPickListener {
        public void onColorPicked(int color);
    }

    public ColorFreePickerView(Context context) {
        this(context, null);
    }

    public ColorFreePickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorFreePickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

	/**
	 * Initialize the instance of this class by : create Paint
	 * instances and set initial values to them. Using "Paint" is
	 * like using a paintbrush. The Color arrays are used later to
	 * create an effect of overlaying one color with another
	 * 
	 * @param context: The store information of current screen status and module
	 */
    public void init(Context context) {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.parseColor("#777777"));
        borderPaint.setStrokeWidth(2f);

        hueColors = new int[] {0xffff0000, 0xffff00ff, 0xff0000ff, 0xff00ffff, 0xFF00ff00, 0xffffff00, 0xffff0000,};
        brightnessColors = new int[] {0xffffffff, 0xff000000,};

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStrokeWidth(5f);
        left = 5;
        top = left;
        // Zero marks the width as not yet computed; see onDraw.
        right = 0;
        // With left = 5, top is 5 and bottom is 10 plus free_color_height, so the bar is 5 px
        // taller than that dimension.
        bottom = top + left + context.getResources().getDimensionPixelOffset(R.dimen.free_color_height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A right of 0 means the bar width is not known yet. It is filled in on the first draw,
        // once the parent has been measured, and is then kept.
        if (right == 0) {
        	right = ((View) getParent()).getMeasuredWidth() - left;
            // Initialize "right" to the default value when the return of 
			// ((View) getParent()).getMeasuredWidth() acts abnormal in 
			// landscape mode
            if (right < 0) {
            	right = getResources().getDimensionPixelOffset(R.dimen.free_color_width) - 5;
            }
        }
        //Draw colored bar
        if (hueShader == null) {
            // The gradient starts at x = 5 to match left. These shaders are built only once, from
            // the right of the first draw, and are never rebuilt.
            hueShader = new LinearGradient(5, 0, right, 0, hueColors, null, Shader.TileMode.MIRROR);
        }

        if (brightnessShader == null) {
            brightnessShader = new LinearGradient(0, top, 0, bottom, brightnessColors, null, Shader.TileMode.MIRROR);
        }
        if (compositeShader == null) {
            // SCREEN brightens the hue by the vertical gradient, so the top edge is lighter and
            // the bottom edge keeps the pure hue.
            compositeShader = new ComposeShader(brightnessShader, hueShader, PorterDuff.Mode.SCREEN);
        }

        fillPaint.setShader(compositeShader);
        canvas.drawRect(left, top, right, bottom, fillPaint);

        //Draw around the bar, otherwise it is a little unclear in border
        float dd = borderPaint.getStrokeWidth() / 2;
        canvas.drawLine(left - dd, top - 2 * dd, left - dd, bottom + 2 * dd, borderPaint);
        canvas.drawLine(left - 2 * dd, top - dd, right + 2 * dd, top - dd, borderPaint);
        canvas.drawLine(right + dd, top - 2 * dd, right + dd, bottom + 2 * dd, borderPaint);
        canvas.drawLine(left - 2 * dd, bottom + dd, right + 2 * dd, bottom + dd, borderPaint);
        if (touched) {
            drawCursor(canvas, touchX, touchY);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        boolean inBound = isInside(x, y);
        touchX = x;
        touchY = y;
        // Clamps only the cursor's drawing position so the bitmap stays on the bar. bitmapWidth is
        // 0 until the cursor has been drawn once, and it is also used for the height.
        if (x > right - bitmapWidth) {
            touchX = right - bitmapWidth;
        }
        if (x < left) {
            touchX = left;
        }
        if (y > bottom - bitmapWidth) {
            touchY = bottom - bitmapWidth;
        }
        if (y < top) {
            touchY = top;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // There is no break here, so a press falls through to ACTION_MOVE and picks a color
            // immediately.
            touched = true;
            touchInside = inBound;
        case MotionEvent.ACTION_MOVE:
            // Colors are reported only while the gesture started inside the bar and the point is
            // still inside it. The raw x and y are sampled, not the clamped cursor position.
            if (touchInside && inBound && colorListener != null) {
                colorListener.onColorPicked(getPixelColor((int) x, (int) y));
            }
            postInvalidate();
            break;
        case MotionEvent.ACTION_UP:
            if (touchInside) {
                touchInside = false;
            }
            postInvalidate();
            break;
        }
        return true;
    }

    /**
     * Draw a drawable to the current position where user touched
     * 
     * @param canvas: Current drawing canvas
     * 
     * @param x, y: Current position where user touched
     */
    private void drawCursor(Canvas canvas, float x, float y) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        Drawable mDrawable = getContext().getResources().getDrawable(R.drawable.edit_color_picker);
        Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
        bitmapWidth = bitmap.getWidth();
        canvas.drawBitmap(bitmap, x, y, mPaint);
    }

 
	/**
	 * Find the color value according to current position
	 * 
	 * @param x, y: Current X & Y position in this View
	 * 
	 * @return The color value of this position
	 */
    private int getPixelColor(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        int color = bitmap.getPixel(x, y);
        bitmap.recycle();
        return color;
    }

    
	/**
	 * Use the coordinate to confirm whether a point is inside this View
	 * 
	 * @param x, y: Current X & Y position in this View
	 * 
	 * @return whether x & y is inside the area between "left", "right",
	 * "top" & "bottom"
	 */
	private boolean isInside(float x, float y) {
		// The edges count as inside.
		return x <= right && x >= left && y <= bottom && y >= top;
	}
    
	/**
	 * Set to this View to listen to a listener
	 * 
	 * @param listener: The listener needs to be set to this View
	 */
	public void setColorClick(ColorPickListener listener) {
        colorListener = listener;
    }
}
