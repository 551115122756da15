/*
 * Backs up notes, folders, tags and tag-to-note links to a directory or a zip through the
 * BackupRestoreService bundle interface, and restores them. backup reads the rows from the notes
 * content provider into a BackupInfo, writes that as an info file, then copies each note's file
 * next to it. restore reads the info back, rebuilds folders and notes through BackupHelper, then
 * tags and links, using the old-to-new note id map. Each backup or restore call creates its own
 * AtomicBoolean and cancel listener and stores the listener in mCancelCallback, which cancel()
 * triggers. Progress goes through updateProgress, with progressStatus 3 marking a failure.
 */
package com.melrolia.note.backup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melrolia.backup.BackupCancelCallback;
import com.melrolia.backup.BackupRestoreService;
import com.melrolia.backup.ZipUtils;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.provider.NotesContract;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotesBackupRestoreServiceOld extends BackupRestoreService {
    public static final String TAG = "NotesRestoreService";
    /**
     * Subdirectory under the backup path, and also the entry prefix inside the zip; restore reads
     * from the same layout.
     */
    public static final String BACKUP_DIR = "notes";
    public static final String INFO_FILE = "backupinfos.xml";

    /**
     * Bit values for restore's mode mask: 1 for a directory path and 2 for a zip, so a request
     * that names both gives 3 and one that names neither gives 0.
     */
    private static final int RESTORE_FILE_TYPE = 1;

    private static final int RESOTRE_ZIP_TYPE = RESTORE_FILE_TYPE << 1;

    /**
     * Replaced at the start of every backup and restore call, so cancel() reaches only the most
     * recently started operation.
     */
    public BackupCancelCallback mCancelCallback;

    /**
     * Expects exactly one of backupPath (directory mode) or backupZip (zip mode). With both or
     * neither set, the data is still collected but nothing is written, and the result is
     * backupCount with successCount 0.
     */
    @Override
    public Bundle backup(Bundle param) {
        // Shared with the cancel listener and checked between cursor rows and between file copies.
        AtomicBoolean canceld = new AtomicBoolean(false);
        Bundle bundle = new Bundle();
        mCancelCallback = new BackupCancelListener2(NotesBackupRestoreServiceOld.this, canceld);

        // A value that is not a String under either key throws ClassCastException here, before the
        // try block.
        String path = (String)param.get("backupPath");
        String path1 = (String)param.get("backupZip");

        Log.d(TAG, "-- backupPath: " + path + "; backupZipFile: " + path1);
        BackupInfo info = new BackupInfo();

        ContentResolver cr = this.getContentResolver();

        // Declared outside the try so that the finally block can close whichever cursors were
        // opened, whatever the exit path.
        Cursor note = null;
        Cursor cursor = null;
        Cursor tag = null;
        Cursor folderNotes = null;
        try {
            // backup note
            note = cr.query(NotesContract.CONTENT_URI, null, "type=? and parent=?",
                    new String[] { "0", "0" }, null);

            // Backup Tag
            tag = cr.query(Uri.withAppendedPath(NotesContract.CONTENT_URI, "tag"),
                    null, null,
                    null, null);

            // A cancel here stops collecting tags but keeps the ones already read. Any exception
            // in this block ends the backup with status 3 and zero counts.
            tag.moveToFirst();
            // With getCount() == 0 the loop never runs, so an empty cursor is never read;
            // isAfterLast ends the loop after the last row.
            while (canceld.get() == false && tag.getCount() != 0) {
                BackupTagInfo tagInfo = getBackupTagInfo(tag);
                info.getTags().add(tagInfo);
                tag.moveToNext();
                if (tag.isAfterLast())
                    break;
            }
            // The first tag cursor is closed before the variable is reused for the link query; the
            // finally block closes the second one.
            tag.close();
            // Backup Tag2Note
            tag = cr.query(Uri.withAppendedPath(NotesContract.CONTENT_URI, "tag_and_note"),
                    null, null, null, null);

            tag.moveToFirst();
            while (canceld.get() == false && tag.getCount() != 0) {
                BackupNoteTagInfo noteTagInfo = getBackupTag2NoteInfo(tag);
                info.getTagNotes().add(noteTagInfo);
                tag.moveToNext();
                if (tag.isAfterLast())
                    break;
            }

            // Notes whose parent is 0 go into a synthetic folder with id 0, which is the first
            // entry in the folder list.
            BackupFolderInfo rootFolderInfo = new BackupFolderInfo();
            rootFolderInfo.setId(0);// root floder id
            note.moveToFirst();
            // A cancel here stops collecting root notes; the folder loop below returns early when
            // it sees the flag.
            while (canceld.get() == false && note.getCount() != 0) {
                BackupNoteInfo rootFolderChild = getBackupComponentInfo(note);
                rootFolderInfo.getNotes().add(rootFolderChild);
                note.moveToNext();
                if (note.isAfterLast())
                    break;
            }
            info.getFolders().add(rootFolderInfo);

            // Folders are rows of type 1, and their notes are type-0 rows whose parent is the
            // folder's _id.
            cursor = cr.query(NotesContract.CONTENT_URI, null, "type=?",
                    new String[] { "1" }, null);

            if (cursor == null || cursor.getCount() == 0) {
            } else {
                cursor.moveToFirst();
                while (true) {
                    BackupFolderInfo folderInfo = new BackupFolderInfo();
                    // This id serves both as the folder's backed-up id and as the parent filter
                    // for its notes.
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    folderInfo.setId(id);
                    folderInfo.setCreated(cursor.getLong(cursor.getColumnIndex("created")));
                    folderInfo.setModified(cursor.getLong(cursor.getColumnIndex("modified")));
                    folderInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    // The previous folder's note cursor is closed before the next query; the last
                    // one is closed in the finally block.
                    if (folderNotes != null)
                        folderNotes.close();
                    folderNotes = cr.query(NotesContract.CONTENT_URI, null, "type=? and parent=?",
                            new String[] { "0", String.valueOf(id) }, null);
                    if (canceld.get()) {
                        // cancelBundle fills the restoreCount and successCount keys, both 0 here.
                        return cancelBundle(0, 0);
                    }
                    if (folderNotes == null || folderNotes.getCount() == 0) {
                    } else {
                        folderNotes.moveToFirst();
                        while (true) {
                            BackupNoteInfo component = getBackupComponentInfo(folderNotes);
                            // Equal to the row's own parent column because of the query filter.
                            component.setParent(id);
                            folderInfo.getNotes().add(component);
                            if (canceld.get()) {
                                return cancelBundle(0, 0);
                            }
                            if (!folderNotes.moveToNext())
                                break;
                        }

                    }
                    info.getFolders().add(folderInfo);

                    if (!cursor.moveToNext())
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Keeps the current percentage and marks status 3. progressPercent is treated as a
            // fraction and truncated after scaling, so 0.427 becomes 42.
            Bundle bb = getProgressInfo();
            double progressPercent = bb.getDouble("progressPercent", 0);
            bb.putInt("progressStatus", 3);
            updateProgress((int)(progressPercent * 100), bb);
            bundle.putInt("backupCount", 0);
            bundle.putInt("successCount", 0);
            return bundle;
        } finally {
            // Also runs on the early cancel returns, so no cursor stays open.
            if (note != null)
                note.close();

            if (cursor != null)
                cursor.close();

            if (tag != null)
                tag.close();

            if (folderNotes != null)
                folderNotes.close();
        }

        // Both copy loops index info.getNotes() from 0 to backupCount, so that list must hold at
        // least getNoteCount() entries.
        int backupCount = info.getNoteCount();
        int successCount = 0;

        if (path != null && path1 == null) {
            // Files go into <backupPath>/notes/, the same place restore reads from.
            path += File.separator + BACKUP_DIR;
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            // Creates an empty .nomedia marker, which the Android media scanner skips; a failure
            // to create it is only logged.
            File noMedia = new File(path + File.separator + ".nomedia");
            if (!noMedia.exists()) {
                try {
                    boolean result = noMedia.createNewFile();
                    Log.e(TAG, "create .nomedia success: " + result);
                } catch (IOException ioe) {
                    Log.e(TAG, "create .nomedia fail");
                }
            }

            File noMediaDir = new File(noMedia.getParent());
            // The listing is used only to log each entry's path.
            File[] files = noMediaDir.listFiles();
            int size = files.length;
            for (int i = 0; i < size; i++) {
                File file = files[i];
                Log.e(TAG, "name: " + file.getAbsolutePath());
            }

            File backupInfoFile = new File(path + File.separator + INFO_FILE);
            // Note files are copied only if this write succeeded, because infoWritten is part of
            // the loop condition.
            boolean infoWritten = BackupHelper.writeBackupInfo(backupInfoFile, info, canceld);

            for (int i = 0; infoWritten && i < backupCount; i++) {
                BackupNoteInfo noteFile = info.getNotes().get(i);

                String notePath = noteFile.getPath();
                // originFile is used only for its name, which is kept inside the backup folder.
                File originFile = new File(notePath);
                try {
                    d.a.a.a.b_2.c(new File(notePath),
                            new File(path + File.separator + originFile.getName()), true);
                    // Progress is reported before the item is counted: with 4 notes, i = 0..3
                    // reports 0, 25, 50 and 75. The float cast prevents integer division from
                    // giving 0.
                    Log.d(TAG, "" + Math.round(((float)i / backupCount) * 100));
                    updateProgress(Math.round(((float)i / backupCount) * 100));

                    if (canceld.get()) {
                        // The current copy has not been counted yet, so i equals successCount
                        // here.
                        return cancelBundle(backupCount, i);
                    }

                    successCount++;
                } catch (IOException e) {
                    e.printStackTrace();
                    Bundle bb = getProgressInfo();
                    double progressPercent = bb.getDouble("progressPercent", 0);
                    bb.putInt("progressStatus", 3);
                    updateProgress((int)(progressPercent * 100), bb);
                    // Leaves successCount at the number of copies made before the failure, and
                    // that count is returned below.
                    break;
                }
            }

        } else if (path == null && path1 != null) {
            // A null result means the info could not be written, so nothing is added and
            // successCount stays 0.
            String infoPath = beforeBackupZip(info, path1, canceld);
            if (infoPath != null) {
                try {
                    ZipUtils.addFiles(path1, BACKUP_DIR, new String[] { infoPath });
                    for (int i = 0; i < backupCount; i++) {
                        BackupNoteInfo noteFile = info.getNotes().get(i);
                        String notePath = noteFile.getPath();
                        File originFile = new File(notePath);
                        String fileName = originFile.getName();
                        ZipUtils.addFile(path1, BACKUP_DIR + File.separator + fileName,
                                notePath);

                        // Uses the same before-count percentage as the directory loop.
                        updateProgress(Math.round(((float)i / backupCount) * 100));
                        if (canceld.get()) {
                            return cancelBundle(backupCount, i);
                        }

                        successCount++;
                    }

                    // Reached only when the loop completes; a cancel return or an exception leaves
                    // the info file beside the zip.
                    File file = new File(infoPath);
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the entries added so far stay counted in successCount.
                    Bundle bb = getProgressInfo();
                    double progressPercent = bb.getDouble("progressPercent", 0);
                    bb.putInt("progressStatus", 3);
                    updateProgress((int)(progressPercent * 100), bb);
                }
            }

        }

        bundle.putInt("backupCount", backupCount);
        bundle.putInt("successCount", successCount);

        return bundle;
    }

    /**
     * Takes backupPath (a directory containing notes/) or backupZip, plus replace, which clears
     * existing notes first. Returns restoreCount and successCount.
     */
    @Override
    public Bundle restore(Bundle param) {
        Log.d("nsjnsjback", "restore >>>>>>>>start1=");
        AtomicBoolean cancel = new AtomicBoolean(false);
        mCancelCallback = new RestoreCancelListener2(NotesBackupRestoreServiceOld.this, cancel);
        String path = param.getString("backupPath", null);
        String path1 = param.getString("backupZip", null);
        boolean replace = param.getBoolean("replace", false);
        BackupInfo info = null;
        int mask = 0;

        // TextUtils.isEmpty treats both null and "" as absent.
        if (!TextUtils.isEmpty(path)) {
            mask += RESTORE_FILE_TYPE;
        }

        if (!TextUtils.isEmpty(path1)) {
            mask += RESOTRE_ZIP_TYPE;
        }

        // Masks 0 and 3 match no case, which leaves info null and makes the method return zero
        // counts below.
        switch (mask) {
            case RESTORE_FILE_TYPE:
                // Reads <backupPath>/notes/backupinfos.xml, the layout that directory-mode backup
                // writes.
                info = BackupHelper.readBackupInfo(
                        new File(path + File.separator + BACKUP_DIR + File.separator + INFO_FILE));
                Log.d("nsjnsjback", "restore >>>>>>>>start2 backupInfo1=" + info
                        + "\n path=" + path + File.separator + BACKUP_DIR
                        + File.separator + INFO_FILE);
                break;

            case RESOTRE_ZIP_TYPE:
                File backupFile = new File(path1);

                // A missing zip ends the restore at once with zero counts.
                if (!backupFile.exists()) {
                    Log.d("nsjnsjback", "restore >>>>>>>>start2=");
                    return cancelBundle(0, 0);
                }

                // Only the info entry is extracted, into the app cache directory. Any exception
                // is swallowed, which leaves info null and ends restore below.
                try {
                    if (ZipUtils.extractEntry(path1, getCacheDir().getPath(),
                            BACKUP_DIR + File.separator + INFO_FILE) == true) {
                        // The extracted entry keeps its notes/ prefix under the cache directory,
                        // which is why the path is rebuilt the same way here.
                        info = BackupHelper
                                .readBackupInfo(
                                        new File(getCacheDir().getPath() + File.separator + BACKUP_DIR
                                                + File.separator + INFO_FILE));
                        Log.d("nsjnsjback", "restore >>>>>>>>start2 backupInfo2=" + info
                        + "\n path=" + getCacheDir().getPath() + File.separator + BACKUP_DIR
                        + File.separator + INFO_FILE);
                        // By this point the info is already parsed into memory, so the extracted
                        // directory is no longer needed to read it.
                        File tempFile = new File(getCacheDir().getPath() + File.separator
                                + BACKUP_DIR);
                        if (tempFile.exists()) {
                            d.a.a.a.b_2.a(tempFile);
                        }

                    }
                } catch (Exception e) {
                }

                break;
        }

        Log.d("nsjnsjback", "restore >>>>>>>>start3=");
        int restoreCount = 0;
        // An info file that lists no notes also ends the restore here, with both counts 0.
        if (info == null || info.getNoteCount() == 0) {
            Log.d("nsjnsjback", "restore >>>>>>>>start3=0");
            return cancelBundle(restoreCount, restoreCount);
        }
        // Replace clears <root>/.notes/ only once the backup info has been read.
        if (replace) {
            String path2 = NotesApplication.getInstance().getRootDir() + File.separator + ".notes" + File.separator;

            BackupHelper.clearNotesDir(getApplicationContext(), path2);
        }
        // The total taken from the info is the denominator for progress.
        restoreCount = info.getNoteCount();
        int successCount = 0;

        // Runs before any restoreFolder or restoreNote call; getIdMap is read only after the
        // folder loop ends.
        BackupHelper.prepareRestore();

        ArrayList<BackupFolderInfo> folderInfos = info.getFolders();
        ArrayList<BackupNoteInfo> noteInfos = null;
        BackupNoteInfo noteInfo = null;
        // Id returned by restoreFolder for the current folder, passed as the parent to each of its
        // notes.
        long createForderId = 0;
        boolean breakOut = false;

        if (folderInfos != null && folderInfos.size() != 0) {
            // Folders are processed in stored order, so the synthetic root folder with id 0 comes
            // first.
            for (int i = 0; i < folderInfos.size(); i++) {
                BackupFolderInfo folderInfo = folderInfos.get(i);
                // restore folder
                createForderId = BackupHelper.restoreFolder(getApplicationContext(),
                        folderInfo);

                // Cancel is checked after each folder and before each note; returning here also
                // skips the tag restore.
                if (cancel.get()) {
                    Log.d("nsjnsjback", "restore >>>>>>>>start4=");
                    return cancelBundle(restoreCount, successCount);
                }

                noteInfos = folderInfo.getNotes();
                if (noteInfos == null || noteInfos.size() <= 0) {
                    continue;
                }

                for (int k = 0; k < noteInfos.size(); k++) {
                    if (cancel.get()) {
                        Log.d("nsjnsjback", "restore >>>>>>>>start5=");
                        return cancelBundle(restoreCount, successCount);
                    }

                    noteInfo = noteInfos.get(k);
                    // haveAssembly is true only in zip mode, and backupRoot is then the zip path
                    // instead of the directory.
                    boolean haveAssembly = mask == RESOTRE_ZIP_TYPE ? true : false;

                    String backupRoot = mask == RESOTRE_ZIP_TYPE ? path1 : path;

                    if (BackupHelper.restoreNote(getApplicationContext(), createForderId, backupRoot,
                            noteInfo, haveAssembly)) {
                        successCount++;
                        // For example, 3 of 8 notes gives Math.round(37.5f) = 38.
                        updateProgress(Math.round(((float)successCount / restoreCount) * 100));
                    } else {
                        // The first failing note sets status 3, and breakOut ends both loops; tags
                        // are still restored below.
                        Bundle bb = getProgressInfo();
                        double progressPercent = bb.getDouble("progressPercent", 0);
                        bb.putInt("progressStatus", 3);
                        updateProgress((int)(progressPercent * 100), bb);
                        breakOut = true;
                        break;
                    }
                }

                if (breakOut) {
                    break;
                }
            }
        }

        // Maps backed-up note ids to new ids, and is used to retarget each link.
        HashMap<Integer, Integer> noteOldandNewId = BackupHelper.getIdMap();
        Log.d("nsjnsjback", "restore >>>>>>>>start6=");
        ArrayList<BackupTagInfo> tagInfos = info.getTags();
        ArrayList<BackupNoteTagInfo> tagNoteInfos = info.getTagNotes();
        BackupTagInfo backupTagInfo = null;
        BackupNoteTagInfo backupTag2NoteInfo = null;

        if (tagInfos == null || tagInfos.size() == 0) {
        } else {
            // Each tag is restored and then every link is scanned for it, so the work grows with
            // tags × links.
            for (int i = 0; i < tagInfos.size(); i++) {
                backupTagInfo = tagInfos.get(i);
                Log.d("nsjnsjback", "restore >>>>>>>>noteOldandNewId=" + noteOldandNewId);
                Log.d("nsjnsjback", "restore >>>>>>>>backupTagInfo=" + backupTagInfo);
                // id[0] is matched against the link's backed-up tag id, and id[1] is the tag id
                // passed to restoreTagNote.
                int[] id = BackupHelper.restoreTag(getApplicationContext(), backupTagInfo);
                // restore Tag2Note Info
                if (tagNoteInfos == null || tagNoteInfos.size() == 0)
                    continue;

                for (int k = 0; k < tagNoteInfos.size(); k++) {
                    backupTag2NoteInfo = tagNoteInfos.get(k);
                    Log.d("nsjnsjback", "restore >>>>>>>>Integer.valueOf(backupTagInfo.getmId())="
                            + Integer.valueOf(backupTag2NoteInfo.getNoteId()));
                    Integer newNoteId = noteOldandNewId.get(backupTag2NoteInfo.getNoteId());
                    // links to notes that were not restored are skipped
                    if (newNoteId != null && id[0] == backupTag2NoteInfo.getTagId()) {
                        Log.d("nsjnsjback", "restore >>>>>>>>backupTag2NoteInfo=" + backupTag2NoteInfo);
                        // A -1 in id[1] falls back to id[0]; the assignment persists for the rest
                        // of this tag's links.
                        if (id[1] == -1) {
                            id[1] = id[0];
                        }
                        BackupHelper.restoreTagNote(getApplicationContext(), backupTag2NoteInfo, id[1],
                                newNoteId);
                    }
                }
            }
        }
        Log.d("nsjnsjback", "restore >>>>>>>>end=");

        Bundle bundle = new Bundle();
        bundle.putInt("restoreCount", restoreCount);
        bundle.putInt("successCount", successCount);
        return bundle;
    }

    /**
     * Always returns an empty bundle.
     */
    @Override
    public Bundle isBackedUp(Bundle param) {
        Bundle resultBundle = new Bundle();
        return resultBundle;
    }

    /**
     * Before any backup or restore has run, this only logs; it always returns an empty bundle.
     */
    @Override
    public Bundle cancel(Bundle param) {
        Log.d(TAG, "-- Backup/Restore call log canceled");

        if (mCancelCallback != null) {
            mCancelCallback.onCancel();
        }

        return new Bundle();
    }

    /**
     * Reads _id and tag_name from the cursor's current row without moving it.
     */
    private BackupTagInfo getBackupTagInfo(Cursor from) { // no close cursor

        BackupTagInfo ti = new BackupTagInfo();
        Log.d("nsjnsjback", "getBackupTagInfo cursor="
                + from.getCount());
        if (from != null) {
            Log.d("nsjnsjback", "getBackupTagInfo=(" 
                    + from.getInt(from.getColumnIndex("_id")) + ","
                    + from.getString(from.getColumnIndex("tag_name")) + ")");
            ti.setId(from.getInt(from
                    .getColumnIndex("_id")));
            ti.setName(from.getString(from
                    .getColumnIndex("tag_name")));
        }
        return ti;
    }

    /**
     * Reads _id, note_id and tag_id from the current row without moving it.
     */
    private BackupNoteTagInfo getBackupTag2NoteInfo(Cursor from) {// * 不关闭cursor

        BackupNoteTagInfo ti = new BackupNoteTagInfo();
        Log.d("nsjnsjback", "getBackupTag2NoteInfo cursor="
                + from.getCount());
        if (from != null) {
            Log.d("nsjnsjback", "getBackupTag2NoteInfo=(" 
                    + from.getInt(from.getColumnIndex("note_id")) + ","
                    + from.getInt(from.getColumnIndex("tag_id")) + ")");
            ti.setId(from.getInt(from
                    .getColumnIndex("_id")));
            ti.setNoteId(from.getInt(from
                    .getColumnIndex("note_id")));
            ti.setTagId(from.getInt(from
                    .getColumnIndex("tag_id")));
        }
        return ti;
    }

    /**
     * 获取文件 不关闭游标
     */
    private BackupNoteInfo getBackupComponentInfo(Cursor from) {
        // The note queries use a null projection, so every column read here is present in the row.
        BackupNoteInfo ti = new BackupNoteInfo();
        if (from != null) {
            ti.setCreated(from.getLong(from
                    .getColumnIndex("created")));
            ti.setImage(from.getInt(from
                    .getColumnIndex("image")));
            ti.setRecord(from.getInt(from
                    .getColumnIndex("record")));
            ti.setId(from.getInt(from
                    .getColumnIndex("_id")));
            ti.setFavorite(from.getInt(from
                    .getColumnIndex("favorite")));
            ti.setModified(from.getLong(from
                    .getColumnIndex("modified")));
            ti.setMemory(from.getInt(from
                    .getColumnIndex("memory")));
            ti.setType(from.getInt(from
                    .getColumnIndex("type")));
            ti.setNote(from.getString(from
                    .getColumnIndex("note")));
            ti.setScreenShortCut(from.getString(from
                    .getColumnIndex("screen_short_cut")));
            ti.setSort(from.getInt(from
                    .getColumnIndex("_sort")));
            ti.setStorageId(from.getInt(from
                    .getColumnIndex("storageId")));
            ti.setTitle(from.getString(from
                    .getColumnIndex("title")));
            ti.setVisible(from.getInt(from
                    .getColumnIndex("visible")));
            ti.setParent(from.getInt(from
                    .getColumnIndex("parent")));
        }
        return ti;
    }

    /**
     * Writes the info beside the zip in its parent directory and returns that path, or null if the
     * input is invalid or the write fails; for example, /x/backup.zip gives /x/backupinfos.xml.
     */
    private String beforeBackupZip(BackupInfo info, String path, AtomicBoolean canceld) {
        String resultPath = null;
        if (info != null && path != null && !path.isEmpty()) {
            File fullZip = new File(path);
            File infoFile = new File(fullZip.getParentFile(), INFO_FILE);
            boolean writeResult = BackupHelper.writeBackupInfo(infoFile, info, canceld);
            if (writeResult) {
                resultPath = fullZip.getParent() + File.separator + INFO_FILE;
            }
        }

        return resultPath;
    }

    /**
     * Used for early exits in both backup and restore, and always uses the restoreCount and
     * successCount keys.
     */
    private Bundle cancelBundle(int restoreCount, int successCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("restoreCount", restoreCount);
        bundle.putInt("successCount", successCount);
        return bundle;
    }
}
