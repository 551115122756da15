/*
 * Keeps a content provider's note, book and tag rows in step with note folders on disk. Books are
 * rows of type 1 that notes point to through their parent column. Tags sit under a "tag" path, and
 * their links to notes sit under "tag_and_note", so tag lookups query one and then the other.
 * saveNoteFile and scanStorage build note rows from metadata loaded out of a note folder,
 * resolving or creating the parent book first, while removeMissingNoteFiles and cleanOrphanFiles
 * drop rows or files that no longer match each other. The XML readers pull text out of a page
 * document and pass it through removeImageTags.
 */
package com.melrolia.note.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.storage.StorageManager;
import com.melrolia.storage.StorageVolume;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoteUtils {

	/**
	 * Order matters: cleanOrphanFiles pairs folderNames[i] with indexTerms[i] from
	 * ParseUtils.buildIndexTerms, so reordering or inserting an entry changes which index string
	 * each folder is checked against.
	 */
	public static String[] folderNames = { "pages", "screenshots", "background", "scrawls", "imgs", "recs", "handwrite" };

	/**
	 * Fixed timestamps that replaceDefaultDate matches case-insensitively against the creation and
	 * modified dates read from a note.
	 */
	private static String defaultDateA = "2013-08-22T10:17:14.96";
	private static String defaultDateB = "2013-08-22T11:06:09.87";

	// Placeholder dates found in bundled notes are replaced with the current time
	private static String replaceDefaultDate(String date) {

		// Null or empty dates pass through unchanged; only an exact match is replaced, and it
		// becomes the current epoch milliseconds as a decimal string rather than a date text.
		if (!TextUtils.isEmpty(date) && (date.equalsIgnoreCase(defaultDateA) || date.equalsIgnoreCase(defaultDateB))) {
			return String.valueOf(System.currentTimeMillis());
		} else {
			return date;
		}
	}

	// Deletes files in the note's sub folders that are no longer referenced by the note
	public static void cleanOrphanFiles(String notePath, NoteInfo newInfo) {

		// A null index means nothing is known to be referenced, so the method returns without
		// deleting anything.
		String[] indexTerms = ParseUtils.buildIndexTerms(notePath, newInfo);
		if (indexTerms == null) {
			return;
		}

		int count = folderNames.length;
		for (int i = 0; i < count; i++) {
			File dirFile = new File(notePath, folderNames[i]);
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				continue;
			}
			String[] children = dirFile.list();
			if (children == null) {
				continue;
			}

			int length = children.length;
			for (int j = 0; j < length; j++) {
				// A file is kept if its name appears anywhere in that folder's index string, or if
				// it is a .temppng or .tempcache temporary or a template_ file. The check is a
				// substring match, so a name contained inside another referenced name also
				// survives. The result of delete is ignored.
				if (!indexTerms[i].contains(children[j]) && !children[j].endsWith(".temppng") && !children[j].startsWith("template_") && !children[j].endsWith(".tempcache")) {
					File delFile = new File(dirFile, children[j]);
					delFile.delete();
				}
			}
		}
	}

	/**
	 * Returns true when at least one tag row has exactly this name; a null context, an empty name
	 * or any query exception all give false, and the cursor is closed in finally.
	 */
	public static boolean tagExists(Context ctx, String tag_name) {

		if (ctx == null || TextUtils.isEmpty(tag_name))
			return false;

		Cursor c = null;
		String selection = "tag_name = ?";

		try {
			// withAppendedPath is a static Uri method called through the constant, so the result
			// is the notes URI with "/tag" appended.
			Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
			c = ctx.getContentResolver().query(uri, null, selection, new String[] { tag_name }, null);

			return (c != null && c.getCount() > 0);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Same pattern as tagExists, but against the notes table and limited to type 1 rows, which are
	 * books.
	 */
	public static boolean bookExists(Context ctx, String title) {

		if (ctx == null || TextUtils.isEmpty(title))
			return false;

		Cursor c = null;
		String selection = "title = ? AND type = 1";

		try {
			c = ctx.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, selection, new String[] { title }, null);
			return (c != null && c.getCount() > 0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Walks every matching row, so when several books share a title the last row's id wins;
	 * returns -1 when none match. The id is read as an int and widened to long.
	 */
	public static long getBookIdByName(Context cxt, String bookname) {

		int bookId = -1;

		String selection = "type = 1 AND title = ?";
		// The title is a bound argument; String.valueOf turns a null name into the text "null"
		// rather than passing null.
		Cursor c = cxt.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, new String[] { "_id" }, selection, new String[] { String.valueOf(bookname) }, null);
		Log.d("NotePadProvider", "add c.getCount= " + c.getCount());
		if (c != null && c.moveToFirst()) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				bookId = c.getInt(c.getColumnIndex("_id"));
			}
		}

		Log.d("NotePadProvider", "getBookIdByName name= " + bookname + ",bookid=" + bookId);
		if (c != null) {
			c.close();
		}
		return bookId;
	}

	/**
	 * Returns "" when no row has this id; the id is an int, so it is concatenated straight into
	 * the selection.
	 */
	public static String getBookNameById(final Context cxt, final int bookId) {
		String bookname = "";

		String selection = "_id = " + bookId;
		Cursor c = cxt.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, new String[] { "title" }, selection, null, null);
		if (c != null && c.moveToFirst()) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				bookname = c.getString(c.getColumnIndex("title"));
			}
		}

		Log.d("NotePadProvider", "getBookNameByBookId bookname= " + bookname + ",bookid=" + bookId);
		if (c != null) {
			c.close();
		}
		return bookname;
	}

	/**
	 * Returns the note row's parent column, which holds its book id, or -1 when the note id has no
	 * row.
	 */
	public static int getBookIdByNoteId(final Context cxt, final int noteId) {
		int parent = -1;

		String selection = "_id = " + noteId;
		Cursor c = cxt.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, new String[] { "parent" }, selection, null, null);
		Log.d("NotePadProvider", "add c.getCount= " + c.getCount());
		if (c != null && c.getCount() > 0 && c.moveToFirst()) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				parent = c.getInt(c.getColumnIndex("parent"));
			}
		}

		Log.d("NotePadProvider", "getBookIdByNoteId noteid= " + noteId + "bookid" + parent);
		if (c != null) {
			c.close();
		}
		return parent;
	}

	/**
	 * Loads every tag and then runs one isTagOnNote query per tag, so the number of queries grows
	 * with the total tag count rather than with the note's own tags.
	 */
	public static ArrayList<Integer> getTagIdsByNoteId(final Context cxt, final long noteId) {

		ArrayList<Integer> tag_ids = new ArrayList<Integer>();

		Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
		Cursor c = cxt.getContentResolver().query(uri, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				int tag_id = c.getInt(c.getColumnIndex("_id"));
				if (isTagOnNote(cxt, tag_id, noteId)) {
					tag_ids.add(tag_id);
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return tag_ids;
	}

	/**
	 * Same scan as getTagIdsByNoteId but collects names; the result follows the order of the tag
	 * cursor.
	 */
	public static ArrayList<String> getTagNamesByNoteId(final Context cxt, final long noteId) {

		ArrayList<String> tag_names = new ArrayList<String>();

		Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
		Cursor c = cxt.getContentResolver().query(uri, null, null, null, null);
		if (c != null && c.moveToFirst()) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				int tag_id = c.getInt(c.getColumnIndex("_id"));
				String tag_name = c.getString(c.getColumnIndex("tag_name"));
				if (isTagOnNote(cxt, tag_id, noteId)) {
					tag_names.add(tag_name);
				}
			}
		}
		if (c != null) {
			c.close();
		}
		return tag_names;
	}

	/**
	 * Queries every link row for the tag and scans them for the note id, stopping at the first
	 * match; note_id is read as an int and compared with the long noteId.
	 */
	public static boolean isTagOnNote(final Context cxt, final int tagId, final long noteId) {
		Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");
		String selection = "tag_id=" + tagId;

		boolean found = false;
		Cursor c = cxt.getContentResolver().query(uri, null, selection, null, null);
		if (c != null && c.moveToFirst()) {
			for (; !c.isAfterLast(); c.moveToNext()) {
				if (c.getInt(c.getColumnIndex("note_id")) == noteId) {
					found = true;
					break;
				}
			}
		}

		if (c != null) {
			c.close();
		}
		return found;
	}

	/**
	 * Inserts a link row without first checking whether the pair is already linked; isTagOnNote
	 * answers that question.
	 */
	public static void addTagToNote(Context context, long noteId, long tagId) {
		Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");
		ContentValues values = new ContentValues();
		values.put("note_id", noteId);
		values.put("tag_id", tagId);
		context.getContentResolver().insert(uri, values);

	}

	/**
	 * When no book has this title, inserts one with created and modified set to now, an empty note
	 * and shortcut and parent 0, then returns the id parsed from the new row's URI. Otherwise it
	 * returns the first matching book's id, or -1 if that lookup finds nothing or throws.
	 */
	public static long getOrCreateBook(Context ctx, String title) {

		long ret = -1;

		Cursor c = null;
		if (!bookExists(ctx, title)) {
			Long timestamp = Long.valueOf(System.currentTimeMillis());
			ContentValues values = new ContentValues();

			values.put("title", title);
			values.put("created", timestamp);
			values.put("modified", timestamp);
			values.put("screen_short_cut", "");
			values.put("note", "");
			values.put("image", false);
			values.put("record", false);
			values.put("type", 1);
			values.put("parent", 0);
			values.put("favorite", false);

			Uri uri = ctx.getContentResolver().insert(NoteContract.NOTES_CONTENT_URI, values);
			Log.d("nsjnsjlloeve", "addNewBook111 id = " + ContentUris.parseId(uri));
			return ContentUris.parseId(uri);

		} else {
			try {

				String selection = "title = ? AND type = 1";
				c = ctx.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, selection, new String[] { title }, null);
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					ret = c.getLong(c.getColumnIndex("_id"));
					Log.d("nsjnsjlloeve", "addNewBook222 id = " + ret);
				} else {
					ret = -1;
				}
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			return ret;
		}
	}

	/**
	 * Same shape as getOrCreateBook on the tag path: inserts only tag_name when the name is
	 * missing, otherwise returns the first matching row's id, with -1 on an empty result or
	 * exception.
	 */
	public static long getOrCreateTag(Context ctx, String tag_name) {

		Cursor c = null;
		long ret = -1;
		if (!tagExists(ctx, tag_name)) {
			Log.d("nsjnsjlloeve", "addNewTag111");
			ContentValues values = new ContentValues();

			Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
			values.put("tag_name", tag_name);
			uri = ctx.getContentResolver().insert(uri, values);

			Log.d("nsjnsjlloeve", "addNewTag111 id = " + ContentUris.parseId(uri));
			return ContentUris.parseId(uri);

		} else {
			try {
				Log.d("nsjnsjlloeve", "addNewTag222");
				String selection = "tag_name = ?";
				Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
				c = ctx.getContentResolver().query(uri, null, selection, new String[] { tag_name }, null);
				Log.d("nsjnsjlloeve", "addNewTag222 cursorgetCount =" + c.getCount());
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					ret = c.getLong(c.getColumnIndex("_id"));
					Log.d("nsjnsjlloeve", "addNewTag222 id = " + ret);
				}
				else {
					ret = -1;
				}
				return ret;
			} catch (Exception e) {
				Log.d("nsjnsjlloeve", "addNewTag222 e = " + e.toString());
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
			}
			return ret;
		}
	}

	/**
	 * Returns null when the path is null or missing on disk. Otherwise it loads the folder's
	 * metadata, totals the folder size and looks for a row whose note column equals the path. It
	 * then updates that row or inserts a new one and returns the row's URI.
	 */
	public static Uri saveNoteFile(Context ctx, String path, String tagString, long noteId, ArrayList<Integer> tags, String bookname) {
		if (path == null) {
			return null;
		}

		File file = new File(path);
		if (!file.exists()) {
			return null;
		}

		com.melrolia.note.model2.NoteInfo info = NoteFactory.loadNoteInfo(path);
		long size = CommonUtils.getDirectorySize(file);

		Uri ret = null;
		ContentResolver resolver = ctx.getContentResolver();

		Cursor cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, new String[] { "_id" }, "note=?", new String[] { path }, null);

		long id = -1;
		if (cursor != null) {

			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}

		// Decided before the try; it selects between creating the book and looking up its id
		// further down.
		boolean isExists = bookExists(ctx, bookname);
		try {

			String title = info.getNoteName();

			ContentValues values = new ContentValues();

			if (noteId != 0) {

				Uri delUri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, String.valueOf(noteId));
				resolver.update(delUri, values, null, null);

			}

			values.put("title", title);
			values.put("content", tagString);
			values.put("image", false);
			values.put("record", "true".equals(info.getHasRecord()) ? 1 : 0);
			values.put("favorite", "true".equals(info.getFavorite()) ? 1 : 0);
			values.put("memory", size);

			long folder = -1;
			if (!isExists) {
				Log.d("NotePadProvider", "resolver.insert(Book)");
				folder = getOrCreateBook(ctx, bookname);
				Log.d("NotePadProvider", "resolver.insert(Book)+1folder" + folder);
			} else {
				folder = getBookIdByName(ctx, bookname);
				Log.d("NotePadProvider", "resolver.insert(Book)+2folder" + folder);
			}
			values.put("parent", folder);

			// Tag ids are stored as one comma-joined string with no spaces, e.g. [3, 7, 12]
			// becomes "3,7,12"; a null or empty list stores "".
			if (tags != null && tags.size() > 0) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < tags.size(); i++) {
					sb.append(tags.get(i));
					if (i < tags.size() - 1) {
						sb.append(",");
					}
				}
				Log.d("NotePadProvider", "tagString.toString()=" + sb.toString());

				values.put("tag_id", sb.toString());
			} else {
				values.put("tag_id", "");
			}

			// Only new rows get created, note, storageId and visible; an update leaves those
			// columns alone and rewrites modified plus the fields set above.
			if (id == -1) {

				values.put("created", System.currentTimeMillis());
				values.put("modified", info.getModifiedDate());
				values.put("note", path);
				values.put("storageId", getExternalStorageId(ctx));
				values.put("visible", 1);
				Log.d("NotePadProvider", "resolver.insert(file)");
				ret = resolver.insert(NoteContract.NOTES_CONTENT_URI, values);

			} else {
				values.put("modified", info.getModifiedDate());
				Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, String.valueOf(id));
				ret = uri;
				resolver.update(uri, values, null, null);
			}

		} catch (Exception e) {
			// On any exception, the row found earlier by path is deleted rather than left partly
			// written; when no row matched, nothing is removed.
			if (id > 0) {
				Uri uri = NoteContract.NOTES_CONTENT_URI.withAppendedPath(NoteContract.NOTES_CONTENT_URI, String.valueOf(id));
				resolver.delete(uri, null, null);
			}
		}
		return ret;
	}

	/**
	 * Name is "note_", then yyyyMMddHHmmss in the default locale, then four random lowercase
	 * letters or digits, then ".note". Names made in the same second differ only by the suffix,
	 * which has 36^4 = 1,679,616 values.
	 */
	public static String generateNoteFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		String datetime = format.format(new Date(System.currentTimeMillis()));
		String id = randomAlphanumeric(4);

		StringBuilder sb = new StringBuilder();
		sb.append("note_").append(datetime).append(id).append(".note");
		return sb.toString();
	}

	/**
	 * Each character is drawn uniformly from the 36 choices with a fresh Random; a count of 0
	 * gives "".
	 */
	private static String randomAlphanumeric(int count) {
		String choices = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random rnd = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++)
			sb.append(choices.charAt(rnd.nextInt(choices.length())));
		return sb.toString();
	}

	/**
	 * For each type 0 row, deletes every row with that note path when nothing exists at the path.
	 * Any exception ends the scan early, and the cursor is still closed in finally.
	 */
	public static void removeMissingNoteFiles(Context ctx) {

		ContentResolver resolver = ctx.getContentResolver();
		Cursor cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, new String[] { "note" },  "type = 0" , null, null);
		if (cursor != null) {
			try {

				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(0);
						File file = new File(path);
						if (!file.exists() && !file.isDirectory()) {
							resolver.delete(NoteContract.NOTES_CONTENT_URI, "note=?", new String[] { path });
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				return;
			} finally {
				cursor.close();
			}
		}
	}

	// Adds note folders found on the storage volumes that are not yet in the database
	public static void scanStorage(Context ctx) {

		// Steps: find or create the "My Notes" book, import unknown folders under each volume's
		// .notes folder as its children, then delete the book again if it ended up with no
		// children.
		StorageVolume[] vols = StorageManager.getInstance(ctx).getVolumes();
		int count = vols.length;
		if (count < 1) {
			return;
		}

		ContentResolver resolver = ctx.getContentResolver();

		long bookId = -1;
		Cursor c = null;
		try {
			c = resolver.query(NoteContract.NOTES_CONTENT_URI, new String[] { "_id" }, "title=? and type=?", new String[] { "My Notes", "1" },
					null);
			// An existing book uses the first matching row; otherwise a minimal book row is
			// inserted and its id parsed from the last path segment of the returned URI.
			if (c != null && c.getCount() >= 1) {
				if (c.moveToFirst()) {
					bookId = c.getLong(c.getColumnIndex("_id"));
				}
			} else {

				ContentValues values = new ContentValues();
				values.put("title", "My Notes");
				Long timestamp = Long.valueOf(System.currentTimeMillis());
				values.put("created", timestamp);
				values.put("modified", timestamp);
				values.put("type", 1);
				Uri insertedUri = resolver.insert(NoteContract.NOTES_CONTENT_URI, values);

				String id = insertedUri.getLastPathSegment();
				bookId = Integer.valueOf(id).intValue();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}

		// If both lookup and insert failed, nothing is imported, because new rows would have no
		// parent id.
		if (bookId == -1) {
			return;
		}

		for (int i = 0; i < count; i++) {
			String path = vols[i].getPath();
			if (path == null) {
				continue;
			}
			File dirFile = new File(path, ".notes");
			if (!dirFile.exists() || !dirFile.isDirectory()) {
				continue;
			}

			File[] noteFiles = dirFile.listFiles();
			if (noteFiles == null || noteFiles.length == 0) {
				continue;
			}

			for (File file : noteFiles) {

				// Plain files inside .notes other than .nomedia are deleted, and only subfolders
				// go on to be treated as notes.
				if (file.isFile() && !file.getName().equals(".nomedia")) {
					file.delete();
				}

				if (!file.isDirectory()) {
					continue;
				}

				String note = file.getAbsolutePath();
				// A folder that already has a row with the same absolute path is skipped, so
				// repeated scans do not insert duplicates.
				Cursor cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, null, "note=?", new String[] { note }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.close();
					continue;
				}
				
				if (cursor != null) {
					cursor.close();
				}

				ContentValues values = new ContentValues();
				// Folders that NoteFactory does not recognise go through the ParseUtils loader and
				// its own NoteInfo type; a folder of either kind that fails to load is deleted
				// from disk.
				if (!NoteFactory.isNoteDirectory(note)) {

					NoteInfo info = ParseUtils.loadNote(file.getAbsolutePath());
					if (info == null) {
						CommonUtils.deleteFiles(file, true);
						continue;
					}

					values.put("title", info.getTitle());

					if (!TextUtils.isEmpty(info.getThumbnail())) {
						StringBuffer shot = new StringBuffer();
						// The shortcut path is built as <note folder>/screenshots/<thumbnail>.
						shot.append(note).append(File.separator).append("screenshots").append(File.separator).append(info.getThumbnail());
						values.put("screen_short_cut", shot.toString());
					}

					// Here created takes the note's own modified time, and modified is set to now.
					values.put("created", info.getModifiedTime());
					values.put("modified", System.currentTimeMillis());
					values.put("favorite", info.isFavorite() ? 1 : 0);
					values.put("image", info.hasImage() ? 1 : 0);
					values.put("record", info.hasRecord() ? 1 : 0);
					
					Log.d("NoteUtils", "scanStorage, insert the old version data to DB");

				} else {
					com.melrolia.note.model2.NoteInfo info = NoteFactory.loadNoteInfo(note);
					if (info == null) {
						CommonUtils.deleteFiles(new File(note), true);
						continue;
					}

					values.put("title", info.getNoteName());
					values.put("image", false);

					values.put("record", "true".equals(info.getHasRecord()) ? 1 : 0);
					values.put("favorite", "true".equals(info.getFavorite()) ? 1 : 0);

					// Dates are stored as read from the metadata, except placeholder dates, which
					// replaceDefaultDate turns into the current time.
					values.put("created", replaceDefaultDate(info.getCreationDate()));
					values.put("modified", replaceDefaultDate(info.getModifiedDate()));
					
				}

				values.put("note", note);
				long size = CommonUtils.getDirectorySize(file);
				values.put("memory", size);

				values.put("parent", bookId);
				// The storage id is matched against the volume root, not the note folder, and
				// becomes -1 when no volume path equals it.
				values.put("storageId", getStorageIdForPath(ctx, path));
				values.put("visible", 1);
				resolver.insert(NoteContract.NOTES_CONTENT_URI, values);
			}
		}

		c = null;
		try {
			// If no row now has the book as parent, the book row is removed, including a book that
			// existed before this scan.
			c = resolver.query(NoteContract.NOTES_CONTENT_URI, null, "parent=?", new String[] { String.valueOf(bookId) }, null);
			if (c == null || c.getCount() < 1) {
				resolver.delete(NoteContract.NOTES_CONTENT_URI, "_id=?", new String[] { String.valueOf(bookId) });
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Compares each volume path with the absolute primary external storage directory as exact
	 * strings; returns -1 when either is null or nothing matches.
	 */
	public static int getExternalStorageId(Context ctx) {

		StorageVolume[] volumes = StorageManager.getInstance(ctx).getVolumes();
		File path = Environment.getExternalStorageDirectory();
		if (volumes == null || path == null) {
			return -1;
		}

		int length = volumes.length;
		for (int i = 0; i < length; i++) {
			if (volumes[i].getPath().equals(path.getAbsolutePath())) {
				return volumes[i].getStorageId();
			}
		}
		return -1;
	}

	/**
	 * Exact string match against the given path, so a trailing slash or a folder below the volume
	 * root does not match.
	 */
	public static int getStorageIdForPath(Context ctx, String path) {

		StorageVolume[] volumes = StorageManager.getInstance(ctx).getVolumes();
		if (volumes == null || path == null) {
			return -1;
		}

		int length = volumes.length;
		for (int i = 0; i < length; i++) {
			if (volumes[i].getPath().equals(path)) {
				return volumes[i].getStorageId();
			}
		}
		return -1;
	}

	/**
	 * Parses the page XML and joins, with no separator, the first child text of every text:span
	 * inside draw:frame elements whose melrolia:note-type is empty or a text box type. Returns
	 * null when the page has no draw:frame at all; an unreadable or unparsable file yields "".
	 */
	public static String readDrawingText(String    pagePath) {

		String drawTxt = "";
		NodeList drawNodes;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder building = null;
		Element node;
		FileInputStream ips = null;

		try {
			ips = new FileInputStream(pagePath);
			building = factory.newDocumentBuilder();
			Document dom = building.parse(ips);
			drawNodes = dom.getElementsByTagName("draw:frame");

			int size = drawNodes.getLength();
			if (size <= 0) {
				return null;
			}

			for (int i = 0; i < size; i++) {

				try {
					// An exception inside one frame, such as a span with no child, skips the rest
					// of that frame but keeps the text already appended.
					node = (Element) drawNodes.item(i);

					// Under DOM, getAttribute returns "" when the attribute is absent, so frames
					// without a type are read as text boxes.
					String attribute = node.getAttribute("melrolia:note-type");
					if (attribute.isEmpty() || attribute.equals("note-text-box") || attribute.equals("note-text-box-single-line")) {
					} else {
						continue;
					}

					NodeList textNodes = node.getElementsByTagName("text:span");
					int textSize = textNodes.getLength();
					if (textSize > 0) {
						for (int j = 0; j < textSize; j++) {
							node = (Element) textNodes.item(j);
							drawTxt = drawTxt + node.getFirstChild().getNodeValue();
						}
					}
				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		} finally {
			if (ips != null) {
				try {
					ips.close();
				} catch (Exception e) {
				}
			}
		}

		return removeImageTags(drawTxt);
	}

	/**
	 * Copies the text between matches of [img...png] and drops each match. The lazy group ends
	 * each match at the first "png]", so "a[img1.png]b[img2.png]c" becomes "abc". Null or empty
	 * input is returned unchanged, and since "." skips line breaks, a tag spanning lines stays.
	 */
	public static String removeImageTags(String drawTxt) {
		String textWithoutTags = drawTxt;
		if ((textWithoutTags != null) && (textWithoutTags.length() != 0)) {
			Matcher p = Pattern.compile("\\[img(.*?)png\\]").matcher(drawTxt);
			StringBuilder str = new StringBuilder();
			int curIndex = 0;
			while (p.find()) {
				CharSequence sub = drawTxt.subSequence(curIndex, p.start());
				str.append(sub);
				curIndex = p.end();
			}
			CharSequence tail = drawTxt.subSequence(curIndex, drawTxt.length());
			str.append(tail);
			textWithoutTags = str.toString();
		}
		return textWithoutTags;
	}

	/**
	 * Joins the first child text of every meta:fih-note-name element, then strips image tags;
	 * returns null when there is no such element and "" when the file cannot be parsed.
	 */
	public static String readNoteName(String pagePath) {

		String drawTxt = "";
		NodeList drawNodes;

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder building = null;
		FileInputStream ips = null;

		try {
			ips = new FileInputStream(pagePath);
			building = factory.newDocumentBuilder();
			Document dom = building.parse(ips);
			drawNodes = dom.getElementsByTagName("meta:fih-note-name");

			int size = drawNodes.getLength();
			if (size <= 0) {
				return null;
			}

			for (int i = 0; i < size; i++) {
				try {
					drawTxt = drawTxt + drawNodes.item(i).getFirstChild().getNodeValue();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		} finally {
			if (ips != null) {
				try {
					ips.close();
				} catch (Exception e) {
				}
			}
		}
		return removeImageTags(drawTxt);
	}
}
