/*
 * Shows a time or a date inside a note object view and edits it through the platform's time and
 * date picker dialogs. The value is kept as a millisecond string. setType with autofill, or
 * setContent, fills the calendar field; each picker then changes that calendar, shows it
 * formatted, stores its millis in content, records an undo action and notifies the object layout.
 * setType must run before any click or getContent, because calendar is only assigned inside
 * formatTime and formatDate. For template boxes on a date-time page, a picked value that the
 * DateUtil checks flag is replaced by the current one, and a toast names it.
 */
package com.melrolia.note.view.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.DateUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.EditorToolView;

import fih.android.widget.TextView;

import java.util.Calendar;

public class TextDateBox extends NoteObjectView implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		TextWatcher {
	/**
	 * Stays null when type is 2, because initTextView returns before inflating.
	 */
	private TextView textView;

	// 0 is time type;
	// 1 is date type;
	private int type;
	/**
	 * Shared by the display, the pickers and getContent, and replaced by whichever Calendar
	 * formatTime or formatDate last received.
	 */
	private Calendar calendar;
	/**
	 * Holds the millis string from the last picker choice or from setContent; while it is null,
	 * getContent falls back to calendar.
	 */
	private SpannableStringBuilder content;

	private int textSize = 0;
	private int textColor = 0xFF000000;
	private int background = 0;

	private Context context;

	private TimePickerDialog timePickerDialog;
	private DatePickerDialog datePickerDialog;

	/**
	 * Keeps a second dialog from being shown; each dialog's dismiss listener resets its flag.
	 */
	private boolean timePickerShowing = false;
	private boolean datePickerShowing = false;

	public TextDateBox(Context context, ObjectLayout objectLayout,
			NoteElement noteElement) {
		super(context, objectLayout, noteElement);

		// Font size, font color and text box color are read now but only applied once setType
		// builds the view.
		this.context = context;
		this.textSize = noteElement.getFontSize();
		this.textColor = noteElement.getFontColor();
		this.background = noteElement.getTextBoxColor();
	}

	private void initTextView() {

		if (type == 2) {
			return;
		}

		textView = (TextView) LayoutInflater.from(context).inflate(
				R.layout.time_date_box, null, false);

		// A font size of 0 keeps the layout's own size; colors of -1 are skipped by their setters.
		if (textSize != 0) {
			setTextSize(textSize);
		}
		setTextColor(textColor);
		setBackground(background);

		textView.setOnClickListener(this);
		textView.addTextChangedListener(this);
		// The minimum height is one text line plus three paddings: a 40 px line with 8 px padding
		// gives 64.
		setMinSize(
				getContext().getResources().getDimensionPixelSize(
						R.dimen.textbox_min_width),
				textView.getLineHeight()
						+ getContext().getResources().getDimensionPixelSize(
								R.dimen.text_box_padding) * 3);

		setDragable(true);

		addContentView(textView, null, true);

	}

	public void setType(int type, boolean autofill) {
		this.type = type;
		initTextView();
		// Autofill shows the current time or date and writes the current millis to the note
		// object, leaving content null. The stored millis come from a second Calendar.getInstance
		// call, not from the one displayed.
		if (autofill) {
			Calendar calendar = Calendar.getInstance();
			switch (type) {
			case 0:
				String time = formatTime(calendar);
				textView.setText(time);
				mNoteObject.setText(new SpannableStringBuilder(String
						.valueOf(Calendar.getInstance().getTimeInMillis())));
				break;
			case 1:
				String date = formatDate(calendar);
				textView.setText(date);
				mNoteObject.setText(new SpannableStringBuilder(String
						.valueOf(Calendar.getInstance().getTimeInMillis())));
				break;
			default:
				break;
			}
		}
	}

	public int getType() {
		return type;
	}

	@Override
	public void onClick(View v) {
		// A click while mClickEnabled is false only sets it. Pickers open from the next click on.
		if (!mClickEnabled) {
			mClickEnabled = true;
		} else {
			switch (type) {
			case 0:
				showTimePicker();
				break;
			case 1:
			case 2:
				showDatePicker();
				break;
			default:
				break;
			}
		}

	}

	private String formatTime(Calendar calendar) {
		// Formatting also makes the argument this box's calendar, so later picker callbacks read
		// and change that instance. Both formatTime and showTimePicker read the system 12/24-hour
		// setting on each call; any value other than 24, including null, gives the 12-hour
		// pattern.
		this.calendar = calendar;
		boolean is24 = "24".equals(Settings.System.getString(
				context.getContentResolver(), Settings.System.TIME_12_24));
		String format = is24 ? "kk:mm" : "hh:mm aa";
		return DateFormat.format(format, calendar).toString();
	}

	private String formatDate(Calendar calendar) {
		this.calendar = calendar;
		return DateFormat.getDateFormat(context).format(
				this.calendar.getTime());
	}

