package com.melrolia.quicknote;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The controller for the float button and float window. Creates and removes the
 * float button and float window views, determines whether they are showing, and
 * informs the float button of movement and touches.
 * 
 */

//窗口管理, 按钮移动所在位置处理, 拖动处理, 动画, 删除处理...

public class FloatWindowManager {
	/**
	 * Singleton that owns the trash can, button and window views. A null field means that view is
	 * not attached.
	 */
	private static final String TAG = FloatWindowManager.class.getSimpleName();

	/** A singleton instance of this class **/
	private static FloatWindowManager instance;

	/** Views representing the trash can, floatbutton and float window **/
	private TrashCanView trashCan = null;
	private FloatButtonView floatButton = null;
	private FloatWindowView floatWindow = null;

	/** Window layout parameters used when creating and updating floatbutton/window **/
	private WindowManager.LayoutParams floatWindowParams;
	private WindowManager.LayoutParams floatButtonParams;
	private WindowManager.LayoutParams trashCanParams;
	private WindowManager windowManager;

	private final int SHOW_BUTTON_MSG = 4096;

	/**
	 * Plays the float button's flip animation after the button is shown.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BUTTON_MSG:
				// Handled on the main looper, 500 ms after createFloatButton.
				if (floatButton != null) {
					floatButton.playFlipAnimation();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Private constructor.
	 */
	private FloatWindowManager() {

	}

	/**
	 * Returns an instance of {@link FloatWindowManager}
	 */
	public static synchronized FloatWindowManager getInstance() {
		// Synchronized so concurrent first calls cannot create two managers.
		if (instance == null) {
			instance = new FloatWindowManager();
		}
		return instance;
	}
	
	public void createFloatButton(Context context) {
		Log.i(TAG, "++++++++++++++++createFloatButton");
		showFloatButton(context);
		// The flip plays half a second after the button appears. Its end schedules the fade.
		handler.sendEmptyMessageDelayed(SHOW_BUTTON_MSG, 500);
	}

	public void revealFloatButton(Context context) {
		showFloatButton(context);
		floatButton.scheduleFadeOut();
	}
	
	/**
	 * Adds the float button view to the window manager if it is not showing
	 * yet.
	 */
	private void showFloatButton(Context context) {
	    Log.i(TAG, "++++++++++++++++showFloatButton");
		WindowManager windowManager = getWindowManager(context);
		Point size = new Point();
		getWindowManager(context).getDefaultDisplay().getSize(size);
		int width = getScreenWidth(context);
		int height = getScreenHeight(context);

		// A second call while the button exists does nothing. Existing params are reused, keeping
		// the last position.
		if (floatButton == null) {
			floatButton = new FloatButtonView(context, this);
			if (floatButtonParams == null) {
				floatButtonParams = new WindowManager.LayoutParams();
				floatButtonParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				floatButtonParams.format = PixelFormat.RGBA_8888;
				// NOT_FOCUSABLE leaves keys and the keyboard with the app beneath. NOT_TOUCH_MODAL
				// lets touches outside the button pass through.
				floatButtonParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				floatButtonParams.gravity = Gravity.START | Gravity.TOP;
				floatButtonParams.width = floatButton.width;
				floatButtonParams.height = floatButton.height;
				floatButtonParams.x = width; //直接显示在边缘
				// Mid-height, for example y = 960 on a 1920 px-tall screen.
				floatButtonParams.y = height / 2;
				floatButtonParams.windowAnimations = android.R.style.Animation_Dialog;
			}

			floatButton.setParams(floatButtonParams);
			windowManager.addView(floatButton, floatButtonParams);
		}
	}

    /**
     * Adds the float window view to the window manager.
     */
    public void showFloatWindow(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);

