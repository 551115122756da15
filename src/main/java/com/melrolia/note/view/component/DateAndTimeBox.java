/*
 * Shows a stored instant as a time or a short date inside a note object view, and lets the user
 * change it through Android picker dialogs. The instant is kept as epoch milliseconds written as
 * decimal text, which setContent parses and getContent returns. setType must run after the
 * three-argument constructor, because it inflates the label that the other methods use. For new
 * objects it also fills mCalendar, and otherwise setContent does. The first click only arms
 * editing and a later click opens a picker. onTimeSet or onDateSet then update mCalendar, the
 * label and mText, record a set-text action and notify the parent. Label changes resize the holder
 * to fit the text.
 */
package com.melrolia.note.view.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.utility.SaveHelper;
import com.melrolia.note.utility.Utils;

import fih.android.widget.TextView;

import java.util.Calendar;

public class DateAndTimeBox extends NoteObjectView implements TimePickerDialog.OnTimeSetListener,
        DatePickerDialog.OnDateSetListener, TextWatcher {

    /**
     * Bounds for the date picker: midnight on 1 January 1970 up to the last millisecond of 2036.
     */
    private static final int BEGIN_YEAR = 1970;
    private static final int END_YEAR = 2036;

    /**
     * Zero means the note object gave no size, so initView leaves the inflated size alone.
     */
    private int textsize = 0;
    private int textcolor = Color.BLACK;
    private int textbgcolor = Color.TRANSPARENT;

    /**
     * Holds one of the TYPE_ constants and picks the formatting, the dialog and whether a label
     * exists at all.
     */
    private int mType;
    private TextView mTextView;
    /**
     * Assigned by getDisplayTime and getDisplayDate, so it always matches the last formatted
     * label; both pickers open on its values.
     */
    private Calendar mCalendar;
    /**
     * These keep at most one picker of each kind open at a time; each flag is cleared again by its
     * dialog's dismiss listener.
     */
    private boolean hasTimeDialogShown = false, hasDateDialogShown = false;

    private Context mContext;

    public static final int TYPE_TIME = 0;
    public static final int TYPE_DATE = 1;
    public static final int TYPE_CALENDAR = 2;

    /**
     * Null until a value is picked or setContent runs; getContent falls back to mCalendar while it
     * is null.
     */
    private SpannableStringBuilder mText;

    public DateAndTimeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateAndTimeBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Size and colours are copied here because initView, called later from setType, applies them
     * to the inflated label.
     */
    public DateAndTimeBox(Context context, ObjectLayout parent, INoteObject noteObject) {
        super(context, parent, noteObject);

        mContext = context;
        this.textsize = noteObject.getTextBoxFontSize();
        this.textcolor = noteObject.getTextBoxFontColor();
        this.textbgcolor = noteObject.getTextBoxColor();
    }

    /**
     * The calendar type gets no label. The minimum height is one text line plus three paddings,
     * e.g. 40px + 3 × 8px = 64px.
     */
    private void initView() {
        if (mType == TYPE_CALENDAR) {
            return;
        }
        mTextView = (TextView) LayoutInflater.from(mContext).inflate(
                R.layout.time_date_box, null, false);
        if (textsize != 0) {
            setTextSize(textsize);
        }
        setTextColor(textcolor);
        setBackground(textbgcolor);
        mTextView.setOnClickListener(this);
        mTextView.addTextChangedListener(this);

        int minWidth = getContext().getResources().getDimensionPixelSize(R.dimen.textbox_min_width);
        int minHeight = mTextView.getLineHeight()
                + getContext().getResources().getDimensionPixelSize(R.dimen.text_box_padding) * 3;
        setMin(minWidth, minHeight);
        setDragable(true);
        setContentView(mTextView, null, true);
    }

    /**
     * For a new object the label shows now, and the note object text gets a separate
     * Calendar.getInstance() reading, so the stored millis can be a little later than the shown
     * value. TYPE_CALENDAR sets nothing here.
     */
    public void setType(int type, boolean isNew) {
        mType = type;
        initView();

        if (isNew) {
            Calendar cal = Calendar.getInstance();
            switch (type) {
                case TYPE_TIME: {
                    String time = getDisplayTime(cal);
                    mTextView.setText(time);

                    mNoteObject.setText(new SpannableStringBuilder(String.valueOf(Calendar
                            .getInstance().getTimeInMillis())));
                    break;
                }
                case TYPE_DATE:
                    String date = getDisplayDate(cal);
                    mTextView.setText(date);

                    mNoteObject.setText(new SpannableStringBuilder(String.valueOf(Calendar
                            .getInstance().getTimeInMillis())));
                    break;
            }
        }

    }

    public int getType() {
        return mType;
    }

    @Override
    public void onClick(View v) {
        // mNeedChangeToEdit comes from NoteObjectView; the first click only arms it, so a picker
        // opens from the second click on.
        if (!mNeedChangeToEdit) {
            mNeedChangeToEdit = true;
        } else {
            switch (mType) {
                case TYPE_TIME:
                    showTimeDialog();
                    break;
                case TYPE_DATE:
                // The calendar type shares the date picker.
                case TYPE_CALENDAR:
                    showDateDialog();
                    break;
            }
        }
    }

    /**
     * Any system setting other than "24", including null, gives 12-hour output with an AM/PM
     * marker, e.g. 14:05 becomes 02:05 PM instead of 14:05.
     */
    private String getDisplayTime(Calendar cal) {
        this.mCalendar = cal;
        String timeFormat = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.TIME_12_24);
        boolean is24 = "24".equals(timeFormat);
        String format;
        if (is24) {
            format = "HH:mm";
        } else {
            format = "hh:mm aa";
        }
        String time = DateFormat.format(format, cal).toString();
        return time;
    }

    /**
     * Uses the user's locale short date format.
     */
    private String getDisplayDate(Calendar cal) {
        this.mCalendar = cal;

        java.text.DateFormat shortDateFormat = DateFormat.getDateFormat(mContext);
        String date = shortDateFormat.format(mCalendar.getTime());
        return date;
    }

    /**
     * The dialog is built on every call but shown only when none is open.
     */
    private void showTimeDialog() {
        String timeFormat = Settings.System.getString(mContext.getContentResolver(),
                Settings.System.TIME_12_24);
        boolean is24Hour = "24".equals(timeFormat);
        TimePickerDialog timePicker = new TimePickerDialog(mContext, this,
                mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), is24Hour) {

            @Override
            protected void onStop() {
                // intentionally empty: stopping the dialog must not deliver a value
            }
        };
        timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasTimeDialogShown = false;
            }
        });
        if (!hasTimeDialogShown) {
            hasTimeDialogShown = true;
            timePicker.show();
        }
    }

    private void showDateDialog() {
        Time minDate = new Time();
        // Time.set(day, month, year) gives local midnight; month is zero-based, so 0 is January.
        minDate.set(1 /* day */, 0 /* month */, BEGIN_YEAR /* year */);

        Time maxDate = new Time();
        // The maximum is midnight on 1 January 2037, and one millisecond is subtracted below to
        // end the range in 2036.
        maxDate.set(0 /* second */, 0/* minute */, 0 /* hour */, 1/* day */, 0 /* month */,
                END_YEAR + 1 /* year */);

        DatePickerDialog datePicker = new DatePickerDialog(mContext, this,
                mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)) {

            @Override
            protected void onStop() {
                // intentionally empty: stopping the dialog must not deliver a value
            }
        };

        datePicker.getDatePicker().setMinDate(minDate.toMillis(false));
        datePicker.getDatePicker().setMaxDate(maxDate.toMillis(false) - 1);

        datePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasDateDialogShown = false;
            }
        });
        if (!hasDateDialogShown) {
            hasDateDialogShown = true;
            datePicker.show();
        }
    }

    /**
     * Only year, month and day change; the time of day in mCalendar is kept.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        mCalendar.set(year, month, day);
        String date = getDisplayDate(mCalendar);
        mTextView.setText(date);

        // mText must be set before doAction, because doAction records getContent(), which returns
        // mText.
        mText = new SpannableStringBuilder(String.valueOf(mCalendar.getTimeInMillis()));

        doAction();
        mParent.onObjectChange();

    }

    /**
     * Seconds and milliseconds stay as they were in mCalendar.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);

        String time = getDisplayTime(mCalendar);
        mTextView.setText(time);

        mText = new SpannableStringBuilder(String.valueOf(mCalendar.getTimeInMillis()));

        doAction();

        mParent.onObjectChange();
    }

    /**
     * The action is recorded only when the context is the editor activity; elsewhere the parent is
     * still notified by the caller.
     */
    private void doAction() {
        if (mContext instanceof NoteViewEditorActivity) {
            NoteViewEditorActivity activity = ((NoteViewEditorActivity) mContext);
            int screenIndex = activity.getCurrentScreenIndex();

            activity.getActionProxy().doAction(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject,
                    getContent(), screenIndex);
        }
    }

    @Override
    protected void onObjectEdit() {
        onClick(mTextView);
    }

    /**
     * Falls back to mCalendar's current millis when no content has been set or picked yet.
     */
    @Override
    protected SpannableStringBuilder getContent() {
        return mText == null ? new SpannableStringBuilder(String.valueOf(mCalendar
                .getTimeInMillis())) : mText;
    }

    public void setBackground(int color) {
        mTextView.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * A size of -1 is ignored; sizes are in pixels.
     */
    @Override
    public void setTextSize(int size) {
        if (size != -1) {
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Null input is ignored. Text that does not parse leaves cal at the current time, so the label
     * shows now, e.g. "0" shows 1 January 1970 UTC but "abc" shows the present.
     */
    public void setContent(SpannableStringBuilder ssb) {
        if (ssb != null) {
            mText = ssb;

            Calendar cal = Calendar.getInstance();
            try {
                long time = Long.parseLong(ssb.toString());
                cal.setTimeInMillis(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            switch (mType) {
                case TYPE_TIME: {
                    String time = getDisplayTime(cal);
                    // For empty input the note object text is replaced with the current millis,
                    // while mText stays the empty builder.
                    if (ssb.toString().isEmpty()) {
                        mNoteObject.setText(new SpannableStringBuilder(String.valueOf(cal
                                .getTimeInMillis())));
                    }
                    mTextView.setText(time);
                    break;
                }
                case TYPE_DATE:
                    String date = getDisplayDate(cal);
                    if (ssb.toString().isEmpty()) {
                        mNoteObject.setText(new SpannableStringBuilder(String.valueOf(cal
                                .getTimeInMillis())));
                    }
                    mTextView.setText(date);
                    break;
            }
        }

    }

    @Override
    protected void onRemoveCursor() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skipped for templates and while SaveHelper has text frozen.
        if (!this.mIsTemplate && !SaveHelper.getTextFrozen()) {
            FrameLayout.LayoutParams params = null;
            TextView tv = mTextView;
            float textWidth = tv.getPaint().measureText(s.toString());

            // The new width is the text width plus two paddings and the resize button, e.g. 120 +
            // 2 × 8 + 30 = 166px.
            int offsetValue = Utils.getDimen(getContext(), R.dimen.text_box_padding) * 2;
            offsetValue += Utils.getDimen(getContext(), R.dimen.resize_button_width);
            params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
            params.width = (int) textWidth + offsetValue;

            mHolder.setLayoutParams(params);

            // The note object's area is offset from the holder by half a button width and the
            // rotate button height, with the holder offsets subtracted from its size.
            int x = Utils.getDimen(getContext(), R.dimen.half_button_width);
            int y = x + Utils.getDimen(getContext(), R.dimen.rotate_button_height);
            this.mNoteObject.setArea(mHolder.getX() + x, mHolder.getY() + y, params.width
                    - mWidthOffset, params.height - mHeightOffset);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