	private void showTimePicker() {
		boolean is24 = "24".equals(Settings.System.getString(
				context.getContentResolver(), Settings.System.TIME_12_24));
		// A new dialog is built on every call, starting from calendar's hour and minute; it is
		// shown only if none is already showing.
		timePickerDialog = new TimePickerDialog(context, this,
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE), is24) {
			@Override
			protected void onStop() {
				// Intentionally does not call super.
			}
		};
		timePickerDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						timePickerShowing = false;
					}

				});
		if (!timePickerShowing) {
			timePickerShowing = true;
			timePickerDialog.show();
		}
	}

	/**
	 * Dismisses whichever dialogs were ever created; the dismiss listeners then reset the showing
	 * flags.
	 */
	public void dismissPickers() {
		if (timePickerDialog != null) {
			timePickerDialog.dismiss();
		}
		if (datePickerDialog != null) {
			datePickerDialog.dismiss();
		}
	}

	private void showDatePicker() {
		// The selectable range runs from minDate's day up to one millisecond before maxDate's
		// midnight, so maxDate's own day cannot be chosen.
		final Time minDate = new Time();
		minDate.set(1, 0, 1970);
		final Time maxDate = new Time();
		maxDate.set(0, 0, 0, 1, 0, 2037);

		datePickerDialog = new DatePickerDialog(context, this,
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)) {

			@Override
			protected void onStop() {
				// Intentionally does not call super.
			}
		};

		datePickerDialog.getDatePicker()
				.setMinDate(minDate.toMillis(false));
		datePickerDialog.getDatePicker().setMaxDate(
				maxDate.toMillis(false) - 1);
		datePickerDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						datePickerShowing = false;
					}
				});

		if (!datePickerShowing) {
			datePickerShowing = true;
			datePickerDialog.show();
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, int year, int month,
			int dayOfMonth) {
		NoteViewEditorActivity activity = null;
		if (context instanceof NoteViewEditorActivity) {
			activity = (NoteViewEditorActivity) context;

		}

		// Only template boxes on a date-time page of NoteViewEditorActivity are checked; other
		// boxes take the picked date as it is.
		if ((mTemplateFlag) && (activity != null && activity.isDateTimePage == true)) {

			boolean isToday = DateUtil.isToday(year, month, dayOfMonth);

			boolean enableSave = DateUtil.isOnOrBeforeDate(year, month,
					dayOfMonth);
			// When isOnOrBeforeDate returns true, the picked date is replaced by today. If the
			// pick was not today, a toast names today's date; formatDate also makes the local
			// now-calendar this box's calendar there, so the time of day becomes the current one
			// too. If the pick was today, checkTodoTime may warn about the page time.
			if (enableSave) {
				Calendar calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				dayOfMonth = calendar.get(Calendar.DATE);
				if (!isToday) {
					String todayDate = formatDate(calendar);
					ToastUtil.showToast(
							context,
							String.format(
									getResources().getString(
											R.string.todo_date_invalid1),
									todayDate));
				} else {
					checkTodoTime(calendar);
				}
			}
		}

		// Only the year, month and day change; the time of day already held in calendar is kept.
		calendar.set(year, month, dayOfMonth);
		String date = formatDate(calendar);
		textView.setText(date);
		content = new SpannableStringBuilder(
				String.valueOf(calendar.getTimeInMillis()));
		// The undo action is recorded, with the new millis from getContent, before the layout is
		// notified.
		recordTextChange();
		mObjectLayout.notifyContentChanged();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		NoteViewEditorActivity activity = null;
		if (context instanceof NoteViewEditorActivity) {
			activity = (NoteViewEditorActivity) context;
		}

		if ((mTemplateFlag) && (activity != null && activity.isDateTimePage == true)) {
			Calendar pageDate = activity.getDateValue();
			if (pageDate != null) {
				boolean isToday = DateUtil.isToday(pageDate);
				boolean enableSave = DateUtil.isTimeAfterNow(hourOfDay, minute);

				// Clamping applies only when the page date is today and the picked time is not
				// after now. The current hour and minute are then used, and because formatTime
				// makes the now-calendar this box's calendar, the stored date becomes today's.
				if (isToday && !enableSave) {
					Calendar calendar = Calendar.getInstance();
					hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
					minute = calendar.get(Calendar.MINUTE);
					String todayTime = formatTime(calendar);
					ToastUtil.showToast(
							context,
							String.format(
									getResources().getString(
											R.string.todo_time_invalid1),
									todayTime));
				}
			}
		}

		// Only hour and minute are set; the date already held in calendar stays.
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);

		String time = formatTime(calendar);
		textView.setText(time);
		content = new SpannableStringBuilder(
				String.valueOf(calendar.getTimeInMillis()));
		recordTextChange();
		mObjectLayout.notifyContentChanged();
	}

	/**
	 * Only warns: if the page's time is not after now, a toast names the time from the given
	 * calendar. Nothing else changes, except that formatTime makes that calendar this box's
	 * calendar.
	 */
	public void checkTodoTime(Calendar calendar) {
		if (context instanceof NoteViewEditorActivity) {
			NoteViewEditorActivity activity = (NoteViewEditorActivity) context;
			Calendar pageTime = activity.getTimeValue();

			if (pageTime != null
					&& !DateUtil.isTimeAfterNow(
							pageTime.get(Calendar.HOUR_OF_DAY),
							pageTime.get(Calendar.MINUTE))) {
				String todayTime = formatTime(calendar);
				ToastUtil
						.showToast(
								context,
								String.format(
										getResources().getString(
												R.string.todo_time_invalid1),
										todayTime));
			}
		}
	}

	private void recordTextChange() {
		// Outside NoteViewEditorActivity, no undo action is recorded.
		if (context instanceof NoteViewEditorActivity) {
			NoteViewEditorActivity activity = (NoteViewEditorActivity) context;
			int currentIndex = activity.getCurrentIndex();
			activity.getNoteData().perform(
					ActionType.NOTE_OBJECT_SETTEXT, mNoteObject,
					getContent(), currentIndex);
		}
	}

	@Override
	protected void onActivate() {
		// Activation follows the click path, so while mClickEnabled is false it only sets it.
		onClick(textView);
	}

	@Override
	protected void onDeactivate() {

	}

	@Override
	public void setTextSize(int textSize) {
		// -1 leaves the size unchanged; any other value is applied in pixels.
		if (textSize != -1) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}
	}

	@Override
	protected SpannableStringBuilder getContent() {
		// Before any picker choice or setContent, the millis come from calendar, which must
		// already be set.
		if (content == null) {
			return new SpannableStringBuilder(String.valueOf(calendar
					.getTimeInMillis()));
		} else {
			return content;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void setBackground(int background) {
		if (background != -1) {
			textView.setBackgroundColor(background);
		}
	}

	public void setTextColor(int textColor) {
		if (textColor != -1) {
			textView.setTextColor(textColor);
		}
	}

	public void setContent(SpannableStringBuilder content) {
		// A null argument is ignored. Text that is not a number, including an empty string, leaves
		// calendar at the current time; only for the empty string is that time written back to the
		// note object, while content keeps the empty text.
		if (content != null) {
			this.content = content;
			String date = null, time = null;
			Calendar calendar = Calendar.getInstance();
			try {
				calendar.setTimeInMillis(Long.parseLong(content.toString()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Types other than 0 and 1 store content but display nothing.
			switch (type) {
			case 0:
				time = formatTime(calendar);
				if (content.toString().isEmpty()) {
					this.mNoteObject.setText(new SpannableStringBuilder(String
							.valueOf(calendar.getTimeInMillis())));
				}
				textView.setText(time);
				break;
			case 1:
				date = formatDate(calendar);
				if (content.toString().isEmpty()) {
					this.mNoteObject.setText(new SpannableStringBuilder(String
							.valueOf(calendar.getTimeInMillis())));
				}
				textView.setText(date);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Template boxes, and any box while the app is loading, keep their size; otherwise the
		// holder width follows the measured text.
		if (!mTemplateFlag && !AppFlags.isLoading()) {
			// Example: 100px of text, a 40px resize button and 8px padding give 100 + 40 + 16 = 156.
			float textWidth = textView.getPaint().measureText(s.toString());
			int textBoxPadding = CommonUtils.getDimensionPixelSize(
					getContext(), R.dimen.text_box_padding) << 1;
			int additionalWidth = CommonUtils.getDimensionPixelSize(
					getContext(), R.dimen.resize_button_width)
					+ textBoxPadding;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder
					.getLayoutParams();
			params.width = (int) textWidth + additionalWidth;
			mHolder.setLayoutParams(params);
			int additionalLeft = CommonUtils.getDimensionPixelSize(
					getContext(), R.dimen.half_button_width);
			int additionalTop = CommonUtils.getDimensionPixelSize(
					getContext(), R.dimen.rotate_button_height)
					+ additionalLeft;

			// Left adds the half button width to the holder's x, and top adds the rotate height
			// plus that half width to its y. Right and bottom subtract the inherited widthOffset
			// and heightOffset from the holder size.
			float newLeft = additionalLeft + mHolder.getX();
			float newTop = additionalTop + mHolder.getY();

			float newRight = params.width - widthOffset;
			float newBottom = params.height - heightOffset;
			mNoteObject.setBounds(newLeft, newTop, newRight, newBottom);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void setOptionMenu(EditorToolView toolView) {
		textView.setOptionMenu(toolView);
	}

	@Override
	protected boolean closePopup(AnchorPopupWindow w) {
		return super.closePopup(w);
	}

}
