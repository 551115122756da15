/*
 * A FrameLayout that frames one note object. It pads itself to leave a band for a rotate button
 * above the content and half a button width on every side. Unless in view mode, it draws a dashed
 * border inside that padding. Touches are gated by mode: while edit mode is off, every touch is
 * intercepted so children never see it. On a template in view mode, touches in the top band are
 * refused outright. A listener is told when the first real size arrives.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;

public class Container extends FrameLayout {
	/**
	 * Callback for the first size change, detected by a previous width of 0.
	 */
	public static interface OnFirstSizeChangeListener {
		public void onFirstSizeChanged();
	}
	
	private boolean template;
	private boolean editable;
	private boolean textBoxFocused = false;
	private boolean editMode = false;
	private boolean viewMode = false;
	private OnFirstSizeChangeListener firstSizeListener;
	private int halfButtonWidth;
	private int rotateButtonHeight;

	public Container(Context context) {
		super(context);
		initSizes();
	}

	public Container(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSizes();
	}

	public Container(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSizes();
	}
	
	/**
	 * Top padding adds rotateButtonHeight to halfButtonWidth, so the content starts below the
	 * rotate band. The other three sides get half a button width.
	 */
	private void initSizes() {
		halfButtonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.half_button_width);
		rotateButtonHeight = getContext().getResources().getDimensionPixelSize(R.dimen.rotate_button_height);
		this.setPadding(halfButtonWidth, rotateButtonHeight + halfButtonWidth, halfButtonWidth, halfButtonWidth);
	}
	
	public void setOnFirstSizeChangeListener(OnFirstSizeChangeListener listener){
		firstSizeListener = listener;
	}
	
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true keeps every event at this view while edit mode is off, so child views
		// such as text fields do not react.
		if (!editMode) {
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Example: with rotateButtonHeight 40 and halfButtonWidth 12, the band is 52 pixels tall.
		// A touch at y 30 on a template in view mode is reported as unhandled and never reaches
		// the children.
		if (ev.getY() < (rotateButtonHeight + halfButtonWidth) 
				&& template && viewMode) {
			return false;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		invalidate();
		// oldw is 0 only before the view has had a width, which marks its first measured layout.
		if (oldw==0 && firstSizeListener!=null) {
			firstSizeListener.onFirstSizeChanged();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		// Turning editable off also forces edit mode off. Turning it on leaves edit mode as it
		// was.
		if (!editable) {
			editMode = editable;
		}
		invalidate();
	}

	public boolean isEditModeOn() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		invalidate();
	}

	public void setTemplate(boolean template) {
		this.template = template;
	}
	
	public void setViewMode(boolean viewMode) {
		this.viewMode = viewMode;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The border is drawn before the children, so child content paints over it.
		drawBorder(canvas);
		super.dispatchDraw(canvas);
	}

	public void setTextBoxFocus(boolean textBoxFocused) {
		this.textBoxFocused = textBoxFocused;
	}

	// Dashed frame inside the padding; when editable and not focused, also a line up to the rotate button.
	private void drawBorder(Canvas canvas) {
		if (!viewMode) {
			float[] intervals = new float[] { 5.0f, 5.0f, 5.0f, 5.0f };
			DashPathEffect effect = new DashPathEffect(intervals, 1.0f);
			Paint paint = new Paint();
			// The colour tells editable frames from read-only ones.
			if (editable) {
				paint.setColor(0xff6384b1);
			} else {
				paint.setColor(0xffdfdfdf);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			paint.setPathEffect(effect);
			paint.setStrokeWidth(CommonUtils.getDimensionPixelSize(getContext(), R.dimen.object_bound_width));
	
			int w = getWidth();
			int h = getHeight();
			int startX = halfButtonWidth;
			int startY = rotateButtonHeight + halfButtonWidth;
			int endX = w - halfButtonWidth;
			int endY = h - halfButtonWidth;
			Path ph = new Path();
			ph.moveTo(startX, startY);
			ph.lineTo(endX, startY);
			ph.lineTo(endX, endY);
			ph.lineTo(startX, endY);
			ph.lineTo(startX, startY);
			// The extra stroke runs from the middle of the top edge up to halfButtonWidth, joining
			// the frame to the rotate button area. It is left out while a text box has focus.
			if (!textBoxFocused && isEditable()) {
				ph.moveTo(w/2, startY);
				ph.lineTo(w/2, halfButtonWidth);
			}
			canvas.drawPath(ph, paint);
		}
	}
}
