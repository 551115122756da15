/*
 * Tracks the active pointer across multi-touch events and, on the last page, detects a drag that
 * would pull the content more than 100 pixels past the end. When that happens it calls
 * onPageOverEnd and consumes the move so the pager's own scrolling doesn't see it. Every other
 * event goes on to the pager as usual. A callback must be set before the user can reach the last
 * page.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melrolia.note.utility.LogTool;

public class FihViewPager extends ViewPager {



	/**
	 * A distance in pixels, used both as the drag threshold and as the overscroll margin in
	 * performEnd.
	 */
	private static final int sTouchSlop = 100;

	private static final int INVALID_POINTER = -1;

	private float mLastMotionX;
	private float mLastMotionY;
	private float mInitialMotionX;
	private int mActivePointerId = INVALID_POINTER;

	public FihViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface onPageOverEnd {
		void onPageOverEnd();
	}

	private onPageOverEnd mPageOverEnd;

	public void setPageOverEndCallback(onPageOverEnd pageOverEnd) {
		mPageOverEnd = pageOverEnd;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean performed = false;

		final int action = ev.getAction();

		try {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = mInitialMotionX = ev.getX();
				mLastMotionY = ev.getY();

				mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
				break;
			case MotionEventCompat.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				mLastMotionX = x;
				mActivePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}
			case MotionEventCompat.ACTION_POINTER_UP: {
				final int upIndex = MotionEventCompat.getActionIndex(ev);
				if (MotionEventCompat.getPointerId(ev, upIndex) == mActivePointerId) {
					// When the active pointer lifts, tracking moves to the other of the first two
					// pointers: index 1 if index 0 lifted, otherwise index 0.
					final int newIndex = upIndex == 0 ? 1 : 0;
					mActivePointerId = MotionEventCompat.getPointerId(ev, newIndex);
				}
				mLastMotionX = MotionEventCompat
						.getX(ev, MotionEventCompat.findPointerIndex(ev,
								mActivePointerId));
				break;
			}
			case MotionEvent.ACTION_MOVE:
				// define whether the move is really a move
				int pointerIndex = MotionEventCompat.findPointerIndex(ev,
						mActivePointerId);
				final float x = MotionEventCompat.getX(ev, pointerIndex);
				final float xDiff = Math.abs(x - mLastMotionX);
				final float y = MotionEventCompat.getY(ev, pointerIndex);
				final float yDiff = Math.abs(y - mLastMotionY);
				// Once a mostly horizontal move passes 100 pixels, the last X is pinned 100 pixels
				// from the start point. For example, starting at 300 and moving left to 150 sets
				// mLastMotionX to 200.
				if (xDiff > sTouchSlop && xDiff > yDiff) {
					final float xEnd = x - mInitialMotionX > 0 ? mInitialMotionX
							+ sTouchSlop : mInitialMotionX - sTouchSlop;
					mLastMotionX = xEnd;
					mLastMotionY = y;
				}

				final int activePointerIndex = MotionEventCompat
						.findPointerIndex(ev, mActivePointerId);
				final float xx = MotionEventCompat.getX(ev, activePointerIndex);
				// A true result consumes this move. mPageOverEnd is called without a null check.
				if (performEnd(xx)) {
					performed = true;
					mPageOverEnd.onPageOverEnd();
				}
				break;
			case MotionEvent.ACTION_UP:
				mActivePointerId = INVALID_POINTER;
				break;
			case MotionEvent.ACTION_CANCEL:
				mActivePointerId = INVALID_POINTER;
				break;
			}
		} catch (Exception e) {
			LogTool.logD("FihViewPager", "snap exception : " + e.toString());
		}
		return performed ? performed : super.onTouchEvent(ev);
	}

	/**
	 * deltaX is positive when the finger moves left. Example: width 1080 and 3 pages give a limit
	 * of 2160. With scrollX 2160, last X 500 and x 380, deltaX is 120 and the projected scroll is
	 * 2280, which is more than 2260, so the result is true.
	 */
	private boolean performEnd(float x) {
		final float deltaX = mLastMotionX - x;
		boolean did = false;
		// Returns false unless the current item is the last adapter page.
		if (getCurrentItem() != this.getAdapter().getCount() - 1) {
			return did;
		}
		final float scrollX = this.getScrollX() + deltaX;
		final float scrollLimitation = getWidth() * (this.getAdapter()
				.getCount() - 1);
		if (scrollX > scrollLimitation + sTouchSlop) {
			did = true;
		}
		return did;
	}
}
