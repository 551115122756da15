/*
 * Runs the note search screen: the action bar holds a spinner that picks the search mode and an
 * edit text whose search key starts a query. startSearch clears the previous results and cursors
 * and starts a SearchTask. That task searches note titles or tag names through the content
 * provider, or, in "all" mode, scans each mounted volume's ".notes" folder for matching names,
 * drawing text or tags. showResults then puts the matching adapter on the list on the UI thread.
 * Tapping a row opens the note, asking for a password first when an encrypt.ml file exists, or
 * opens the tag's file list. Messages between a static decode thread and a UI-thread handler load
 * row thumbnails and drop entries whose files have gone.
 */
package com.melrolia.note.note3;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.NoteViewHolder;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.model.BitmapCache;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteInfo;
import com.melrolia.note.note3.adapter.FolderListAdapter;
import com.melrolia.note.note3.adapter.NoteListAdapter;
import com.melrolia.note.note3.data.FilterType;
import com.melrolia.note.note3.data.Note2;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.note3.data.SortOrder;
import com.melrolia.note.note3.view.adapter.SearchTypeAdapter;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.storage.StorageManager;
import com.melrolia.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

public class Note3SearchActivity extends ListActivity {

	private String logTag = "Note3SearchActivity";
	private ActionBar actionBar;
	private Spinner searchTypeSpinner;
	private View actionBarView;
	private EditText searchEditText;
	/**
	 * Time of the last accepted search key press, used with currentTime to ignore a second press
	 * that comes within 200 ms.
	 */
	private long lastSearchTime = 0;
	private long currentTime = 0;
	/**
	 * Result of the title search; the list adapter reads from it, so it stays open until
	 * startSearch or onDestroy closes it.
	 */
	private Cursor titleCursor;
	/**
	 * Result of the tag search; it is closed at the same two points as titleCursor.
	 */
	private Cursor tagCursor;
	/**
	 * Cursor for the "all" search, built in showResults from the collected ids; it is closed at
	 * the same two points.
	 */
	private Cursor pendingCursor;
	private ListView listView;
	/**
	 * Set to null whenever the mode changes or a search starts; message 275 only notifies it when
	 * it is non-null.
	 */
	private BaseAdapter listAdapter;
	private SearchTask searchTask;
	/**
	 * Note row ids collected by the "all" search. They are collected on the worker thread and
	 * handed to this field in showResults.
	 */
	ArrayList<Long> selectedIds;

	/**
	 * Entries checked by message 274 on the decode thread; any entry whose path no longer exists
	 * is removed from this list.
	 */
	private ArrayList<SearchItem> items;
	/**
	 * Read by dialog 17, which takes the password file location from getPath and the provider row
	 * id from getTime.
	 */
	private NoteViewHolder currentItem = null;
	// 0: title, 1: tag, 2: all
	private int searchMode = -1;
	// Action bar search type spinner adapter
	SearchTypeAdapter spinnerAdapter;

	/**
	 * Created and started once, when the class loads. Its looper backs thumbnailHandler, so
	 * thumbnail decoding and file checks run off the UI thread.
	 */
	private static final HandlerThread decodeThread = new HandlerThread("searchlistDecodeThread");
	static {
		decodeThread.start();
	}
	
    
    /**
     * Each of the three known menu ids empties the list and the collected ids and sets searchMode.
     * No search runs here; the new mode takes effect at the next search key press. Any other id
     * leaves the mode unchanged.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        	Log.d("nsjnsjlog", "arg2=" + position);
			if (spinnerAdapter != null) {
				SearchTypeAdapter.MenuId menuId = spinnerAdapter.getMenuId(position);
				Log.d(logTag, "menuId=" + menuId);
				switch (menuId) {
				case ACTIONBAR_SORTBY_TITLE:
					Log.d(logTag, "=====ACTIONBAR_SORTBY_TITLE======");
					listAdapter = null;
					if (selectedIds != null)
						selectedIds.clear();
					listView.setAdapter(listAdapter);
					searchMode = 0;
					break;
				case ACTIONBAR_SORTBY_TAG:
					Log.d(logTag, "=====ACTIONBAR_SORTBY_TAG======");
					listAdapter = null;
					if (selectedIds != null)
						selectedIds.clear();
					listView.setAdapter(listAdapter);
					searchMode = 1;
					break;
				case ACTIONBAR_SORTBY_ALL:
					Log.d(logTag, "=====ACTIONBAR_SORTBY_ALL======");
					listAdapter = null;
					if (selectedIds != null)
						selectedIds.clear();
					listView.setAdapter(listAdapter);
					searchMode = 2;
					break;
				default:
					break;
				}
			}
		}
        public void onNothingSelected(AdapterView<?> arg0) {}
    };
	

	
	/**
	 * Holds only the file path that message 274 tests for existence.
	 */
	public class SearchItem {
		// Path of the note file
		private String path;
	}

