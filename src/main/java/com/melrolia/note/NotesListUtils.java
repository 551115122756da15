/*
 * Copies and moves note rows in the notes content provider, copies the on-disk storage their
 * "note" column points to, and offers lookup helpers for titles, content paths, child counts and
 * latest modification times. moveNotes and copyNotes each start an AsyncTask whose constructor
 * replaces and shows the shared progressDialog. The background work goes through the provider, and
 * onPostExecute dismisses the dialog, shows a count toast and sends a message to the handler given
 * to the constructor. A copy first duplicates the storage with copyNoteStorage, then inserts a row
 * pointing at the new path. Folders are rows of type 1, and their children refer to them through
 * "parent".
 */
package com.melrolia.note;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class NotesListUtils {
	/**
	 * Supplies the content resolver, dialog and strings; most query helpers return an empty or
	 * default result when it is null.
	 */
	private Context context;

	/**
	 * Shared by both tasks; each new task dismisses a dialog that is still showing before it
	 * stores and shows its own.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Receives what 1 when a copy finishes and what 2 when a move finishes, so the receiver can
	 * tell the two apart.
	 */
	private Handler handler;

	public NotesListUtils(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Move notes to the specified parent folder.
	 * 
	 * @param selectedNotes
	 *            the selection from notelist.
	 * @param newParent
	 *            the id of the specified folder
	 */
	public void moveNotes(HashMap<Long, Integer> selectedNotes, Long newParent) {
		// The task's constructor shows the progress dialog and AsyncTask.execute must run on the
		// main thread, so this is called from UI code.
		MoveNotesTask task = new MoveNotesTask(selectedNotes, newParent);
		task.execute();
	}

	/**
	 * Only rows duplicated in full are counted in the toast, and a folder whose target parent is
	 * not 0 is counted as a failure.
	 */
	public void copyNotes(ArrayList<Long> selectedItems, long selectedParent) {
		CopyNotesTask task = new CopyNotesTask(selectedItems, selectedParent);
		task.execute();
	}

	/**
	 * Returns -1 for a null context, an empty title, or a folder with the same title already under
	 * parent; otherwise it returns the new row id.
	 */
	public long createFolder(Context context, String title, long parent) {
		if (context == null || TextUtils.isEmpty(title)) {
			return -1;
		}
		if (hasFolderWithTitle(title, parent)) {
			return -1;
		}
		// created and modified share one timestamp, so a new folder starts out unmodified.
		Long now = System.currentTimeMillis();
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("created", now);
		values.put("modified", now);
		values.put("screen_short_cut", "");
		values.put("note", "");
		values.put("image", false);
		values.put("record", false);
		values.put("type", 1);
		values.put("parent", parent);
		values.put("favorite", false);
		Uri newUri = resolver.insert(NoteContract.NOTES_CONTENT_URI, values);
		return ContentUris.parseId(newUri);
	}

	/**
	 * Recursively copies a tree into a directory that must not exist yet. It returns false at the
	 * first child that fails, and whatever was already copied stays on disk. An empty source
	 * directory yields an empty destination and true.
	 */
	private boolean copyDirectory(String sourcePath, String destPath) {
		if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
			return false;
		}
		boolean result = false;
		File sourceFile = new File(sourcePath);
		File destFile = null;
		if (sourceFile.exists()) {
			destFile = new File(destPath);
			// the destination must be a newly created directory
			if (destFile.exists() || !destFile.mkdir()) {
				return result;
			}
			File[] subFiles = sourceFile.listFiles();
			if (subFiles != null && subFiles.length > 0) {
				for (File file : subFiles) {
					if (file != null && file.exists()) {
						if (file.isDirectory()) {
							// A subdirectory goes to destPath/name, and the recursive call creates
							// that directory itself.
							if (!copyDirectory(file.getAbsolutePath(), destPath
									+ File.separator + file.getName())) {
								return result;
							}
						} else {
							// copyFile takes the destination directory and appends the file's own
							// name.
							if (!copyFile(file.getAbsolutePath(), destPath)) {
								return result;
							}
						}
					}
				}
			}
			result = true;
		}
		return result;
	}

	/**
	 * destPath is a directory, and the output is destPath/<source name>. FileOutputStream
	 * truncates any file already there. Returns true only when the channel transfer finished
	 * without an IOException.
	 */
	private boolean copyFile(String sourcePath, String destPath) {
		if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath)) {
			return false;
		}
		boolean result = false;
		File sourceFile = new File(sourcePath);
		if (sourceFile.exists() && sourceFile.isFile()) {
			FileInputStream fin = null;
			FileOutputStream fou = null;
			FileChannel fcin = null;
			FileChannel fcout = null;
			try {
				fin = new FileInputStream(sourcePath);
				fou = new FileOutputStream(destPath + File.separator
						+ sourceFile.getName());
				fcin = fin.getChannel();
				fcout = fou.getChannel();
				// Copies up to the source length, writing from position 0 of the new, empty output
				// file.
				fcout.transferFrom(fcin, 0, sourceFile.length());
				result = true;
			} catch (FileNotFoundException fException) {
				fException.printStackTrace();
			} catch (IOException iException) {
				iException.printStackTrace();
			} finally {
				try {
					if (fcout != null) {
						fcout.close();
					}
					if (fcin != null) {
						fcin.close();
					}
					if (fin != null) {
						fin.close();
					}
					if (fou != null) {
						fou.close();
					}
				} catch (IOException iException) {
					iException.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Folders (type 1) are copied only to the top level (parent 0) and get a unique title. Each
	 * child's storage is copied before its row is inserted. The first child whose storage copy
	 * or row insert fails returns false, and the new folder and earlier children stay in place.
	 */
	private boolean duplicateNote(long selectedNote, long selectedParent) {
		// Folder rows are expanded one level. Each child's storage is copied under its own parent
		// directory, then its row is reinserted under the new folder.
		if (isFolder(selectedNote)) {
			if (selectedParent != 0) {
				return false;
			}
			// Example: copying folder "Work" to the top level when "Work" already exists there
			// gives the title "Work_1".
			String title = getNoteTitle(selectedNote);
			title = generateUniqueTitle(title, selectedParent, 1);
			if (TextUtils.isEmpty(title)) {
				return false;
			}
			long newParent = createFolder(context, title, selectedParent);
			// createFolder returns -1 when the generated title is already taken, which can happen
			// if another folder was added after generateUniqueTitle ran.
			if (newParent <= 0) {
				return false;
			}
			ArrayList<NoteRecord> childNotes = getChildNotes(selectedNote);
			if (childNotes != null && !childNotes.isEmpty()) {
				for (int i = 0; i < childNotes.size(); i++) {
					// A child whose "note" column is empty, as createFolder leaves it, gives an
					// empty copy path and ends the copy with false.
					String newNote = copyNoteStorage(childNotes.get(i).notePath);
					if (TextUtils.isEmpty(newNote)) {
						return false;
					}
					if (duplicateNote(childNotes.get(i).noteId, newParent, newNote) < 0) {
						return false;
					}
				}
			}
			return true;
		} else {
			// A plain note can go under any parent. Its storage path is read from the row and then
			// copied.
			NoteRecord record = new NoteRecord();
			record.noteId = selectedNote;
			record.notePath = getNoteContent(record.noteId);
			String newNote = copyNoteStorage(record.notePath);
			if (!TextUtils.isEmpty(newNote)) {
				if (duplicateNote(record.noteId, selectedParent, newNote) < 0) {
					return false;
				}
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Copies the storage of a note and returns the new path, or an empty
	 * string when the copy fails.
	 */
	public String copyNoteStorage(String notePath) {
		// Directory storage is copied to a sibling "note_<millis>.note". With parent /notes and
		// clock 1234 this is /notes/note_1234.note, and the loop re-reads the clock until the name
		// is unused. For a plain file the copy keeps its name inside a new sibling directory
		// "note_<millis>", and the copied file's path is returned.
		String newNote = "";
		if (!TextUtils.isEmpty(notePath)) {
			File storageFile = new File(notePath);
			if (storageFile.exists()) {
				if (storageFile.isDirectory()) {
					String newNotePath;
					do {
						newNotePath = storageFile.getParent() + File.separator
								+ "note_" + System.currentTimeMillis() + ".note";
					} while (new File(newNotePath).exists());
					// When copyDirectory fails partway, the partial directory stays on disk and an
					// empty string is returned.
					if (copyDirectory(notePath, newNotePath)) {
						newNote = newNotePath;
					}
				} else {
					String newDirPath;
					do {
						newDirPath = storageFile.getParent() + File.separator
								+ "note_" + System.currentTimeMillis();
					} while (new File(newDirPath).exists());
					// The && keeps copyFile from running when the new directory could not be
					// created.
					if (new File(newDirPath).mkdir()
							&& copyFile(notePath, newDirPath)) {
						newNote = newDirPath + File.separator
								+ storageFile.getName();
					}
				}
			}
		}
		return newNote;
	}

	/**
	 * Returns only the direct children of the folder with their storage paths. The list is empty
	 * for a null context, no children, or a query error.
	 */
	private ArrayList<NoteRecord> getChildNotes(long selectedFolder) {
		ArrayList<NoteRecord> result = new ArrayList<NoteRecord>();
		if (context == null) {
			return result;
		}
		ContentResolver resolver = context.getContentResolver();
		// The id is a long concatenated into the clause, so no selection arguments are needed.
		String selection = "parent = " + selectedFolder;
		String[] projection = new String[] { "_id", "note" };
		Cursor cursor = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, projection,
					selection, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					NoteRecord noteRecord = new NoteRecord();
					noteRecord.noteId = cursor.getLong(cursor
							.getColumnIndex("_id"));
					noteRecord.notePath = cursor.getString(cursor
							.getColumnIndex("note"));
					result.add(noteRecord);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Reads every column of the source row and inserts a copy under selectedParent that points at
	 * newNote. Returns the new id, or -1 when the context is null, the row is missing, or any step
	 * throws.
	 */
	private long duplicateNote(long selectedNote, long selectedParent,
			String newNote) {
		long result = -1;
		if (context == null) {
			return -1;
		}
		ContentResolver resolver = context.getContentResolver();
		String selection = "_id = " + selectedNote;
		Cursor cursor = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, null,
					selection, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// created is set to now while modified is copied from the source, so the copy
				// keeps its original modification time.
				Long now = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				String title = cursor.getString(cursor
						.getColumnIndex("title"));
				values.put("title", title);
				values.put("note", newNote);
				values.put("created", now);
				long modify = cursor.getLong(cursor
						.getColumnIndex("modified"));
				values.put("modified", modify);
				int favorite = cursor.getInt(cursor
						.getColumnIndex("favorite"));
				values.put("favorite", favorite);
				int loadimg = cursor
						.getInt(cursor
								.getColumnIndex("image"));
				values.put("image", loadimg);
				int loadaudio = cursor
						.getInt(cursor
								.getColumnIndex("record"));
				values.put("record",
						loadaudio);
				long memory = cursor
						.getLong(cursor
								.getColumnIndex("memory"));
				values.put("memory", memory);
				int type = cursor.getInt(cursor
						.getColumnIndex("type"));
				values.put("type", type);
				// parent, visible and storageId are the only values not taken from the source row;
				// storageId is derived from the new storage path.
				values.put("parent", selectedParent);
				values.put("visible", true);
				values.put(
						"storageId",
						NoteUtils
								.getStorageIdForPath(context, newNote));
				Uri newUri = resolver.insert(NoteContract.NOTES_CONTENT_URI,
						values);
				result = ContentUris.parseId(newUri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the row's "note" column, or "" for a null context or a missing row. A NULL column
	 * yields null, which copyNoteStorage treats as empty.
	 */
	public String getNoteContent(long selectedNote) {
		String result = "";
		if (context == null) {
			return result;
		}
		ContentResolver resolver = context.getContentResolver();
		String selection = "_id = " + selectedNote;
		String[] projection = new String[] { "note" };
		Cursor cursor = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, projection,
					selection, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex("note"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the stored dialog if there is one; otherwise it builds a new spinner without storing
	 * it, and the tasks assign it to progressDialog. It cannot be cancelled by back or an outside
	 * touch, so it stays up until onPostExecute dismisses it.
	 */
	public ProgressDialog getProgressDialog() {
		if (progressDialog != null) {
			return progressDialog;
		} else {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setMessage(context
					.getText(R.string.fih_notepad_wait_txt));
			return dialog;
		}
	}

	/**
	 * True only when a row with this id exists and its type is 1; missing rows and query errors
	 * give false.
	 */
	private boolean isFolder(long noteId) {
		boolean result = false;
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return result;
		}
		String selection = "_id = " + noteId;
		String[] projection = new String[] { "type" };
		Cursor cursor = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, projection,
					selection, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int type = cursor.getInt(cursor
						.getColumnIndex("type"));
				result = type == 1 ? true : false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns "" for ids of 0 or below, a null context, or a missing row.
	 */
	public String getNoteTitle(long selectedNote) {
		String result = "";
		if (context == null || selectedNote <= 0) {
			return result;
		}
		ContentResolver resolver = context.getContentResolver();
		String selection = "_id = " + selectedNote;
		String[] projection = new String[] { "title" };
		Cursor cursor = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, projection,
					selection, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex("title"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns origTitle when no row with that title, type and parent exists. Otherwise it returns
	 * origTitle_<n> with the smallest n from 1 up that is not taken. Example: with "Work",
	 * "Work_1" and "Work_3" present, the result is "Work_2". Returns "" for a null context, an
	 * empty title, or a failed second query.
	 */
	public String generateUniqueTitle(String origTitle, long parent, int type) {
		String newTitle = "";
		if (context == null || TextUtils.isEmpty(origTitle)) {
			return newTitle;
		}
		ContentResolver resolver = context.getContentResolver();
		String selection = "title = ?" + " AND type = " + type
				+ " AND parent = " + parent;
		String[] projection = new String[] { "_id" };
		Cursor cursor = null;
		boolean isExist = false;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, projection,
					selection, new String[] { origTitle }, null);
			// Any matching row counts as a clash. A failed first query is treated as no clash, so
			// origTitle is returned.
			isExist = cursor != null ? cursor.getCount() > 0 ? true : false
					: false;
		} catch (Exception e) {
			isExist = false;
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (isExist) {
			String prefix = origTitle + "_";
			selection = "title LIKE ?" + " AND type = " + type
					+ " AND parent = " + parent;
			projection = new String[] { "title" };
			String sortOrder = "title ASC";
			try {
				// In SQL LIKE, "_" and "%" inside the prefix are wildcards, so extra titles may
				// come back; the exact contains check below ignores them.
				cursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
						projection, selection, new String[] { prefix + "%" },
						sortOrder);
				ArrayList<String> titles = new ArrayList<String>();
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						titles.add(cursor.getString(cursor
								.getColumnIndex("title")));
						cursor.moveToNext();
					}
				}
				// The loop ends because the fetched list is finite, so some n from 1 up is always
				// free.
				int i = 1;
				if (!titles.isEmpty()) {
					while (titles.contains(prefix + i)) {
						i++;
					}
					newTitle = prefix + i;
				} else {
					newTitle = prefix + "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			newTitle = origTitle;
		}
		return newTitle;
	}

	/**
	 * Exact title match among folder rows (type 1) directly under parent; errors give false.
	 */
	public boolean hasFolderWithTitle(String title, long parent) {
		boolean result = false;
		if (context == null || TextUtils.isEmpty(title)) {
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		String selection = "title = ?" + " AND type = 1"
				+ " AND parent = " + parent;
		Cursor cursor = null;
		try {
			cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, null,
					selection, new String[] { title }, null);
			result = cursor != null ? cursor.getCount() > 0 ? true : false
					: false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counts direct children of any type under parent; returns 0 for a null resolver or a query
	 * error.
	 */
	public static int countChildNotes(long parent, ContentResolver resolver) {
		int count = 0;
		if (resolver == null) {
			return count;
		}
		if (resolver != null) {
			String selection = "parent = " + parent;
			Cursor cursor = null;
			try {
				cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, null,
						selection, null, null);
				count = cursor != null ? cursor.getCount() : 0;
			} catch (Exception e) {
				count = 0;
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return count;
	}

	/**
	 * Returns the largest "modified" among direct children by sorting descending and reading the
	 * first row; returns 0 when there are none or on error.
	 */
	public static long getLatestModified(long parent, ContentResolver resolver) {
		long modified = 0;
		if (resolver == null) {
			return modified;
		}
		if (resolver != null) {
			String selection = "parent = " + parent;
			String[] projection = new String[] { "modified" };
			String sortOrder = "modified DESC";
			Cursor cursor = null;
			try {
				cursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
						projection, selection, null, sortOrder);
				if (cursor != null && cursor.moveToFirst()) {
					modified = cursor.getLong(cursor
							.getColumnIndex("modified"));
				} else {
					modified = 0;
				}
			} catch (Exception e) {
				modified = 0;
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return modified;
	}

	private class CopyNotesTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<Long> noteIds;

		private long targetParent;

		private int copiedCount = 0;

		public CopyNotesTask(ArrayList<Long> notes, long parent) {
			// The ids are copied, so later changes to the caller's list do not affect the running
			// task.
			this.noteIds = new ArrayList<Long>(notes);
			this.targetParent = parent;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = getProgressDialog();
			progressDialog.show();
			Log.i("NotesListUtils", "CopyTask CopyTask");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			Log.i("NotesListUtils", "CopyTask doInBackground");
			for (int i = 0; i < noteIds.size(); i++) {
				// A selection counts only if duplicated in full. A folder that fails partway adds
				// nothing, though its earlier copies remain.
				if (duplicateNote(noteIds.get(i), targetParent)) {
					copiedCount++;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Log.i("NotesListUtils", "CopyTask onPostExecute");
			// The localized format string receives the number of selections copied.
			String toastMessage = String.format(
					context.getString(R.string.fih_notepad_has_copied),
					copiedCount);
			ToastUtil.showToast(context, toastMessage);
			handler.sendEmptyMessage(1);
		}
	}

	private class MoveNotesTask extends AsyncTask<Void, Void, Void> {
		private HashMap<Long, Integer> selection;

		private ArrayList<Long> noteIds = new ArrayList<Long>();

		private Long newParent;

		private int movedCount = 0;

		public MoveNotesTask(HashMap<Long, Integer> selectedNotes,
				Long newParent) {
			this.newParent = newParent;
			// An empty selection leaves selection null and noteIds empty, and doInBackground then
			// does nothing.
			if (!selectedNotes.isEmpty()) {
				this.selection = new HashMap<Long, Integer>(selectedNotes);
				Set<Long> keys = selectedNotes.keySet();
				for (Long key : keys) {
					noteIds.add(key);
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = getProgressDialog();
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... nothing) {
			if (!noteIds.isEmpty()) {
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				for (long noteId : noteIds) {
					// Only ids mapped to 0 become parent updates; ids with other values stay where
					// they are.
					if (selection.get(noteId) == 0) {
						operations
								.add(ContentProviderOperation
										.newUpdate(NoteContract.NOTES_CONTENT_URI)
										.withSelection(
												"_id = ?",
												new String[] { String
														.valueOf(noteId) })
										.withValue("parent",
												newParent).build());
					}
				}
				try {
					ContentResolver resolver = context.getContentResolver();
					// All updates go to the provider in one batch. Each result's count is the
					// number of rows that update changed, and these are summed. If applyBatch
					// throws, movedCount stays 0.
					ContentProviderResult[] results = resolver.applyBatch(
							"com.melrolia.provider.Note", operations);
					if (results != null) {
						for (int i = 0; i < results.length; i++) {
							movedCount = results[i].count + movedCount;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void nothing) {
			// Runs on the main thread, where the dialog and toast can be used.
			onMoveFinished(nothing);
		}

		protected void onMoveFinished(Void nothing) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			String toastMessage = String.format(
					context.getString(R.string.fih_notepad_has_moved),
					movedCount);
			ToastUtil.showToast(context, toastMessage);
			// Message 2 marks a finished move, as 1 marks a finished copy.
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Holds a row id and its "note" column, which is the storage path copied by copyNoteStorage.
	 */
	public class NoteRecord {
		long noteId;

		String notePath;
	}

}
