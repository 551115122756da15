/*
 * Backs up and restores the app's notes, notebooks and tags, either to a plain folder or to a zip
 * archive. For a backup, database rows are read through the content provider into a Notes object,
 * which is written as notes/backupinfos.xml with Simple XML, and each note file is then copied or
 * zipped under notes/ by its file name. For a restore, the version of backupinfos.xml is detected,
 * the file is parsed, or converted from the older format, and notebooks and tags are mapped to
 * database ids. Each note file is then placed under the .notes storage directory and inserted as a
 * new row. Every public entry point first asks for the external storage write permission and
 * blocks on a shared lock while the permission screen is open.
 */
package com.melrolia.note.backup;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melrolia.backup.BaseBackupService;
import com.melrolia.backup.ZipUtils;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.backup.exception.BackupException;
import com.melrolia.note.backup.refine.orm.Note;
import com.melrolia.note.backup.refine.orm.Notebook;
import com.melrolia.note.backup.refine.orm.Notes;
import com.melrolia.note.backup.refine.orm.Tag;
import com.melrolia.note.common.util.NoteDbUtils;
import com.melrolia.note.common.util.XmlUtils;
import com.melrolia.note.permission.PermissionActivity;
import com.melrolia.note.provider.NotesProvider;

import c.a.a.c.a_2;
import d.a.a.a.b_2;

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

public class NotesBackupRestoreService extends BaseBackupService {

    /**
     * Shared static monitor: the permission checks wait on it after starting PermissionActivity
     * and only continue once it is notified, interrupted or woken spuriously.
     */
    public static Object mBackupLock = new Object();
    /**
     * Written as true before and after each permission prompt; nothing in this class reads it
     * except the if directly after that write.
     */
    public static boolean openDialog = true;
	private static final String TAG = NotesBackupRestoreService.class.getName();

    /**
     * Cleared at the start of each backup or restore and set by cancel(); the per-note loops read
     * it, and AtomicBoolean makes a set from another thread visible to them.
     */
    private final AtomicBoolean mCanceled = new AtomicBoolean(false);
    /**
     * Set from the "replace" extra at the start of each restore and read later by
     * clearNotesIfReplace, so it only holds for the restore in progress.
     */
    private boolean mReplace;

    private static final String BACKUP_DIR = "notes";
    private static final String INFO_FILE = "backupinfos.xml";

    /**
     * Root element names that getBackupinfosVer looks for: "backupinfos" marks the old format
     * (version 0) and "notes" marks the format written by this class (version 1).
     */
    public static String TAG_ROOT_0 = "backupinfos";
    public static String TAG_ROOT_1 = "notes";
    
