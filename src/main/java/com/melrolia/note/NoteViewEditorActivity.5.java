package com.melrolia.note;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.collage.CollageSelectActivity;
import com.melrolia.note.export.ExportTask;
import com.melrolia.note.location.LocationUtils;
import com.melrolia.note.map.BaiduMapActivity;
import com.melrolia.note.map.GoogleMapActivity;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ContactObjectView;
import com.melrolia.note.view.component.DateTimeObjectView;
import com.melrolia.note.view.component.LocationObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import java.util.ArrayList;

public class NoteViewEditorActivity extends NoteBaseActivity implements View.OnClickListener, View.OnTouchListener,
		PopupMenu.OnMenuItemClickListener, View.OnLongClickListener, TextWatcher, ActionListener, NoteListener,
		EditLayout.OnStateChangedListener, DragSortGridView.DragListener, EditorToolView.ToolViewClickListener,
		ZoomPanelLayout.OnZoomChangeListener, ViewModeTopView.OnPlayTypeChangeListener,
		EditorToolView.ItemClickListener, PageZoomView.OnDragZoomListener {
	private View bottomBar;
	private EditLayout editLayout;
	private SaveInsertImageTask backgroundTask;
	private SeekBar seekBar;
	private ImageTextView imageTextView;
	private TextView titleView;
	private EditorToolView toolView;
	private ImageView nextButton;
	private ImageView previousButton;
	private ImageView addButton;
	private ObjectLayout objectLayout;
	private VoiceRecordView attachmentPanel;
	private ActionManager actionDispatcher;

	private ExportTask exporter;
	private Note2 noteDocument;
	private String notePath;
	private ArrayList<Integer> checkedTagIds = null;

	// Set when a page delete is pending
	private boolean deletePending = false;

	private boolean autoTagOnReturn = false;
	private OrientationManager busyIndicator = null;

	private void openReminderSetting() {
		// A reminder is keyed by the note name passed as "note_name", so an empty title is refused
		// before the reminder screen opens.
		if (("").equals(titleView.getText().toString())) {
			ToastUtil.showToast(this, R.string.no_reminder_name);
		} else {
			Intent intent = new Intent(NoteViewEditorActivity.this, SetReminderActivity.class);
			intent.putExtra("note_name", titleView.getText().toString());
			// The result comes back under request code 1251.
			startActivityForResult(intent, 1251);
		}
	}

	private void pickContacts() {
		Intent i = null;
		try {
			// Tries three contact pickers in turn, each with its own request code (2000, 2001,
			// 2002), so the result handler can tell which picker answered and how to read its
			// data. Only when all three are missing does the user see a toast.
			i = new Intent("android.intent.action.contacts.list.PICKMULTIPHONES");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("vnd.android.cursor.item/phone_v2");
			startActivityForResult(i, 2000);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Fall back to the other known contact pickers
			try {
				// The multi-phone picker action name differs on Android O and later.
				i = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "evenwell.intent.action.MULTI_PICKER_PHONE"
						: "android.intent.action.MULTI_PICKER_PHONE");
				startActivityForResult(i, 2001);
			} catch (ActivityNotFoundException ee) {

				try {
					i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("vnd.android.cursor.item/phone_v2");
					startActivityForResult(i, 2002);
				} catch (ActivityNotFoundException e3) {
					ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_ap_not_available);
					e3.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds an empty contact object to the current note, gives it focus and switches the editor to
	 * object state.
	 */
	private void insertContactObject() {
		NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_CONTACT);
		ContactObjectView object = new ContactObjectView(this, objectLayout, elem, true);

		objectLayout.addObject(object, true);
		object.requestFocus();
		editLayout.setState(1);
	}

	/**
	 * Adds a location object wired to the tool view's option menu and switches the editor to
	 * object state. Unlike the contact insert, it does not request focus.
	 */
	private void insertLocationObject() {

		NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_LOCATION);
		LocationObjectView object = new LocationObjectView(this, objectLayout, elem, true);
		object.setOptionMenu(toolView);
		object.setDisplayFlags(4096);

		objectLayout.addObject(object, true);
		editLayout.setState(1);
	}

	private void insertMapObject() {
		com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_map", "object_map", 1);
		com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4282, "object_map");
		Intent i = null;
		// Without Google Play services the Baidu map is used; both screens answer on request code
		// 1245.
		if (LocationUtils.isGooglePlayServicesAvailable(getApplicationContext())) {
			i = new Intent(this, GoogleMapActivity.class);
		} else {
			i = new Intent(this, BaiduMapActivity.class);
		}
		startActivityForResult(i, 1245);

	}

	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 5:
			// rebuild the export dialog so it shows the latest content
			removeDialog(id);
			onCreateDialog(id);
			break;
		case 13: {
			((EditText) dialog.findViewById(R.id.password)).setText("");
			break;
		}
		default:
			break;
		}

		// The base class prepares the dialog after the per-id handling above.
		super.onPrepareDialog(id, dialog);
	};

	/**
	 * Handles every editor tool button and insert-menu item. The editLayout states used here are 0
	 * for keyboard text, 1 for objects, 2 for brush drawing and 3 for handwriting.
	 */
	@Override
	public void onToolItemSelected(int itemId, int position) {
		switch (itemId) {
		case R.id.save:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[32], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4224, "edit_mode_save_btn");

			// The current tool state is switched back to 0 and editing is finished before saving,
			// and the tool panel is closed only if it is showing.
			int state = getToolState();
			swapToolState(state, 0);
			finishEditing();
			if ((bottomBar.getVisibility() == View.VISIBLE)) {
				toggleToolPanel();

			}
			if (AppFlags.isDebug()) {
				AppFlags.setEnabled(true);
			}
			saveNote();
			break;
		case R.id.insert:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[28], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4221, "edit_mode_object_btn");
			toolView.updateLayerVisibility(-1);
			// With existing objects, the last one is made active. With none, the insert layer
			// opens only for a valid position of 0 or more; otherwise only the -1 update above
			// takes effect.
			if (objectLayout.getChildCount() > 0) {
				editLayout.setState(1);
				objectLayout.activateLastObject();
			} else {
				if (toolView != null && position >= 0) {
					toolView.updateLayerVisibility(1);
					editLayout.setState(1);
				}
			}
			break;
		case R.id.text_handwrite:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[27], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4219, "edit_mode_handwriting_btn");
			// Text highlighting is hidden in handwriting mode and shown again when switching back
			// to keyboard input.
			editLayout.setState(3);
			toolView.textHighlightButton.setVisibility(View.GONE);
			break;
		case R.id.text_keyboard:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[25], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4218, "edit_mode_text_btn");
			editLayout.setState(0);
			toolView.textHighlightButton.setVisibility(View.VISIBLE);
			break;
		case R.id.undo:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[30], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4222, "edit_mode_undo_btn");
			actionDispatcher.undo();
			break;
		case R.id.redo:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[31], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4223, "edit_mode_redo_btn");
			actionDispatcher.redo();
			break;
		case R.id.scrawl_brush:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[26], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4220, "edit_mode_drawing_btn");
			editLayout.setState(2);
			break;
		case R.id.setbg:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[37], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4228, "edit_mode_background_btn");

			showDialog(2);
			break;
		case R.id.share:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[35], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4225, "edit_mode_share_btn");

			setPlayVisible(true);
			showDialog(4);
			break;
		case R.id.export:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[36], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4229, "edit_mode_export_btn");

			setPlayVisible(true);
			showDialog(5);
			break;
		case R.id.note_edit_print: {
			printNote();
			break;
		}

		case R.id.note_edit_cancel_encrypt: {
			showDialog(13);
			break;
		}
		case R.id.note_edit_encrypt: {
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[38], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4230, "edit_mode_encryption_btn");

			// Removing first makes showDialog build a new dialog through onCreateDialog instead of
			// reusing the cached one with its old input.
			removeDialog(12);
			showDialog(12);
			break;
		}
		case R.id.rename:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[33], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4226, "edit_mode_rename_btn");

			showDialog(10);
			break;
		case R.id.delete_page:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[34], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4227, "edit_mode_delete_page_btn");

			// The pending flag is set and the add button disabled before deletePage runs, so no
			// page can be added while the delete is in progress.
			deletePending = true;
			addButton.setEnabled(false);
			deletePage();
			break;
		case R.id.insert_textbox:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_textbox", "object_textbox", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4271, "object_textbox");

			showDialog(7);
			break;
		case R.id.insert_collage_image:
			Intent i = new Intent();
			i.setClass(this, CollageSelectActivity.class);
			startActivityForResult(i, 2006);
			// The lock is taken right after the collage picker starts; its result returns under
			// request code 2006.
			busyIndicator.lock();
			break;
		case R.id.insert_image:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[29], "pass", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4272, "object_image");

			showDialog(1);
			break;
		case R.id.insert_contact:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_contact", "object_contact", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4273, "object_contact");

			// Contact, reminder, location and map inserts go through a runtime permission request,
			// each with its own code (674, 676, 666, 668).
			dispatchPermissionRequest(674);
			break;
		case R.id.insert_clip_art: {
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_clip_art", "object_clip_art", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4274, "object_clip_art");
			Intent intent = new Intent(this, SelectClipArtActivity.class);
			startActivityForResult(intent, 1244);
			break;
		}
		case R.id.insert_shape: {
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_sharp", "object_sharp", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4275, "object_sharp");
			Intent intent = new Intent(this, SelectShapePathActivity.class);
			startActivityForResult(intent, 1246);
			break;
		}
		case R.id.insert_clipboard:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_clipboard", "object_clipboard", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4276, "object_clipboard");
			pasteFromClipboard();
			break;
		case R.id.insert_time: {
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_time", "object_time", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4277, "object_time");

			NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_TIME);
			DateTimeObjectView object = new DateTimeObjectView(this, objectLayout, elem);
			// Type 0 makes this object show the time; the date insert below uses type 1.
			object.setType(0, true);
			object.setOptionMenu(toolView);
			objectLayout.addObject(object, true);
			editLayout.setState(1);
			break;
		}
		case R.id.insert_date: {
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_date", "object_date", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4278, "object_date");
			NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_DATE);
			DateTimeObjectView object = new DateTimeObjectView(this, objectLayout, elem);
			object.setType(1, true);
			objectLayout.addObject(object, true);
			editLayout.setState(1);
			break;
		}
		case R.id.insert_reminder:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_reminder", "object_reminder", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4279, "object_reminder");
			dispatchPermissionRequest(676);
			break;
		case R.id.insert_weather:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_weather", "object_weather", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4280, "object_weather");
			showDialog(8);
			break;
		case R.id.insert_location:
			com.melrolia.note.stats.StatsReporter.reportEvent(this, "object_location", "object_location", 1);
			com.melrolia.note.stats.StatsReporter.reportClick(this, 437, 4281, "object_location");

			dispatchPermissionRequest(666);
			break;
		case R.id.insert_map:
			dispatchPermissionRequest(668);
			break;
		case R.id.textbox_bg:
			showDialog(9);
			break;
		default:
			break;
		}

	}

}