	/**
	 * doInBackground runs the query on a worker thread and stores its outcome in tagAdapter,
	 * noteAdapter or foundIds. onPostExecute then runs on the UI thread and installs the result
	 * through showResults.
	 */
	private class SearchTask extends AsyncTask<Void, ArrayList<SearchItem>, Void> {
		private FolderListAdapter tagAdapter = null;
		private NoteListAdapter noteAdapter = null;
		private ArrayList<Long> foundIds = null;

		protected Void doInBackground(Void... params) {
			return searchInBackground(params);
		}

		protected void onProgressUpdate(ArrayList<SearchItem>... progresses) {
			publishResults(progresses);
		}

		@Override
		protected void onPostExecute(Void result) {
			showResults(result);
		}

		/**
		 * Passes the progress to the base onProgressUpdate; the progress list is not otherwise
		 * used.
		 */
		protected void publishResults(ArrayList<SearchItem>... progresses) {
			super.onProgressUpdate(progresses);
			if (progresses[0] != null) {
				// Update Adapter with the progress if needed

			}
		}

		/**
		 * The query text is lower-cased so that the "all" search can compare it with lower-cased
		 * names and contents.
		 */
		protected Void searchInBackground(Void... p) {
			actionBar.getSelectedNavigationIndex();
			String searchContent = searchEditText.getEditableText().toString()
					.toLowerCase();
			// With an empty query no adapter is built, so showResults sets a null adapter and the
			// list stays empty.
			if (null == searchContent || TextUtils.isEmpty(searchContent)) {
				return null;
			}
			Log.d(logTag, "searchContent=" + searchContent + ",flag=" + searchMode);
			// searchMode is still -1 until the spinner reports a selection; that value falls to
			// default and nothing is searched.
			switch (searchMode) {
			case 0:
				// by title
				StatsReporter
						.trackEvent(Note3SearchActivity.this,
								AppConstants.EVENT_NAMES[17], "pass", 1);
				StatsReporter.onDataEvent(Note3SearchActivity.this,
						433,
						404,
						"search_title_btn");
				// If the query throws, for example on a null cursor, the exception is swallowed
				// and noteAdapter stays null, so the list shows nothing.
				try {
					titleCursor = searchByTitle(searchContent);
					Log.d(logTag, "mNoteFileCursor getCount="
							+ titleCursor.getCount());
					noteAdapter = new NoteListAdapter(Note3SearchActivity.this,
							titleCursor, SortOrder.TITLE);
				} catch (Exception e) {
				}
				break;
			case 1:
				// by tag
				StatsReporter.trackEvent(Note3SearchActivity.this,
						"search_tag_button", "pass", 1);
				StatsReporter.onDataEvent(Note3SearchActivity.this,
						4010,
						4010,
						"search_tag_button");
				// An exception here is swallowed, but the adapter below is still built from
				// whatever tagCursor holds.
				try{
					tagCursor = searchByTag(searchContent);
					Log.d(logTag, "mNoteTagCursor getCount="
							+ tagCursor.getCount());
				}catch (Exception e) {
				}
				tagAdapter = new FolderListAdapter(Note3SearchActivity.this,
						tagCursor, FilterType.TAGS);
				break;
			case 2:
				// by name
				StatsReporter
						.trackEvent(Note3SearchActivity.this,
								AppConstants.EVENT_NAMES[18], "pass", 1);
				StatsReporter.onDataEvent(Note3SearchActivity.this,
						433,
						405,
						"search_all_btn");
				// Only volumes that are non-null and report MEDIA_MOUNTED are scanned; the others
				// are skipped.
				StorageManager sm = StorageManager
						.getInstance(Note3SearchActivity.this);
				StorageVolume[] volumes = sm.getVolumes();
				// This local list, not the field of the same name, collects the ids. It reaches
				// the field through foundIds when showResults runs on the UI thread.
				ArrayList<Long> selectedIds = new ArrayList<Long>();
				for (StorageVolume volume : volumes) {
					if (volume == null || !android.os.Environment.MEDIA_MOUNTED.equals(sm.getVolumeState(volume.getPath()))) {
						continue;
					}
					// Notes live under "<volume>/.notes". Each child is taken only if it exists,
					// is readable, is a directory and its name ends with ".note".
					File file = new File(volume.getPath() + File.separator + ".notes");
					Log.d(logTag, "searchByName directory is:" + file);
					if (!file.exists()) {
						Log.d(logTag, "searchByName directory is not exist");
						continue;
					}
					File[] files = file.listFiles();
					int nums = files.length;
					Log.d(logTag, "searchByName length " + nums);
					for (int i = 0; i < nums; i++) {
						boolean result = false;
						File folder = files[i];
						Log.d(logTag, "searchByName folder is:" + folder);
						if (folder.exists() && folder.canRead()
								&& folder.isDirectory()) {
							if (!folder.getName().endsWith(".note")) {
								continue;
							}
						} else {
							continue;
						}
						// 1. check title.
						String metaPath = folder.getAbsolutePath() + File.separator + "meta.xml";
						// The checks run cheapest first: the name from meta.xml, then the drawing
						// text from content.xml only if the name did not match, then the tags only
						// if neither matched.
						String name = NoteUtils.readNoteName(metaPath);
						if (name != null) {
							result = name.toLowerCase().contains(searchContent);
						}
						Log.d(logTag, ">>>>>>result2=" + result);
						// 2. check content.
						if (!result) {
							String contentPath = folder.getAbsolutePath() + File.separator + "content.xml";
							String content = NoteUtils.readDrawingText(contentPath);
							Log.d(logTag, ">>>>>>content=" + content);
							if (content != null) {
								content = content.toLowerCase();
								result = result || content.contains(searchContent);
							}
						}
						// tag_id stays -1 when the name or content matched; any other value marks
						// a tag match, whose rows are then filtered by tag below.
						long tag_id = -1;
						ArrayList<Long> tagIds = new ArrayList<Long>();
						if (result) {
							// title or content contains the searchContent
						} else {
							// This tag query depends only on searchContent, so it returns the same
							// rows for each folder it is run for.
							Cursor c = searchByTag(searchContent);
							// 3. check tag.
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								// Every matching tag row's _id is kept, so with tag rows 3 and 7
								// both tags are tested against the note below.
								do {
									int columnIndex = c.getColumnIndex("_id");
									long _id = c.getLong(columnIndex);
									tag_id = _id;
									tagIds.add(_id);
								} while (c.moveToNext());
								// Any tag whose name matches makes the folder a candidate. Whether
								// a given note row really carries one of those tags is checked
								// when the rows are read.
								result = true;
							}
							if (c != null) {
								c.close();
							}
						}

						Log.d(logTag, ">>>>>>result3=" + result);
						if (result) {
							// Finds the provider rows whose "note" column equals this folder's
							// absolute path and collects their _id values.
							Cursor c = getContentResolver()
									.query(NoteContract.NOTES_CONTENT_URI,
											null, "note=?",
											new String[] { folder.getAbsolutePath() }, null);
							if (c != null && c.getCount() > 0) {
								c.moveToFirst();
								do {
									int columnIndex = c
											.getColumnIndex("_id");
									long noteid = c.getLong(columnIndex);
									// tag_id -1 means title or content matched, so every row for
									// this folder path is taken. Otherwise a row is taken only if
									// one of those tags is on it.
									if(tag_id != -1){
										for (long tagId : tagIds) {
											if(NoteUtils.isTagOnNote(Note3SearchActivity.this, (int)tagId,(int)noteid)){
												selectedIds.add(noteid);
												break;
											}
										}
									}else{
										selectedIds.add(noteid);
									}
									Log.d(logTag, ">>>>>>noteid="+noteid);
									Log.d(logTag, ">>>>>>itemIdList="+selectedIds.size());
								} while (c.moveToNext());
							}
							if (c != null) {
								c.close();
							}

						}

					}
				}
				Log.d(logTag, ">>>itemIdList size=="+selectedIds.size());
				for(int i=0;i<selectedIds.size();i++){
					Log.d(logTag, ">>>itemIdList id=="+String.valueOf(selectedIds.get(i)));
				}
				// Hands the collected ids to the task so that showResults can copy them into the
				// activity field on the UI thread.
				foundIds = selectedIds;
				break;
			default:
				break;
			}
			return null;
		}

