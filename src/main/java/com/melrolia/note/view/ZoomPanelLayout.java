/*
 * Intercepts two-finger gestures over the note's edit layout to zoom it between 1x and 2.5x and to
 * pan it within limits, reporting each change to a listener. dispatchTouchEvent decides whether an
 * event belongs to a pinch; if so, it feeds the event to onTouchEvent instead of the children.
 * While zooming, the edit layout is told it is interactive. Zoom mode ends through a handler
 * message, either 250 ms after the fingers lift or at once on a new single-finger touch. setup
 * must be called before any touch arrives.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.tutorial.TutorialType;
import com.melrolia.note.tutorial.popup.TutorialManager;

public class ZoomPanelLayout extends RelativeLayout {

	public interface OnZoomChangeListener {
		void onZoomChanged(float scale, float x, float y);
	}

	private float picScale = 1f;
	private float lastSpan = 0; // 最后两指的距离
	private float lastTouchX;
	private float lastTouchY;
	private PointF touchPoint1Prev = new PointF();
	private PointF touchPoint2Prev = new PointF();
	private PointF touchPoint1 = new PointF();
	private PointF touchPoint2 = new PointF();
	private boolean zooming = false;
	private NoteViewEditorActivity editActivity;
	private OnZoomChangeListener zoomListener;
	private int defaultOffset;
	private boolean disabled = false;

	/**
	 * Any message ends zoom mode if it is active and turns the layout's interactive flag back off.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (zooming) { // zoom already start
				zooming = false;
				editActivity.getEditLayout().setInteractive(zooming);
			}
		};

	};

	private TutorialManager zoomHelper;

	public ZoomPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(NoteViewEditorActivity editActivity,
			OnZoomChangeListener listener) {
		this.editActivity = editActivity;
		this.zoomListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Once disabled, touches pass straight to the children, and nothing in this class turns
		// zooming back on.
		if (disabled) {
			return super.dispatchTouchEvent(ev);
		}
		boolean consumed = false;
		EditLayout layout = editActivity.getEditLayout();
		int numPointers = ev.getPointerCount();
		if (numPointers == 1 && ev.getAction() == MotionEvent.ACTION_DOWN
				&& zooming) {
			handler.sendEmptyMessage(0);
		}
		// Once zoom mode starts, every event, including single-finger ones, is kept from the
		// children until the handler ends it. The top bar height is recorded as the vertical
		// offset used by the pan limits.
		if (zooming || ev.getAction() == MotionEvent.ACTION_POINTER_2_DOWN
				|| (ev.getAction() == MotionEvent.ACTION_MOVE && numPointers == 2)) {
			if (!zooming) {
				zooming = true;
				layout.setInteractive(zooming);
				defaultOffset = editActivity.getTopBarHeight();
			}
			layout.cancelLongPress();
			consumed = onTouchEvent(ev);
		} else {
			consumed = super.dispatchTouchEvent(ev);
		}
		return consumed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (disabled) {
			return false;
		}
		EditLayout layout = editActivity.getEditLayout();
		float x = ev.getX(0);
		float y = ev.getY(0);
		int numPointers = ev.getPointerCount();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_POINTER_2_DOWN: {
			lastTouchX = x;
			lastTouchY = y;
			// Records the starting span and finger positions that the first move is compared
			// against.
			lastSpan = spacing(ev);
			touchPoint1Prev.set(ev.getX(0), ev.getY(0));
			touchPoint2Prev.set(ev.getX(1), ev.getY(1));
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			handler.sendEmptyMessageDelayed(0, 250);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (numPointers != 2) {
				lastTouchX = x;
				lastTouchY = y;
				return false;
			}
			float distance = spacing(ev);
			touchPoint1.set(ev.getX(0), ev.getY(0));
			touchPoint2.set(ev.getX(1), ev.getY(1));
			// This is the angle between the two fingers' movements since the last step. It is NaN
			// when either finger has not moved, because the formula then divides zero by zero; in
			// that case only the baselines are refreshed.
			double angle = angleBetween(touchPoint1.x - touchPoint1Prev.x,
					touchPoint1.y - touchPoint1Prev.y, touchPoint2.x
							- touchPoint2Prev.x, touchPoint2.y
							- touchPoint2Prev.y);

			if (Double.isNaN(angle)) {
				lastSpan = distance;
				lastTouchX = x;
				lastTouchY = y;
				touchPoint1Prev.set(ev.getX(0), ev.getY(0));
				touchPoint2Prev.set(ev.getX(1), ev.getY(1));
				break;
			}
			// small span change with fingers moving the same way pans, anything else zooms
			if (Math.abs(distance - lastSpan) > 50 || angle >= 45) {
				// Each step changes the scale by at most 10%, and the total is then held between 1
				// and 2.5. Example: at 1.5, a span growing from 200 to 240 gives a ratio of 1.2,
				// capped to 1.1, so the new scale is 1.65.
				float scale = picScale * Math.max(Math.min(distance / lastSpan,
						1.1f), 0.9f);
				scale = Math.min(2.5f, Math.max(1f, scale));

				Context context = getContext();
				if (context instanceof NoteViewEditorActivity) {
					triggerTouchScale();
				}

				layout.setScaleX(scale);
				layout.setScaleY(scale);

				lastSpan = distance;
				lastTouchX = x;
				lastTouchY = y;
				touchPoint1Prev.set(ev.getX(0), ev.getY(0));
				touchPoint2Prev.set(ev.getX(1), ev.getY(1));
				picScale = scale;

				zoomListener.onZoomChanged(picScale,
						layout.getX(),
						layout.getY() - editActivity.getTopBarHeight());
			} else {
				float offsetX = x - lastTouchX;
				float offsetY = y - lastTouchY;
				int width = layout.getContentWidth();
				int height = layout.getContentHeight();
				// Pan limits are half the extra size that scaling adds: width 1000 at scale 2 lets
				// X range from -500 to 500. Y follows the same rule, shifted down by the top bar
				// offset.
				float finalX = Math.max(-(width * (picScale - 1) / 2), layout
						.getX() + offsetX);
				finalX = Math.min(width * (picScale - 1) / 2, finalX);

				float finalY = Math.max(defaultOffset
						- (height * (picScale - 1) / 2), layout.getY()
						+ offsetY);
				finalY = Math.min(height * (picScale - 1) / 2
						+ defaultOffset, finalY);
				layout.setX(finalX);
				layout.setY(finalY);

				zoomListener.onZoomChanged(picScale,
						layout.getX(),
						layout.getY() - editActivity.getTopBarHeight());

				lastSpan = distance;
				lastTouchX = x;
				lastTouchY = y;
				touchPoint1Prev.set(ev.getX(0), ev.getY(0));
				touchPoint2Prev.set(ev.getX(1), ev.getY(1));
			}
			break;
		}
		default:
			break;
		}

		return true;
	}

	private float spacing(MotionEvent ev) {
		float x = ev.getX(0) - ev.getX(1);
		float y = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private double angleBetween(float x1, float y1, float x2, float y2) {
		// Gives degrees from 0 to 180, taken from the dot product divided by the product of the
		// vector lengths.
		return Math.toDegrees(Math.acos((x1 * x2 + y1 * y2)
				/ (Math.sqrt(x1 * x1 + y1 * y1) * Math.sqrt(x2 * x2 + y2 * y2))));
	}

	public float getPicScale() {
		return picScale;
	}

	public void resetScale() {
		// Resets only the stored factor. The layout's current scale and position stay as they are,
		// and the next pinch multiplies from 1.
		picScale = 1;
	}

	public int getDefaultOffset() {
		return defaultOffset;
	}

	public boolean getZoomStatus() {
		return zooming;
	}

	public void disable() {
		disabled = true;
	}

	private void triggerTouchScale() {
		// Shows the touch-scale tutorial only when isNeverShowAgain returns true, creating the
		// manager once and reusing it after that.
		if (TutorialManager.isNeverShowAgain(mContext, TutorialType.TOUCH_SCALE)) {
			if (zoomHelper == null) {
				NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
				zoomHelper = new TutorialManager(activity,
						TutorialType.TOUCH_SCALE);
			}
			zoomHelper.show();
		}
	}

}
