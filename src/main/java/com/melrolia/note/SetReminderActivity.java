package com.melrolia.note;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets a reminder for the note named by "note_name": the user picks a date and a time, and an
 * event with that title and an alert at its start goes into the device calendar (the editor asks
 * for WRITE_CALENDAR first). RESULT_OK once the event is written; cancelling or a failed write
 * gives RESULT_CANCELED.
 */
public class SetReminderActivity extends Activity {

	private static final String TAG = "SetReminderActivity";

	private String noteName;
	private Calendar when = Calendar.getInstance();

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			setResult(RESULT_CANCELED);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.reminder);
		noteName = getIntent().getStringExtra("note_name");
		// Finding a calendar to write to needs READ_CALENDAR, from the same group as the
		// WRITE_CALENDAR the editor holds.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.READ_CALENDAR }, 1);
		} else {
			showDatePicker();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		showDatePicker();
	}

	private void showDatePicker() {
		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				when.set(year, month, day);
				showTimePicker();
			}
		}, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	private void showTimePicker() {
		TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hour, int minute) {
				when.set(Calendar.HOUR_OF_DAY, hour);
				when.set(Calendar.MINUTE, minute);
				when.set(Calendar.SECOND, 0);
				when.set(Calendar.MILLISECOND, 0);
				setResult(addReminder(when.getTimeInMillis()) ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		}, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), DateFormat.is24HourFormat(this));
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	/**
	 * Writes the event into the first calendar the user may add events to, with an alert at its
	 * start. False when there is no such calendar or the provider refuses the write.
	 */
	private boolean addReminder(long start) {
		ContentResolver cr = getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(CalendarContract.Calendars.CONTENT_URI,
					new String[] { CalendarContract.Calendars._ID },
					CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + ">=?",
					new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				Log.w(TAG, "no writable calendar");
				return false;
			}
			ContentValues event = new ContentValues();
			event.put(CalendarContract.Events.CALENDAR_ID, cursor.getLong(0));
			event.put(CalendarContract.Events.TITLE, noteName);
			event.put(CalendarContract.Events.DTSTART, start);
			event.put(CalendarContract.Events.DTEND, start);
			event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			event.put(CalendarContract.Events.HAS_ALARM, 1);
			Uri eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, event);
			if (eventUri == null) {
				return false;
			}
			ContentValues reminder = new ContentValues();
			reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
			reminder.put(CalendarContract.Reminders.MINUTES, 0);
			reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
			return cr.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null;
		} catch (RuntimeException e) {
			// A denied calendar permission surfaces here as a SecurityException.
			Log.w(TAG, "reminder not written", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
