/*
 * Backs up the notes database and note folders to either a folder or a zip, and restores them, in
 * answer to Bundle calls from BackupServiceBase. A backup reads notebooks, tags and notes through
 * the content resolver into a Notes object. It writes that object as backupinfos.xml with Simple
 * XML under a "notes" directory, then copies each note folder next to it. A restore works out the
 * xml format (root "backupinfos" is version 0, root "notes" is version 1) and clears existing data
 * only in replace mode. It then recreates notebooks and tags, copies each note folder back and
 * inserts a row for it. Every public entry point first checks write-storage permission, and an
 * AtomicBoolean cleared at the start of each run lets cancel stop the per-note loops.
 */
package com.melrolia.note.backup;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.backup.refine.orm.Note;
import com.melrolia.note.backup.refine.orm.Notebook;
import com.melrolia.note.backup.refine.orm.Notes;
import com.melrolia.note.backup.refine.orm.Tag;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model.ParseUtils;
import com.melrolia.note.permission.EvenwellBackupPermissionRequestActivity;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.provider.NotePadProvider;
import com.melrolia.note.backup.error.BackupException;
import com.melrolia.util.BackupServiceBase;
import com.melrolia.util.ZipUtils;
import org.apache.commons.io.FileUtils;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EvenwellBackupRestoreService extends BackupServiceBase {
    private static final String TAG = EvenwellBackupRestoreService.class.getName();
    // xml应该放在notes目录下，才能确保复制目录的方式恢复不会丢失backupinfos.xml
    private static final String BACKUP_DIR = "notes";
    private static final String INFO_FILE = "backupinfos.xml";

    // Backupinfos file ROOT definition
    public static String TAG_ROOT_0 = "backupinfos";
    /**
     * getBackupinfosVer reads TAG_ROOT_0 as version 0 and, failing that, this name as version 1.
     * The fields are public and not final, so reassigning either changes how existing files are
     * classified.
     */
    public static String TAG_ROOT_1 = "notes";

    /**
     * Set by cancel and read between notes by all four backup and restore loops. Cleared when a
     * backup or restore starts.
     */
    private final AtomicBoolean mCanceled = new AtomicBoolean(false);
    /**
     * Taken from the bundle's "replace" key in doRestore and read later by cleanDataIfReplace, so
     * it holds the mode of the most recent restore request.
     */
    private boolean mReplace;
    public static boolean openDialog = true;
    /**
     * Static monitor shared by checkPermission, backup and restore. The calling thread waits on it
     * after launching the permission activity and stays blocked until some code calls notify or
     * notifyAll on this same object.
     */
    public static Object mBackupLock = new Object();

    /**
     * Returns a Bundle holding only "permissionSuccess". If write permission is missing, it shows
     * the request activity, waits on mBackupLock, and then checks the permission a second time, so
     * the answer reflects what the user chose.
     */
    @Override
    public Bundle checkPermission(Bundle bundle) {
        Bundle b = new Bundle();
        if (!PermissionChecker.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openDialog = true;
            if (openDialog) {
                synchronized (mBackupLock) {
                    try {
                        Intent intent = new Intent(getApplicationContext(),
                                EvenwellBackupPermissionRequestActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a
                        // non-activity context such as the application context of a service.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getApplicationContext().startActivity(intent);
                        openDialog = true;
                        // wait releases mBackupLock while blocked. An InterruptedException only
                        // prints a stack trace and falls through to the second permission check
                        // below.
                        mBackupLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (!PermissionChecker.hasPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                b.putBoolean("permissionSuccess", false);
            } else {
                b.putBoolean("permissionSuccess", true);
            }
        } else {
            b.putBoolean("permissionSuccess", true);
        }
        return b;
    }

    /**
     * Uses the same permission gate as checkPermission. When permission is granted, the result is
     * doBackup's bundle with "permissionSuccess" added. When it is refused, "backupCount" and
     * "successCount" are both 0.
     */
    @Override
    public Bundle backup(Bundle bundle) {
        Bundle b = new Bundle();
        if (!PermissionChecker.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {// WRITE_EXTERNAL_STORAGE
            openDialog = true;
            if (openDialog) {
                synchronized (mBackupLock) {
                    try {
                        Intent intent = new Intent(getApplicationContext(),
                                EvenwellBackupPermissionRequestActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getApplicationContext().startActivity(intent);
                        openDialog = true;
                        mBackupLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (!PermissionChecker.hasPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                b.putBoolean("permissionSuccess", false);
                b.putInt("backupCount", 0);
                b.putInt("successCount", 0);
            } else {
                b = doBackup(bundle);
                b.putBoolean("permissionSuccess", true);
            }
        } else {
            b = doBackup(bundle);
            b.putBoolean("permissionSuccess", true);
        }
        return b;

    }

    /**
     * A null request bundle, or any exception from backupInternal, gives an empty Bundle with no
     * count keys. The caller then sees only the "permissionSuccess" flag that backup adds.
     */
    private Bundle doBackup(Bundle bundle) {
        Bundle b;
        if (bundle == null) {
            // bug
            Log.e(TAG, "BackupTools bug, backup bundle is null");
            b = new Bundle();
        } else {
            try {
                b = backupInternal(bundle);
            } catch (Exception e) {
                e.printStackTrace();
                b = new Bundle();
            }
        }
        return b;
    }

    /**
     * Clears the cancel flag before choosing a mode, so a cancel that arrives before the run
     * starts is discarded. Exactly one of "backupPath" and "backupZip" must be given; for example,
     * giving both keys throws BackupException, which doBackup turns into an empty Bundle.
     */
    private Bundle backupInternal(Bundle bundle) throws BackupException {
        Bundle b;
        mCanceled.set(false);
        if (isBackupToFolder(bundle)) {
            Log.d(TAG, "backup to folder: " + backupDestFolder(bundle));
            b = backupToFolder(backupDestFolder(bundle));
        } else if (isBackupToZip(bundle)) {
            Log.d(TAG, "backup to zip: " + backupDestFile(bundle));
            b = backupToZip(backupDestFile(bundle));
        } else {
            Log.e(TAG, "dump BACKUP_PATH: " + backupDestFolder(bundle));
            Log.e(TAG, "dump BACKUP_ZIP: " + backupDestFile(bundle));
            throw new BackupException("unknown backup type");
        }
        return b;
    }

    /**
     * Writes zero counts first, so a failure to write the xml returns 0 and 0. The order is:
     * create .nomedia in the root, serialize the database to notes/backupinfos.xml, then copy each
     * note folder into notes/ and report progress after every successful copy.
     */
    private Bundle backupToFolder(String folder) {
        // folder is the backup root, not the "notes" path inside it
        Bundle b = new Bundle();
        Notes notes = buildNotesFromDB();
        int successCount = 0;
        int totalCount = 0;
        b.putInt("successCount", successCount);
        b.putInt("backupCount", totalCount);

        bypassMediaScanner(folder);

        // generate backupinfos.xml
        String backupinfosPath = new File(folder).getAbsolutePath() + File.separator + BACKUP_DIR
                + File.separator + INFO_FILE;
        Log.d(TAG, "generate backupinfos.xml: " + backupinfosPath);
        // For a folder "/sdcard/bk" the xml goes to "/sdcard/bk/notes/backupinfos.xml". Note
        // folders are copied only if that write succeeds, so a backup with folders but no index
        // file can't be produced here.
        if (generateBackupinfos(notes, backupinfosPath)) {
            // copy files
            List<Note> notesList = notes.getNotes();
            // totalCount includes notes that have no path, and these are skipped below. As a
            // result, successCount can stay below backupCount even when every copy succeeds.
            totalCount = notesList.size();
            for (Note note : notesList) {
                Log.d(TAG, "copy note from: " + note.getPath());
                if (note.getPath() == null) {
                    continue;
                }

                File in = new File(note.getPath());
                // Only the last segment of the stored path is kept. For example, "/x/y/abc" is
                // copied to "<folder>/notes/abc", which is exactly where restoreFromFolder
                // rebuilds the source path from.
                File out = new File(folder + File.separator + BACKUP_DIR + File.separator
                        + in.getName());
                Log.d(TAG, "copy note to: " + out.getPath());

                try {
                    // A note is a folder. The true argument keeps the modification dates on the copy.
                    FileUtils.copyDirectory(in, out, true);
                    successCount++;
                    // The float division avoids integer truncation. For example, 3 of 4 gives
                    // round(75.0) = 75, and 1 of 3 gives round(33.33) = 33. Integer division would
                    // report 0 until the last note.
                    int percentage = Math.round(successCount / (float) totalCount * 100);
                    Bundle status = new Bundle();
                    status.putInt("progressStatus", 2);
                    status.putInt("totalCount", totalCount);
                    status.putInt("currentCount", successCount);
                    updateProgress(percentage, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // user canceled
                if (mCanceled.get()) {
                    // The flag is checked only after a note's copy attempt, so the note in
                    // progress always finishes before the loop stops. The counts reached so far
                    // are still returned.
                    break;
                }
            }

            b.putInt("successCount", successCount);
            b.putInt("backupCount", totalCount);
        } else {
            Log.e(TAG, "Can't create backupinfos file at: " + backupinfosPath);
        }
        return b;
    }

    /**
     * Creates any missing parent directories and then serializes with Simple XML. It returns false
     * on any serializer exception. parseBackupinfos also uses it to rewrite a converted version-0
     * file in place.
     */
    private boolean generateBackupinfos(Notes notes, String path) {
        boolean success = false;
        File backupinfos = new File(path);

        File dir = backupinfos.getParentFile();
        if (!dir.exists()) {
            // The mkdirs result is ignored. A directory that could not be created shows up as a
            // write exception, which is reported as false.
            dir.mkdirs();
        }

        Serializer serializer = new Persister();
        try {
            serializer.write(notes, backupinfos);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Uses one query for notebooks, one for tags and one for notes, and stamps the format version
     * from getDbVersion. Exceptions from getNotebooks or getTags propagate up to doBackup;
     * getNotes catches its own.
     */
    private Notes buildNotesFromDB() {
        Notes notes = new Notes();
        notes.setVersion(getDbVersion());
        notes.setNotebooks(getNotebooks());
        notes.setTags(getTags());
        notes.setNotes(getNotes());
        return notes;
    }

    /**
     * Rows in the notes table with type "1" are notebooks, and only their title is kept. A null
     * cursor or an empty result gives an empty list.
     */
    private List<Notebook> getNotebooks() {
        ContentResolver cr = this.getContentResolver();
        List<Notebook> notebooks = new LinkedList<Notebook>();
        Cursor c = null;
        try {
            c = cr.query(NoteContract.NOTES_CONTENT_URI, null, "type" + "=?",
                    new String[] {
                        "1"
                    }, null);
            if ((null != c) && (c.moveToFirst())) {
                do {
                    String notebookName = c.getString(c.getColumnIndex("title"));
                    Log.d("nsjnsjlloeve", "getNotebooks title ==" + notebookName);
                    Notebook nb = new Notebook();
                    nb.setNotebook(notebookName);
                    notebooks.add(nb);
                } while (c.moveToNext());
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws, and that
            // exception still propagates to the caller.
            if (null != c) {
                c.close();
            }
        }
        return notebooks;
    }

    /**
     * Queries the "tag" sub-path of the notes URI and keeps each row's tag_name, one Tag per row
     * in cursor order. This method has no catch, so failures reach doBackup.
     */
    private List<Tag> getTags() {
        ContentResolver cr = this.getContentResolver();
        List<Tag> mTags = new LinkedList<Tag>();
        Cursor c = null;
        try {
            c = cr.query(Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag"), null, null,
                    null, null);
            if ((null != c) && (c.moveToFirst())) {
                do {
                    String tagName = c.getString(c.getColumnIndex("tag_name"));
                    Tag tg = new Tag();
                    tg.setTag(tagName);
                    mTags.add(tg);
                } while (c.moveToNext());
            }
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return mTags;
    }

    /**
     * Rows with type "0" are notes. For each row, the notebook name is resolved from the parent id
     * and the tag names from the note id. Any exception is logged, and the notes gathered before
     * it are returned.
     */
    private List<Note> getNotes() {
        ContentResolver cr = this.getContentResolver();
        List<Note> notes = new LinkedList<Note>();
        Cursor c = null;
        try {
            c = cr.query(NoteContract.NOTES_CONTENT_URI, null, "type" + "=?",
                    new String[] {
                        "0"
                    }, null);
            if ((null != c) && (c.moveToFirst())) {
                do {
                    int noteId = c.getInt(c.getColumnIndex("_id"));
                    String title = c.getString(c.getColumnIndex("title"));
                    String contents = c.getString(c.getColumnIndex("content"));
                    String noteFile = c.getString(c.getColumnIndex("note"));
                    int parentId = c.getInt(c.getColumnIndex("parent"));
                    String folderTitle = NoteUtils.getBookNameById(this, parentId);
                    List<String> tagsName = NoteUtils.getTagNamesByNoteId(this, (long) noteId);
                    Note note = new Note();
                    // Null or empty strings are left unset on the Note instead of being stored as
                    // empty values. A note without a stored "note" column therefore has no path
                    // and is skipped by both backup loops.
                    if (!(null == title || title.isEmpty())) {
                        note.setTitle(title);
                    }
                    if (!(null == contents || contents.isEmpty())) {
                        note.setContent(contents);
                    }
                    if (!(null == folderTitle || folderTitle.isEmpty())) {
                        note.setNotebook(folderTitle);
                    }
                    if (!(null == noteFile || noteFile.isEmpty())) {
                        note.setPath(noteFile);
                    }
                    if ((null != tagsName) && ((tagsName.size()) > 0)) {
                        for (int i = 0; i < tagsName.size(); i++) {
                            Tag tg = new Tag();
                            tg.setTag(tagsName.get(i));
                            note.addTag(tg);
                        }
                    }
                    notes.add(note);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.d(TAG, "getNotes() e=" + e.toString());
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return notes;
    }

    /**
     * Writes the xml next to the zip, adds it to the archive, and then adds each note under
     * notes/<name>. The finally block deletes the temporary xml on every return path, including
     * the two early failures.
     */
    private Bundle backupToZip(String zipFile) {
        Bundle b = new Bundle();
        int successCount = 0;
        int totalCount = 0;
        // set default success count
        b.putInt("successCount", successCount);
        b.putInt("backupCount", totalCount);

        // build Notes database object
        Notes notes = buildNotesFromDB();

        File zipfile = new File(zipFile);
        String zip = zipfile.getParent();
        // For a zip "/sdcard/bk/a.zip" the temporary xml is "/sdcard/bk/backupinfos.xml", in the
        // zip's parent directory and not inside the archive.
        String backupinfos = zip + File.separator + INFO_FILE;
        Log.d(TAG, "backupToZip  backupinfosPath=" + backupinfos);
        // generate backupinfos.xml
        try {
            // This early return, and the one below, leave the default zero counts in the result.
            if (!generateTemporaryBackupinfos(notes, backupinfos)) {
                Log.e(TAG, "Can't create backupinfos file at: " + backupinfos);
                return b;
            }
            // add backupinfos.xml to zip
            if (!addBackupinfosToZip(zipFile, backupinfos)) {
                Log.e(TAG, "Can't add backupinfos to zip");
                return b;
            }

            // add notes file to zip
            List<Note> notesList = notes.getNotes();
            totalCount = notesList.size();
            Log.e(TAG, "backupToZip totalCount = " + totalCount);
            for (Note note : notesList) {
                Log.d(TAG, "zip note from: " + note.getPath());

                String notePath = note.getPath();
                if (notePath == null) {
                    continue;
                }
                File temp = new File(notePath);
                String noteName = temp.getName();
                // The entry name uses only the last path segment, which matches the "notes/<name>"
                // entry that restoreFromZip asks ZipUtils to extract.
                String noteEntryName = BACKUP_DIR + File.separator + noteName;
                Log.d(TAG, "zip note to: " + zipFile + File.separator + noteEntryName);

                try {
                    ZipUtils.addFileToZip(zipFile, noteEntryName, notePath);
                    successCount++;
                    int percentage = Math.round(successCount / (float) totalCount * 100);
                    Bundle status = new Bundle();
                    status.putInt("progressStatus", 2);
                    status.putInt("totalCount", totalCount);
                    status.putInt("currentCount", successCount);
                    updateProgress(percentage, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // user canceled
                if (mCanceled.get()) {
                    break;
                }
            }

            b.putInt("successCount", successCount);
            b.putInt("backupCount", totalCount);
        } finally {
            // delete temporary backupinfos.xml
            deleteTemporaryBackupinfos(backupinfos);
        }
        return b;
    }

    /**
     * Behaves the same as generateBackupinfos: it creates parent directories, serializes, and
     * returns false on any exception. Here the file is only a staging copy that backupToZip
     * deletes afterwards.
     */
    private boolean generateTemporaryBackupinfos(Notes notes, String path) {
        boolean success = false;
        File backupinfos = new File(path);

        File dir = backupinfos.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        Serializer serializer = new Persister();
        try {
            serializer.write(notes, backupinfos);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * A missing file does nothing, and the delete result is ignored.
     */
    private void deleteTemporaryBackupinfos(String path) {
        File backupinfos = new File(path);

        if (backupinfos.exists()) {
            backupinfos.delete();
        }
    }

    /**
     * Places the xml under BACKUP_DIR inside the archive; restore later extracts the entry
     * notes/backupinfos.xml. A ZipException gives false, and otherwise the result is ZipUtils' own
     * return value.
     */
    private boolean addBackupinfosToZip(String zipFile, String backupinfosPath) {
        boolean success = false;
        // add backupinfos.xml to zip
        try {
            success = ZipUtils.addFilesToZip(zipFile, BACKUP_DIR, new String[] {
                backupinfosPath
            });
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Folder mode needs a non-empty "backupPath" and no "backupZip" key. For example, path "/a"
     * with zip null gives true, but path "/a" with any zip value, even an empty one, gives false.
     */
    private boolean isBackupToFolder(Bundle bundle) {
        String path = bundle.getString("backupPath", null);
        String zip = bundle.getString("backupZip", null);
        return ((path != null) && (!path.isEmpty()) && (zip == null));
    }

    /**
     * This is the mirror of folder mode: "backupPath" is absent and "backupZip" is non-empty. An
     * empty path string set alongside a zip still rules out zip mode.
     */
    private boolean isBackupToZip(Bundle bundle) {
        String path = bundle.getString("backupPath", null);
        String zip = bundle.getString("backupZip", null);

        return ((path == null) && (zip != null) && (!zip.isEmpty()));
    }

    private String backupDestFolder(Bundle bundle) {
        return bundle.getString("backupPath", null);
    }

    private String backupDestFile(Bundle bundle) {
        return bundle.getString("backupZip", null);
    }

    /*
     * create a file ".nomedia" in the backup folder to avoid media scanner from reading the files
     * in the backup folder this function is used by backupToFolder()
     */
    private void bypassMediaScanner(String backupPath) {
        File bypassFile = new File(backupPath + File.separator + ".nomedia");
        if (!bypassFile.exists()) {
            try {
                // This runs before generateBackupinfos creates the notes subfolder. If the root
                // folder doesn't exist yet, createNewFile throws an IOException, which is only
                // logged, and the backup carries on.
                boolean result = bypassFile.createNewFile();
                Log.e(TAG, "create .nomedia success: " + result);
            } catch (IOException e) {
                Log.e(TAG, "create .nomedia fail");
            }
        }
    }

    /**
     * Only sets the flag. A running loop sees it after its current note, and the next backup or
     * restore clears it again.
     */
    @Override
    public Bundle cancel(Bundle bundle) {
        mCanceled.set(true);
        return new Bundle();
    }

    /**
     * Always answers with an empty Bundle, carrying no keys at all.
     */
    @Override
    public Bundle isBackedUp(Bundle bundle) {
        return new Bundle();
    }

    /**
     * Uses the same permission gate as backup, but reports "restoreCount" and "successCount". Both
     * are 0 when permission is still missing after the request activity.
     */
    @Override
    public Bundle restore(Bundle bundle) {
        Bundle b = new Bundle();
        if (!PermissionChecker.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            openDialog = true;
            if (openDialog) {
                synchronized (mBackupLock) {
                    try {
                        Intent intent = new Intent(getApplicationContext(),
                                EvenwellBackupPermissionRequestActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getApplicationContext().startActivity(intent);
                        openDialog = true;
                        mBackupLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (!PermissionChecker.hasPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                b.putBoolean("permissionSuccess", false);
                b.putInt("restoreCount", 0);
                b.putInt("successCount", 0);
            } else {
                b = doRestore(bundle);
                b.putBoolean("permissionSuccess", true);
            }
        } else {
            b = doRestore(bundle);
            b.putBoolean("permissionSuccess", true);
        }
        return b;
    }

    /**
     * A null bundle, or any exception from restoreInternal, yields an empty Bundle. mReplace is
     * set before the restore begins, so cleanDataIfReplace sees this request's mode.
     */
    private Bundle doRestore(Bundle bundle) {
        Bundle b;
        if (bundle == null) {
            // bug
            Log.e(TAG, "BackupTools bug, backup bundle is null");
            b = new Bundle();
        } else {
            // Replace mode clears the .notes folder only once the backup's note list has been read.
            mReplace = isReplaceMode(bundle);
            try {
                b = restoreInternal(bundle);
            } catch (Exception e) {
                e.printStackTrace();
                b = new Bundle();
            }
        }
        return b;
    }

    /**
     * Clears the cancel flag and then uses the same key rules as backup: a non-empty "backupPath"
     * alone means folder, and a non-empty "backupZip" alone means zip. The error logs reuse the
     * backupDest helpers because they read the same keys.
     */
    private Bundle restoreInternal(Bundle bundle) throws BackupException {
        Bundle b;
        mCanceled.set(false);
        if (isRestoreFromFolder(bundle)) {
            Log.d(TAG, "restore from folder: " + restoreFolderPath(bundle));
            b = restoreFromFolder(restoreFolderPath(bundle));
        } else if (isRestoreFromZip(bundle)) {
            Log.d(TAG, "restore from zip: " + restoreZipPath(bundle));
            b = restoreFromZip(restoreZipPath(bundle));
        } else {
            Log.e(TAG, "dump BACKUP_PATH: " + backupDestFolder(bundle));
            Log.e(TAG, "dump BACKUP_ZIP: " + backupDestFile(bundle));
            throw new BackupException("unknown restore type");
        }
        return b;
    }

    private boolean isRestoreFromFolder(Bundle bundle) {
        String path = bundle.getString("backupPath", null);
        String zip = bundle.getString("backupZip", null);
        return ((path != null) && (!path.isEmpty()) && (zip == null));
    }

    private boolean isRestoreFromZip(Bundle bundle) {
        String path = bundle.getString("backupPath", null);
        String zip = bundle.getString("backupZip", null);
        return ((path == null) && (zip != null) && (!zip.isEmpty()));
    }

    /**
     * A missing key means false, so notes are merged into the existing data by default.
     */
    private boolean isReplaceMode(Bundle bundle) {
        return bundle.getBoolean("replace", false);
    }

    /**
     * In replace mode it passes "<storage>/.notes/" to BackupUtils.cleanData. Both restore paths
     * call it only after the backup's note list has been parsed, so an unreadable backup leaves
     * the existing data in place.
     */
    private void cleanDataIfReplace() {
        if (mReplace) {
            // replacing restore
            String backupPath = NotesApplication.getInstance().getStoragePath() + File.separator + ".notes" + File.separator;
            BackupUtils.cleanData(getApplicationContext(), backupPath);
        }
    }

    private String restoreFolderPath(Bundle bundle) {
        return bundle.getString("backupPath", null);
    }

    private String restoreZipPath(Bundle bundle) {
        return bundle.getString("backupZip", null);
    }

    /**
     * Reads the version and parses notes/backupinfos.xml under the given root, clears data in
     * replace mode, and creates notebooks and tags. It then copies each note folder back and
     * inserts its row, counting only notes whose copy and insert both succeed.
     */
    private Bundle restoreFromFolder(String restoreFolderPath) {
        Bundle b = new Bundle();
        int successCount = 0;
        int totalCount = 0;
        b.putInt("restoreCount", totalCount);
        b.putInt("successCount", successCount);

        String backupinfos = restoreFolderPath + File.separator + BACKUP_DIR + File.separator
                + INFO_FILE;
        // A missing or unknown backupinfos.xml gives -1 and zero counts, as in restoreFromZip.
        final int version = getBackupinfosVer(backupinfos);
        Log.d(TAG, "restore: backupinfos.xml version: " + version);
        if (version == -1) {
            Log.e(TAG, "unknown backupinfos.xml version ");
            return b;
        }
        Notes notes = parseBackupinfos(version, backupinfos);
        if (notes == null) {
            Log.e(TAG, "can't read backupinfos.xml at: " + backupinfos);
            return b;
        }
        cleanDataIfReplace();

        // add note info to db
        HashMap<String, Long> notebookInfos = updateNotebooksToDB(notes.getNotebooks());
        HashMap<String, Long> tagInfos = updateTagsToDB(notes.getTags());
        List<Note> notesList = notes.getNotes();
        totalCount = notesList.size();
        Log.d("nsjnsjlloeve", "totalCount >>>>>>>>totalCount=" + totalCount);
        for (Note note : notesList) {
            try {
                Log.d("nsjnsjlloeve", "restoreFromFolder >>>>>>>>restoreFolderPath="
                        + restoreFolderPath);
                // restore file
                String noteFile = note.getPath();
                // By default a note is restored to the same absolute path it had at backup time.
                String lastName = note.getPath();

                // If a note already exists at that path, a new name is built. For example,
                // "<dir>/abc<suffix>" becomes "<dir>/abc" plus the first three characters of a
                // random UUID plus the suffix. A path without the suffix gives an index of -1, so
                // substring throws and the note is skipped by the catch.
                if (noteFile != null && BackupUtils.noteExists(this, noteFile)) {

                    int index = noteFile.lastIndexOf(BackupUtils.NOTE_FILE_SUFFIX);
                    UUID name = UUID.randomUUID();
                    lastName = noteFile.substring(0, index) + name.toString().substring(0, 3)
                            + BackupUtils.NOTE_FILE_SUFFIX;

                    Log.d(TAG, "Infor : " + index + " New values :" + lastName);
                }
                // Only the name of the original path is used, to find the source. A note with a
                // null path makes new File(null) throw NullPointerException, so that note counts
                // toward restoreCount but not successCount.
                File in = new File(note.getPath());
                // Rejects any destination that doesn't resolve inside "<storage>/.notes". The
                // IOException is caught below, so the note is skipped without touching the
                // filesystem.
                checkInsideNotesFolder(lastName);

                File src = new File(restoreFolderPath + File.separator + BACKUP_DIR
                        + File.separator + in.getName());
                Log.d(TAG, "**scr=" + restoreFolderPath + File.separator + BACKUP_DIR
                        + File.separator + in.getName() + ",**des=" + lastName);
                File dest = new File(lastName);
                FileUtils.copyDirectory(src, dest, true);
                // The path is updated before the row is inserted, so a renamed note's database row
                // points to the new copy, not the original name.
                note.setPath(lastName);

                // restore db info
                updateNoteToDB(note, notebookInfos, tagInfos);
                successCount++;

                // update progress
                int percentage = Math.round(successCount / (float) totalCount * 100);
                Bundle status = new Bundle();
                status.putInt("progressStatus", 2);
                status.putInt("totalCount", totalCount);
                status.putInt("currentCount", successCount);
                updateProgress(percentage, status);

                // user canceled
                if (mCanceled.get()) {
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, ">>>>>>>>successCount=" + successCount + ">>>>>>>>totalCount=" + totalCount);

        b.putInt("successCount", successCount);
        b.putInt("restoreCount", totalCount);
        return b;
    }

    /**
     * Extracts notes/backupinfos.xml into a temporary cache folder and parses it from there. It
     * deletes that folder, clears data in replace mode and recreates notebooks and tags, then
     * extracts each note folder straight from the zip to its destination.
     */
    private Bundle restoreFromZip(String restoreZipPath) {
        Bundle b = new Bundle();
        int successCount = 0;
        int totalCount = 0;
        b.putInt("restoreCount", totalCount);
        b.putInt("successCount", successCount);

        String backupinfosPath = extractTemporaryBackupinfos(restoreZipPath);
        if (backupinfosPath == null) {
            Log.e(TAG, "extract backupinfos.xml fail from " + restoreZipPath);
            return b;
        }

        Log.d(TAG, "restore Zip: backupinfos.xml backupinfosPath: " + backupinfosPath);
        // For a temporary folder "<cache>/restore_<uuid>", the xml is read from
        // "<cache>/restore_<uuid>/notes/backupinfos.xml".
        String backupinfosXmlPath = backupinfosPath + File.separator + BACKUP_DIR + File.separator
                + INFO_FILE;

        int version = getBackupinfosVer(backupinfosXmlPath);
        Log.d(TAG, "restore Zip: backupinfos.xml version: " + version);
        // Zero counts on -1, as in restoreFromFolder.
        if (version == -1) {
            Log.e(TAG, "unknown backupinfos.xml version ");
            return b;
        }
        Log.d(TAG, "restore Zip: backupinfos.xml version: " + version + ",backupinfosXmlPath="
                + backupinfosXmlPath);
        Notes notes = parseBackupinfos(version, backupinfosXmlPath);

        // delete the temporary folder
        File delFile = new File(backupinfosPath);
        if (delFile.exists()) {
            try {
                FileUtils.deleteDirectory(delFile);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (notes == null) {
            Log.e(TAG, "can't read backupinfos.xml from " + restoreZipPath);
            return b;
        }
        cleanDataIfReplace();
        // add note info to db
        HashMap<String, Long> notebookInfos = updateNotebooksToDB(notes.getNotebooks());
        HashMap<String, Long> tagInfos = updateTagsToDB(notes.getTags());
        List<Note> notesList = notes.getNotes();
        totalCount = notesList.size();
        Log.d(TAG, "restore Zip: notesList.size totalCount: " + totalCount);
        for (Note note : notesList) {
            try {
                // restore file
                String noteFile = note.getPath();
                String lastName = note.getPath();

                if (noteFile != null && BackupUtils.noteExists(this, noteFile)) {
                    int index = noteFile.lastIndexOf(BackupUtils.NOTE_FILE_SUFFIX);
                    UUID name = UUID.randomUUID();
                    lastName = noteFile.substring(0, index) + name.toString().substring(0, 3)
                            + BackupUtils.NOTE_FILE_SUFFIX;
                    Log.d(TAG, "Infor : " + index + " New values :" + lastName);
                }

                File in = new File(note.getPath());
                checkInsideNotesFolder(lastName);

                Log.d(TAG, "restoreextractFolder restoreZipPath ==" + restoreZipPath
                        + ",lastName=" + lastName + ",src==" + BACKUP_DIR + File.separator
                        + in.getName());
                // The entry "notes/<name>" matches the name that backupToZip gave each note, and
                // the destination is the possibly renamed lastName checked just above.
                ZipUtils.extractFile(restoreZipPath, lastName, BACKUP_DIR + File.separator
                        + in.getName(), false, true);
                note.setPath(lastName);

                // restore db info
                updateNoteToDB(note, notebookInfos, tagInfos);
                successCount++;

                // update progress
                int percentage = Math.round(successCount / (float) totalCount * 100);
                Bundle status = new Bundle();
                status.putInt("progressStatus", 2);
                status.putInt("totalCount", totalCount);
                status.putInt("currentCount", successCount);
                updateProgress(percentage, status);

                // user canceled
                if (mCanceled.get()) {
                    break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        b.putInt("successCount", successCount);
        b.putInt("restoreCount", totalCount);
        return b;
    }

    /**
     * Both paths are made canonical, so ".." segments and symlinks are resolved before the prefix
     * test. Appending the separator is what rejects neighbours. For example, with notesDir
     * "/s/.notes": "/s/.notes/a" passes, "/s/.notes/../x" resolves to "/s/x" and fails,
     * "/s/.notesX/a" fails, and "/s/.notes" itself fails.
     */
    private void checkInsideNotesFolder(String notePath) throws IOException {
        File notesDir = new File(NotesApplication.getInstance().getStoragePath() + File.separator
                + ".notes").getCanonicalFile();
        File target = new File(notePath).getCanonicalFile();
        if (!target.getPath().startsWith(notesDir.getPath() + File.separator)) {
            throw new IOException("note path outside notes folder: " + notePath);
        }
    }

    /**
     * getElementsByTagName searches the whole document, not just the root, and a name must appear
     * exactly once to count. For example, a file with one "notes" element and no "backupinfos"
     * gives 1. A missing file, a parse failure (null document) or two "backupinfos" elements
     * without a single "notes" element gives -1.
     */
    private int getBackupinfosVer(String filePath) {
        // -1 means the file is missing or has an unknown root element
        int version = -1;
        File xmlFile = new File(filePath);
        Log.d(TAG, "getBackupinfosVer 00..filePath=" + filePath);
        if (xmlFile.exists()) {
            Document doc = ParseUtils.parseDocument(xmlFile);

            if (doc != null) {
                NodeList elementList = doc.getElementsByTagName(TAG_ROOT_0);
                if ((elementList != null) && (elementList.getLength() == 1)) {
                    Element noteElement = (Element) elementList.item(0);
                    Log.d(TAG, "getBackupinfosVer 03...getNodeName=" + noteElement.getNodeName());
                    version = 0;
                } else {
                    NodeList elementList_1 = doc.getElementsByTagName(TAG_ROOT_1);
                    if ((elementList_1 != null) && (elementList_1.getLength() == 1)) {
                        Element noteElement = (Element) elementList_1.item(0);
                        Log.d(TAG,
                                "getBackupinfosVer 04...getNodeName=" + noteElement.getNodeName());
                        version = 1;
                    }
                }

            }
        }
        return version;
    }

    /**
     * Version 0 goes through BackupUtils.parseBackupInfos and backupinfo2Notes, gets the current
     * format version, and is written back over the same file in the version-1 format. Version 1 is
     * read with the Simple XML Persister, and a read failure gives null. Any other version gives
     * null.
     */
    private Notes parseBackupinfos(int version, String filePath) {
        Notes backupinfos = null;
        Log.d(TAG, "parseBackupinfos ver=" + version + ",path=" + filePath);
        switch (version) {
            case 0:
                BackupInfo mBackdat = BackupUtils.parseBackupInfos(new File(filePath),
                        new AtomicBoolean(false));
                backupinfos = backupinfo2Notes(mBackdat);
                backupinfos.setVersion(getDbVersion());
                // The rewrite result is ignored, and the converted Notes object is returned
                // whether or not the file was updated.
                generateBackupinfos(backupinfos, filePath);
                break;

            case 1:
                Serializer serializer = new Persister();
                File source = new File(filePath);
                Log.d("nsjnsjlloeve", "restorerestorerestorerestore");
                try {
                    backupinfos = serializer.read(Notes.class, source);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        return backupinfos;
    }

    private String extractTemporaryBackupinfos(String zipFile) {
        String path = null;
        File zip = new File(zipFile);
        boolean exists = false;
        // A zip that doesn't exist is only logged, and path stays null, which makes restoreFromZip
        // return zero counts.
        if (!zip.exists()) {
            Log.d("nsjnsjlloeve", "restore >>>>>>>>start2=");
        } else {
            try {
                // The entry is extracted to a temporary folder under the cache, not next to the
                // zip, where another backup's notes folder may be. The returned value is that
                // folder, not the xml path; the caller appends notes/backupinfos.xml. The
                // boolean result is not used. Only a missing zip or a ZipException gives null.
                String tmpDir = new File(getCacheDir(), "restore_" + UUID.randomUUID()).getPath();
                exists = ZipUtils.extractFiles(zipFile, tmpDir, BACKUP_DIR + File.separator
                        + "backupinfos.xml");
                path = tmpDir;

            } catch (ZipException e) {
                e.printStackTrace();
                Log.d("nsjnsjlloeve", "ZipUtils.extractFiles >>>>>>>> " + exists);
            }
        }
        return path;

    }

    /**
     * Calls getOrCreateBook once per listed name, so existing notebooks are reused rather than
     * duplicated. A name listed twice maps to whatever the second call returns. Returns null
     * instead of an empty map for a null or empty list.
     */
    private HashMap<String, Long> updateNotebooksToDB(List<Notebook> notebooks) {
        if ((null != notebooks) && (0 != notebooks.size())) {
            Log.d("nsjnsjlloeve", "restoreNotebook2DB 1=");
            long folderId;
            HashMap<String, Long> folderInfos = new HashMap<String, Long>();
            for (int i = 0; i < notebooks.size(); i++) {
                String notebook = notebooks.get(i).getNotebook();
                folderId = NoteUtils.getOrCreateBook(this, notebook);
                Log.d("nsjnsjlloeve", "restoreNotebook2DB (" + i + ") notebook=" + notebook + ",id="
                        + folderId);
                folderInfos.put(notebook, folderId);
            }
            return folderInfos;
        } else {
            return null;
        }
    }

    /**
     * Mirrors updateNotebooksToDB for tags: getOrCreateTag runs once per name, each name maps to
     * its id, and a null or empty list gives null.
     */
    private HashMap<String, Long> updateTagsToDB(List<Tag> tags) {
        if ((null != tags) && (0 != tags.size())) {
            Log.d("nsjnsjlloeve", "restoreTag2DB 1=");
            long tagId;
            HashMap<String, Long> tagInfos = new HashMap<String, Long>();
            for (int i = 0; i < tags.size(); i++) {
                String tagName = tags.get(i).getTag();
                tagId = NoteUtils.getOrCreateTag(this, tagName);
                Log.d("nsjnsjlloeve", "restoreTag2DB (" + i + ") tag=" + tagName + ",id=" + tagId);
                tagInfos.put(tagName, tagId);
            }
            return tagInfos;
        } else {
            return null;
        }
    }

    /**
     * Takes the row id from NotePadProvider.instance.nextId() and writes it into "_id", so the tag
     * links below can use it without reading the insert result. Both "created" and "modified" are
     * set to the restore time, and "favorite" is false. The parent is the notebook's id from the
     * map, or the "My Notes" book when the name is empty or no map exists.
     */
    private void updateNoteToDB(Note note, HashMap<String, Long> folderInfos,
            HashMap<String, Long> tagInfos) {
        Log.d("nsjnsjlloeve", "restoreNote2DB 1=");
        ContentValues values = new ContentValues();
        long noteID = NotePadProvider.instance.nextId();
        Long now = Long.valueOf(System.currentTimeMillis());

        values.put("created", now);
        values.put("_id", Long.valueOf(noteID));
        if (!(null == note.getContent() || note.getContent().isEmpty())) {
            values.put("content", note.getContent());
        }

        values.put("favorite", false);
        values.put("modified", now);
        values.put("type", 0);

        if (!(null == note.getPath() || note.getPath().isEmpty())) {
            values.put("note", note.getPath());
        }
        if (!(null == note.getTitle() || note.getTitle().isEmpty())) {
            values.put("title", note.getTitle());
        }
        String notebook = note.getNotebook();
        if ((null == notebook) || (notebook.isEmpty()) || (folderInfos == null)) {
            values.put("parent",
                    NoteUtils.getOrCreateBook(this, "My Notes"));
        } else {
            values.put("parent", folderInfos.get(notebook));
        }

        Uri newNoteUri = NoteContract.NOTES_CONTENT_URI;
        // The returned URI isn't used, because the id is already known from nextId().
        getContentResolver().insert(newNoteUri, values);

        Uri newTag_NoteUri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");

        List<Tag> tags = note.getTags();
        long tagId;

        if ((tags.size() > 0) && (tagInfos != null)) {
            for (int i = 0; i < tags.size(); i++) {
                String tagName = tags.get(i).getTag();
                if (tagInfos.containsKey(tagName)) {
                    tagId = tagInfos.get(tagName);
                    // The isTagOnNote check skips a tag the note already carries, so a tag listed
                    // twice in the backup is linked only once. Names missing from tagInfos are
                    // ignored.
                    if (!NoteUtils.isTagOnNote(this, (int) tagId, noteID)) {
                        values = new ContentValues();
                        values.put("tag_id", tagId);
                        values.put("note_id", noteID);
                        getContentResolver().insert(newTag_NoteUri, values);
                    }
                }

            }
        }
    }

    /**
     * This constant is stamped into every backup written here and into every version-0 file
     * converted by parseBackupinfos.
     */
    private int getDbVersion() {
        return 4;
    }

    /**
     * Turns the version-0 structure into Notes. Each folder with a non-empty title becomes a
     * Notebook, and each of its components becomes a Note with only a title, a path and the
     * folder's name, with no content. Notes in a folder with an empty title get an empty notebook
     * name, which updateNoteToDB files under "My Notes".
     */
    private Notes backupinfo2Notes(BackupInfo bkupdata) {
        AtomicBoolean debug = new AtomicBoolean(false);
        Notes noteData = new Notes();

        // The old format keeps no tags.
        ArrayList<BackupFolderInfo> folders = bkupdata.getmBackupFolderInfos();
        int folderCount;
        int noteCount;
        if ((null != folders) && (0 != folders.size())) {
            folderCount = folders.size();
            for (int folderIndex = 0; folderIndex < folderCount; folderIndex++) {
                BackupFolderInfo folder = folders.get(folderIndex);
                Notebook nb;
                String folderName = folder.getmFolderTitle();

                if (!folderName.isEmpty()) {
                    nb = new Notebook();
                    nb.setNotebook(folderName);
                    noteData.addNotebook(nb);
                    if (debug.get()) {
                        Log.d("nsjnsjback", "restore >>>>>>>>start4=");
                    }
                }
                ArrayList<BackupComponentInfo> memoArray = folder.getmBackupComponentInfos();

                if ((null != memoArray) && (memoArray.size() > 0)) {
                    noteCount = memoArray.size();
                    for (int noteIndex = 0; noteIndex < noteCount; noteIndex++) {
                        if (debug.get()) {
                            Log.d("nsjnsjback", "restore >>>>>>>>start5=");
                        }
                        BackupComponentInfo noteInfo = memoArray.get(noteIndex);
                        Note curNote = new Note();
                        curNote.setTitle(noteInfo.getmTitle());
                        curNote.setPath(noteInfo.getmPath());
                        curNote.setNotebook(folderName);
                        noteData.addNote(curNote);
                    }
                }
            }
        }
        return noteData;
    }
}
