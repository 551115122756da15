/*
 * Builds the note viewer's top bar with two buttons. One opens a popup menu of more actions; the
 * other opens a popup for choosing the play transition type. Menu clicks go to a listener that
 * starts as the hosting context, so that context must implement PopupMenu.OnMenuItemClickListener.
 * The chosen play type goes to the listener set through setOnPlayTypeClickListener. The play type
 * is a static value shared by all instances, and both popups close on configuration changes.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;

public class ViewModeTopView extends FrameLayout implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
	/**
	 * Static, so it outlives any one view. -1 means not yet set, and building the first view
	 * replaces it with 0.
	 */
	private static int playType = -1;

	private ImageView actionModeView;
	private OnPlayTypeChangeListener playTypeListener;
	private ViewGroup transitionGroup;
	private ImageTextView insertImageButton;
	private PopupMenu moreMenu;
	private PopupMenu.OnMenuItemClickListener menuItemClickListener;
	private AnchorPopupWindow playTypePopup;
	private TranstionTypeChooser playTypeChooser;

	public ViewModeTopView(Context context) {
		this(context, null, 0);
	}

	public ViewModeTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewModeTopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	public interface OnPlayTypeChangeListener {
		void onPlayTypeChanged(int type);
	}

	/**
	 * 设置顶部按钮的点击事件
	 * 
	 * @param l
	 */
	public void setOnPlayTypeClickListener(OnPlayTypeChangeListener l) {
		playTypeListener = l;
	}

	public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
		// Applies to menus opened after this call, since each tap on the more button builds a
		// fresh PopupMenu.
		menuItemClickListener = listener;
	}

	private void initViews() {
		// This cast throws ClassCastException unless the hosting context implements the menu
		// listener interface.
		menuItemClickListener = (PopupMenu.OnMenuItemClickListener) getContext();
		LayoutInflater.from(getContext()).inflate(R.layout.note_viewmode_top_button, this, true);
		insertImageButton = (ImageTextView) findViewById(R.id.tr_insertimage);
		insertImageButton.setOnClickListener(this);
		actionModeView = (ImageView) findViewById(R.id.tool_view_action_mode);
		actionModeView.setOnClickListener(this);
		transitionGroup = (ViewGroup) findViewById(R.id.transition_group);
		initPlayType();
	}

	private void initPlayType() {
		if (playType == -1) {
			playType = 0;
		}
	}

	public void setPlayType(int type) {
		playType = type;
	}

	public static int getPlayType() {
		return playType;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tool_view_action_mode:
			showMoreMenu(actionModeView);
			break;
		case R.id.tr_insertimage:
			showPlayTypePopup();
			break;
		default:
			break;
		}
	}

	private void showMoreMenu(View anchor) {
		moreMenu = new PopupMenu(mContext, anchor);
		moreMenu.inflate(R.menu.menu_more_viewer);
		moreMenu.setOnMenuItemClickListener(menuItemClickListener);
		moreMenu.show();
	}

	private void showPlayTypePopup() {
		// The chooser and window are built once and then reused. Picking a type notifies the
		// play-type listener, which must already be set, and then closes the popup.
		if (playTypePopup == null) {
			playTypeChooser = new TranstionTypeChooser(getContext());
			playTypeChooser.setOnChangeListener(new TranstionTypeChooser.OnChangeListener() {
				@Override
				public void onChange(int type) {
					playTypeListener.onPlayTypeChanged(type);
					dismissPopup(playTypePopup);
				}
			});
			int width = getResources().getDimensionPixelOffset(R.dimen.popup_play_type_width);
			playTypePopup = new AnchorPopupWindow(playTypeChooser, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			playTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {}
			});
		}
		// The context must be a NoteViewEditorActivity. The keyboard is hidden before the popup
		// appears.
		NoteViewEditorActivity editActivity = (NoteViewEditorActivity) getContext();
		CommonUtils.hideSoftInput(getContext(), editActivity.getContentEdit());
		// Centres the popup under the transition group: a 400 px group and a 300 px popup give an
		// offset of 100, and half of that, 50, is the shift.
		int offset = transitionGroup.getWidth() - playTypePopup.getWidth();
		playTypePopup.showAsDropDown(transitionGroup, offset / 2, 0);
	}

	private boolean dismissPopup(AnchorPopupWindow popup) {
		boolean result = false;
		// Returns true only when the popup was showing and has now been dismissed.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			result = true;
		}
		return result;
	}

	public void dismissAll() {
		if (moreMenu != null) {
			moreMenu.dismiss();
		}
		if (playTypePopup != null) {
			playTypePopup.dismiss();
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		dismissAll();
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

}
