/*
 * Binds rows of a notes cursor into grid or list item views, showing title, date, size, favorite
 * and folder markers and a selection checkbox. Before reading a row, bindView moves the cursor to
 * the row that the shared NoteSorter maps the adapter position to, so every column read after that
 * comes from the mapped row. Rows whose type is not 0 trigger extra content-resolver queries for a
 * favorite child and a first existing child path, and type 1 rows also query the child count and
 * latest child modification time, so one bind can run several queries. Selection state lives in
 * mSelectMode and mCheckedIds, which setSelectMode, setCheckedIds and toggleChecked change and
 * updateCheckBox reads on each bind. Each bound view keeps a NoteViewHolder in its tag, and that
 * holder is also posted to the handler.
 */
package com.melrolia.note;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.NoteSorter;
import com.melrolia.note.view.SortableCursorAdapter;

import java.io.File;
import java.util.ArrayList;

public class NoteListAdapter extends SortableCursorAdapter {
	/**
	 * Shared sorter instance; bindView asks it which cursor row to show for an adapter position,
	 * and skips remapping only when it is null.
	 */
	private NoteSorter positionMapper = null;
	/**
	 * bindView posts each holder to mHandler only while this is 0.
	 */
	private int mPendingSync = 0;
	private NotesListUtils mQueryHelper = null;

	private boolean mGridLayout = true;
	private boolean mSelectMode = false;
	/**
	 * Ids of selected rows; setCheckedIds may replace it with the caller's own list, so later
	 * toggles change that list too.
	 */
	private ArrayList<Long> mCheckedIds = null;
	private Handler mHandler = null;

	/**
	 * The handler is both kept for bindView's messages and passed to the NotesListUtils helper;
	 * select mode starts off with an empty selection.
	 */
	public NoteListAdapter(Context context, Cursor c, Handler rHandler) {
		super(context, c);
		positionMapper = NoteSorter.getInstance();
		mContext = context;
		mSelectMode = false;
		mCheckedIds = new ArrayList<Long>();
		mHandler = rHandler;
		mQueryHelper = new NotesListUtils(context, rHandler);
	}

	public void setGridLayout(boolean bOn) {
		mGridLayout = bOn;
	}

	public void setSelectMode(boolean bMode) {
		mSelectMode = bMode;
	}

	/**
	 * Returns the select-mode flag; updateCheckBox uses it to decide whether checkboxes are shown.
	 */
	public boolean clearMappings() {
		return mSelectMode;
	}

	/**
	 * Always empties the current list first; with replace true and a non-null list the adapter
	 * then keeps the caller's list itself, otherwise the selection stays empty.
	 */
	public void setCheckedIds(boolean replace, ArrayList<Long> checkedIds) {
		if (mCheckedIds != null) {
			mCheckedIds.clear();
		}
		if (replace && checkedIds != null) {
			mCheckedIds = checkedIds;
		}
	}

	public void toggleChecked(long id, View view) {
		if (mCheckedIds.contains(id)) {
			// There is no remove(long), so the long id is boxed and removed by value rather than
			// used as an index.
			mCheckedIds.remove(id);
		} else {
			mCheckedIds.add(id);
		}
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.markButton);
		// The box is toggled rather than set, so it matches the list only if both were in step
		// before the call.
		checkBox.toggle();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;
		// mGridLayout is read only here, so changing it affects views created afterwards; views
		// already created keep their old layout.
		if (mGridLayout) {
			// gridView
			v = inflater.inflate(R.layout.gridview_item, null);
		} else {
			// listView
			v = inflater.inflate(R.layout.listview_item_new, parent, false);
		}
		return v;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Captured before the cursor is moved, since the sorter maps the adapter position, not the
		// cursor's current row.
		int position = cursor.getPosition();

