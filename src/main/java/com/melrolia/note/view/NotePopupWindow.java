/*
 * A focusable popup that closes on outside touches, except touches that land on the view it was
 * last shown against. The show overrides record that view, and the touch interceptor compares
 * outside touches with its on-screen bounds.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class NotePopupWindow extends PopupWindow {

	public NotePopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		// Only this constructor calls init, so popups made through the attribute constructors
		// don't get the outside-touch setup.
		init();
	}

	public NotePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init() {
		setFocusable(true);
		// A non-null background drawable is what lets outside touches and Back close a
		// PopupWindow.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for an outside touch inside the anchor's on-screen bounds consumes it, so
				// the popup stays open. With no anchor the rect is empty and nothing is consumed.
				boolean isAnchor = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

					Rect rect = new Rect();
					if (mAnchor != null) {
						int[] location = new int[2];
						mAnchor.getLocationOnScreen(location);
						rect.set(location[0], location[1], location[0] + mAnchor.getWidth(),
								location[1] + mAnchor.getHeight());
					}
					isAnchor = rect.contains(x, y);
				}
				return isAnchor;
			}
		});
	}

	/**
	 * Set after each show call and null before the first. showAtLocation stores its parent view
	 * here.
	 */
	private View mAnchor;
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		mAnchor = anchor;
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		mAnchor = anchor;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		mAnchor = parent;
	}

	@Override
	public View getAnchor() {
		return mAnchor;
	}
}
