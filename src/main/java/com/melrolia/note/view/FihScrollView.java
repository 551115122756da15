/*
 * Reports the view's size to a listener on its first sizing, when the previous width was 0.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FihScrollView extends ScrollView {
	public FihScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private OnDisplayListener mOnDisplayListener;
	public interface OnDisplayListener{
		public void onDisplay(int width, int height);
	}
	public void setOnDisplayListener(OnDisplayListener listener) {
		mOnDisplayListener = listener;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// oldw is 0 on the first layout, so later resizes don't call the listener again.
		if ((0 == oldw) && (null != mOnDisplayListener)) {
			mOnDisplayListener.onDisplay(w, h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

}