		// Moves the cursor to the row the sorter gives for this position. A negative index becomes
		// row 0, and one at or above getCount() becomes the last row.
		if (positionMapper != null) {
			int index = positionMapper.getOriginalIndex(position);
			index = index >= 0 ? index : 0;
			cursor.moveToPosition((index >= cursor.getCount()) ? cursor
					.getCount() - 1 : index);
		}

		// init view
		TextView tvName = (TextView) view.findViewById(R.id.tv_note_name);
		TextView tvTime = (TextView) view.findViewById(R.id.tv_note_time);
		TextView tvSize = (TextView) view.findViewById(R.id.tv_note_size);
		TextView tvCount = (TextView) view.findViewById(R.id.tv_count);
		ImageView im_folder = (ImageView) view
				.findViewById(R.id.favovite_icon_l);
		ImageView fileIcon = (ImageView) view.findViewById(R.id.file_icon_l);
		ImageView folderIcon = (ImageView) view.findViewById(R.id.folder_icon_l);

		// bind data
		int type = cursor.getInt(cursor.getColumnIndex("type"));
		// _id is read as a string and parsed, so a non-numeric value throws NumberFormatException.
		long id = Long.parseLong(cursor.getString(cursor
				.getColumnIndex("_id")));
		// Type 1 rows show the folder icon and a child count from a content-resolver query on
		// every bind; other types hide both.
		if (type == 1) {
			folderIcon.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.VISIBLE);
			tvCount.setText(Integer.toString(mQueryHelper.countChildNotes(id,
					mContext.getContentResolver())));
		} else {
			folderIcon.setVisibility(View.GONE);
			tvCount.setVisibility(View.GONE);
		}

		// reuse or attach the view holder
		String path;
		NoteViewHolder noteViewHolder;
		// The holder stored in the view's tag is reused when the view is rebound, and each field
		// set below overwrites the previous row's values.
		Object holderObject = view.getTag();
		if (holderObject != null) {
			noteViewHolder = (NoteViewHolder) holderObject;
		} else {
			noteViewHolder = new NoteViewHolder();
			view.setTag(noteViewHolder);
		}
		noteViewHolder.setId(id);
		noteViewHolder.setType(type);
		// Type 0 rows use their own favorite column; any other type shows the star when at least
		// one type-0 child is marked favorite.
		if (type == 0) {
			// favorite
			int favolite = cursor.getInt(cursor
					.getColumnIndex("favorite"));
			if (favolite > 0) {
				im_folder.setVisibility(View.VISIBLE);
			} else {
				im_folder.setVisibility(View.GONE);
			}
		} else {
			if (hasFavoriteChild(id)) {
				im_folder.setVisibility(View.VISIBLE);
			} else {
				im_folder.setVisibility(View.GONE);
			}
		}
		ImageView fileIconThumb = (ImageView) view
				.findViewById(R.id.file_icon_thumb);

		// Reset on each bind because a recycled view may still carry another row's visibility.
		fileIcon.setVisibility(View.VISIBLE);
		fileIconThumb.setVisibility(View.GONE);

		// Path is the note, screenshot or first existing child path chosen by getNoteContent, and
		// may be null for rows of other types with no child file on disk.
		path = getNoteContent(cursor, id, type);
		noteViewHolder.setPath(path);
		String note = cursor.getString(cursor.getColumnIndex("note"));
		noteViewHolder.setNote(note);
		// Marks the holder encrypted when a file named encrypt.ml exists inside the note path.
		String folderName = note + "//" + "encrypt.ml";//文件夹加密
		File file = new File(folderName);
		if (file.exists()) {
			noteViewHolder.setEncrypted(true);
		} else {
			noteViewHolder.setEncrypted(false);
		}
		// The message carries the holder object itself with what 256; it is the same object that
		// later binds of this view overwrite.
		if (mPendingSync == 0) {
			Message message = new Message();
			message.what = 256;
			message.obj = noteViewHolder;
			mHandler.sendMessage(message);
		}
		String title = cursor.getString(cursor
				.getColumnIndex("title"));
		tvName.setText(title);
		noteViewHolder.setTitle(title);
		long millis;
		// A folder shows its children's latest modification time; a 0 from the helper falls back
		// to the folder's own modified column.
		if (type == 1) {
			millis = mQueryHelper.getLatestModified(id, mContext.getContentResolver());
			if (millis == 0) {
				millis = cursor.getLong(cursor
						.getColumnIndex("modified"));
			}
		} else {
			millis = cursor.getLong(cursor
					.getColumnIndex("modified"));
		}
		tvTime.setText(CommonUtils.formatDate(millis));
		// Folders blank the size and use INVISIBLE rather than GONE, so the field keeps its space
		// in the layout.
		if (type != 1) {
			long memory = cursor.getLong(cursor
					.getColumnIndex("memory"));
			tvSize.setVisibility(View.VISIBLE);
			tvSize.setText(CommonUtils.formatFileSize(memory, context));
		} else {
			tvSize.setText("");
			tvSize.setVisibility(View.INVISIBLE);
		}

		updateCheckBox(id, (CheckBox) view.findViewById(R.id.markButton));
	}

	/**
	 * For type 0, uses the note column when it names a note directory and otherwise the
	 * screen_short_cut column; other types defer to getFirstExistingPath.
	 */
	private String getNoteContent(Cursor cursor, long id, int type) {
		String path;
		path = cursor.getString(cursor.getColumnIndex("note"));
		if (type == 0) {
			if (!NoteFactory.isNoteDirectory(path)) {
				path = cursor.getString(cursor
						.getColumnIndex("screen_short_cut"));
			}
		} else {
			path = getFirstExistingPath(id);
		}
		return path;
	}

	/**
	 * Scans the children of id newest first, applying the same note-or-screenshot choice per row,
	 * and returns the first non-empty path that exists on disk; null when the resolver is missing,
	 * no child qualifies or the query throws. The finally block closes the cursor on the early
	 * return too.
	 */
	private String getFirstExistingPath(long id) {
		ContentResolver resolver = mContext.getContentResolver();
		if (resolver == null) {
			return null;
		}
		String where = "parent = " + id;
		String[] projection = { "note", "screen_short_cut" };
		String orderBy = "modified DESC";
		Cursor cursor = null;
		String path = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
					projection, where, null, orderBy);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					path = cursor.getString(cursor
							.getColumnIndex("note"));
					if (!NoteFactory.isNoteDirectory(path)) {
						path = cursor.getString(cursor
								.getColumnIndex("screen_short_cut"));
					}
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						return path;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Queries only type-0 children of id and stops at the first with favorite above 0; a null
	 * cursor or an exception yields false.
	 */
	private boolean hasFavoriteChild(long id) {
		String where = "parent = " + id + " AND "
				+ "type" + " = 0";
		String[] projection = new String[] { "favorite" };
		Cursor cursor = null;
		boolean hasFavoriteChild = false;
		try {
			ContentResolver resolver = mContext.getContentResolver();
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
					projection, where, null, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					int favolite = cursor.getInt(cursor
							.getColumnIndex("favorite"));
					if (favolite > 0) {
						hasFavoriteChild = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasFavoriteChild;
	}

	/**
	 * In select mode the box is shown and checked by membership in mCheckedIds; otherwise it is
	 * unchecked and removed from the layout so a reused view shows no stale state.
	 */
	private void updateCheckBox(long id, CheckBox checkBox) {
		boolean clearMappings = clearMappings();
		if (clearMappings) {
			checkBox.setVisibility(View.VISIBLE);
			if (mCheckedIds != null) {
				if (mCheckedIds.contains(id)) {
					checkBox.setChecked(true);
				} else {
					checkBox.setChecked(false);
				}
			}
		} else {
			checkBox.setChecked(false);
			checkBox.setVisibility(View.GONE);
		}
	}
}
