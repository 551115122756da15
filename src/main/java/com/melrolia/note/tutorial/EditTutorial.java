/*
 * Shows the editor tutorial as a translucent full-screen overlay added directly to the activity's
 * window manager. The layout is inflated once, in the constructor, and placed in a
 * TutorialContainer that calls back into dismiss on the back key. While the overlay is visible,
 * screen orientation is locked through OrientationManager. The checkbox and the OK button both
 * write a boolean to the default shared preferences.
 */
package com.melrolia.note.tutorial;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.melrolia.note.R;
import com.melrolia.note.util.OrientationManager;

public class EditTutorial extends BaseTutorial implements View.OnClickListener {

	private final Context context;
	private final WindowManager windowManager;
	private final View contentView;
	private CheckBox notShowCheckBox;

	private TutorialContainer container;
	private Activity activity;
	private OrientationManager helper;

	public EditTutorial(Activity activity) {
		context = new ContextThemeWrapper(activity.getApplicationContext(),
				R.style.InLifeTheme);
		windowManager = activity.getWindowManager();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor view only supplies layout parameters during inflation; because attachToRoot is
		// false, nothing is added to the activity's own view tree.
		contentView = createView(context, decor);
		this.activity = activity;
		this.helper = new OrientationManager(this.activity);
		this.container = new TutorialContainer(context);
		container.setTutorial(this);
	}

	private View createView(Context inflaterContext, ViewGroup decor) {
		View view = LayoutInflater.from(inflaterContext).inflate(
				R.layout.navi_detail_edit, decor, false);
		notShowCheckBox = (CheckBox) view.findViewById(R.id.navi_detail_notshow);
		notShowCheckBox.setOnClickListener(this);
		view.findViewById(R.id.navi_ditail_okbt).setOnClickListener(this);
		return view;
	}

	public void show() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		// Any earlier lock is undone and released before a new OrientationManager takes the lock
		// for this showing.
		if (helper != null) {
			helper.unlock();
			helper.release();
		}
		helper = new OrientationManager(activity);
		helper.lock();
		// The content goes into the container first, and then the container is attached to the
		// window with the full-screen parameters.
		container.addView(contentView);
		windowManager.addView(container, params);
	}

	@Override
	public void dismiss() {
		windowManager.removeView(container);
		if (helper != null) {
			helper.unlock();
			helper.release();
			helper = null;
		}
	}

	/**
	 * isShown is true only while this view and all its ancestors are visible and attached to a
	 * window.
	 */
	public boolean isShowing() {
		if (contentView != null) {
			return contentView.isShown();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A checkbox tap is saved at once; OK saves the checkbox's current state again and then
		// closes the overlay.
		if (R.id.navi_detail_notshow == id) {
			saveNeverShowAgain(((CheckBox) v).isChecked());
		} else if (R.id.navi_ditail_okbt == id) {
			saveNeverShowAgain(notShowCheckBox.isChecked());
			dismiss();
		}
	}
	
	/**
	 * commit writes synchronously and returns only after the value is stored.
	 */
	private void saveNeverShowAgain(boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("tutorial_notevieweditor_never_show_again", value).commit();
	}

}