		/**
		 * Runs on the UI thread. In mode 2 it turns the ids into a literal selection; for ids 3
		 * and 7 the loop adds a comma only between entries, giving "_id IN (3,7)". The query is
		 * sorted by title, and its cursor is kept in pendingCursor so it can be closed later.
		 */
		protected void showResults(Void result) {
			Log.d(logTag, "searchTask...onPostExecute");
			if (foundIds != null) {
				selectedIds = foundIds;
			}
			// With no ids no query is made; noteAdapter stays null and the list is cleared.
			if (searchMode == 2 && selectedIds != null && selectedIds.size() > 0) {
				StringBuffer b = new StringBuffer();
				b.append("_id IN (");
				for (int i = 0; i < selectedIds.size(); ++i) {
					b.append(selectedIds.get(i));
					if(i<selectedIds.size()-1){
						b.append(",");
					}
					
				}
				b.append(")");
				String selection = b.toString();
				Cursor c = getContentResolver().query(
						NoteContract.NOTES_CONTENT_URI, null, selection, null,
						"title");
				Log.d(logTag, "searchTask...c getCount===" + c.getCount());
				pendingCursor = c;
				noteAdapter = new NoteListAdapter(Note3SearchActivity.this, c);
			}
			// Mode 1 shows the tag adapter, while modes 0 and 2 show the note adapter. When the
			// chosen adapter is null, the last branch sets the list to a null adapter.
			if(searchMode == 1 && tagAdapter != null){
				listView.setAdapter(tagAdapter);
			}else if(searchMode == 0 && noteAdapter != null){
				listView.setAdapter(noteAdapter);
			}else {
				listView.setAdapter(noteAdapter);
			}
		}
	}

	/**
	 * Sets up the custom action bar with the mode spinner and the search field, and takes the
	 * ListActivity's list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Set ActionBar display options too.
		actionBarView = getLayoutInflater()
				.inflate(R.layout.note_search_actionbar, null);
		// Lookups use the view that the action bar builds from this layout, read back with
		// getCustomView, not the one inflated just above.
		actionBar.setCustomView(R.layout.note_search_actionbar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBarView = actionBar.getCustomView();

		searchTypeSpinner = (Spinner) actionBarView
				.findViewById(R.id.search_type);
		spinnerAdapter = new SearchTypeAdapter(this);
		searchTypeSpinner.setAdapter(spinnerAdapter);
		spinnerAdapter.notifyDataSetChanged();
		searchTypeSpinner.setOnItemSelectedListener(spinnerListener);

		searchEditText = (EditText) actionBarView.findViewById(R.id.search_text);
		// Limits the query to the same maximum length as a note title.
		final InputFilter[] FILTERS = new InputFilter[1];
		FILTERS[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.note_title_max_length));
		searchEditText.setFilters(FILTERS);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView view, int actionId,
							KeyEvent event) {
						boolean result = false;
						if (view.getId() == R.id.search_text) {
							if (actionId == EditorInfo.IME_ACTION_SEARCH
									|| actionId == EditorInfo.IME_NULL) {
								// A search key press and an IME_NULL key event 50 ms later start
								// only one search, because the second is within 200 ms. Ignored
								// presses still return true, so the editor treats them as handled.
								currentTime = System.currentTimeMillis();
								if (currentTime - lastSearchTime > 200) {
									lastSearchTime = currentTime;
									startSearch();
								}
								result = true;
							}
						}
						return result;
					}
				});

		// getListView is valid only after setContentView has installed the layout above.
		listView = getListView();
	}

	/**
	 * Also passes every other key to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Do not leave the search box open when going "home";
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Casts the tapped row to the type that the current mode's adapter returns. A failed cast or a
	 * missing file lands in the catch, which shows a toast.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Log.d(logTag, "onListItemClick...");
		Object o = l.getItemAtPosition(position);
		switch (searchMode) {
		case 0:
			// by title
			try {
				// A row in mode 0 comes from NoteListAdapter and is cast to Note2.
				Note2 note = (Note2) o;
				String mEncryptNoteFile = note.getFolderPath() + "//encrypt.ml";
				File encryptNoteFile = new File(mEncryptNoteFile);
				// An encrypt.ml file inside the note folder marks the note as locked; in that case
				// the editor opens only after the password dialog succeeds.
				if (encryptNoteFile.exists()) {
					// ask for the password first
					verifyPasswordAndOpen(note.getFolderPath(), note.getId());
				} else {
					// Opens the provider row by id in the editor, passes the parent folder id as
					// "folder_id", and closes the search screen.
					Uri uri = ContentUris.withAppendedId(
							NoteContract.NOTES_CONTENT_URI, note.getId());
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("folder_id", note.getParentId());
					i.setData(uri);
					i.setClass(this, NoteViewEditorActivity.class);
					startActivity(i);
					finish();
				}
			} catch (Exception e) {
				ToastUtil.showToast(Note3SearchActivity.this, R.string.fih_waring_file_not_exist);
			}
			break;
		case 1:
			try {
				// by tag
				NoteSummary note = (NoteSummary) o;
				// A tag row opens NotesFileListActivity filtered to that tag through the TAG_ID
				// and IS_TAG extras.
				Intent it = new Intent();
				it.putExtra("TAG_ID", note.getId());
				it.putExtra("IS_TAG", true);
				it.setClass(this, NotesFileListActivity.class);
				startActivity(it);
				finish();
			} catch (Exception e) {
				ToastUtil.showToast(Note3SearchActivity.this, R.string.fih_waring_file_not_exist);
			}
			break;
		case 2:
			// by name
			try {
				// Mode 2 rows come from NoteListAdapter too and are opened the same way as in mode
				// 0.
				Note2 note = (Note2) o;
				String mEncryptNoteFile = note.getFolderPath() + "//encrypt.ml";
				File encryptNoteFile = new File(mEncryptNoteFile);
				if (encryptNoteFile.exists()) {
					// ask for the password first
					verifyPasswordAndOpen(note.getFolderPath(), note.getId());
				} else {
					Uri uri = ContentUris.withAppendedId(
							NoteContract.NOTES_CONTENT_URI, note.getId());
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("folder_id", note.getParentId());
					i.setData(uri);
					i.setClass(this, NoteViewEditorActivity.class);
					startActivity(i);
					finish();
				}
			} catch (Exception e) {
				ToastUtil.showToast(Note3SearchActivity.this, R.string.fih_waring_file_not_exist);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a note's password. OK checks it with FileEncryptor against the folder's encrypt.ml
	 * file. On success it hides the keyboard and opens the editor with the password extra and
	 * folder_id 0. On failure it only shows a toast. Cancel just dismisses the dialog.
	 */
	private void verifyPasswordAndOpen(final String path, final long itemId) {

		final EditText passwordField;
		final String encryptedPath = path + "//encrypt.ml";

		// The themed context sets the look of both the inflated layout and the dialog.
		Context ctx = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
		LayoutInflater li = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		View v = li.inflate(R.layout.verify_password, null);
		passwordField = (EditText) v.findViewById(R.id.password);
		CheckBox showPasswordCheckbox = (CheckBox) v
				.findViewById(R.id.show_password);
		showPasswordCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Ticking the box shows the password as plain text; unticking it masks the
					// text again.
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							passwordField
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							passwordField
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}

				});

		builder.setTitle(R.string.note_password_verification)
				.setView(v)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String pswd = passwordField.getText()
										.toString();
								boolean verified = FileEncryptor
										.verifyPassword(encryptedPath, path, pswd);
								if (!verified) {
									Toast.makeText(getApplicationContext(),
											R.string.note_password_wrong,
											Toast.LENGTH_SHORT).show();
								} else {
									CommonUtils.hideSoftInput(
											Note3SearchActivity.this,
											passwordField);
									Uri uri = ContentUris.withAppendedId(
											NoteContract.NOTES_CONTENT_URI,
											itemId);
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.putExtra("folder_id", 0);
									i.putExtra("password", pswd);
									i.setData(uri);
									i.setClass(Note3SearchActivity.this,
											NoteViewEditorActivity.class);
									startActivity(i);
									finish();
								}
							}
						})
				.setNegativeButton(R.string.cancel, null);

		builder.create();
		builder.show();
	}

	/**
	 * Starts a new search with a fresh task and hides the keyboard.
	 */
	private void startSearch() {
		// Update the search result
		listAdapter = null;
		if (selectedIds != null) {
			selectedIds.clear();
		}
		// A task that is still running is asked to stop, and its reference is dropped so it cannot
		// be reused.
		if (searchTask != null && !searchTask.isCancelled()) {
			searchTask.cancel(true);
			searchTask = null;
		}
		// The list loses its adapter before the cursors are closed, so it no longer reads from a
		// cursor that is being closed.
		listView.setAdapter(null);
		if (titleCursor != null) {
			titleCursor.close();
			titleCursor = null;
		}
		if (tagCursor != null) {
			tagCursor.close();
			tagCursor = null;
		}
		if (pendingCursor != null) {
			pendingCursor.close();
			pendingCursor = null;
		}

		// An AsyncTask can be executed only once, so each search needs a new instance.
		searchTask = new SearchTask();

		searchTask.execute();

		// Hide input method
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Matches any note whose title contains the text, for example "shop" becomes "%shop%". It is
	 * limited to rows with type=0 and ordered by title.
	 */
	private Cursor searchByTitle(String title) {
		String selection = "title like ? AND type=0";
		String[] selectionArgs = new String[] { "%" + title + "%" };
		Log.d(logTag, ">>>>>searchByTitle");
		return getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
				selection, selectionArgs, "title");
	}

	/**
	 * Matches any tag whose tag_name contains the text; the rows are returned unsorted.
	 */
	private Cursor searchByTag(String tagname) {
		String selection = "tag_name like ? ";
		String[] selectionArgs = new String[] { "%"+tagname+"%" };
		return getContentResolver().query(
				NoteContract.TAGS_CONTENT_URI, null, selection, selectionArgs,
				null);
	}

	/**
	 * The cursors held in fields are closed here. They stay open for the adapters until a new
	 * search starts.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (titleCursor != null) {
			titleCursor.close();
			titleCursor = null;
		}

		if (tagCursor != null) {
			tagCursor.close();
			tagCursor = null;
		}

		if (pendingCursor != null) {
			pendingCursor.close();
			pendingCursor = null;
		}
	}

	/**
	 * The up button hides the keyboard and closes the screen; the item still goes to super
	 * afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			CommonUtils.hideSoftInput(getApplicationContext(), searchEditText);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the decode thread for message 272. It loads a thumbnail for note directories, or a
	 * cached scaled image for other items.
	 */
	private void queueIconUpdate(NoteViewHolder listItem) {
		if (listItem == null) {
			return;
		}
		Bitmap bitmap = null;
		if (NoteFactory.isNoteDirectory(listItem.getPath())) {
			bitmap = loadIconBitmap(listItem);
		} else {// Load Thumbnail for cache
			bitmap = loadCachedBitmap(listItem.getContent(), false);
		}
		// Posts 273 to the UI thread when a bitmap was loaded, or when the item is checked so the
		// encrypted icon can be drawn.
		if (bitmap != null || listItem.isChecked()) {
			Message response = new Message();
			response.what = 273;
			response.obj = listItem;
			uiHandler.sendMessage(response);
		}
	}

	/**
	 * Loads the thumbnail and, unless the background is a built-in drawable named "R.drawable.…",
	 * also loads the background. The background result is not returned here; updateItemIcon loads
	 * it again when it draws the row.
	 */
	private Bitmap loadIconBitmap(NoteViewHolder item) {
		Bitmap bitmap = null;
		String path = item.getContent();
		if (!TextUtils.isEmpty(path)) {
			bitmap = loadThumbnail(path, false);
			String name = getIconName(path);
			if (!TextUtils.isEmpty(name) && !name.startsWith("R.drawable.")) {
				loadLargeBitmap(path, false);
			}
		}
		return bitmap;
	}

	private Bitmap loadThumbnail(String path, boolean force) {
		NoteInfo noteInfo = NoteFactory.loadNoteInfo(path);
		if (noteInfo != null) {
			return noteInfo.loadThumbnail(path, 4, force);
		}
		return null;
	}

	/**
	 * When cacheThumbnail is true this only reads the cache and never decodes. When it is false, a
	 * missing or recycled entry is decoded from the file and stored.
	 */
	private Bitmap loadCachedBitmap(String path, boolean cacheThumbnail) {
		// Check the cache before decoding a new bitmap.
		Bitmap bitmap = NotesApplication.getInstance().getImageCache()
				.getScaled(path, 4);

		if (bitmap == null || bitmap.isRecycled()) {
			// Only decode none cached bitmap
			if (!cacheThumbnail) {
				// Load thumbnail, sample size should be 4
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A sample size of 4 keeps one pixel in four along each side, so an 800x600 image
				// decodes to 200x150.
				opts.inSampleSize = 4;
				bitmap = BitmapFactory.decodeFile(path, opts);
				if (bitmap != null) {
					NotesApplication.getInstance().getImageCache()
							.putScaled(path, 4, bitmap);
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns an empty string when no note info can be loaded, so callers treat that as "no
	 * background".
	 */
	private String getIconName(String path) {
		NoteInfo noteInfo = NoteFactory.loadNoteInfo(path);
		if (noteInfo != null) {
			return noteInfo.getBackground();
		}
		return "";
	}

	private Bitmap loadLargeBitmap(String path, boolean cacheThumbnail) {
		NoteInfo noteInfo = NoteFactory.loadNoteInfo(path);
		if (noteInfo != null) {
			return noteInfo.loadBackground(path, 4, cacheThumbnail);
		}
		return null;
	}

	/**
	 * Runs on the UI thread for message 273. The row is found by its tag, so a row that has
	 * scrolled off or been reused for another item is skipped.
	 */
	private void updateItemIcon(NoteViewHolder listItem) {
		if (listItem == null || listView == null) {
			return;
		}

		// 1. Find the list item view
		View view = listView.findViewWithTag(listItem);

		// 2. Update icon
		if (view != null) {
			// Items that are not note directories show a cached image if one exists. Otherwise a
			// checked item gets the encrypted-paper icon, and the rest show the thumbnail over
			// either a built-in drawable or the background bitmap.
			ImageView icon = (ImageView) view.findViewById(R.id.file_icon_thumb);
			ImageView iconl = (ImageView) view.findViewById(R.id.file_icon_l);

			if (icon != null && iconl != null) {
				// 2.1 Use the cached bitmap
				if (!NoteFactory.isNoteDirectory(listItem.getPath())) {
					Bitmap bmp = loadCachedBitmap(listItem.getContent(), true);
					if (bmp != null) {
						// Cache exists
						iconl.setVisibility(View.GONE);
						icon.setVisibility(View.VISIBLE);
						icon.setBackgroundColor(Color.TRANSPARENT);
						icon.setImageBitmap(bmp);
						return;
					}
				}
				if (listItem.isChecked()) {
					// Encrypted note
					Bitmap bmp = BitmapFactory.decodeResource(getResources(),
							R.drawable.note_list_encrypt_paper);
					icon.setVisibility(View.VISIBLE);
					icon.setBackgroundColor(Color.TRANSPARENT);
					icon.setImageBitmap(bmp);

				} else {
					// 2.2 Load thumbnail icon
					Bitmap bmp = loadThumbnail(listItem.getContent(), true);
					if (bmp != null) {
						String iconName = getIconName(listItem.getContent());
						if (!TextUtils.isEmpty(iconName)
								&& iconName.startsWith("R.drawable.")) {
							// Show built-in icon
							iconl.setVisibility(View.GONE);
							icon.setVisibility(View.VISIBLE);
							icon.setBackgroundResource(NotesApplication
									.getInstance().getDrawableId(iconName));
							icon.setImageBitmap(bmp);
						} else {
							// No built-in icon: use the image file as background
							Bitmap bmp2 = loadLargeBitmap(
									listItem.getContent(), true);
							if (bmp2 != null) {
								// Thumbnail exists
								iconl.setVisibility(View.GONE);
								icon.setVisibility(View.VISIBLE);
								icon.setBackground(new BitmapDrawable(bmp2));
								icon.setImageBitmap(bmp);
								return;
							}
						}
					}
				}

			}

		}
	}

	private final ScrollListener scrollListener = new ScrollListener();

	/**
	 * When scrolling stops, it queues thumbnail loads for the visible rows. When scrolling starts,
	 * it drops the loads still pending.
	 */
	private final class ScrollListener implements OnScrollListener {
		private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

		public ScrollListener() {
			super();
		}

		public void onScrollStateChanged(AbsListView view, int newState) {
			scrollState = newState;

			switch (newState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (listView != null) {
					int newFrom = listView.getFirstVisiblePosition();
					int newT = listView.getLastVisiblePosition();
					// Positions outside the adapter range, such as -1 when nothing is laid out,
					// stop the pass.
					if (newFrom < 0 || newT < 0 || newFrom >= listView.getCount() || newT >= listView.getCount()) {
						break;
					}
					// newFrom ends as the larger and lowest as the smaller visible position. With
					// first 10 and last 14, i runs 14 down to 10 and getChildAt gets indexes 0 to
					// 4, since child indexes count from the first visible row.
					int lowest = newFrom < newT ? newFrom : newT;
					if (newFrom < newT) {
						newFrom = newT;
					}

					for (int i = newFrom; i >= lowest; --i) {
						View v = listView.getChildAt(newFrom - i);
						if (v == null) {
							continue;
						}
						NoteViewHolder listItem = (NoteViewHolder) v.getTag();

						// Only rows whose content is not already in BitmapCache are sent to the
						// decode thread.
						if (listItem != null && BitmapCache.loadBitmap(listItem.getContent()) == null) {
							Message m = new Message();
							m.what = 272;
							m.obj = listItem;
							thumbnailHandler.sendMessage(m);
						}
					}
				}
				break;
			// Clearing pending 272 messages keeps the decode thread from loading rows that are
			// being scrolled past.
			default:
				thumbnailHandler.removeMessages(272);
				break;
			}
		}

		public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
		}
	}

	/**
	 * Runs on decodeThread. Message 272 loads one row's icon; message 274 removes entries whose
	 * files no longer exist.
	 */
	private Handler thumbnailHandler = new Handler(decodeThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				queueIconUpdate((NoteViewHolder) msg.obj);
				break;
			case 274:
				if (items != null) {
					int iNum = items.size();
					ArrayList<SearchItem> invalidFiles = null;
					for (int i = 0; i < iNum; ++i) {
						// iNum is read only once, so the index is checked against the current size
						// again before each get.
						if (i < items.size() && items.get(i) != null && !new File(items.get(i).path).exists()) {
							if (invalidFiles == null) {
								invalidFiles = new ArrayList<SearchItem>();
							}
							invalidFiles.add(items.get(i));
						}
					}

					// Remove useless files
					if (invalidFiles != null) {
						// If any file is missing, the provider cleanup is called once, the missing
						// entries are removed, and the UI thread is asked to refresh the list.
						NoteUtils.removeMissingNoteFiles(Note3SearchActivity.this);

						for (int i = 0; i < invalidFiles.size(); ++i) {
							items.remove(invalidFiles.get(i));
						}
						// Notify changes
						uiHandler.sendEmptyMessage(275);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the thread that builds the activity, so messages 273 and 275 update views on the
	 * UI thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				updateItemIcon((NoteViewHolder) msg.obj);
				break;
			case 275:
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reports the page to StatsReporter when the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatsReporter.trackPageStart(this,
				AppConstants.PAGE_NAMES[4]);
		StatsReporter.onDataResume(this, 433);
		// Each resume queues a check that removes entries whose note files were deleted while the
		// screen was away.
		thumbnailHandler.sendEmptyMessage(274);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsReporter.trackPageEnd(this,
				AppConstants.PAGE_NAMES[4]);
		StatsReporter.onDataPause(this, 433);

	}

	/**
	 * Dialog 17 asks for the password of currentItem. Unlike verifyPasswordAndOpen, its cancel
	 * button closes the whole activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		Dialog dialog;
		switch (id) {
		case 17:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v = getLayoutInflater()
					.inflate(R.layout.verify_password, null);
			final EditText passwordField = (EditText) v
					.findViewById(R.id.password);
			CheckBox showPasswordCheckbox = (CheckBox) v
					.findViewById(R.id.show_password);
			showPasswordCheckbox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								passwordField
										.setTransformationMethod(HideReturnsTransformationMethod
												.getInstance());
							} else {
								passwordField
										.setTransformationMethod(PasswordTransformationMethod
												.getInstance());
							}
						}

					});

			builder.setTitle(R.string.note_password_verification)
					.setView(v)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String pswd = passwordField.getText()
											.toString();
									boolean result = FileEncryptor.verifyPassword(currentItem.getPath() + "//encrypt.ml", currentItem.getPath(), pswd);
									if (!result) {
										Toast.makeText(
												getApplicationContext(),
												R.string.note_password_wrong,
												Toast.LENGTH_SHORT).show();
									} else {
										CommonUtils.hideSoftInput(
												Note3SearchActivity.this,
												passwordField);
										Uri uri = ContentUris
												.withAppendedId(
														NoteContract.NOTES_CONTENT_URI,
														currentItem.getTime());
										Intent i = new Intent(
												Intent.ACTION_VIEW);
										i.putExtra("password", pswd);
										i.setData(uri);
										i.setClass(
												Note3SearchActivity.this,
												NoteViewEditorActivity.class);
										startActivity(i);
										finish();
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							});

			// The created dialog is kept by the activity and reused; onPrepareDialog resets it
			// before each showing.
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}

		return dialog;
	}

	/**
	 * Empties the password field each time dialog 17 is shown, so an earlier entry does not
	 * remain.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		switch (id) {
		case 17:
			EditText passwordField = (EditText) dialog
					.findViewById(R.id.password);
			passwordField.setText("");
			break;
		default:
			break;
		}

		super.onPrepareDialog(id, dialog, args);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		Log.d(logTag, "onRestoreInstanceState");
		// Finishes the screen when external storage write permission is missing, though the saved
		// state is still restored.
		if (!PermissionChecker.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			finish();
		}
		super.onRestoreInstanceState(state);
	}
}
