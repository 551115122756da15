/*
 * Shows a red frame marking the visible part of a zoomed page over a background drawable, with the
 * zoom percent under it, and lets the user drag the frame to pan. updateZoom turns a zoom factor
 * and pan offsets into the frame rectangle, pushes it back inside the view, and reports that
 * correction through OnDragZoomListener. Dragging the frame reports each clamped move through the
 * same listener. Making the view visible starts a 2.2 second Timer whose task messages the
 * handler, which then hides the view; each drag move restarts that countdown.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melrolia.note.R;

import java.util.Timer;
import java.util.TimerTask;

public class PageZoomView extends View {

	/**
	 * Zoom as a percent, e.g. factor 1.5 is stored as 150; it is only used for the label.
	 */
	private float zoomScale;
	/**
	 * Frame in view pixels as left, top, right, bottom; shared by updateZoom, the touch hit test
	 * and drawFrame.
	 */
	private float[] zoomRect;
	private Paint paint;
	private boolean dragging = false;
	private float lastX;
	private float lastY;
	/**
	 * Cached at ACTION_DOWN for clamping during a drag; updateZoom uses locals of the same names
	 * instead.
	 */
	private int viewWidth, viewHeight;
	private OnDragZoomListener dragListener;
	private Timer hideTimer;
	/**
	 * Built with the view, so messages run on the creating thread, normally the UI thread; the
	 * Timer thread only posts to it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 comes only from the hide timer; it ends any drag and hides through the
			// overridden setVisibility, which plays the fade-out.
			case 1:
				dragging = false;
				if (getVisibility() == View.VISIBLE) {
					setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};

	public PageZoomView(Context context) {
		super(context);
		initPaint();
	}

	public PageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public PageZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint()
	{
		zoomRect = new float[4];
        paint = new Paint();
        float strokeWidth = getContext().getResources().getDimension(R.dimen.zoom_stroke);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        this.setBackgroundResource(R.drawable.note_zoom_all);
	}

	public void setOnDragZoomListener(OnDragZoomListener listener)
	{
		dragListener = listener;
	}
	
	/**
	 * Frame size is the view size divided by the factor, centred and then moved by the negated
	 * offsets.
	 */
	public void updateZoom(float adjustedZoomScale, float xOffset, float yOffset)
	{
		zoomScale = 100f * adjustedZoomScale;
		float viewWidth = getWidth(), viewHeight = getHeight();
		// Example: a 1000x800 view at factor 2 with no offsets gives left 0.5*500=250, top 200,
		// right 750, bottom 600.
		zoomRect[0] = -xOffset + (1-1.0f/adjustedZoomScale) * viewWidth/2;
		zoomRect[1] = -yOffset + (1-1.0f/adjustedZoomScale) * viewHeight/2;
		zoomRect[2] = zoomRect[0] + viewWidth/adjustedZoomScale;
		zoomRect[3] = zoomRect[1] + viewHeight/adjustedZoomScale;
		float xDrag = 0, yDrag = 0;
		// Each edge past the view shifts the whole frame back, keeping its size, and the shift
		// goes to xDrag/yDrag; e.g. left -30 gives xDrag 30. If the frame is wider than the view,
		// the right clamp runs last and its value wins.
		if (zoomRect[0] < 0)
		{
			xDrag = 0 - zoomRect[0];
			zoomRect[2] = zoomRect[2] - zoomRect[0];
			zoomRect[0] = 0;
		}
		if (zoomRect[1] < 0)
		{
			yDrag = 0 - zoomRect[1];
			zoomRect[3] = zoomRect[3] - zoomRect[1];
			zoomRect[1] = 0;
		}
		if (zoomRect[2] > viewWidth)
		{
			xDrag = viewWidth - zoomRect[2];
			zoomRect[0] = viewWidth - zoomRect[2] + zoomRect[0];
			zoomRect[2] = viewWidth;
		}
		if (zoomRect[3] > viewHeight)
		{
			yDrag = viewHeight - zoomRect[3];
			zoomRect[1] = viewHeight - zoomRect[3] + zoomRect[1];
			zoomRect[3] = viewHeight;
		}
		// Called even when both drags are 0.
		if (dragListener != null)
			dragListener.onDrag(xDrag, yDrag);
		invalidate();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float eventX = event.getX(), eventY = event.getY();
		switch (action) {
        case MotionEvent.ACTION_DOWN:
        	// Only a press inside the frame starts a drag; other touches are still consumed
        	// because the method returns true.
        	if (eventX >= zoomRect[0] && eventX <= zoomRect[2] &&
        			eventY >= zoomRect[1] && eventY <= zoomRect[3])
        	{
                dragging = true;
                lastX = eventX;
                lastY = eventY;
                viewWidth = getWidth();
                viewHeight = getHeight();
        	}
			break;
        case MotionEvent.ACTION_MOVE:
        	if (dragging)
        	{
        		// Called on every move so the hide countdown restarts and the frame stays shown
        		// while dragging.
        		setVisibility(View.VISIBLE);
        		float deltaX = eventX - lastX, deltaY = eventY - lastY;
        		float left = zoomRect[0] + deltaX;
        		float top = zoomRect[1] + deltaY;
        		float right = zoomRect[2] + deltaX;
        		float bottom = zoomRect[3] + deltaY;
        		float xOffset = 0, yOffset = 0;
        		// Example of the right clamp: frame 250..750 in a 1000-wide view moved by 300
        		// gives right 1050, so xOffset = 250, left 500, right 1000.
        		if (left < 0)
        		{
        			right = zoomRect[2] - zoomRect[0];
        			left = 0;
        		}
        		if (top < 0)
        		{
        			bottom = zoomRect[3] - zoomRect[1];
        			top = 0;
        		}
        		if (right > viewWidth)
        		{
        			xOffset = viewWidth - zoomRect[2];
        			left = zoomRect[0] + xOffset;
        			right = viewWidth;
        		}
        		if (bottom > viewHeight)
        		{
        			yOffset = viewHeight - zoomRect[3];
        			top = zoomRect[1] + yOffset;
        			bottom = viewHeight;
        		}
        		// The reported offset is recomputed from the clamped left/top, so the listener
        		// gets the real move; the frame is stored only after that call.
        		xOffset = left - zoomRect[0];
        		yOffset = top - zoomRect[1];
        		if (dragListener != null)
        			dragListener.onDrag(xOffset, yOffset);
        		zoomRect[0] = left;
        		zoomRect[1] = top;
        		zoomRect[2] = right;
        		zoomRect[3] = bottom;
        		invalidate();
        		lastX = eventX;
        		lastY = eventY;
        	}
			break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	dragging = false;
			break;
		}
		return true;
	}
	
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE)
		{
			// A cancelled Timer cannot schedule again, so a new one replaces it each time.
			if (hideTimer == null)
				hideTimer = new Timer();
			else
			{
				hideTimer.cancel();
				hideTimer = new Timer();
			}
			// Fade-in plays only when coming from hidden; repeat calls only restart the countdown.
			if (getVisibility() != View.VISIBLE)
			{
				Animation fadein = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
				startAnimation(fadein);
			}
			hideTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 2200);	//zoom view will last 2.2 second
		}
		else
		{
			// Fade-out plays for both GONE and INVISIBLE, even when already hidden.
			Animation fadeout = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
			startAnimation(fadeout);
		}
		super.setVisibility(visibility);
	}
	
	private void drawFrame(Canvas canvas)
	{
		//top
		canvas.drawLine(zoomRect[0], zoomRect[1], zoomRect[2], zoomRect[1], paint);
		//right
		canvas.drawLine(zoomRect[2], zoomRect[1], zoomRect[2], zoomRect[3], paint);
		//bottom
		canvas.drawLine(zoomRect[2], zoomRect[3], zoomRect[0], zoomRect[3], paint);
		//left
        canvas.drawLine(zoomRect[0], zoomRect[3], zoomRect[0], zoomRect[1], paint);
	}
	
	private void drawPercent(Canvas canvas)
	{
		// The cast truncates, e.g. 149.9 shows as "149%"; the text is centred with its baseline 24
		// px above the bottom.
		String percentage = String.valueOf((int) zoomScale) + "%";
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.percent_text_size));
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(percentage, getWidth()/2, getHeight()-24, textPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		drawFrame(canvas);
		drawPercent(canvas);
		super.onDraw(canvas);
	}
	
	/**
	 * Stops a pending hide; a later setVisibility(VISIBLE) creates a fresh Timer.
	 */
	public void stopHideTimer()
	{
		if (hideTimer != null)
			hideTimer.cancel();
	}
	
	/**
	 * Receives the frame's shift in view pixels.
	 */
	public interface OnDragZoomListener
	{
		void onDrag(float xOffset, float yOffset);
	}

}
