/*
 * Runs batch note operations (delete, move, copy and rename) as AsyncTasks against the note
 * content provider and the note folders on disk. Each task's constructor replaces the shared
 * progressDialog with a fresh modal spinner. The background work runs in doInBackground, and
 * onPostExecute dismisses the spinner and sends the caller's messageWhat to the handler.
 * startBatch and startRename store a mode in the shared mode field, and the tasks read it later on
 * their worker thread. The same mode number means different things for deleting (note, group, tag)
 * and for renaming (note, checked title, tag). The start methods build and show a dialog, so they
 * have to be called on the main thread.
 */
package com.melrolia.note.note3.store;

import android.app.AlertDialog;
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
import android.view.ContextThemeWrapper;

import com.melrolia.note.R;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NoteBatchOperator {

    /**
     * Receives one empty message with the caller's messageWhat when any task finishes, whether or
     * not the work succeeded.
     */
    private Handler handler;
    private Context context;
    /**
     * Shared by all tasks: a new task dismisses a dialog that is still showing and overwrites this
     * reference, so only the latest dialog is dismissed by onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Besides 0, delete mode 1 deletes a group's children and then the group, and mode 2 clears a
     * tag. Rename mode 0 renames a note, 1 renames with a duplicate-title check, and 2 renames a
     * tag.
     */
    private int mode = 0; //0：删除一篇笔记

    /**
     * Only called after a delete whose selection still involves a note in an encrypted folder;
     * such notes are skipped by deleteNote and clearTag, and this tells the user so.
     */
    private void showDeleteWarning() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(R.string.encrypt_note_delete_warning_title);
        builder.setMessage(R.string.encrypt_group_delete_warning_content);
        builder.setPositiveButton(android.R.string.ok, null);
        android.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes each selected id according to mode, counting one per id regardless of what the
     * delete actually removed. After the UI is notified, it checks for encrypted notes and shows
     * the warning dialog if any are found.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Integer> {

        private HashMap<Long, String> selectedNotes;
        private int messageWhat;


        public DeleteTask(HashMap<Long, String> selectedNotes, int messageWhat) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.messageWhat = messageWhat;
            progressDialog = createProgressDialog();
            progressDialog.show();
            // The map is copied so that changes the caller makes to its selection after starting
            // do not affect the running task.
            this.selectedNotes = new HashMap<Long, String>(selectedNotes);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Incremented once per key even when dispatchNote skips an encrypted note, so the
            // returned count is the number of ids attempted.
            int seleteNum = 0;
            if (selectedNotes != null && !selectedNotes.isEmpty()) {
                Iterator<Long> iterator = selectedNotes.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        // Pauses one millisecond per item; an interrupt is only logged and the
                        // loop goes on with the next id.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long id = iterator.next();
                    String value = "";
                    // Only tag clearing needs the map value (the tag text to strip from note
                    // files); the other modes pass an empty string.
                    if (mode == 2) {
                        value = selectedNotes.get(id);
                    }
                    dispatchNote(id, value);
                    seleteNum++;
                }
            }
            return seleteNum;
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The handler is notified before the encrypted-note check, so the caller refreshes
            // even when the warning dialog follows.
            handler.sendEmptyMessage(messageWhat);

            // This runs after the deletes, on the main thread, and queries NoteLookup again for
            // the same ids. The warning shows if any path it reports for them lies in an encrypted
            // folder.
            if (hasEncryptedNote(selectedNotes)) {
                showDeleteWarning();
            }
        }

        /**
         * Gathers note paths in the way that matches mode: the notes themselves for 0, each
         * group's child notes for 1, and each tag's notes for 2. The result is true as soon as one
         * path is in an encrypted folder, and false for an unknown mode or when no paths are
         * found.
         */
        private boolean hasEncryptedNote(HashMap<Long, String> selectedNotes) {
            List<String> noteFiles = new LinkedList<>();

            if (mode == 0) {
                noteFiles = collectNotePaths(selectedNotes);
            } else if (mode == 1) {
                noteFiles = collectChildNotePaths(selectedNotes);
            } else if (mode == 2) {
                noteFiles = collectTagNotePaths(selectedNotes);
            }

            for (String noteFile : noteFiles) {
                if (NoteLookup.isEncryptedFolder(noteFile)) {
                    return true;
                }
            }

            return false;
        }

        private List<String> collectNotePaths(HashMap<Long, String> selectedNotes) {
            List<String> noteFiles = new LinkedList<>();
            for (long id :selectedNotes.keySet()) {
                String note = NoteLookup.getNotePath(context, id);
                // Ids with a null or empty path are left out, so they never count as encrypted.
                if (note!=null && !note.isEmpty()) {
                    noteFiles.add(note);
                }
            }

            return noteFiles;
        }

        private List<String> collectChildNotePaths(HashMap<Long, String> selectedNotes) {
            List<Long> childNotes = new LinkedList<>();
            for (long id :selectedNotes.keySet()) {
                // First gathers the child ids of every selected group, then resolves each to a
                // path; null paths are dropped.
                childNotes.addAll(NoteLookup.getChildNoteIds(context, id));
            }
            List<String> noteFiles = new LinkedList<>();
            for (long id :childNotes) {
                String note = NoteLookup.getNotePath(context, id);
                if (note!=null ) {
                    noteFiles.add(note);
                }
            }

            return noteFiles;
        }

        private List<String> collectTagNotePaths(HashMap<Long, String> selectedNotes) {
            List<String> noteFiles = new LinkedList<>();
            for (long id :selectedNotes.keySet()) {
                noteFiles.addAll(NoteLookup.getTagNotePaths(context, id));
            }

            return noteFiles;
        }
    }

    /**
     * Reparents all selected notes to group in a single applyBatch call and reports how many rows
     * were updated in a toast.
     */
    private class MoveTask extends AsyncTask<Void, Void, Void> {

        private HashMap<Long, String> selectedNotes;
        private Long group;
        private int moveNum = 0;
        private int messageWhat;


        public MoveTask(HashMap<Long, String> selectedNotes, Long group, int messageWhat) {
            this.messageWhat = messageWhat;
            this.group = group;
            this.selectedNotes = new HashMap<Long, String>(selectedNotes);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = createProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (selectedNotes != null && !selectedNotes.isEmpty()) {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                Iterator<Long> iterator = selectedNotes.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long id = iterator.next();
                    // One update per id, selecting the row by _id and setting its parent column to
                    // the target group.
                    operations.add(ContentProviderOperation.newUpdate(NoteContract.NOTES_CONTENT_URI).withSelection("_id = ?",
                            new String[]{String.valueOf(id)}).withValue("parent", group).build());
                }
                try {
                    // The batch goes to the provider as one call; if it throws, the exception is
                    // logged and moveNum stays 0, so the toast reports zero moved.
                    ContentProviderResult[] results = context.getContentResolver().applyBatch(
                            "com.melrolia.provider.Note", operations);
                    if (results != null) {
                        for (int i = 0; i < results.length; i++) {
                            ContentProviderResult result = results[i];
                            // Sums the affected-row counts. For example, three selected ids that
                            // each match one row give moveNum 3; an id with no row adds 0.
                            moveNum += result.count;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            String message = String.format(context.getString(R.string.fih_notepad_has_moved),
                    moveNum);
            ToastUtil.showToast(context, message);
            handler.sendEmptyMessage(this.messageWhat);
        }
    }

    /**
     * Copies each selected note's files and row into groupId one at a time and toasts how many
     * copies pasteNote reported as done.
     */
    private class CopyTask extends AsyncTask<Void, Void, Void> {

        private HashMap<Long, String> selectedNotes;
        private int messageWhat;
        private long groupId;
        private int copyNum = 0;

        public CopyTask(HashMap<Long, String> selectedNotes, long groupId, int messageWhat) {
            this.messageWhat = messageWhat;
            this.groupId = groupId;
            this.selectedNotes = new HashMap<Long, String>(selectedNotes);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = createProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (selectedNotes != null && !selectedNotes.isEmpty()) {
                Iterator<Long> iterator = selectedNotes.keySet().iterator();
                while (iterator.hasNext()) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long id = iterator.next();
                    // Only ids whose files could be copied are counted; pasteNote returns false
                    // when the source path is empty or the copy fails.
                    if (pasteNote(id, groupId)) {
                        copyNum++;
                    }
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
            String message = String.format(context.getString(R.string.fih_notepad_has_copied),
                    copyNum);
            ToastUtil.showToast(context, message);
            handler.sendEmptyMessage(this.messageWhat);
        }
    }

    /**
     * Renames one note or tag in the background; result is the only feedback path and only the
     * checked-title mode can set it to false.
     */
    private class RenameTask extends AsyncTask<Void, Void, Void> {

        private long noteId;
        private String oldValue;
        private String value;
        private int messageWhat;
        /**
         * Starts true so that modes 0 and 2, which do not report failure, never trigger the
         * duplicate-name toast.
         */
        boolean result = true;

        public RenameTask(long noteId, String oldValue, String value, int messageWhat) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            this.messageWhat = messageWhat;
            this.noteId = noteId;
            this.oldValue = oldValue;
            this.value = value;
            progressDialog = createProgressDialog();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mode == 2) {
                // The tag's notes must be read before renameTag runs. renameTag may merge the tag
                // and delete it, and after that the old tag id finds no notes.
                replaceTextInTag(noteId, oldValue, value);
                renameTag(value, noteId);
            } else if (mode == 1) {
                // False here covers both a title already used by another note and an update that
                // matched no row, and both show the same duplicate-name toast.
                result = renameNoteChecked(value, noteId);
            } else if (mode == 0) {
                // The name stored in the note's metadata file is changed first, then the title
                // column in the provider.
                replaceTextInNote(noteId, oldValue, value);
                renameNote(noteId, value);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!this.result) {
                ToastUtil.showToast(context, R.string.fih_note_list_name_already_exists);
            }
            handler.sendEmptyMessage(messageWhat);
        }
    }

    public NoteBatchOperator(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The task is built before mode is set, but mode is only read in doInBackground after execute,
     * so the new value is seen. Starting another batch or rename while this one runs would change
     * the mode it reads.
     */
    public void startBatch(HashMap<Long, String> selectedNotes, int mode, int messageWhat) {
        DeleteTask task = new DeleteTask(selectedNotes, messageWhat);
        this.mode = mode;
        task.execute();
    }

    public void startMove(HashMap<Long, String> selectedNotes, Long group, int messageWhat) {
        MoveTask task = new MoveTask(selectedNotes, group, messageWhat);
        task.execute();
    }

    public void startCopy(HashMap<Long, String> selectedNotes, long groupId, int messageWhat) {
        CopyTask task = new CopyTask(selectedNotes, groupId, messageWhat);
        task.execute();
    }


    /**
     * mode here selects the rename kind, not the delete kind, because RenameTask reads the same
     * field.
     */
    public void startRename(long noteId, int mode, String oldValue, String value, int messageWhat) {
        RenameTask task = new RenameTask(noteId, oldValue, value, messageWhat);
        this.mode = mode;
        task.execute();
    }

    /**
     * Routes one id by mode; any other mode value does nothing for that id.
     */
    private void dispatchNote(long id, String value) {
        if (mode == 0) {
            deleteNote(id);
        } else if (mode == 1) {
            deleteNoteTree(id);
        } else if (mode == 2) {
            clearTag(id, value);
        }
    }

    /**
     * Looks up the row by its id URI and reads its note path. Notes inside an encrypted folder are
     * left untouched. Otherwise the files, the tag links and finally the row are removed, so if an
     * earlier step throws, the row stays and the exception is only logged.
     */
    private void deleteNote(long id) {
        Uri uri = ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, id);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String notePath = cursor.getString(cursor.getColumnIndex("note"));

                if (!NoteLookup.isEncryptedFolder(notePath)) {
                    deleteFile(notePath);
                    deleteNoteTagLinks(id);
                    context.getContentResolver().delete(uri, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes every row whose parent is id through deleteNote, which skips encrypted notes. Only
     * direct children are queried. The group row itself is removed only when NoteLookup reports no
     * encrypted note left under it, so a group keeps existing for as long as it still holds an
     * encrypted note.
     */
    private void deleteNoteTree(long id) {
        final String SELECTION_GROUP_CHILDREN = "parent= ?";
        Cursor cursor = null;
        try {
            String[] selectionArgs = {"" + id};
            cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, SELECTION_GROUP_CHILDREN,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long noteId = cursor.getLong(cursor.getColumnIndex("_id"));
                    deleteNote(noteId);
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

        // Runs after the child cursor is closed and outside the try, so an exception from this
        // check or the delete reaches the calling task.
        if (!NoteLookup.hasEncryptedNote(context, id)) {
            Uri uri = ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, id);
            context.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * For every note carrying the tag that is not in an encrypted folder, the whole note is
     * deleted (files, links, row) and removeTagFromNoteFile is then called with the same path and
     * tag text. The tag row itself is deleted only if no encrypted note still carries it.
     */
    public void clearTag(long id, String value) {
        Cursor cursor = null;
        try {
            // The tag's notes URI is built from this base, the tag id and the notes segment; the
            // same construction is used in replaceTextInTag.
            Uri uri = Uri.parse("content://com.melrolia.provider.Note/tag/#");
            uri = ContentUris.withAppendedId(uri, id);
            uri = Uri.withAppendedPath(uri, "notes");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long noteId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String notePath = cursor.getString(cursor.getColumnIndex("note"));

                    if (!NoteLookup.isEncryptedFolder(notePath)) {
                        deleteNote(noteId);
                        removeTagFromNoteFile(notePath, value);
                    }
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

        if (!NoteLookup.hasEncryptedTagNote(context, id)) {
            deleteTag(id);
        }
    }

    /**
     * Rewrites the tag text in the metadata file of every note linked to the tag. Unlike clearTag
     * there is no encrypted-folder check, and provider rows are not changed here.
     */
    public void replaceTextInTag(long tagId, String oldText, String newText) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://com.melrolia.provider.Note/tag/#");
            uri = ContentUris.withAppendedId(uri, tagId);
            uri = Uri.withAppendedPath(uri, "notes");
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    String notePath = cursor.getString(cursor.getColumnIndex("note"));

                    renameTagInNoteFile(notePath, oldText, newText);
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
    }

    /**
     * Removes all tag links of one note from the tag_and_note table; the tags themselves stay.
     */
    private void deleteNoteTagLinks(long noteId) {

        Uri uri = NoteContract.NOTES_CONTENT_URI;
        uri = Uri.withAppendedPath(uri, "tag_and_note");
        String where = "note_id=" + noteId;

        context.getContentResolver().delete(uri, where, null);
    }

    private void deleteTag(long tagId) {
        Uri uri = Uri.parse("content://com.melrolia.provider.Note/tags/#");
        uri = ContentUris.withAppendedId(uri, tagId);

        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * A null path or a missing file is ignored; an existing file or folder is handed to
     * CommonUtils.deleteFiles with its flag set to true.
     */
    private void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file != null) {
                if (file.exists()) {
                    CommonUtils.deleteFiles(file, true);
                }
            }
        }
    }

    /**
     * Returns the note column of the row with this id, or null when there is no such row. There is
     * no catch, so a query exception propagates to the caller.
     */
    private String getNotePath(long noteId) {
        Cursor cur = null;
        Context context = this.context;
        try {
            String select = "_id = " + noteId;
            cur = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                    null, select, null, null);
            if (cur != null && cur.moveToFirst()) {
                return cur.getString(cur.getColumnIndex("note"));
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    private void replaceTextInNote(long noteId, String oldText, String newText) {
        MetaFile metaFile = new MetaFile(getNotePath(noteId));
        metaFile.setNoteName(oldText, newText);
    }

    /**
     * Sets only the title column, selecting the row by _id on the notes URI; the affected-row
     * count is ignored.
     */
    private void renameNote(long noteId, String newText) {
        final Context context = this.context;
        final ContentResolver resolver = context.getContentResolver();
        final Uri uri = Uri.parse("content://com.melrolia.provider.Note/notes");
        ContentValues values = new ContentValues();
        values.put("title", newText);
        String where = "_id = " + noteId;
        resolver.update(uri, values, where, null);
    }

    /**
     * Reports success only when the provider says at least one row changed.
     */
    private boolean updateNote(Context context, long id, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        String where = "_id = " + id;
        int row = resolver.update(NoteContract.NOTES_CONTENT_URI, values, where, null);
        return row > 0;
    }

    /**
     * The dialog can be dismissed neither by the back key nor by an outside touch, so it stays up
     * until the task's onPostExecute dismisses it.
     */
    public ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(context.getText(R.string.fih_notepad_wait_txt));
        return dialog;
    }

    /**
     * The title is written only when no other type 1 note already has it. Example: renaming note 7
     * to "Work" while note 9 is a type 1 note titled "Work" returns false without any update.
     */
    public boolean renameNoteChecked(String name, long noteId) {
        if (!isNoteTitleTaken(noteId, name)) {
            ContentValues values = new ContentValues();
            values.put("title", name);
            return updateNote(context, noteId, values);
        }

        return false;
    }

    private void renameTagInNoteFile(String note, String oldText, String newText) {
        MetaFile metaFile = new MetaFile(note);
        metaFile.renameTag(oldText, newText);
    }

    private void removeTagFromNoteFile(String note, String value) {
        MetaFile metaFile = new MetaFile(note);
        metaFile.removeTag(value);
    }

    /**
     * If no other tag has the new name, the tag row is renamed. Otherwise it is merged into the tag
     * that already has that name.
     */
    public void renameTag(String name, long tagId) {
        long existingTagId = findTagId(name);
        // -1 means no tag has the name (also returned for an empty name or a failed query); an
        // equal id means the tag already has this name. Both cases just update this tag's own row.
        if (existingTagId == -1 || existingTagId == tagId) {
            Uri uri = NoteContract.TAGS_CONTENT_URI;
            ContentValues values = new ContentValues();
            values.put("tag_name", name);
            String where = "_id = " + tagId;
            context.getContentResolver().update(uri, values, where, null);
        } else {
            mergeTags(tagId, existingTagId);
        }
    }

    /**
     * Returns the _id of the first tag row whose tag_name equals name, or -1 when the context is
     * null, the name is empty, the query fails or nothing matches.
     */
    private long findTagId(String name) {
        final Context context = this.context;
        if (context == null || TextUtils.isEmpty(name)) {
            return -1;
        }
        Cursor cursor = null;
        try {
            String where = "tag_name = ?";
            String[] selectionArgs = {name};
            Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
            cursor = context.getContentResolver().query(uri, null, where, selectionArgs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long tagId = -1;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            tagId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return tagId;
    }

    /**
     * Moves every link of tag fromId to toId and then deletes tag fromId. Links for notes that
     * already carry toId are deleted first, so a note never ends up with two links to the same
     * tag. Example: tag 3 on notes 1 and 2, tag 8 on notes 2 and 5; the link for note 2 to tag 3
     * is deleted, note 1 is relinked to 8, and tag 8 ends up on notes 1, 2 and 5.
     */
    private void mergeTags(long fromId, long toId) {
        final Context context = this.context;
        ArrayList<Long> commonNotes = commonNoteIds(context, toId, fromId);
        Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");
        String where = "note_id = ? AND tag_id = ?";
        for (int i = 0; i < commonNotes.size(); i++) {
            String selectionArgs[] = {Long.toString(commonNotes.get(i)), Long.toString(fromId)};
            context.getContentResolver().delete(uri, where, selectionArgs);
        }

        ContentValues values = new ContentValues();
        values.put("tag_id", toId);
        String selectionArgs[] = {Long.toString(fromId)};
        // After the duplicates are gone, one update relinks all remaining fromId links to toId.
        context.getContentResolver().update(uri, values, "tag_id = ?", selectionArgs);

        deleteTagRecord(fromId);

    }

    /**
     * The intersection keeps the order of fromId's note list; it is the set of notes linked to
     * both tags.
     */
    private ArrayList<Long> commonNoteIds(Context context, long toId, long fromId) {
        ArrayList<Long> toNoteIds = getNoteIdsForTag(toId);
        ArrayList<Long> fromNoteIds = getNoteIdsForTag(fromId);
        fromNoteIds.retainAll(toNoteIds);
        return new ArrayList<Long>(fromNoteIds);
    }

    private void deleteTagRecord(long id) {
        Uri uri = ContentUris.withAppendedId(NoteContract.TAGS_CONTENT_URI, id);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * Collects note_id from each link row selected for the tag id; an empty list is returned when
     * nothing matches or the query throws.
     */
    private ArrayList<Long> getNoteIdsForTag(long tagId) {
        ArrayList<Long> noteIds = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");
            String where = "tag_id =  ' " + tagId + " ' ";
            cursor = context.getContentResolver().query(uri, null, where, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    noteIds.add(cursor.getLong(cursor.getColumnIndex("note_id")));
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
        return noteIds;
    }

    /**
     * Checks whether any other row of type 1 uses the title, excluding the note itself. An empty
     * title, a null context or a failed query all count as not taken.
     */
    public boolean isNoteTitleTaken(long noteId, String title) {
        final Context context = this.context;
        if (context == null || TextUtils.isEmpty(title)) {
            return false;
        }
        Cursor cursor = null;
        boolean isTaken = false;
        try {
            String noteSelection = "type = ? AND title = ? AND _id != ? ";
            String noteSelectionArgs[] = {"1", title, "" + noteId};

            cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                    noteSelection, noteSelectionArgs, null);
            if (cursor != null) {
                isTaken = cursor.getCount() > 0 ? true : false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isTaken;
    }

    /**
     * Copies the note's files to a new sibling folder, inserts a row that points to the copy
     * inside the target group, then copies the tag links to the new id. It returns true once the
     * files are copied, and the id from insertNoteCopy is used as is.
     */
    private boolean pasteNote(long noteId, long selectedGroup) {

        String notePath = loadNotePath(noteId);

        String noteFilePath = prepareTargetPath(notePath);
        if (TextUtils.isEmpty(noteFilePath)) {
            return false;
        }

        long id = insertNoteCopy(noteId, selectedGroup, noteFilePath);
        copyTagLinks(context, noteId, id);
        return true;
    }

    /**
     * Builds the new row from the source row. created is the current time while modified keeps the
     * source value; parent becomes the target group, visible is set, and storageId is derived from
     * the new path. content is copied only when it is non-empty. Returns the inserted id, or -1
     * when the context is null, the source row is missing or anything throws.
     */
    private long insertNoteCopy(long noteId, long groupId, String newNotePath) {
        final Context context = this.context;
        if (context == null) {
            return -1;
        }
        Cursor cursor = null;
        long id = -1;
        try {
            String noteSelection = "_id = " + noteId;

            cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                    noteSelection, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(cursor
                        .getColumnIndex("title"));
                Long time = System.currentTimeMillis();
                int favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
                int image = cursor.getInt(cursor.getColumnIndex("image"));
                int record = cursor.getInt(cursor.getColumnIndex("record"));
                Long memory = cursor.getLong(cursor.getColumnIndex("memory"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                Long modified = cursor.getLong(cursor
                        .getColumnIndex("modified"));
                ContentValues values = new ContentValues();

                values.put("title", title);
                values.put("note", newNotePath);
                values.put("created", time);
                values.put("modified", modified);
                values.put("favorite", favorite);
                values.put("image", image);
                values.put("record", record);
                values.put("memory", memory);
                values.put("type", type);
                values.put("parent", groupId);
                values.put("visible", true);
                values.put("storageId", NoteUtils.getStorageIdForPath(context, newNotePath));

                String content = cursor.getString(cursor.getColumnIndex("content"));
                if (content != null && !content.isEmpty()) {
                    values.put("content", content);
                }

                Uri uri = context.getContentResolver().insert(NoteContract.NOTES_CONTENT_URI,
                        values);
                id = ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return id;
    }

    /**
     * Adds each tag of note from to note to through NoteUtils, using the operator's own context; a
     * note without tags gets none.
     */
    public void copyTagLinks(Context context, long from, long to) {

        ArrayList<Integer> tagIds = NoteUtils.getTagIdsByNoteId(this.context, from);
        if (tagIds != null && tagIds.size() > 0) {
            for (int i = 0; i < tagIds.size(); i++) {
                NoteUtils.addTagToNote(this.context, to, tagIds.get(i));
            }
        }
    }

    /**
     * Returns the path the copy should be stored under, or an empty string if the source is
     * missing or copying fails. A folder note is copied to a sibling folder named
     * note_<millis>.note, and that folder's path is returned. A single-file note gets a new
     * note_<millis>.note folder next to it with the file copied inside, so /a/b/memo is returned
     * as /a/b/note_<millis>.note/memo.
     */
    public String prepareTargetPath(String notePath) {
        String result = "";
        if (!TextUtils.isEmpty(notePath)) {
            File file = new File(notePath);
            if (file.exists()) {
                if (file.isDirectory()) {
                    // pick a note folder name that does not exist yet
                    File newNote = null;
                    // Retries with a fresh timestamp until the name is free, so a clash only ends
                    // once the clock has moved on.
                    do {
                        String path = file.getParent() + File.separator + "note_"
                                + System.currentTimeMillis() + ".note";
                        newNote = new File(path);
                        if (!newNote.exists()) {
                            break;
                        }
                    } while (true);

                    if (copyDirectory(notePath, newNote.getPath())) {
                        result = newNote.getPath();
                    }
                } else {
                    File newDir = new File(file.getParent() + File.separator + "note_"
                            + System.currentTimeMillis() + ".note");
                    // Each step runs only if the one before it succeeded. A folder that already
                    // exists, a failed mkdir or a failed copy leaves result empty, and a folder
                    // created before a failed copy is not removed.
                    if (!newDir.exists() && newDir.mkdir()
                            && copyFile(notePath, newDir.getPath())) {
                        result = newDir.getPath() + File.separator + file.getName();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies a folder tree recursively and refuses to write into an existing target, so a name
     * clash returns false instead of merging. Any failure returns false at once and leaves the
     * part already copied on disk; an empty source folder gives an empty target and true.
     */
    private boolean copyDirectory(String sourcePath, String targetPath) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)) {
            return false;
        }

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            return false;
        }

        File targetFile = new File(targetPath);
        if (!targetFile.exists()) {
            if (!targetFile.mkdir()) {
                return false;
            }
        } else {
            return false;
        }

        File[] files = sourceFile.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file != null && file.exists()) {

                    if (file.isDirectory()) {
                        if (!copyDirectory(file.getAbsolutePath(),
                                targetPath + File.separator + file.getName())) {
                            return false;
                        }
                    } else {
                        // Plain files go into targetPath under their own names through copyFile.
                        if (!copyFile(file.getAbsolutePath(), targetPath)) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Copies one regular file into targetDirectory under the same name, using a channel transfer
     * of the file's length. An existing file of that name is overwritten. A missing source or an
     * open or transfer error returns false; errors raised while closing are only logged and do not
     * change the result.
     */
    private boolean copyFile(String sourcePath, String targetDirectory) {
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetDirectory)) {
            return false;
        }

        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists() || !sourceFile.isFile()) {
            return false;
        }

        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel inc = null;
        FileChannel targetChannel = null;
        try {
            input = new FileInputStream(sourcePath);
            output = new FileOutputStream(targetDirectory + File.separator + sourceFile.getName());
            inc = input.getChannel();
            targetChannel = output.getChannel();
            targetChannel.transferFrom(inc, 0, sourceFile.length());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (targetChannel != null) {
                    targetChannel.close();
                }
                if (inc != null) {
                    inc.close();
                }
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Reads just the note column for the id. An empty string is returned when the context is null,
     * the row is missing or the query throws, and pasteNote treats that as nothing to copy.
     */
    public String loadNotePath(long noteId) {
        final Context context = this.context;
        if (context == null) {
            return "";
        }
        Cursor cursor = null;
        String notePath = "";
        try {
            String[] selectionArgs = {"" + noteId};
            String[] projection = {"note"};

            cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                    projection, "_id = ?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                notePath = cursor.getString(cursor.getColumnIndex("note"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }
        }

        return notePath;
    }
}
