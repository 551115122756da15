/*
 * A draggable note element shows a single-line location text beside a button and fills that text
 * with an address from a LocationManager. The first click only arms editing; a later click either
 * starts or repeats a location request with the current request type. When the type is not 4098
 * and location services are not connected, that click opens LocationSelectionActivity for a result
 * instead. When an address arrives, the listener stores it and either records it as an undoable
 * set-text action or writes it straight into the note object. Each text change resizes the holder
 * and updates the note object's area, and location resources are released when the view leaves its
 * window.
 */
package com.melrolia.note.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.LocationSelectionActivity;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.utility.LocationManager;
import com.melrolia.note.utility.SaveHelper;
import com.melrolia.note.utility.Utils;

import fih.android.widget.EditText;

import java.util.ArrayList;

public class LocationBox extends NoteObjectView implements View.OnClickListener, TextWatcher {

	private EditText mEditText;
	private ImageView mImageButton;
	private LinearLayout mLayout;
	/**
	 * Content set by the location listener or setContent; getContent returns it when non-empty and
	 * otherwise reads what the EditText shows.
	 */
	private SpannableStringBuilder mText;
	private LocationManager mLocationManager = null;
	private LocationManager.LocationManagerListener mLocationListener = null;
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	/**
	 * Starts at 4096; when it is 4098, onObjectEdit skips both the services check and the
	 * selection screen.
	 */
	private int mRequestType = 4096;
	private Context mContext;
	private int mMinWidth;
	/**
	 * Blocks repeated calls to edit until clickEventOver clears it.
	 */
	private boolean mIsClicked;
	/**
	 * Set when an edit starts a request, so the next address goes through doAction and notifies
	 * the parent; the listener clears it afterwards.
	 */
	private boolean mNeedAddAction;

	public LocationBox(Context context, ObjectLayout parent, INoteObject noteObject) {
		super(context, parent, noteObject);
		// mContext must be set before initView, which inflates the layout through it.
		mContext = context;
		initView();
		setBackground(noteObject.getTextBoxColor());
	}

	public LocationBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocationBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void initView() {
		mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.weather_box, null, false);
		mEditText = (EditText) mLayout.findViewById(R.id.text);
		int textSize = mNoteObject.getTextBoxFontSize();
		// A stored size of zero keeps the layout's own size; setTextSize separately ignores -1.
		if (textSize != 0) {
			setTextSize(mNoteObject.getTextBoxFontSize());
		}
		mEditText.setVisibility(View.VISIBLE);
		mEditText.addTextChangedListener(this);
		mEditText.setSingleLine();
		mEditText.setOnClickListener(this);

		mImageButton = (ImageView) mLayout.findViewById(R.id.btn);
		mImageButton.setImageResource(R.drawable.note_location_more);
		mImageButton.setOnClickListener(this);

		mMinWidth = getContext().getResources().getDimensionPixelSize(R.dimen.textbox_min_width);
		// One text line plus three paddings, e.g. a 40px line with 8px padding gives a 64px
		// minimum height.
		int minHeight = mEditText.getLineHeight()
				+ getContext().getResources().getDimensionPixelSize(R.dimen.text_box_padding) * 3;
		mEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		setMin(mMinWidth, minHeight);
		setDragable(true);

