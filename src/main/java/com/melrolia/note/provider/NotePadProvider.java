/*
 * Exposes a SQLite store of notes, tags and note–tag links as a content provider. A static
 * UriMatcher maps each incoming URI to a numeric code, and query, insert, delete and update switch
 * on that code, so a URI works only for the operations that list its code. Notes get default
 * column values and an _id from the helper's in-memory counter. A comma-separated tag_id value on
 * note insert or single-note update is turned into notes_tags rows. Some query paths build joined
 * or merged cursors with raw SQL, and applyBatch wraps a batch of these calls in one transaction.
 */
package com.melrolia.note.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class NotePadProvider extends ContentProvider {
        /**
         * Set to the running provider in onCreate, which gives in-process code access to nextId
         * and clearNotes; it stays null until the system creates the provider.
         */
        public static NotePadProvider instance;
        private static final String TAG = NotePadProvider.class.getName();
        /**
         * Maps paths under the com.melrolia.provider.Note authority to the integer codes the
         * switch statements use; an unknown path gives NO_MATCH, which every switch sends to its
         * default case.
         */
        private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        private NotesDatabaseHelper dbHelper;

        static {
            uriMatcher.addURI("com.melrolia.provider.Note", "notes", 1);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes/#", 2);
            uriMatcher.addURI("com.melrolia.provider.Note", "tags", 10);
            uriMatcher.addURI("com.melrolia.provider.Note", "tags/#", 11);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes_tags", 15);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes_tags/#", 16);
            uriMatcher.addURI("com.melrolia.provider.Note", "note/#/tags", 12);
            uriMatcher.addURI("com.melrolia.provider.Note", "tag/#/notes", 13);
            uriMatcher.addURI("com.melrolia.provider.Note", "tags_sort", 20);
            uriMatcher.addURI("com.melrolia.provider.Note", "notebook_sort", 21);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes/tag", 3);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes/tag/#", 4);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes/tag_and_note", 5);
            uriMatcher.addURI("com.melrolia.provider.Note", "notes/tag_and_note/#", 6);
        }

        @Override
        public boolean onCreate() {
                instance = this;
                // The helper's constructor opens the writable database and reads MAX(_id) from
                // notes, so schema creation or the upgrade to version 4 runs here, when the
                // provider is created, rather than on the first query.
                dbHelper = new NotesDatabaseHelper(getContext(), "note.db", 4);
                return true;
        }

        /**
         * Bumps the helper's in-memory maximum and returns it; insert uses it when the caller
         * supplies no _id, so note ids come from this counter rather than from SQLite's own rowid
         * choice.
         */
        public long nextId() {
                return dbHelper.nextId();
        }

        /**
         * Empties notes and notes_tags but leaves tags alone and sends no change notification; it
         * returns at once if onCreate has not built the helper yet.
         */
        public void clearNotes() {
        	if (dbHelper == null) {
        		return;
        	}
        	SQLiteDatabase db = dbHelper.getReadableDatabase();
        	db.execSQL("delete from notes");
        	db.execSQL("delete from notes_tags");
        	// The counter must be re-read after the wipe, otherwise nextId would keep counting
        	// from the maximum of the deleted rows.
        	dbHelper.reloadMaxId(db);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                Cursor cursor = null;
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                int match = uriMatcher.match(uri);
                switch (match) {
                        case 1: { // notes
                                cursor = db.query("notes", projection, selection, selectionArgs, null, null, sortOrder);
                                break;
                        }
                        case 2: { // notes/#
                                String id = uri.getPathSegments().get(1);
                                // The id filter taken from the second path segment replaces the
                                // caller's selection; for notes/42 the query runs with _id=42.
                                cursor = db.query("notes", projection, "_id=" + id, selectionArgs, null, null, sortOrder);
                                break;
                        }
                        case 13: { // tag/#/notes
                            String id = uri.getPathSegments().get(1);
                            // queryNotesForTag ignores the projection and orders by modified
                            // descending whatever sortOrder is passed.
                            cursor = queryNotesForTag(id,sortOrder);
                            break;
                        }

                        case 10: { // tags
                                cursor = db.query("tags", projection, selection, selectionArgs, null, null, sortOrder);
                                break;
                        }
                        case 20: { // tags_sort
                                cursor = queryTagSort();
                                break;
                        }
                        case 21: { // notebook_sort
                                cursor = queryNotebookSort();
                                break;
                        }
                        case 3:{ // notes/tag
                                // notes/tag reads the tags table exactly as the tags path does, so
                                // both URIs give the same rows for the same arguments.
                                cursor = db.query("tags", projection, selection, selectionArgs, null, null, sortOrder);
                                break;

                        }
                        case 5: { // notes/tag_and_note
                                cursor = db.query("notes_tags", projection, selection, selectionArgs, null, null, sortOrder);

                                break;

                        }

                        case 12: { // note/#/tags
                                String id = uri.getPathSegments().get(1);
                                cursor = queryTagsForNote(id,sortOrder);
                                break;
                        }

                        default:
                                break;
                }
                return cursor;
        }

        /**
         * Lists every type-0 note together with the title of the row its parent column points to,
         * aliased as bookname. Rows are grouped by that title and newest first within a group. A
         * note whose parent matches no row gets a null bookname, which SQLite sorts ahead of the
         * named groups.
         */
        private Cursor queryNotebookSort() {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = "SELECT a.*,b.title as bookname"+" FROM notes as a LEFT JOIN notes as b ON "
                    +" a.parent = b._id where a.type = 0 ORDER BY b.title, a.modified desc";
            Cursor cursor = db.rawQuery(sql, null);
            return cursor;
        }
        /**
         * Builds a listing grouped by tag from two parts: link rows joined to their tag and note,
         * followed by the type-0 notes that have no link at all.
         */
        private Cursor queryTagSort() {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // notes that have no tag
            String sql = "SELECT * FROM notes" +
                          " WHERE _ID NOT IN ( "+
                          "SELECT DISTINCT note_id"+ " FROM notes_tags" +
                          " ) and type = 0"+" ORDER BY modified"+ " desc";
            Cursor untaggedNotes = db.rawQuery(sql, null);

            // tagged notes, grouped by tag name
            sql = "SELECT notes_tags.note_id, notes_tags.tag_id, tags.tag_name, notes.* FROM notes_tags LEFT JOIN tags ON"+" "
            +"notes_tags.tag_id "+" = tags._id"
            +" LEFT JOIN notes ON notes_tags.note_id"+" = notes._id"
            +" "+ " ORDER BY tags.tag_name,notes.modified desc ";

            // A note with several tags appears once per tag, and this part is not limited to
            // type-0 notes.
            Cursor taggedNotes = db.rawQuery(sql, null);

            // Tagged rows come first, sorted by tag name; their cursor carries note_id, tag_id and
            // tag_name ahead of the notes columns, which untagged rows lack, so readers should
            // look columns up by name.
            return new MergeCursor(new Cursor[]{taggedNotes, untaggedNotes});

        }

        /**
         * Returns only tag_name for the tags linked to the note, ordered by tag_name when sortOder
         * is null; any other value is placed verbatim after ORDER BY.
         */
        private Cursor queryTagsForNote(String noteId,String sortOder) {
            sortOder = (sortOder==null)?"tag_name":sortOder;
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = " SELECT tag_name FROM tags"
                    +" WHERE _ID IN  ("
                    + "  SELECT tag_id FROM notes_tags"
                    + " WHERE note_id = " + noteId+ " )"+ "  ORDER BY "+sortOder;

            Cursor cursor = db.rawQuery(sql, null);
            return cursor;
        }

        private Cursor queryNotesForTag(String tagId,String sortOder) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String sql = " SELECT * FROM notes"
                    +" WHERE _ID IN  ("
                    + "  SELECT note_id FROM notes_tags"
                    + " WHERE tag_id = " + tagId+ " )"+ "  ORDER BY "+" modified"+" "+"desc ";
            Cursor cursor = db.rawQuery(sql, null);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
                String type;
                switch (uriMatcher.match(uri)) {
                        case 1:
                                type = "vnd.android.cursor.dir/vnd.google.note";
                                break;
                        case 2:
                                type = "vnd.android.cursor.item/vnd.google.note";
                                break;
                        default:
                                throw new IllegalArgumentException("Unknown type: " + uri);
                }
                return type;
       }


        /**
         * Splits a comma-separated id list into ints. "1,2,3" gives [1,2,3], and "4," gives [4]
         * because split drops trailing empty strings. Null or "" gives null, while " 2" or the
         * empty middle entry of "1,,2" makes parseInt throw NumberFormatException.
         */
        private int[] parseTagIds(String temp ){
            int[] tag_array = null;
            if(!TextUtils.isEmpty(temp)) {
                String[]array = temp.split("\\,");
                Log.d(TAG , "getArraryFromString array=" + array.toString());
                Log.d(TAG , "getArraryFromString array.length="+array.length);
                tag_array = new int[array.length];
                for(int i = 0;i<array.length;i++) {
                    Log.d(TAG , "getArraryFromString array=");
                    tag_array[i] = Integer.parseInt(array[i]);
                    Log.d(TAG , "getArraryFromString arrayId["+i+"]="+tag_array[i]);
                }
            }
            return tag_array;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
        Uri inserturi = null;
        long rowId = -1;
        int[] tag_array = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case 1: // notes
            ContentValues insertvalues = null;
            if (values != null) {
            // Works on a copy, so the filled-in defaults and the removal of tag_id below leave the
            // caller's ContentValues as they were.
            insertvalues = new ContentValues(values);
            } else {
            insertvalues = new ContentValues();
            }
            Long now = Long.valueOf(System.currentTimeMillis());
            
            // Make sure that the fields are all set
            if (insertvalues.containsKey("created") == false) {
            insertvalues.put("created", now);
            }
            
            if (insertvalues.containsKey("modified") == false) {
            insertvalues.put("modified", now);
            }
            
            if (insertvalues.containsKey("title") == false) {
            insertvalues.put("title", "");
            }

            if (insertvalues.containsKey("content") == false) {
                insertvalues.put("content", "");
            }

            if (insertvalues.containsKey("note") == false) {
            insertvalues.put("note", "");
            }

            if (insertvalues.containsKey("type") == false) {
            insertvalues.put("type", 0);
            }
            
            if (insertvalues.containsKey("_id") == false) {
            // Without a caller-supplied _id the row takes the counter's next value, e.g. 57 when
            // the table's maximum was 56 and no id has been handed out since.
            insertvalues.put("_id", nextId());
            }

            // notes has no tag_id column, so the value is parsed into the tag list and removed
            // before the insert.
            if(insertvalues.containsKey("tag_id")) {
                // "1,2,3" => [1,2,3]
                tag_array = parseTagIds((String)insertvalues.get("tag_id"));
                insertvalues.remove("tag_id");
            }
            // db.insert returns -1 on failure, which skips both the tag links and the returned
            // URI.
            rowId = db.insert("notes","note",insertvalues);
            if (values != null) {
                values = new ContentValues();
            }
            //add tag for note for insert
            if(tag_array!= null && tag_array.length >0 && rowId!= -1) {
                db.delete("notes_tags", "note_id"+
                  "="+rowId,null);
                for(int i=0;i<tag_array.length;i++) {
                    ContentValues linkValues = new ContentValues();
                    linkValues.put("note_id", rowId);
                    linkValues.put("tag_id", tag_array[i]);
                    Log.d(TAG,"tag_array["+i+"]="+tag_array[i]);
                    long linkRowId = db.insert("notes_tags","note",linkValues);
                    Log.d(TAG,"insert rowId1="+linkRowId+",rowId=="+rowId +",values1.size()="+linkValues.size());
                }
            }
           // On success this returns notes/<id> under the contract URI and notifies observers of
           // that URI.
           if (rowId > 0) {
            inserturi = ContentUris.withAppendedId(
              NoteContract.NOTES_CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(inserturi, null);
            return inserturi;
            }
            break;

        case 2: // notes/#
        case 4: // notes/tag/#
            
            break;
        case 3: // notes/tag
                // Inserts straight into tags and returns an id under the request URI; the
                // notes/tag and notes/tag_and_note paths send no change notification.
                rowId = db.insert("tags",
                                "note", values);
                if (rowId > 0) {
                inserturi = ContentUris.withAppendedId(uri, rowId);
                Log.d("nsjnsjlog","tagUri="+inserturi);
                return inserturi;
                    }

            break;
        case 5:{ // notes/tag_and_note
                Log.d("nsjnsjback", "rowId1 >>>>>insert _ID="+values.get("_id"));
                Log.d("nsjnsjback", "rowId1 >>>>>insert NOTE_ID="+values.get("note_id"));
                Log.d("nsjnsjback", "rowId1 >>>>>insert TAG_ID="+values.get("tag_id"));
            rowId = db.insert("notes_tags",
                    "note", values);
                    Log.d("nsjnsjback", "rowId1 >>>>>insert rowId1="+rowId);

            if (rowId > 0) {
            inserturi = ContentUris.withAppendedId(uri, rowId);
            Log.d("nsjnsjlog","tag2noteUri="+inserturi);
            return inserturi;
            }
            break;
    }
        default:
                throw new IllegalArgumentException("Unknown URI " + uri);
                }
                throw new SQLException("Failed to insert row into " + uri);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
                Log.d(TAG , "delete uri="+uri);
                Log.d(TAG , "delete mUriMatcher.match(uri)="+uriMatcher.match(uri));
                int count = 0;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                switch (uriMatcher.match(uri)) {
                        case 1 : // notes
                            count = db.delete("notes",selection, selectionArgs);
                            // the tag links of the deleted notes go with them (as for tags, code 11)
                            db.delete("notes_tags", "note_id NOT IN (SELECT _id FROM notes)", null);
                            break;
                        case 2:{ // notes/#

                            String id = uri.getPathSegments().get(1);
                                    count = db.delete("notes","_id" + "=" + id
                                                    + (!TextUtils.isEmpty(selection) ? " AND ("
                                                            + selection + ")" : ""), selectionArgs);
                            db.delete("notes_tags", "note_id NOT IN (SELECT _id FROM notes)", null);
                            break;
                        }
                        case 11:{// delete tag
                            String id = uri.getPathSegments().get(1);
                            // The tag is chosen only by the id in the path; the caller's selection
                            // is not applied.
                            count = db.delete("tags", "_id"+"="+id, selectionArgs);
                            //after delete the tag should delete the tags_notes which's tag_id is delete_tag_id;
                            db.delete("notes_tags", "tag_id"+"="+id, null);
                            break;
                        }
                        case 16:{//delete tag2note here
                            String id = uri.getPathSegments().get(1);
                            // The number in notes_tags/# is used as a note id, not a link _id, so
                            // notes_tags/7 removes every link of note 7.
                            count = db.delete("notes_tags","note_id"+"="+id, selectionArgs);
                            break;
                        }
                        case 15:{//delete tag2note
                                count = db.delete("notes_tags",selection, selectionArgs);
                                break;
                        }
                        case 3:{ // notes/tag
                        	count = db.delete("tags",selection, selectionArgs);
                        	// Removes links whose tag no longer exists, which covers the tags the
                        	// caller's selection just deleted.
                        	db.delete("notes_tags", "tag_id NOT IN (SELECT _id FROM tags)", null);
                        	break;
                        }
                        case 5:{ // notes/tag_and_note
                            count = db.delete("notes_tags", selection, selectionArgs);
                             break;
                        }
                        default:
                                throw new IllegalArgumentException("Unknown URI " + uri);
                }
                
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
                
       }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                        String[] selectionArgs) {
                Log.d(TAG , "update mUriMatcher.match(uri)="+uriMatcher.match(uri));
                int count = 0;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
    
                switch (uriMatcher.match(uri)) {
                        case 1: // notes
                            count = db.update("notes", values, selection, selectionArgs);
                            break;
                        case 2: { // notes/#
                            int[] tag_array = null;
                            // A tag_id key has three outcomes. If it is absent, tag_array stays
                            // null and links are untouched. An empty string clears all of the
                            // note's links, and a list such as "3,5" replaces them with links to
                            // tags 3 and 5.
                            if(values.containsKey("tag_id")) {
                                String temp = (String) values.get("tag_id");
                                    tag_array = parseTagIds(temp);
                                    // Mapping null to an empty array is what sends "" to the
                                    // clear-all-links branch below.
                                    if (tag_array == null) {
                                        tag_array = new int[0];
                                    }
                                    
                                    Log.d(TAG , "values.get(NotePadColumns.TAG_ID)="
                                          + temp);
                                    Log.d(TAG , "values.get(NotePadColumns.TAG_ID tag_array)="
                                            + tag_array);
                                    values.remove("tag_id");
                            }
                            String id = uri.getPathSegments().get(1);
                             // Stamps the current time unless the caller set modified, so every
                             // single-note edit counts as a modification.
                             if (values.containsKey("modified") == false) {
                                values.put("modified", Long.valueOf(System.currentTimeMillis()));
                             }
                            // The path id is joined with the caller's selection; for notes/42 with
                            // selection "type = 0" the clause becomes _id=42 AND (type = 0).
                            count = db.update("notes", values,
                                                    "_id" + "=" + id
                                                            + (!TextUtils.isEmpty(selection) ? " AND ("
                                                                    + selection + ")" : ""), selectionArgs);
                             Log.d(TAG , "values.get(NotePadColumns.TAG_ID count)="
                                   + count);
                             // The link changes below depend only on this id and tag_array, not on
                             // count.
                             int note_id = Integer.parseInt(id);
                                         //remove all tags for note
                                        if(tag_array != null && tag_array.length == 0 && note_id != -1) {
                                            db.delete("notes_tags",
                                                    "note_id"+"="
                                                    +note_id, null);
                                        }
                                 //remove the previous tag for note, and save the tag to note.
                                 if(tag_array!= null && tag_array.length >0 && note_id!= -1) {
                                         // Deleting before inserting makes the new list replace
                                         // the old one rather than add to it.
                                         int dele = db.delete("notes_tags",
                                                   "note_id"+"="
                                                 +note_id, null);
                                          Log.d(TAG,"update db.delete dele="+dele);

                                         for(int i=0;i<tag_array.length;i++) {
                                                 ContentValues linkValues = new ContentValues();
                                                 linkValues.put("note_id", note_id);
                                                 linkValues.put("tag_id", tag_array[i]);
                                                 Log.d(TAG,"tag_array["+i+"]="+tag_array[i]);
                                                 long rowId = db.insert("notes_tags","note",linkValues);
                                                 Log.d(TAG,"insert rowId1="+rowId+",rowId=="+note_id +",values1.size()="+linkValues.size());
                                           }
                                 }
                             Log.d(TAG , ">>>>>>>>>>>>>>>");
                                    break;
                             }
                        case 10:{ // tags
                                count = db.update("tags", values, selection, selectionArgs);
                                break;
                        }
                        case 5:{ // notes/tag_and_note
                            count = db.update("notes_tags", values, selection, selectionArgs);
                            break;
                        }
                        default:
                                throw new IllegalArgumentException("Unknown URI " + uri);
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return count;
       }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
