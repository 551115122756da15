/*
 * A FrameLayout that holds an optional dismiss listener and calls it from performClickDismiss only
 * when one is set.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NoteTutorialLayout extends FrameLayout {

	public NoteTutorialLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoteTutorialLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoteTutorialLayout(Context context) {
		super(context);
	}

	/**
	 * Package-private, so only classes in this package can implement it.
	 */
	interface OnClickDismissListener {
		void onClickDismiss();
	}

	private void performClickDismiss() {
		if (mOnClickDismissListener != null) {
			mOnClickDismissListener.onClickDismiss();
		}
	}

	OnClickDismissListener mOnClickDismissListener;

	public void setOnClickDismissListener(OnClickDismissListener l) {
		mOnClickDismissListener = l;
	}

}