		setContentView(mLayout, null, true);
	}

	public void setRequestType(int type) {
		mRequestType = type;
	}

	/**
	 * Creates a fresh manager and listener, starts the manager, then posts one extra
	 * requestLocation after one second, which reads mRequestType when it runs.
	 */
	public void initLocation(int type) {
		String waitTxt = getContext().getString(R.string.fih_notepad_wait_txt);
		mEditText.setText(waitTxt);
		mRequestType = type;
		mLocationManager = new LocationManager(mContext, 256);
		mLocationListener = new LocationManager.LocationManagerListener() {

			@Override
			public void multiLocation(ArrayList<String> locations) {
			}

			@Override
			public void singleLocation(double lat, double lon) {
			}

			@Override
			public void singleLocation(String address) {
				// A null or empty address shows the failure string but stores an empty mText, so
				// getContent then returns the visible failure text.
				if (address == null || "".equals(address)) {
					String failTxt = getContext().getString(R.string.location_fail);
					mEditText.setText(failTxt);
					mText = new SpannableStringBuilder("");
				} else {
					mEditText.setText(address);
					mText = new SpannableStringBuilder(address);
				}
				if (mNeedAddAction) {
					doAction(getContent());
					mNeedAddAction = false;
					mParent.onObjectChange();
				} else {
					mNoteObject.setText(getContent());
				}
			}

		};

		mHandler = new Handler();
		mRunnable = new Runnable() {

			@Override
			public void run() {
				mLocationManager.requestLocation(mRequestType);
			}
		};

		mLocationManager.registerListener(mLocationListener);
		mLocationManager.start(mRequestType);
		mHandler.postDelayed(mRunnable, 1000);
	}

	/**
	 * Works only while a manager exists; nulling it makes the next edit call initLocation rather
	 * than restarting the old manager.
	 */
	private void releaseLocation() {
		if (mLocationManager != null) {
			mLocationManager.unRegisterListener();
			mHandler.removeCallbacks(mRunnable);
			mLocationManager.stop();
			mLocationManager = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseLocation();
	}

	@Override
	public void onClick(View v) {
		// The first click only sets mNeedChangeToEdit; each later click calls edit once, until
		// clickEventOver resets mIsClicked.
		if (mNeedChangeToEdit == false) {
			mNeedChangeToEdit = true;
		} else {
			if (!mIsClicked) {
				mIsClicked = true;
				edit();
			}
		}
	}

	public void clickEventOver() {
		mIsClicked = false;
	}

	private void doAction(SpannableStringBuilder newText) {
		// Does nothing unless the context is the editor activity, and skips text equal to the
		// note's current text, so no empty undo step is recorded.
		if (newText != null && mContext instanceof NoteViewEditorActivity) {
			if (newText.toString().equals(mNoteObject.getText().toString())) {
				return;
			}
			NoteViewEditorActivity proxy = (NoteViewEditorActivity) mContext;
			int currScreen = proxy.getCurrentScreenIndex();
			proxy.getActionProxy().doAction(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, newText, currScreen);
		}
	}

	@Override
	protected void onObjectEdit() {
		// With an existing manager the wait text is shown again and the request restarted, instead
		// of building new listeners.
		if (mRequestType == 4098) {

			mNeedAddAction = true;
			if (mLocationManager == null) {
				initLocation(4098);
			} else {
				String waitTxt = getContext().getString(R.string.fih_notepad_wait_txt);
				mEditText.setText(waitTxt);

				mLocationManager.start(4098);
				mLocationManager.requestLocation(4098);
			}
			// Clicks are re-enabled as soon as the request starts, not when the address arrives.
			clickEventOver();
		} else {
			mParent.setCurrentObject(this);
			if (LocationManager.isServicesConnected(mContext)) {
				mNeedAddAction = true;
				if (mLocationManager == null) {
					initLocation(4096);
				} else {
					String waitTxt = getContext().getString(R.string.fih_notepad_wait_txt);
					mEditText.setText(waitTxt);

					mLocationManager.start(4096);
					mLocationManager.requestLocation(4096);
				}
				clickEventOver();
			} else {
				// Hands the view id and current content to the selection screen under request code
				// 1243; clickEventOver is not called on this path.
				Intent intent = new Intent();
				intent.setClass(mContext, LocationSelectionActivity.class);
				intent.putExtra("object", getId());
				intent.putExtra("location", getContent().toString());
				((Activity) mContext).startActivityForResult(intent,
						1243);

			}
		}
	}

	public void setBackground(int color) {
		// -1 means no colour was chosen, so the layout keeps its current background.
		if (color != -1) {
			mLayout.setBackgroundColor(color);
		}
	}

	public void setTextColor(int textColor) {
		if (textColor != -1) {
			mEditText.setTextColor(textColor);
		}
	}

	@Override
	public void setTextSize(int textSize) {
		if (textSize != -1) {
			mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	@Override
	protected void onRemoveCursor() {
	}

	@Override
	protected SpannableStringBuilder getContent() {
		if (mText != null && mText.length() != 0) {
			return mText;
		}
		return new SpannableStringBuilder(mEditText.getText().toString());
	}

	public void setContent(SpannableStringBuilder text) {
		// Null is ignored; empty text is stored as content while the failure string is displayed.
		if (text != null) {
			mText = text;
			if (text == null || text.length() == 0) {
				mEditText.setText(R.string.location_fail);
			} else {
				mEditText.setText(text);
			}
		}
	}

	/**
	 * Shows the new text and records it as an action through doAction; empty input is ignored and
	 * mText is left unchanged.
	 */
	public void changeContent(String text) {
		if (text != null && text.length() != 0) {
			mEditText.setText(text);
			doAction(new SpannableStringBuilder(text));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence content, int start, int before, int count) {
		// Template objects and frozen text skip resizing.
		if (mIsTemplate || SaveHelper.getTextFrozen())
			return;
		float txtWidth = mEditText.getPaint().measureText(content.toString());
		// Text width plus two paddings, the resize button and the image button, e.g. 100 + 2·8 +
		// 20 + 30 = 166px; widths at or below mMinWidth use mMinWidth instead.
		float width = txtWidth
				+ Utils.getDimen(getContext(), R.dimen.text_box_padding) * 2
				+ Utils.getDimen(getContext(), R.dimen.resize_button_width)
				+ mImageButton.getWidth();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
		if (width > mMinWidth) {
			lp.width = (int) width;
			mHolder.setLayoutParams(lp);
		} else {
			lp.width = mMinWidth;
			mHolder.setLayoutParams(lp);
		}
		int offsetW = Utils.getDimen(getContext(), R.dimen.half_button_width);
		int offsetH = Utils.getDimen(getContext(), R.dimen.rotate_button_height) + offsetW;
		// A zero stored coordinate falls back to the holder's current position.
		float x = mX == 0 ? mHolder.getX() : mX;
		float y = mY == 0 ? mHolder.getY() : mY;
		// The area is shifted by half a button width and by the rotate-button height plus that
		// half width; the size subtracts the holder's offsets.
		mNoteObject.setArea(x + offsetW, y + offsetH, lp.width - mWidthOffset, lp.height - mHeightOffset);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
