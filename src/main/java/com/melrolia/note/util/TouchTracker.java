package com.melrolia.note.util;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Long-press timer for a host view. checkForLongPress arms it on a down event; when the timeout
 * passes with no cancel() or setHandled() in between, the press counts as long.
 */
public class TouchTracker {

    private final View mHost;
    private boolean mLongPressed = false;

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
        }
    };

    public TouchTracker(View host) {
        mHost = host;
    }

    public void checkForLongPress(MotionEvent event) {
        mLongPressed = false;
        mHost.removeCallbacks(mLongPressRunnable);
        mHost.postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    public boolean isLongPressed() {
        return mLongPressed;
    }

    /** Clears the flag and disarms the timer. */
    public void cancel() {
        mLongPressed = false;
        mHost.removeCallbacks(mLongPressRunnable);
    }

    /** A child took the event: the pending press no longer counts. */
    public void setHandled() {
        mHost.removeCallbacks(mLongPressRunnable);
    }
}