        if (floatWindow == null) {
            floatWindow = new FloatWindowView(context, this);
            if (floatWindowParams == null) {
                floatWindowParams = new WindowManager.LayoutParams();
                floatWindowParams.format = PixelFormat.TRANSPARENT;
                // Centres the window horizontally. For example, a 1080 px screen and a 900 px
                // window give x = 90.
                floatWindowParams.x = (width / 2) - (floatWindow.width / 2);
                floatWindowParams.y = 0;
                floatWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                // Not NOT_FOCUSABLE, so the editors can take the keyboard. WATCH_OUTSIDE_TOUCH
                // feeds FloatWindowView's ACTION_OUTSIDE handling.
                floatWindowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                floatWindowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
                floatWindowParams.gravity = Gravity.START | Gravity.TOP;
                floatWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Half the screen height. resizeFloatWindow switches to 45% in landscape.
                floatWindowParams.height = (int) (height * 0.5);
            }
            windowManager.addView(floatWindow, floatWindowParams);
        }
    }

	public void showTrashCan(Context context) {
	    Log.i(TAG, "+++++++++++++++++showTrashCan");
		WindowManager windowManager = getWindowManager(context);
		Point size = new Point();
		getWindowManager(context).getDefaultDisplay().getSize(size);
		int width = getScreenWidth(context);

		if (trashCan == null) {
			trashCan = new TrashCanView(context);

			if (trashCanParams == null) {
				trashCanParams = new WindowManager.LayoutParams();

				trashCanParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				trashCanParams.format = PixelFormat.RGBA_8888;
				// NOT_TOUCHABLE keeps drags that pass over the trash can going to the float
				// button.
				trashCanParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				trashCanParams.gravity = Gravity.START | Gravity.TOP;
				trashCanParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				trashCanParams.height = TrashCanView.trashCanHeight;
				trashCanParams.x = width / 2;
				trashCanParams.y = 0;
				trashCanParams.windowAnimations = android.R.style.Animation_InputMethod;
				trashCan.setParams(trashCanParams);
				Log.i(TAG, "x = " + width / 2 + ", y = " + width);
			}
			windowManager.addView(trashCan, trashCanParams);
		}
	}

	/**
	 * Returns a reference to the floatbutton
	 * 
	 * @return the floatbutton
	 */
	public FloatButtonView getFloatButton() {
		return floatButton;
	}

	/**
	 * Returns a reference to the float window
	 * 
	 * @return the float window
	 */
	public FloatWindowView getFloatWindow() {
		return floatWindow;
	}

	/**
	 * Given x and y coordinates, sets the position of the float button.
	 * 
	 * @param x
	 *            the x coordinate of the float button
	 * @param y
	 *            the y coordinate of the float button
	 */
	public void setButtonPosition(int x, int y) {
		// Changes only the params. updateFloatButton must be called to move the window, and the
		// button must have been shown so the params exist.
		floatButtonParams.x = x;
		floatButtonParams.y = y;
	}

	public void setButtonX(int x) {
		floatButtonParams.x = x;
	}

	public void setButtonY(int y) {
		floatButtonParams.y = y;
	}

	/**
	 * Updates the float button layout to reflect changes in its position.
	 * Should be called on the main UI thread.
	 * 
	 * @param context
	 *            an active context
	 */
	public void updateFloatButton(Context context) {
		if (floatButton != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.updateViewLayout(floatButton, floatButtonParams);
		}
	}

	public void setButtonAlpha(Context context, float alpha) {
		// Requires the button to be showing, since both the params and the view are used without a
		// null check.
		floatButtonParams.alpha = alpha;
		WindowManager windowManager = getWindowManager(context);
		windowManager.updateViewLayout(floatButton, floatButtonParams);
	}

	/**
	 * Removes the float window from the window manager
	 * 
	 * @param context
	 *            an active context
	 */
	public void dismissFloatWindow(Context context) {
		if (floatWindow != null) {
			windowManager = getWindowManager(context);
			windowManager.removeView(floatWindow);
			floatWindow = null;
		}
	}

	/**
	 * Adjusts the height of the float window's layout params based on the
	 * orientation of the device.
	 * 
	 * @param context
	 *            an active context
	 * @param orientation
	 *            a boolean indicating the orientation, true means landscape
	 */
	public void resizeFloatWindow(Context context, boolean orientation) {
		if (floatWindow != null) {
			windowManager = getWindowManager(context);
			floatWindowParams.height = orientation ? (int) (getScreenHeight(context) * 0.45)
					: (int) (getScreenHeight(context) * 0.5);
			windowManager.updateViewLayout(floatWindow, floatWindowParams);
		}
	}

	/**
	 * Removes the trash can from the window manager.
	 * 
	 * @param context
	 *            an active context
	 */
	public void dismissTrashCan(Context context) {
		Log.i(TAG, "-----------------dismissTrashCan");
		if (trashCan != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(trashCan);
			trashCan = null;
		}
	}

	/**
	 * Changes the trash can's background to indicate to the user that dragging
	 * to this point will cause the floatbutton to be removed.
	 * 
	 * @param context
	 *            an active context
	 */
	public void highlightTrashCan(Context context) {
		if (trashCan != null) {
			trashCan.setTrashCanRed(context);
		}
	}

	/**
	 * Returns the trash can's background to its normal state.
	 * 
	 * @param context
	 *            an active context
	 */
	public void unhighlightTrashCan(Context context) {
		if (trashCan != null) {
			trashCan.setTrashCanWhite(context);
		}
	}

	/**
	 * Removes the floatbutton from the window manager
	 * 
	 * @param context
	 *            an active context
	 */
	public void dismissFloatButton(Context context) {
		Log.i(TAG, "---------------dismissFloatButton");
		if (floatButton != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(floatButton);
			floatButton = null;
			// Clearing the params makes the next showFloatButton start again at the right edge,
			// mid-height.
			floatButtonParams = null;
		}
	}

	/**
	 * Checks whether the float window is showing
	 * 
	 * @return a boolean indicating whether or not the float window is showing
	 */
	public boolean isFloatWindowShowing() {
		if (floatWindow != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the trash can is showing
	 * 
	 * @return a boolean indicating whether or not the trash can is showing
	 */
	public boolean isTrashCanShowing() {
		if (trashCan != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether the floatbutton is showing
	 * 
	 * @return a boolean indicating whether or not the float button is showing
	 */
	public boolean isFloatButtonShowing() {
		if (floatButton != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tells the floatbutton to start its timer until it fades
	 */
	public void scheduleFloatButtonFade() {
		if (isFloatButtonShowing()) {
			floatButton.scheduleFadeOut();
		}
	}

	/**
	 * Stores the float window's draft and closes it, if it is showing.
	 */
	public void closeFloatWindow() {
		if (isFloatWindowShowing()) {
			floatWindow.cancelAndClose();
		}
	}

	/**
	 * Hides the button's share icon.
	 */
	public void hideButtonShare() {
		floatButton.hideShareIcon();
	}

	/**
	 * Hides the button's share icon.
	 */
	public void hideButtonShareNow() {
		floatButton.hideShareIcon();
	}

	/**
	 * Returns the window manager
	 * 
	 * @param context
	 *            an active context
	 * @return a {@link WindowManager}
	 */
	public WindowManager getWindowManager(Context context) {
		// Cached from the first context passed and reused for all later calls.
		if (windowManager == null) {
			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return windowManager;
	}

	// get the width of current screen
	public int getScreenWidth(Context context) {
		Point size = new Point();
		// Display.getSize excludes system decorations such as the navigation bar.
		getWindowManager(context).getDefaultDisplay().getSize(size);
		return size.x;
	}

	// get the height of current screen
	public int getScreenHeight(Context context) {
		Point size = new Point();
		getWindowManager(context).getDefaultDisplay().getSize(size);
		return size.y;
	}
}