 /**
  * Returns "permissionSuccess" only. When the permission is missing, the calling thread starts
  * PermissionActivity in a new task and blocks on mBackupLock until it is woken, then checks the
  * permission again. An InterruptedException is printed and also ends in that second check, so the
  * answer always reflects the permission state at that moment.
  */
 @Override
	     public android.os.Bundle checkPermission(android.os.Bundle bundle) {
		android.os.Bundle result = new android.os.Bundle();
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			openDialog = true;
			if (openDialog) {
			    synchronized (mBackupLock) {
				    try{
							 Intent intent = new Intent(getApplicationContext(),PermissionActivity.class);
							 // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
							 // from the application context, not from an activity.
							 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 getApplicationContext().startActivity(intent);
							 openDialog = true; 
					 
							 mBackupLock.wait();
				   }catch(InterruptedException e)
				    	{
				    		e.printStackTrace();
				    	}
		    	}
			 }
			// The result depends only on this second check, not on how the wait ended.
			if (ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
					result.putBoolean("permissionSuccess", false); 
				}else{
					result.putBoolean("permissionSuccess", true); 
			}
		} else {
			result.putBoolean("permissionSuccess", true);
		}
		return result;
}

    /**
     * The same permission flow as checkPermission, but a grant leads to doBackup. On denial both
     * counts are 0. On a grant, "permissionSuccess" is added to whatever doBackup returned, which
     * may be an empty bundle.
     */
    @Override
    public Bundle backup(Bundle inputArgs) {
    	Bundle result = new Bundle();
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			openDialog = true;
			if (openDialog) {
			    synchronized (mBackupLock) {
				    try{
							 Intent intent = new Intent(getApplicationContext(),PermissionActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 getApplicationContext().startActivity(intent);
							 openDialog = true; 
					 
							 mBackupLock.wait();
				   }catch(InterruptedException e)
				    	{
				    		e.printStackTrace();
				    	}
		    	}
			 }
			if (ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
					// On a denial all three keys are written, so callers can read counts without
					// checking that the keys exist.
					result.putBoolean("permissionSuccess", false); 
					result.putInt("backupCount", 0);
					result.putInt("successCount", 0);
				}else{
		    result = doBackup(inputArgs);
		    result.putBoolean("permissionSuccess", true);
		}
		} else {
			result = doBackup(inputArgs);
		    result.putBoolean("permissionSuccess", true);
		}
		return result;
    }

    /**
     * Turns a null input or any exception, including the BackupException for an unknown
     * destination, into an empty bundle. The caller then gets no count keys at all, not zeros.
     */
    private Bundle doBackup(Bundle inputArgs) {
        Bundle outputArgs;
        if (inputArgs == null) {
            Log.e(TAG, "BackupTools bug, backup bundle is null");
            outputArgs = new Bundle();
        } else {
			try {
				outputArgs = backupInternal(inputArgs);
			} catch (Exception e) {
				e.printStackTrace();
				outputArgs = new Bundle();
			}
		}
        return outputArgs;
    }

    /**
     * Exactly one of "backupPath" and "backupZip" must be set and non-empty. If both are set, or
     * neither is, a BackupException is thrown after both values are logged. The cancel flag is
     * reset first, so a cancel() that arrived before this call is discarded.
     */
    private Bundle backupInternal(Bundle inputArgs) throws BackupException {
    	Bundle outputArgs;
    	mCanceled.set(false);
        if (isBackupToFolder(inputArgs)) {
            Log.d(TAG, "backup to folder: " + backupDestFolder(inputArgs));
            outputArgs = backupToFolder(backupDestFolder(inputArgs));
        } else if (isBackupToZip(inputArgs)) {
            Log.d(TAG, "backup to zip: " + backupDestFile(inputArgs));
            outputArgs = backupToZip(backupDestFile(inputArgs));
        } else {
            // something goes wrong
            Log.e(TAG, "dump BACKUP_PATH: " + backupDestFolder(inputArgs));
            Log.e(TAG, "dump BACKUP_ZIP: " + backupDestFile(inputArgs));
            throw new BackupException("unknown backup type");
        }
        return outputArgs;
    }

    private Bundle backupToFolder(String destFolderPath) {
        Notes notes;
        File noteSrcFile;
        File noteDestFile;
        Bundle outputArgs = new Bundle();
        // The database is read before any file is written, so the info file lists every note even
        // if some copies later fail.
        notes = buildNotesFromDB();
        outputArgs.putInt("successCount", 0);
        outputArgs.putInt("backupCount", 0);
        // bypass media scanner, backuped notes can't be found via media scanner
        bypassMediaScanner(destFolderPath);
        String backupinfosPath = new File(destFolderPath).getAbsolutePath() + File.separator
                + BACKUP_DIR + File.separator + INFO_FILE;
        Log.d(TAG, "generate backupinfos.xml: " + backupinfosPath);
        // Note files are copied only once the info file exists, because a restore needs that file
        // to find them.
        if (generateBackupinfos(notes, backupinfosPath)) {
            int successCount = 0;
            List<Note> notesList = notes.getNotes();
            int totalCount = notesList.size();
            for (Note note : notesList) {
                try {
                // copy notes from src to dest
                Log.d(TAG, "copy note from: " + note.getPath());
                // A note with no stored path makes new File throw; the catch below skips it
                // without counting it.
                noteSrcFile = new File(note.getPath());
                // Only the last path segment is kept. The restore side rebuilds the source name
                // the same way, from the stored path.
                noteDestFile = new File(destFolderPath + File.separator + BACKUP_DIR
                        + File.separator + noteSrcFile.getName());
                Log.d(TAG, "copy note to: " + noteDestFile.getPath());
                    b_2.c(noteSrcFile, noteDestFile, true);
                    successCount++;
                    // Float division keeps the fraction: with 3 of 8 done, 3/8f*100 = 37.5, which
                    // rounds to 38. Integer division would give 0 until the last note.
                    int percent = Math.round(successCount / (float) totalCount * 100);
                    Bundle progressBundleInner = new Bundle();
                    progressBundleInner.putInt("progressStatus", 2);
                    progressBundleInner.putInt("totalCount", totalCount);
                    progressBundleInner.putInt("currentCount", successCount);
                    updateProgress(percent, progressBundleInner);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                // Cancel is checked after each note, whether it succeeded or not, so the note in
                // progress always finishes first.
                if (mCanceled.get()) {
                	break;
                }
            }
            outputArgs.putInt("successCount", successCount);
            outputArgs.putInt("backupCount", totalCount);
        } else {
            Log.e(TAG, "Can't create backupinfos file at: " + backupinfosPath);
        }
        return outputArgs;
    }

    /**
     * Generate backupinfos.xml file at given file path
     * 
     * @param notes Notes object that wrap every thing
     * @param backupinfosPath Path that backupinfos.xml to be write to
     * @return true if generate success, otherwise false
     */
    private boolean generateBackupinfos(Notes notes, String backupinfosPath) {
        boolean success = false;
        File backupinfosFile = new File(backupinfosPath);
        File parentDir = backupinfosFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        Serializer serializer = new Persister();
        try {
            serializer.write(notes, backupinfosFile);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Builds the snapshot that backups serialize: the fixed version from getDbVersion, and then
     * the notebook, tag and note lists, each read by its own provider query.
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
     * Rows with type 1 in the main provider URI are notebooks; only their titles are kept, so the
     * backup names notebooks by title and not by id. Query exceptions propagate to the caller, and
     * the finally block closes the cursor in every case.
     */
    private List<Notebook> getNotebooks() {
        ContentResolver resolver = getContentResolver();

        List<Notebook> notebooks = new LinkedList<Notebook>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(NotesProvider.CONTENT_URI, null, "type=?", new String[] {
                "1"
            }, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    Log.d("nsjnsjlloeve", "getNotebooks title ==" + title);
                    Notebook temp_notebook = new Notebook();
                    temp_notebook.setNotebook(title);
                    notebooks.add(temp_notebook);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return notebooks;
    }

    /**
     * Reads every tag name from the provider's "tag" path with no filter; like getNotebooks, it
     * keeps names only.
     */
    private List<Tag> getTags() {
        ContentResolver resolver = getContentResolver();

        List<Tag> tags = new LinkedList<Tag>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.withAppendedPath(NotesProvider.CONTENT_URI, "tag"),
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String tagName = cursor
                            .getString(cursor.getColumnIndex("tag_name"));
                    Tag temp_tag = new Tag();
                    temp_tag.setTag(tagName);
                    tags.add(temp_tag);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tags;
    }

    // Get the url 'notePath' from Database - column 'note'
    private List<Note> getNotes() {
        ContentResolver resolver = getContentResolver();

        List<Note> notes = new LinkedList<Note>();
        Cursor cursor = null;

		try {
			cursor = resolver.query(NotesProvider.CONTENT_URI, null,
					"type=?", new String[] { "0" }, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					int noteId = cursor.getInt(cursor.getColumnIndex("_id"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					String content = cursor.getString(cursor.getColumnIndex("content"));
					String notePath = cursor.getString(cursor.getColumnIndex("note"));
					String parentNotebookTitle = NoteDbUtils
							.getNotebookTitle(this,cursor.getInt(cursor.getColumnIndex("parent")));
					List<String> tagsList = NoteDbUtils.getNoteTags(this, noteId);
					Note temp_note = new Note();
					// Null or empty fields are left unset on the Note rather than stored as empty
					// strings.
					if (title != null && !title.isEmpty()) {
						temp_note.setTitle(title);
					}

					if (content != null && !content.isEmpty()) {
						temp_note.setContent(content);
					}

					if (parentNotebookTitle != null && !parentNotebookTitle.isEmpty()) {
						temp_note.setNotebook(parentNotebookTitle);
					}

					if (notePath != null && !notePath.isEmpty()) {
						temp_note.setPath(notePath);
					}
					// Each tag name becomes its own Tag object on the note, in the order
					// NoteDbUtils returned them.
					if (tagsList != null && tagsList.size() > 0) {
						for (int i = 0; i < tagsList.size(); i++) {
							Tag tagTemp = new Tag();
							tagTemp.setTag(tagsList.get(i));
							temp_note.addTag(tagTemp);
						}
					}
					notes.add(temp_note);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.d(TAG, "getNotes() e=" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        return notes;
    }

    private Bundle backupToZip(String destZipFilePath) {
        Notes notes;
        Bundle outputArgs = new Bundle();
        outputArgs.putInt("successCount", 0);
        outputArgs.putInt("backupCount", 0);
        // 1. generate backupinfos from database
        notes = buildNotesFromDB();
        // 2. generate temporary backupinfos file in same directory with zip file
        String backupinfosPath = new File(destZipFilePath).getParent() + File.separator
                + INFO_FILE;
        Log.d(TAG, "backupToZip  backupinfosPath=" + backupinfosPath);
        try {
            if (generateTemporaryBackupinfos(notes, backupinfosPath)) {
                // 3. add temporary backupinfos.xml to zip file
                if (addBackupinfosToZip(destZipFilePath, backupinfosPath)) {
                    // 4. add all notes into zip file
                    int successCount = 0;
                    List<Note> notesList = notes.getNotes();
                    int totalCount = notesList.size();
                    Log.e(TAG, "backupToZip totalCount = " + totalCount);
                    for (Note note : notesList) {
                        String srcFilePath;
                        String zipEntryName; // in zip
                        String destFilePath; // in zip

                        try {
                        // copy notes from src to dest
                        Log.d(TAG, "zip note from: " + note.getPath());
                        srcFilePath = note.getPath();
                        String lastName = new File(srcFilePath).getName();
                        zipEntryName = BACKUP_DIR + File.separator + lastName;
                        // destFilePath is used only in the log line below; the zip call takes the
                        // zip path and the entry name.
                        destFilePath = destZipFilePath + File.separator + zipEntryName;
                        Log.d(TAG, "zip note to: " + destFilePath);
                            // This call is given the zip path, the entry name inside it and the
                            // source file, so the source keeps its location and only its name is
                            // used in the archive.
                            ZipUtils.addFileToZip(destZipFilePath, zipEntryName, srcFilePath);
                            successCount++;
                         // update progress
                            int percent = Math.round(successCount / (float) totalCount * 100);
                            Bundle progressBundleInner = new Bundle();
                            progressBundleInner.putInt("progressStatus", 2);
                            progressBundleInner.putInt("totalCount", totalCount);
                            progressBundleInner.putInt("currentCount", successCount);
                            updateProgress(percent, progressBundleInner);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                        // Cancel is checked after each note whether or not it failed, so the note
                        // in progress is always finished.
                        if (mCanceled.get()) {
                        	break;
                        }
                    }
                    outputArgs.putInt("successCount", successCount);
                    outputArgs.putInt("backupCount", totalCount);
                } else {
                    Log.e(TAG, "Can't add backupinfos to zip");
                }
            } else {
                Log.e(TAG, "Can't create backupinfos file at: " + backupinfosPath);
            }
        } finally {
            // 5. delete temporary backupinfos file
            deleteTemporaryBackupinfos(backupinfosPath);
        }
        return outputArgs;
    }

    /**
     * Generate backupinfos.xml file at given file path
     * 
     * @param notes Notes object that wrap every thing
     * @param backupinfosPath Path that backupinfos.xml to be write to
     * @return true if generate success, otherwise false
     */
    private boolean generateTemporaryBackupinfos(Notes notes, String backupinfosPath) {
        boolean success = false;
        File backupinfosFile = new File(backupinfosPath);
        File parentDir = backupinfosFile.getParentFile();
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }
        Serializer serializer = new Persister();
        try {
            serializer.write(notes, backupinfosFile);
            success = true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return success;
    }

    /**
     * Delete temporary backupinfos file from storage if exists
     * 
     * @param backupinfosPath Path of backupinfos file
     */
    private void deleteTemporaryBackupinfos(String backupinfosPath) {
        File afterRestoreBackupinfos = new File(backupinfosPath);
        if (afterRestoreBackupinfos.exists()) {
            afterRestoreBackupinfos.delete();
        }
    }

    /**
     * Stores the info file inside the zip under the notes folder, which is where
     * extractTemporaryBackupinfos later looks for notes/backupinfos.xml. An a_2 exception is
     * printed and reported as false, which stops backupToZip before any note is added.
     */
    private boolean addBackupinfosToZip(String zipFilePath, String backupinfosPath) {
        boolean success = false;
        try {
            success = ZipUtils.addFilesToZip(zipFilePath, BACKUP_DIR, new String[] {
                backupinfosPath
            });
        } catch (a_2 e) {
            e.printStackTrace();
            // ignore it
        }
        return success;
    }

    /**
     * True only for a non-empty folder path with no zip value at all. isBackupToZip requires the
     * reverse, so the two can never both be true.
     */
    private boolean isBackupToFolder(Bundle inputArgs) {
        String path = inputArgs.getString("backupPath", null);
        String zip = inputArgs.getString("backupZip", null);
        return path != null && !path.isEmpty() && zip == null;
    }

    private boolean isBackupToZip(Bundle inputArgs) {
        String path = inputArgs.getString("backupPath", null);
        String zip = inputArgs.getString("backupZip", null);
        return path == null && zip != null && !zip.isEmpty();
    }

    private String backupDestFolder(Bundle inputArgs) {
        String path = inputArgs.getString("backupPath", null);
        return path;
    }

    private String backupDestFile(Bundle inputArgs) {
        String zip = inputArgs.getString("backupZip", null);
        return zip;
    }

    /**
     * This value is stored as the Notes version both in new backups and in old-format files
     * converted by parseBackupinfos.
     */
    private int getDbVersion() {
        return 4;
    }

    /**
     * The .nomedia marker goes in the destination root, not in the notes subfolder. If the root
     * directory doesn't exist, createNewFile throws and the failure is only logged.
     */
    private void bypassMediaScanner(String destFolderPath) {
        File noMediaFile = new File(destFolderPath + File.separator + ".nomedia");
        if (!noMediaFile.exists()) {
            try {
                boolean created = noMediaFile.createNewFile();
                Log.e(TAG, "create .nomedia success: " + created);
            } catch (IOException e) {
                Log.e(TAG, "create .nomedia fail");
            }
        }
    }

    /**
     * Only raises the flag. Running loops stop after finishing the current note, and the next
     * backup or restore clears the flag again.
     */
    @Override
    public Bundle cancel(Bundle inputArgs) {
        mCanceled.set(true);
        return new Bundle();
    }

    /**
     * Always answers with an empty bundle and has no side effects.
     */
    @Override
    public Bundle isBackedUp(Bundle inputArgs) {
        return new Bundle();
    }
    
    // -----------------------restore------------------------//
    
    @Override
    public Bundle restore(Bundle inputArgs) {
    	Bundle result = new Bundle();
		if (ContextCompat.checkSelfPermission(getApplicationContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			openDialog = true;
			if (openDialog) {
			    synchronized (mBackupLock) {
				    try{
							 Intent intent = new Intent(getApplicationContext(),PermissionActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							 getApplicationContext().startActivity(intent);
							 openDialog = true; 
					 
							 mBackupLock.wait();
				   }catch(InterruptedException e)
				    	{
				    		e.printStackTrace();
				    	}
		    	}
			 }
			if (ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
					result.putBoolean("permissionSuccess", false); 
					result.putInt("backupCount", 0);
					result.putInt("successCount", 0);
				}else{
					 result = doRestore(inputArgs);
					 result.putBoolean("permissionSuccess", true);
			}
		} else {
			 result = doRestore(inputArgs);
			 result.putBoolean("permissionSuccess", true);
		}
		return result;
    }

    /**
     * In replace mode the whole .notes directory under the storage root is cleared once the
     * backup's note list has been read, before any note is restored. Clearing first means restored
     * files seldom collide with existing ones, so they usually keep their stored paths.
     */
    private Bundle doRestore(Bundle inputArgs) {
        Bundle outputArgs;
        if (inputArgs == null) {
            Log.e(TAG, "BackupTools bug, backup bundle is null");
            outputArgs = new Bundle();
        } else {
            // Replace mode is read before restoreInternal runs, because clearNotesIfReplace reads
            // the field instead of the bundle.
            mReplace = isReplaceMode(inputArgs);
			try {
				outputArgs = restoreInternal(inputArgs);
			} catch (Exception e) {
				e.printStackTrace();
				outputArgs = new Bundle();
			}
		}
        return outputArgs;
    }


    /**
     * Uses the same keys and the same exactly-one rule as backupInternal. It resets the cancel
     * flag first and throws BackupException for an ambiguous or missing source.
     */
    private Bundle restoreInternal(Bundle inputArgs) throws BackupException {
    	Bundle outputArgs;
    	mCanceled.set(false);
        if (isRestoreFromFolder(inputArgs)) {
            Log.d(TAG, "restore from folder: " + restoreFolderPath(inputArgs));
            outputArgs = restoreFromFolder(restoreFolderPath(inputArgs));
        } else if (isRestoreFromZip(inputArgs)) {
            Log.d(TAG, "restore from zip: " + restoreZipPath(inputArgs));
            outputArgs = restoreFromZip(restoreZipPath(inputArgs));
        } else {
            // something goes wrong
            Log.e(TAG, "dump BACKUP_PATH: " + backupDestFolder(inputArgs));
            Log.e(TAG, "dump BACKUP_ZIP: " + backupDestFile(inputArgs));
            throw new BackupException("unknown restore type");
        }
        return outputArgs;
    }


    private boolean isRestoreFromFolder(Bundle inputArgs) {
        String path = inputArgs.getString("backupPath", null);
        String zip = inputArgs.getString("backupZip", null);
        return path != null && !path.isEmpty() && zip == null;
    }

    private boolean isRestoreFromZip(Bundle inputArgs) {
        String path = inputArgs.getString("backupPath", null);
        String zip = inputArgs.getString("backupZip", null);
        return path == null && zip != null && !zip.isEmpty();
    }

    private boolean isReplaceMode(Bundle inputArgs) {
        boolean replaceMode = inputArgs.getBoolean("replace", false);
        return replaceMode;
    }

    /**
     * Builds <storage root>/.notes/ and hands it to BackupFileUtils.clearDirectory; in merge mode
     * it does nothing.
     */
    private void clearNotesIfReplace() {
        if (mReplace) {
            // clear notes dir
            String deletePath = NotesApplication.getInstance().getStorageRoot()
                    + File.separator + ".notes" + File.separator;
            BackupFileUtils.clearDirectory(getApplicationContext(), deletePath);
        }
    }

    private String restoreFolderPath(Bundle inputArgs) {
        return inputArgs.getString("backupPath", null);
    }

    private String restoreZipPath(Bundle inputArgs) {

        return inputArgs.getString("backupZip", null);
    }

  
    private Bundle restoreFromFolder(String restoreFolderPath) {
        Notes notesTemp;
        Bundle outputArgs = new Bundle();
        outputArgs.putInt("restoreCount", 0);
        outputArgs.putInt("successCount", 0);
        int successCount = 0;
        String backupinfosPath = restoreFolderPath + File.separator + BACKUP_DIR + File.separator
                + INFO_FILE;
        int version = getBackupinfosVer(backupinfosPath);
        Log.d(TAG, "restore: backupinfos.xml version: " + version);
        notesTemp = parseBackupinfos(version, backupinfosPath);
        if (notesTemp == null) {
            Log.e(TAG, "can't parse backupinfos.xml at: " + backupinfosPath);
            return outputArgs;
        }
        // This call comes after the null check, so a backup that can't be read leaves the existing
        // notes in place. It also comes before the maps are built and any file is written.
        clearNotesIfReplace();
        HashMap<String, Long> notebooks2DBMap = updateNotebooksToDB(notesTemp.getNotebooks());
        HashMap<String, Long> tags2DBMap = updateTagsToDB(notesTemp.getTags());
        List<Note> notes = notesTemp.getNotes();
        int totalCount = notes.size();
        Log.d("nsjnsjlloeve", "totalCount >>>>>>>>" + "totalCount=" + totalCount);
        for (Note note : notes) {
            try {
            	Log.d("nsjnsjlloeve",
                        "restoreFromFolder >>>>>>>>" + "restoreFolderPath=" + restoreFolderPath);
            	 String lastNamePath = note.getPath();
            	 String tempPath = lastNamePath;
            	 int position = -1;
            	// When a file already exists at the stored path, the path is rebuilt from the text
            	// before its last separator, three characters of a random UUID and a separator. A
            	// path with no separator gives position -1, so substring throws and the catch
            	// skips the note.
            	if (lastNamePath!=null && BackupFileUtils.isFileExists(this, lastNamePath)) {
            	 	 tempPath=lastNamePath;
            	 	 position=tempPath.lastIndexOf(BackupFileUtils.SEPARATOR);
                     UUID uuid=UUID.randomUUID();  
                     tempPath=tempPath.substring(0, position)+uuid.toString().substring(0, 3)+
                             BackupFileUtils.SEPARATOR;
                     Log.d(TAG, "Infor : "+position+" New values :"+tempPath);
            	}
            	lastNamePath=tempPath;
            	// The canonical-path check rejects any target that resolves outside the .notes
            	// directory. That target may be the stored path or the rebuilt one. Such notes are
            	// neither counted nor inserted, and the continue also skips the cancel check for
            	// that iteration.
            	if (!isInsideNotesDir(lastNamePath)) {
            	    Log.e(TAG, "skip note outside notes dir: " + lastNamePath);
            	    continue;
            	}
            	// The source name comes from the stored path, not the rebuilt one, because the
            	// backup wrote the file under its original name.
            	File noteFile = new File(note.getPath());
                String src = restoreFolderPath + File.separator + BACKUP_DIR + File.separator
                        + noteFile.getName();
                String dest = lastNamePath;
                Log.d(TAG, "**scr=" + src + ",**des=" + dest);
                b_2.c(new File(src), new File(dest), true);
                // The note is written to the database only after its file is in place, and it is
                // given the path the file was actually written to.
                note.setPath(lastNamePath);
                updateNoteToDB(note, notebooks2DBMap, tags2DBMap);
                successCount++;
                int percent = Math.round(successCount / (float) totalCount * 100);
                Bundle progressBundleInner = new Bundle();
                progressBundleInner.putInt("progressStatus", 2);
                progressBundleInner.putInt("totalCount", totalCount);
                progressBundleInner.putInt("currentCount", successCount);
                updateProgress(percent, progressBundleInner);
                // The cancel check is inside the try. A note that throws goes straight to the
                // catch, so cancel is not checked for it.
                if (mCanceled.get()) {
                	break;
                }
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        Log.d(TAG, ">>>>>>>>" + "successCount=" + successCount + ">>>>>>>>" + "totalCount="
                + totalCount);
        outputArgs.putInt("successCount", successCount);
        // "restoreCount" is the number of notes listed in the backup, not the number actually
        // processed.
        outputArgs.putInt("restoreCount", totalCount);
        return outputArgs;
    }

    /**
     * Only backupinfos.xml is extracted up front, into a temporary folder under the cache. Each note
     * file is then extracted from the zip straight to its target path. An unknown format returns
     * zero counts.
     */
    private Bundle restoreFromZip(String restoreZipPath) {
        Notes notesTemp;
        Bundle outputArgs = new Bundle();
        outputArgs.putInt("restoreCount", 0);
        outputArgs.putInt("successCount", 0);
        int successCount = 0;
        String extractFolder = extractTemporaryBackupinfos(restoreZipPath);
        if (extractFolder == null) {
            Log.e(TAG, "extract backupinfos.xml fail from " + restoreZipPath);
        } else {
            Log.d(TAG, "restore Zip: backupinfos.xml backupinfosPath: " + extractFolder);
            String backupinfosPath = extractFolder + File.separator + BACKUP_DIR + File.separator
                    + INFO_FILE;
            int version = getBackupinfosVer(backupinfosPath);
            Log.d(TAG, "restore Zip: backupinfos.xml version: " + version);
            // Unlike the folder path, an unknown version returns before parsing. In that case the
            // temporary extract folder is not passed to b_2.a.
            if (version == -1) {
                Log.e(TAG, "unknown backupinfos.xml version ");
                return outputArgs;
            }
            Log.d(TAG, "restore Zip: backupinfos.xml version: " + version + ",backupinfosXmlPath="
                    + backupinfosPath);
            notesTemp = parseBackupinfos(version, backupinfosPath);
            // Runs only after parseBackupinfos has read backupinfos.xml.
            try {
                b_2.a(new File(extractFolder));
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (notesTemp == null) {
                Log.e(TAG, "can't parse backupinfos.xml from " + restoreZipPath);
                return outputArgs;
            }
            // As in the folder restore, clearing comes after a successful parse and before
            // notebooks and tags are mapped.
            clearNotesIfReplace();
            HashMap<String, Long> notebooks2DBMap = updateNotebooksToDB(notesTemp.getNotebooks());
            HashMap<String, Long> tags2DBMap = updateTagsToDB(notesTemp.getTags());
            List<Note> notes = notesTemp.getNotes();
            int totalCount = notes.size();
            Log.d(TAG, "restore Zip: notesList.size totalCount: " + totalCount);
            for (Note note : notes) {
                try {
                    String srcZip = restoreZipPath;
                    String lastNamePath = note.getPath();
               	 String tempPath = lastNamePath;
               	 int position = -1;
               	// Same renaming rule as the folder restore. An existing file at the stored path
               	// leads to a path rebuilt from the text before its last separator, three random
               	// UUID characters and a separator.
               	if (lastNamePath!=null && BackupFileUtils.isFileExists(this, lastNamePath)) {
               	 	 tempPath=lastNamePath;
               	 	 position=tempPath.lastIndexOf(BackupFileUtils.SEPARATOR);
                        UUID uuid=UUID.randomUUID();  
                        tempPath=tempPath.substring(0, position)+uuid.toString().substring(0, 3)+
                                BackupFileUtils.SEPARATOR;
                        Log.d(TAG, "Infor : "+position+" New values :"+tempPath);
               	}
               	lastNamePath=tempPath;
               	if (!isInsideNotesDir(lastNamePath)) {
               	    Log.e(TAG, "skip note outside notes dir: " + lastNamePath);
               	    continue;
               	}
                    File noteFile = new File(note.getPath());
                    String src = BACKUP_DIR + File.separator + noteFile.getName();
                    Log.d(TAG, "restoreextractFolder restoreZipPath ==" + restoreZipPath+",lastName="+
                    lastNamePath+",src=="+ src);
                    	      // The zip path, the target path and the entry name are passed in
                    	      // that order. A throw skips the database insert and the count for
                    	      // this note.
                    	      ZipUtils.extractFile(srcZip, lastNamePath, src, false,true);
                    note.setPath(lastNamePath);
                    updateNoteToDB(note, notebooks2DBMap, tags2DBMap);
                    successCount++;
                    int percent = Math.round(successCount / (float) totalCount * 100);
                    Bundle progressBundleInner = new Bundle();
                    progressBundleInner.putInt("progressStatus", 2);
                    progressBundleInner.putInt("totalCount", totalCount);
                    progressBundleInner.putInt("currentCount", successCount);
                    updateProgress(percent, progressBundleInner);
                    if (mCanceled.get()) {
                    	break;
                    }
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
            outputArgs.putInt("successCount", successCount);
            outputArgs.putInt("restoreCount", totalCount);
        }
        return outputArgs;
    }

    /**
     * Both paths are made canonical so that ".." segments and symbolic links are resolved before
     * the comparison. Adding the separator means the .notes directory itself and siblings such as
     * ".notes2" do not match. A null path or an IOException gives false.
     */
    private static boolean isInsideNotesDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String base = new File(NotesApplication.getInstance().getStorageRoot()
                    + File.separator + ".notes").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns 0 when the document has exactly one "backupinfos" element; otherwise it returns 1
     * when it has exactly one "notes" element. It returns -1 if the file is missing, if XmlUtils
     * returns null, or if neither element occurs exactly once. The old-format name is checked
     * first, so a file containing one of each element counts as version 0.
     */
    private int getBackupinfosVer(String filePath) {
        int ver = -1;
        File file = new File(filePath);
        Log.d(TAG, "getBackupinfosVer 00..filePath=" + filePath);
        if (file.exists()) {

            Document doc = XmlUtils.parseDocument(file);
            if (doc != null) {
                NodeList childs = doc.getElementsByTagName(TAG_ROOT_0);
                if (childs != null && childs.getLength() == 1) {
                    Element childElement = (Element) childs.item(0);
                    Log.d(TAG, "getBackupinfosVer 03...getNodeName=" + childElement.getNodeName());
                    return 0;
                } else {
                    NodeList childsBackup = doc.getElementsByTagName(TAG_ROOT_1);
                    if (childsBackup != null && childsBackup.getLength() == 1) {
                        Element childElement = (Element) childsBackup.item(0);
                        Log.d(TAG, "getBackupinfosVer 04...getNodeName=" + childElement.getNodeName());
                        return 1;
                    }
                }

            }
        }
        return ver;
    }

    /**
     * Version 0 is read by BackupFileUtils, converted to a Notes object, stamped with
     * getDbVersion, and written back to the same path in the current format. Version 1 is read
     * directly into Notes with Persister. A read failure or any other version gives null, which
     * every caller treats as a failed restore.
     */
    private Notes parseBackupinfos(int ver, String backupinfosPath) {
        Notes notes;
        Log.d(TAG, "parseBackupinfos ver=" + ver + ",path=" + backupinfosPath);
        switch (ver) {
            case 0:
                // need parse old backupinfos.xml
                notes = backupinfo2Notes(BackupFileUtils.parseBackupInfos(new File(backupinfosPath)));
                notes.setVersion(getDbVersion());
                // if backupinfos.xml is ver 0 format generate backupinfos.xml after parse
                generateBackupinfos(notes, backupinfosPath);
                break;
            case 1:
                // backupinfos.xml ver is 1
                Serializer serializer = new Persister();
                File source = new File(backupinfosPath);
				Log.d("nsjnsjlloeve", "restorerestorerestorerestore");

                try {
                    notes = serializer.read(Notes.class, source);
                } catch (Exception e) {
                	notes = null;
                    e.printStackTrace();
                }
                break;
            default:
                notes = null;
                break;
        }
        return notes;
    }

    /**
     * Extracts only notes/backupinfos.xml into a temporary folder under the cache, not next to
     * the zip where another backup's notes folder may be, and returns that folder.
     * Returns null when the zip is missing or extraction throws a_2. The folder is returned
     * whatever extractFiles reports, so an absent file shows up later as version -1.
     */
    private String extractTemporaryBackupinfos(String zipFilePath) {
        String extractFolder = null;
        boolean b = false;
        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
        	Log.d("nsjnsjlloeve", "restore >>>>>>>>" + "start2=");
            return extractFolder;
        } else {
            // extract backupinfos.xml from zip
            try {
                // A random UUID in the folder name keeps one restore from reading another
                // restore's extracted file.
                String tmpDir = new File(getCacheDir(), "restore_" + UUID.randomUUID()).getPath();
                b = ZipUtils.extractFiles(zipFilePath, tmpDir, BACKUP_DIR
                        + File.separator + INFO_FILE);
                extractFolder = tmpDir;
            } catch (a_2 e) {
            	e.printStackTrace();
                Log.d("nsjnsjlloeve", "ZipUtils.extractFiles >>>>>>>> " + b);
            }
        }
        return extractFolder;
    }

    /**
     * Maps each notebook title in the backup to the id NoteDbUtils.getNotebookId returns for it. A
     * repeated title simply writes the same entry again. A null or empty list returns null, not an
     * empty map, and updateNoteToDB checks for that.
     */
    private HashMap<String, Long> updateNotebooksToDB(List<Notebook> notebooks) {
        if (notebooks == null || notebooks.size() == 0) {
            return null;
        }
		Log.d("nsjnsjlloeve", "restoreNotebook2DB 1=");
        HashMap<String, Long> restoreNoteBooks = new HashMap<String, Long>();
        for (int i = 0; i < notebooks.size(); i++) {
            String notebook = notebooks.get(i).getNotebook();
            long noteBookId = NoteDbUtils.getNotebookId(this, notebook);
            Log.d("nsjnsjlloeve", "restoreNotebook2DB " + "(" + i + ")" + " notebook="
                    + notebook + ",id=" + noteBookId);
            restoreNoteBooks.put(notebook, noteBookId);
        }
        return restoreNoteBooks;
    }

    /**
     * Maps each tag name to the id from NoteDbUtils.getTagId, in the same way as notebooks. An
     * empty or null list returns null, and in that case restored notes get no tag links.
     */
    private HashMap<String, Long> updateTagsToDB(List<Tag> tags) {
        if (tags == null || tags.size() == 0) {
            return null;
        }
		Log.d("nsjnsjlloeve", "restoreTag2DB 1=");
        HashMap<String, Long> restoreTags = new HashMap<String, Long>();
        for (int i = 0; i < tags.size(); i++) {
            String tag = tags.get(i).getTag();
            long tagId = NoteDbUtils.getTagId(this, tag);
            Log.d("nsjnsjlloeve", "restoreTag2DB " + "(" + i + ")" + " tag="
                    + tag + ",id=" + tagId);
            restoreTags.put(tag, tagId);
        }
        return restoreTags;
    }

    /**
     * Inserts the note as a new row with a freshly generated id. It is not matched against an
     * existing row, so restoring twice in merge mode creates two rows. The created and modified
     * times are both the current time, favorite is false, and type is 0, the same value getNotes
     * uses to select notes.
     */
    private void updateNoteToDB(Note note, HashMap<String, Long> restoreNoteBooks,
            HashMap<String, Long> restoreTags) {
        Log.d("nsjnsjlloeve", "restoreNote2DB " + "1=");
        ContentValues values = new ContentValues();
        long nodeId = ((NotesApplication) getApplicationContext()).getNoteIdGenerator().generateId();
        Long time = System.currentTimeMillis();
        values.put("created", time);
        values.put("_id", nodeId);
        if (note.getContent() != null && !note.getContent().isEmpty()) {
            values.put("content", note.getContent());
        }
        values.put("favorite", false);
        values.put("modified", time);
        values.put("type", 0);
        if (note.getPath() != null && !note.getPath().isEmpty()) {
            values.put("note", note.getPath());
        }

        if (note.getTitle() != null && !note.getTitle().isEmpty()) {
            values.put("title", note.getTitle());
        }
        String temp_notebook = note.getNotebook();

        // A note without a notebook name, or a restore whose backup listed no notebooks, falls
        // back to the id NoteDbUtils returns for "My Notes".
        if (temp_notebook != null && !temp_notebook.isEmpty() && restoreNoteBooks != null) {
            values.put("parent", restoreNoteBooks.get(temp_notebook));
        } else {
            values.put("parent", NoteDbUtils.getNotebookId(this, "My Notes"));
        }
        getContentResolver().insert(NotesProvider.CONTENT_URI, values);

        Uri uri = Uri.withAppendedPath(NotesProvider.CONTENT_URI, "tag_and_note");
        List<Tag> tagsList = note.getTags();

        // Tag links are added only for names found in the tag map. Each one is skipped if the
        // tag-note pair already exists, so a tag listed twice on the same note yields one link.
        if (tagsList.size()>0&&restoreTags != null) {
	        for (int j = 0; j < tagsList.size(); j++) {
	            String temp = tagsList.get(j).getTag();
	            if (restoreTags.containsKey(temp)) {
	                long tagId = restoreTags.get(temp);
	                if (!NoteDbUtils.isTagNoteExists(this, (int) tagId, nodeId)) {
	                    ContentValues values2 = new ContentValues();
	                    values2.put("tag_id", tagId);
	                    values2.put("note_id", nodeId);
	                    getContentResolver().insert(uri, values2);
	                }
	            }
	         }
        }
    }

  


    // --------------Data transmission -------
    private Notes backupinfo2Notes(BackupInfos backupInfos) {
        AtomicBoolean debug = new AtomicBoolean(false);
    	Notes notes = new Notes();
        ArrayList<BackupTagInfo> backupTagInfos = backupInfos.getTagInfos();
        if (backupTagInfos != null && backupTagInfos.size() != 0) {
            for (int i = 0; i < backupTagInfos.size(); i++) {
                BackupTagInfo tagInfo = backupTagInfos.get(i);
                Tag temp_tag = new Tag();
                temp_tag.setTag(tagInfo.getName());
                notes.addTag(temp_tag);
            }
        }

        ArrayList<BackupNotebookInfo> backupNotebookInfos = backupInfos.getNotebookInfos();
        if (backupNotebookInfos != null && backupNotebookInfos.size() != 0) {

            for (int i = 0; i < backupNotebookInfos.size(); i++) {
                BackupNotebookInfo notebookInfo = backupNotebookInfos.get(i);
                String notebook_name = notebookInfo.getName();
                if (!notebook_name.isEmpty()) {
                    Notebook notebook = new Notebook();
                    notebook.setNotebook(notebook_name);
                    notes.addNotebook(notebook);
                    if (debug.get()) {
                    Log.d("nsjnsjback", "restore >>>>>>>>" + "start4=");
                	}
                }
                // getNotes
                ArrayList<BackupNoteInfo> backupNoteInfos = notebookInfo
                        .getNoteInfos();
                if (backupNoteInfos != null && backupNoteInfos.size() > 0) {
                    for (int j = 0; j < backupNoteInfos.size(); j++) {
                    	 if (debug.get()) {
                         Log.d("nsjnsjback", "restore >>>>>>>>" + "start5=");
                    	 }
                        BackupNoteInfo noteInfo = backupNoteInfos.get(j);
                        int noteId = noteInfo.getId();
                        Note note = new Note();
                        note.setTitle(noteInfo.getTitle());
                        note.setPath(noteInfo.getPath());
                        note.setNotebook(notebook_name);

                        // Tags are resolved by the old note id, which exists only in the old file
                        // and is not kept on the new Note.
                        List<Tag> tagList = getOldTagFromInfos(backupInfos, noteId);
                        note.setTags(tagList);
                        notes.addNote(note);
                    }
                }
            }
        }
        return notes;
    }

    /**
     * Finds every tag link for the given old note id and turns each linked tag id into a Tag by
     * its name. Scanning all tag infos for each matching link costs links × tags comparisons. With
     * links (7→2) and (7→5) and tags 2 "work" and 5 "home", note 7 gets ["work", "home"], in link
     * order.
     */
    private List<Tag> getOldTagFromInfos(BackupInfos backupInfos, int noteId) {
        List<Tag> tags = new LinkedList<Tag>();
        ArrayList<BackupTagInfo> backupTagInfos = backupInfos.getTagInfos();
        ArrayList<BackupTagNoteInfo> backupTagNoteInfos = backupInfos.getTagNoteInfos();
        if (backupTagNoteInfos != null) {
            for (int i = 0; i < backupTagNoteInfos.size(); i++) {
                Log.d("nsjnsjlloeve",
                        "Old mBackupTag2NoteInfos " + "i=" + i);
                BackupTagNoteInfo item = backupTagNoteInfos.get(i);
                if (item.getNoteId() == noteId) {
                    // found
                    for (int j = 0; j < backupTagInfos.size(); j++) {

                        Log.d("nsjnsjlloeve", "Old mBackupTagInfos " + "j=" + j);
                        BackupTagInfo backupTagInfo = backupTagInfos.get(j);
                        // Every tag info whose id matches is added, so a link repeated in the file
                        // gives the note a repeated tag name.
                        if (backupTagInfo.getId() == item.getTagId()) {
                            Tag temp_tag = new Tag();
                            Log.d("nsjnsjlloeve",
                                    "getOldTagFromInfos " + "backupTagInfo.getmId() ==" + backupTagInfo.getId()
                                            + ",noteid=" + noteId);
                            temp_tag.setTag(backupTagInfo.getName());
                            tags.add(temp_tag);
                        }

                    }
                }
            }
        }
        return tags;
    }
 }
