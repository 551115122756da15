/*
 * Shows one-time tutorial overlays and remembers, per tutorial type, whether the user asked not to
 * see them again. showTutorial checks the stored flag, inflates the layout for the type, wires its
 * buttons back to this class and adds it full screen through NotePopupWindow. BRUSH_SWITCH instead
 * goes through showTutorialAt, which opens a PopupWindow under a target view with an arrow. Both
 * paths share mCheckBox: if it is checked at a click or popup dismissal, false is stored for that
 * type.
 */
package com.melrolia.note.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.view.FihViewPager;
import com.melrolia.note.view.ViewPageIndicator;

import java.util.ArrayList;

public class NoteTutorialManager implements View.OnClickListener, View.OnKeyListener,
		PopupWindow.OnDismissListener {
	private static final String PREFE_NAME = "NoteTutorialManager";
	private Context mContext;
	private LayoutInflater mInflater;
	private TutorialType mType;
	private NotePopupWindow mPopupWindow;
	private PopupWindow mFloatOOB;
	private CheckBox mCheckBox;
	private TextView mSwitchBrushTipView;

	public NoteTutorialManager(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPopupWindow = new NotePopupWindow();
	}

	/**
	 * The context must be an Activity, since NotePopupWindow casts it to get the window manager;
	 * the inflater is replaced by one from the application context, which NaviPageAdapter also
	 * uses.
	 */
	public void showTutorial(Context context, TutorialType type) {
		if (isShowTutorial(type, context)) {
			mInflater = LayoutInflater.from(context.getApplicationContext());
			if (null == mPopupWindow) {
				mPopupWindow = new NotePopupWindow();
			}

			// Proceeds when the overlay is not marked showing or its view has no parent, so a
			// detached view can be shown again while an attached one is never added twice.
			if (!mPopupWindow.isShowing()
					|| null == mPopupWindow.getContentView()
					|| null == mPopupWindow.getContentView().getParent()) {
				mType = type;
				View tutorialView = null;
				switch (type) {
				case NOTE_LIST:
					tutorialView = mInflater.inflate(
							R.layout.navi_detail_notelist, null);
					break;
				case TEMPLATE_PAGE:
					tutorialView = mInflater.inflate(
							R.layout.navi_detail_template_list, null);
					break;
				case EDIT_TOOL:
					tutorialView = mInflater.inflate(R.layout.navi_detail_edit,
							null);
					View divider = tutorialView
							.findViewById(R.id.navi_detail_divider);
					if (null != divider) {
						divider.setVisibility(View.GONE);
					}
					break;
				case TOUCH_SCALE:
					tutorialView = mInflater.inflate(R.layout.navi_detail_scale,
							null);
					break;
				case SHOW_ALL_TUTORIAL:
					tutorialView = mInflater
							.inflate(R.layout.navi_in_menu, null);
					ViewPager pageView = (ViewPager) tutorialView
							.findViewById(R.id.navi_view_pager);
					NaviPageAdapter adpter = new NaviPageAdapter();
					adpter.setIndicator((ViewPageIndicator) tutorialView
							.findViewById(R.id.navi_in_menu_indicator));
					pageView.setAdapter(adpter);
					pageView.setOnPageChangeListener(adpter);
					break;
				// Nothing is inflated here, so tutorialView stays null and nothing is shown; this
				// type is shown through showTutorialAt.
				case BRUSH_SWITCH:
					break;
				default:
					break;
				}
				if (null != tutorialView) {
					View okBt = tutorialView.findViewById(R.id.navi_ditail_okbt);
					if (null != okBt) {
						okBt.setOnClickListener(this);
						// The type is kept on the button so onClick can recover it with
						// TutorialType.valueOf on the tag's text.
						okBt.setTag(type);
					}

					View checkBox = tutorialView
							.findViewById(R.id.navi_detail_notshow);
					if (checkBox instanceof CheckBox) {
						mCheckBox = (CheckBox) checkBox;
					} else {
						// Cleared when the layout has no box, so a box left from an earlier
						// tutorial cannot affect onClick.
						mCheckBox = null;
					}

					View finishiBt = tutorialView
							.findViewById(R.id.navi_in_menu_finish);
					if (null != finishiBt) {
						finishiBt.setOnClickListener(this);
					}

					mPopupWindow.setContentView(tutorialView);
					tutorialView.setOnKeyListener(this);
					mPopupWindow.show(context);
				}
			}
		}
	}

	
	/**
	 * Only BRUSH_SWITCH shows anything here, and the stored preference is not checked.
	 */
	public void showTutorialAt(Activity activity, View targetView,
			TutorialType type) {
		mType = type;
		switch (type) {
		case BRUSH_SWITCH:
			showPopUp(targetView);
			break;

		default:
			break;
		}

	}

	/**
	 * mCheckBox is cleared only when the overlay was showing, so the text reset below reaches a
	 * box only if the overlay was not showing.
	 */
	public void dismiss() {
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mCheckBox = null;
		}
		if (null != mCheckBox) {
			mCheckBox.setText(R.string.navigation_not_showagain);
		}
		if (null != mSwitchBrushTipView) {
			mSwitchBrushTipView.setText(R.string.navi_detail_switch_brush_sum);
		}
	}

	public static boolean isShowTutorial(TutorialType type, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				PREFE_NAME, Context.MODE_PRIVATE);
		// Keys are enum names such as BRUSH_SWITCH and default to true, so a type shows until
		// false has been stored for it.
		return preferences.getBoolean(type.toString(), true);
	}

	public void updateTutorialPref(TutorialType type, boolean isShowed,
			Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFE_NAME,
				Context.MODE_PRIVATE);
		pref.edit().putBoolean(type.toString(), isShowed).commit();
	}

	@Override
	public void onClick(View v) {
		// Only a checked box stores false; an unchecked one leaves the preference unchanged before
		// closing.
		if (null != mCheckBox && mCheckBox.isChecked()) {
			updateTutorialPref(TutorialType.valueOf(v.getTag().toString()),
					false, mContext);
		}
		dismiss();
	}

	public boolean isShowing() {
		return (null != mPopupWindow && mPopupWindow.isShowing())
				|| (null != mFloatOOB && mFloatOOB.isShowing());
	}

	public TutorialType getTutorialType() {
		return mType;
	}

	/**
	 * Not a PopupWindow: it adds its view straight to the activity's window manager, and isShowing
	 * tracks its own show and dismiss calls rather than the view's attachment, which is why
	 * showTutorial also checks getParent.
	 */
	private class NotePopupWindow {
		WindowManager windowManager;
		WindowManager.LayoutParams windowParams;
		View contentView;
		boolean isShowing = false;

		public NotePopupWindow() {

		}

		public void show(Context context, View v) {
			windowParams = new WindowManager.LayoutParams();

			windowParams.width = LayoutParams.MATCH_PARENT;
			windowParams.height = LayoutParams.MATCH_PARENT;
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.softInputMode = LayoutParams.SOFT_INPUT_STATE_HIDDEN;
			show(context, v, windowParams);

		}

		public void show(Context context, View v,
				WindowManager.LayoutParams windowparams) {
			windowManager = ((Activity) context).getWindowManager();
			windowParams = windowparams;
			windowManager.addView(v, windowParams);
			isShowing = true;
		}

		public void show(Context context) {
			show(context, contentView);
		}

		public void dismiss() {
			// Removes the view only while it is attached, but clears the flag either way.
			if (null != windowManager && null != contentView
					&& null != contentView.getParent()) {
				windowManager.removeView(contentView);
			}
			isShowing = false;
		}

		public boolean isShowing() {
			return isShowing;
		}

		public void setContentView(View view) {
			contentView = view;
		}

		public View getContentView() {
			return contentView;
		}

	}

	/**
	 * Constant names are used as preference keys, so renaming one makes its stored choice fall
	 * back to the default of showing.
	 */
	public enum TutorialType {
		NOTE_LIST, TEMPLATE_PAGE, EDIT_TOOL, TOUCH_SCALE, SHOW_ALL_TUTORIAL, BRUSH_SWITCH
	}

	/**
	 * Pages are four views inflated once and reused; each page's own view is the key object, so
	 * isViewFromObject compares by identity.
	 */
	private class NaviPageAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener, FihViewPager.onPageOverEnd {
		ArrayList<View> mViews = new ArrayList<View>();
		ViewPageIndicator mIndicator;

		public NaviPageAdapter() {
			mViews.add(mInflater.inflate(R.layout.navi_in_menu_01, null));
			mViews.add(mInflater.inflate(R.layout.navi_in_menu_02, null));
			mViews.add(mInflater.inflate(R.layout.navi_in_menu_03, null));
			mViews.add(mInflater.inflate(R.layout.navi_in_menu_04, null));
		}

		public void setIndicator(ViewPageIndicator indicator) {
			mIndicator = indicator;
			mIndicator.setPageCount(mViews.size());
			mIndicator.setSelect(0);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			mIndicator.setSelect(position);
			// Rewires any finish button on the newly selected page to the outer manager's onClick.
			if (position < mViews.size() && null != mViews.get(position)) {
				View finishBt = mViews.get(position).findViewById(
						R.id.navi_in_menu_finish);
				if (null != finishBt) {
					finishBt.setOnClickListener(NoteTutorialManager.this);
				}
			}
		}

		@Override
		public void onPageOverEnd() {
			dismiss();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every key is consumed by returning true; only Back on release acts, and only on the
		// brush popup, so Back does not close the full-screen overlay.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK && null != mFloatOOB) {
				mFloatOOB.dismiss();
			}
		}
		return true;
	}

	/**
	 * @param targetV
	 *            以targetV控件为参照，计算出popupWindow显示在targetV下方的坐标，当popupWindow左侧的x轴小于屏幕最左边则强制显示在最左边，
	 *            popupWindow右侧的x轴大于屏幕最右边则强制显示在最右边，并调整箭头指向的位置;
	 *            当popupWindow没有超显示出屏幕范围时，箭头固定不动，在x轴方向上位于popupWindow的正中间位置。
	 */
	private void showPopUp(View targetV) {
		int cW = LayoutParams.WRAP_CONTENT;
		int cH = LayoutParams.WRAP_CONTENT;
		int loc[] = new int[2];
		targetV.getLocationOnScreen(loc);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.navi_detail_brush_switch, null);
		View arrow = contentView
				.findViewById(R.id.memo_navi_detail_05_arrow);
		//指向“不再提醒”复选框
		mCheckBox = (CheckBox) contentView.findViewById(R.id.navi_detail_notshow);
		//指向画笔切换提示文本
		mSwitchBrushTipView=(TextView) contentView.findViewById(R.id.memo_navi_detail_5_sum_01);
		arrow.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//测量提示箭头宽和高
		mFloatOOB = new PopupWindow(contentView, cW, cH, true);
		mFloatOOB.setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		contentView.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);// 需有此步骤才能算出弹出窗口的宽
		int measuredWidth = contentView.getMeasuredWidth();
		// Centres the popup under the target: with the target at x 100, target width 40 and popup
		// width 300, x = 100 - 130 = -30.
		int x = loc[0] - (measuredWidth - targetV.getWidth()) / 2;//弹出窗口的left Float
		int y = loc[1] + targetV.getHeight();//弹出窗口的top Float
		mFloatOOB.showAtLocation(targetV, Gravity.NO_GRAVITY, x, y);
		int popRight = x + measuredWidth;//弹出窗口的right Float
		int screenWith = mContext.getResources().getDisplayMetrics().widthPixels;//屏幕宽
		Log.d("popup", ""+measuredWidth+" = "+screenWith+" = "+ (int) arrow.getMeasuredWidth() / 2 );
		if (measuredWidth >= screenWith) {//popupWindow的宽>=屏幕的宽，此时若要固定箭头位于targetV正中下方，则箭头必然超出屏幕显示范围
			arrow.setX(loc[0]+targetV.getWidth()/2-(int) arrow.getMeasuredWidth() / 2);
		} else if (popRight > screenWith || x < 0) {//popupWindow覆盖了一部分屏幕
			int dx = 0; //超出屏幕外的宽度
			if (x >= 0) {//左侧还在屏幕显示范围内
				// Right overflow example: screen 720, x 500, width 300 gives dx = 500 - 420 = 80,
				// so the arrow moves 80 right of the popup's centre to stay under the target's
				// centre at 650.
				dx = x - (screenWith - measuredWidth);
			} else {//x < 0,左侧已跑出屏幕显示区域之外
				// With x = -30 from the example above, dx = -30 and the arrow sits 30 left of
				// centre, at 120 minus half its width, under the target's centre at 120.
				dx = x - 0;
			}
			arrow.setX(measuredWidth / 2 - (int) arrow.getMeasuredWidth() / 2+ dx);
		} else {//popupWindow未超出屏幕显示区域
			arrow.setX(measuredWidth / 2 - (int) arrow.getMeasuredWidth() / 2);
		}
		// Registered after showing, so onDismiss stores the checkbox choice for mType however the
		// popup closes.
		mFloatOOB.setOnDismissListener(this);
		contentView.setOnKeyListener(this);
	}

	@Override
	public void onDismiss() {
		// mType is the last type passed to either show method, so the choice is saved under that
		// type.
		if (null != mCheckBox && mCheckBox.isChecked()) {
			updateTutorialPref(mType, false, mContext);
			mCheckBox = null;
		}
	}
}
