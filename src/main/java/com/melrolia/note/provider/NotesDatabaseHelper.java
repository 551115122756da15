/*
 * Creates and upgrades the SQLite schema for notes, tags and note–tag links, and keeps an
 * in-memory copy of the largest note _id. The constructor opens the writable database at once,
 * which runs onCreate or onUpgrade before MAX(_id) is read into maxId. nextId then increments that
 * copy, and reloadMaxId re-reads it after bulk deletes. Upgrades are accepted only as the single
 * steps 2 to 3 and 3 to 4; the second also groups existing notes under a default notebook row.
 */
package com.melrolia.note.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.melrolia.note.model.NoteUtils;

public class NotesDatabaseHelper extends SQLiteOpenHelper {
	
	private final static String TAG = NotesDatabaseHelper.class.getSimpleName();
	
        /**
         * Set only by the 3-to-4 upgrade, which also writes it to default shared preferences,
         * where it persists beyond this static field.
         */
        public static boolean showUpdateGuide = false;
        /**
         * -1 means not loaded; nextId throws in that state.
         */
        private long maxId = -1;
        private final Context context;
        
        public NotesDatabaseHelper(Context context, String name, int version) {
                super(context, name, null, version);
                this.context = context;
                maxId = queryMaxId(getWritableDatabase());
        }

        /**
         * The -1 default survives only when the cursor yields no row, and that case throws instead
         * of returning.
         */
        private long queryMaxId(SQLiteDatabase db) {
                final String SQL_QUERY_MAX_ID = "SELECT MAX(_id) FROM notes";
                Cursor c = db.rawQuery(SQL_QUERY_MAX_ID, null);
                long id = -1;
                if (c != null && c.moveToNext()) {
                        id = c.getLong(0);
                }
                if (c != null) {
                        c.close();
                }
                if (id == -1) {
                        throw new RuntimeException("Error: could not query max id");
                }
                return id;
        }

        /**
         * Increments and returns the cached maximum without touching the database, so with a
         * maximum of 56 successive calls give 57, then 58.
         */
        public long nextId() {
                if (maxId < 0) {
                        throw new RuntimeException("Error: max id was not initialized");
                }
                maxId += 1;
                return maxId;
        }

        public long reloadMaxId(SQLiteDatabase db) {
                maxId = queryMaxId(db);
                return maxId;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
                String sql = " CREATE TABLE notes"
                                + "  ("
                                + "  _id INTEGER PRIMARY KEY,"
                                + "  title TEXT,"
                                + "  content TEXT,"
                                + "  note TEXT,"
                                + "  screen_short_cut TEXT,"
                                + "  created INTEGER,"
                                + "  modified INTEGER,"
                                + "  favorite INTEGER DEFAULT 0,"
                                + "  image INTEGER DEFAULT 0,"
                                + "  record INTEGER DEFAULT 0,"
                                + "  memory INTEGER DEFAULT 0,"
                                + "  type INTEGER DEFAULT 0,"
                                + "  parent INTEGER DEFAULT 0,"
                                + "  _sort INTEGER,"
                                + "  storageId INTEGER DEFAULT 1,"
                                + "  visible INTEGER DEFAULT 1"
                                + "  " + ")" + " ";
                db.execSQL(sql);

                sql = " CREATE TABLE tags"
                        +"  " + "("
                        +"  _id INTEGER PRIMARY KEY,"
                        +"  tag_name TEXT"
                        +"  "+")"+" ";
                db.execSQL(sql);

                sql = " CREATE TABLE notes_tags"
                        +"  " + "("
                        +"  _id INTEGER PRIMARY KEY,"
                        +"  note_id INTEGER,"
                        +"  tag_id INTEGER"
                        +"  "+")"+" ";
                db.execSQL(sql);      

        }
        
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String error = "Unsupport upgrade: " + oldVersion + " -> " + newVersion;
		if(oldVersion == 2 && newVersion == 3) {
			addStorageColumns(db);
		} else if (oldVersion == 2 && newVersion == 4) {
			rejectUpgradeFrom2To4(db);
		} else if (oldVersion == 3 && newVersion == 4) {
			upgradeFrom3To4(db);
		} else {
			throw new RuntimeException(error);
		}
	}

	/**
	 * Existing rows get the storage id from NoteUtils as their default, while a fresh schema
	 * defaults storageId to 1.
	 */
	private void addStorageColumns(SQLiteDatabase db) {
		String sql = " ALTER TABLE notes "
				+ " ADD storageId INTEGER DEFAULT " 
				+ String.valueOf(NoteUtils.getExternalStorageId(context));
		db.execSQL(sql);
		sql = " ALTER TABLE notes "
				+ "  ADD visible INTEGER DEFAULT 1 ";
		db.execSQL(sql);
	}
	
	private void rejectUpgradeFrom2To4(SQLiteDatabase db) {
		throw new RuntimeException("Unsupport upgrade: " + 2 + " -> " + 4);
	}
	
	/**
	 * Adds the tag tables and the content column that version 4 expects, then moves loose notes
	 * under a notebook.
	 */
	private void upgradeFrom3To4(SQLiteDatabase db) {
		String sql = " CREATE TABLE tags"
                +"  " + "("
                +"  _id INTEGER PRIMARY KEY,"
                +"  tag_name TEXT"
                +"  "+")"+" ";
        db.execSQL(sql);

        sql = " CREATE TABLE notes_tags"
                +"  " + "("
                +"  _id INTEGER PRIMARY KEY,"
                +"  note_id INTEGER,"
                +"  tag_id INTEGER"
                +"  "+")"+" ";
        db.execSQL(sql);      
        
        sql = " ALTER TABLE notes "
        		+ " ADD content TEXT ";
        db.execSQL(sql);
        
        setDefaultNotebookParents(db);
	}
	
	/**
	 * Reuses the first row titled 'My Notes' or inserts one with type 1. It then makes that row
	 * the parent of every type-0 note whose parent is still 0, and records that the update guide
	 * should be shown.
	 */
	private void setDefaultNotebookParents(SQLiteDatabase db) {
		long notebookId = -1;
		Cursor cursor = null;
		String notebooksSql = "select _id from notes where title = 'My Notes'";
		cursor = db.rawQuery(notebooksSql, null);
		if (cursor != null && cursor.moveToFirst()) {
                	notebookId = cursor.getLong(cursor.getColumnIndex("_id"));
            	} else {
            		ContentValues notes = new ContentValues();
            		notes.put("title", "My Notes");
            		notes.put("type", 1);
            		notebookId = db.insert("notes", "note", notes);
            	}
		if (cursor != null) {
			cursor.close();
		}
		ContentValues notes = new ContentValues();
		notes.put("parent", notebookId);
		String where = "type = 0 and parent = 0";//update the parent for type=0
		db.update("notes", notes, where, null);
		showUpdateGuide = true;
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit().putBoolean("note3_update_db_show_guide", showUpdateGuide)
				.commit();
	}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default downgrade throws, so opening the database with an older
        // version number fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}
