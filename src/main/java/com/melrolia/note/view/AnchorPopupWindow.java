/*
 * Popup window that dismisses itself on touches outside its content, except touches that land on
 * the view it was last shown against. Each show method records that view. The touch interceptor
 * compares the raw touch point with that view's visible screen rectangle.
 */
package com.melrolia.note.view;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

public class AnchorPopupWindow extends PopupWindow {
	private View anchor;
	
	public AnchorPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		initTouchInterceptor();
	}

	private void initTouchInterceptor() {
		//touch out of window to dismiss
		setFocusable(true);
		// A background is set because older platform versions only act on outside touches when a
		// PopupWindow has a background drawable.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				if(action == MotionEvent.ACTION_OUTSIDE) {
					final int x = (int)event.getRawX();
					final int y = (int)event.getRawY();
					Rect rect = new Rect();
					if(AnchorPopupWindow.this.anchor != null)
						AnchorPopupWindow.this.anchor.getGlobalVisibleRect(rect);
					
					// Consuming the event here keeps the popup open. With no anchor the rectangle
					// stays empty and contains no point.
					if(rect.contains(x, y)) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
			super.showAsDropDown(anchor, xoff, yoff);
			this.anchor = anchor;
	}

	@Override
	public void showAsDropDown(View anchor) {
			super.showAsDropDown(anchor);
			this.anchor = anchor;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
			super.showAtLocation(parent, gravity, x, y);
			this.anchor = parent;
	}

	public View getAnchor() {
		return anchor;
	}
	
}
