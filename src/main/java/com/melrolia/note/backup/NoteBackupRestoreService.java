/*
 * Backs up the notes database and note files to a folder or a zip, and restores them from either
 * one, as a service built on BackupServiceBase. The public backup and restore calls first make
 * sure WRITE_EXTERNAL_STORAGE is granted. If it is not, they launch a permission activity and wait
 * on mBackupLock, then check again. Backup reads notebooks, tags and notes through the content
 * resolver into one Notes object, writes it as notes/backupinfos.xml, and copies each note under
 * notes/ by its file name. Restore reads that list in either format, clears existing data in
 * replace mode, creates notebooks and tags, then copies or extracts each note into the local
 * .notes folder and inserts a database row for it. Every loop reports progress after each note and
 * checks the shared cancel flag between notes.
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
import com.melrolia.note.backup.error.BackupException;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model.ParseUtils;
import com.melrolia.note.permission.BackupPermissionRequestActivity;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.provider.NotePadProvider;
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

public class NoteBackupRestoreService extends BackupServiceBase {
	private static final String TAG = NoteBackupRestoreService.class.getName();
	private static final String INFO_FILE = "backupinfos.xml";
	private static final String BACKUP_DIR = "notes";

	/**
	 * Root element names that getBackupinfosVer looks for to tell the two backupinfos.xml formats
	 * apart (0 and 1).
	 */
	public static String TAG_ROOT_0 = "backupinfos";
	public static String TAG_ROOT_1 = "notes";

	/**
	 * Monitor the permission flows wait on after starting the permission activity; a waiting call
	 * resumes only when this object is notified or the thread is interrupted.
	 */
	public static Object mBackupLock = new Object();
	public static boolean openDialog = true;
	/**
	 * Read by every backup and restore loop between notes; cancel() sets it from another call,
	 * and each backup or restore clears it when it starts.
	 */
	private final AtomicBoolean mCanceled = new AtomicBoolean(false);
	/**
	 * Set by doRestore from the "replace" extra and read later by cleanDataIfReplace, so it must
	 * be assigned before restoreInternal runs.
	 */
	private boolean mReplace;
	
    /**
     * Returns only "permissionSuccess". When the permission is missing, the request activity is
     * started and this thread waits; after the wait, the result reflects a fresh check, so it is
     * true only if the user granted the permission meanwhile.
     */
    @Override
    public Bundle checkPermission(Bundle extras) {
    	String permission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
		Bundle bundle = new Bundle();
		if(!PermissionChecker.hasPermission(this, permission)){
			openDialog = true;
			if (openDialog) {
				synchronized (mBackupLock) {
					try {
						Intent intent = new Intent(this.getApplicationContext(),
								BackupPermissionRequestActivity.class);
						// The activity is started from the application context, not from an
						// activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getApplicationContext().startActivity(intent);
						openDialog = true;
						// wait() releases mBackupLock while blocked. An InterruptedException is
						// only printed, and control falls through to the second permission check.
						mBackupLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
    		// The second check decides the result, so a dismissed or denied dialog gives false.
    		if(!PermissionChecker.hasPermission(this, permission)){
    			bundle.putBoolean("permissionSuccess", false);
    		}else{
    			bundle.putBoolean("permissionSuccess", true);
    		}
    	}else{
    		bundle.putBoolean("permissionSuccess", true);
    	}
    	return bundle;
    }
    
    /**
     * Same permission gate as checkPermission. On denial the bundle carries zero backupCount and
     * successCount. On success the bundle from doBackup gets "permissionSuccess" added, even if
     * doBackup returned an empty bundle without counts.
     */
    @Override
    public Bundle backup(Bundle extras) {
		String permission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
		Bundle bundle = new Bundle();
		if(!PermissionChecker.hasPermission(this, permission)){
			openDialog = true;
			if (openDialog) {
				synchronized (mBackupLock) {
					try {
						Intent intent = new Intent(this.getApplicationContext(),
								BackupPermissionRequestActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getApplicationContext().startActivity(intent);
						openDialog = true;
						mBackupLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
    		if(!PermissionChecker.hasPermission(this, permission)){
    			bundle.putBoolean("permissionSuccess", false);
        		bundle.putInt("backupCount", 0);
        		bundle.putInt("successCount", 0);
    		}else{
    			bundle = doBackup(extras);
    			bundle.putBoolean("permissionSuccess", true);
    		}
    	}else{
    		bundle = doBackup(extras);
    		bundle.putBoolean("permissionSuccess", true);
    	}
    	return bundle;
    }
    
    private Bundle doBackup(Bundle extras) {
        // A null bundle or any exception from backupInternal, including the unknown-type
        // BackupException, yields an empty bundle with no count keys.
        if (extras == null) {
            Log.e(TAG, "BackupTools bug, backup bundle is null");
            return new Bundle();
        }
        try {
			return backupInternal(extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return new Bundle();
    }
    
    private Bundle backupInternal(Bundle extras) throws BackupException {
        Bundle bundle = null;
        // Clears the flag left by an earlier cancel so that it cannot stop this run.
        mCanceled.set(false);
        // Exactly one destination must be given. A non-empty "backupPath" with no "backupZip"
        // means folder; no "backupPath" with a non-empty "backupZip" means zip. Both keys, neither
        // key, or an empty string lead to the exception below.
        if (isBackupToFolder(extras)) {
        	Log.d(TAG, "backup to folder: " + backupDestFolder(extras));
            bundle = backupToFolder(backupDestFolder(extras));
        } else if (isBackupToZip(extras)) {
        	Log.d(TAG, "backup to zip: " + backupDestFile(extras));
            bundle = backupToZip(backupDestFile(extras));
        } else {
            Log.e(TAG, "dump BACKUP_PATH: " + backupDestFolder(extras));
            Log.e(TAG, "dump BACKUP_ZIP: " + backupDestFile(extras));
            throw new BackupException("unknown backup type");
        }
        return bundle;
    }
    
    private Bundle backupToFolder(String backupPath) {
    	Bundle bundle = new Bundle();
        Notes notes = buildNotesFromDB();
		bundle.putInt("successCount", 0);
		bundle.putInt("backupCount", 0);
		// create nomedia file at backup folder, to disable media scanner
    	bypassMediaScanner(backupPath);
        // For example, backupPath "/sdcard/bk" gives "/sdcard/bk/notes/backupinfos.xml".
        String filePath = new File(backupPath).getAbsolutePath() + File.separator + BACKUP_DIR 
        		+ File.separator + INFO_FILE;
        Log.d(TAG, "generate backupinfos.xml: " + filePath);
        // Without the list file a restore could not read this backup, so no notes are copied.
        if (!generateBackupinfos(notes, filePath)) {
        	Log.e(TAG, "Can't create backupinfos file at: " + filePath);
        	return bundle;
        }
        
        List<Note> notesList = notes.getNotes();
        int totalCount = notesList.size();
        int notesCount = 0;
        for (Note note : notesList) {
        	Log.d(TAG, "copy note from: " + note.getPath());
        	File srcNote = new File(note.getPath());
        	// Only the last name component of the note path is kept; both restore paths rebuild
        	// the source location from that same name.
        	File destNote = new File(backupPath + File.separator + BACKUP_DIR + File.separator + srcNote.getName());
        	Log.d(TAG, "copy note to: " + destNote.getPath());
            try {
        		// Copies the note as a directory and keeps file dates. A note whose copy throws is
        		// left out of notesCount, and the loop goes on with the next one.
        		FileUtils.copyDirectory(srcNote, destNote, true);
        		notesCount++;
        		
				// report progress
				int progress = Math.round(notesCount / (float) totalCount * 100);
				// The float cast keeps the ratio fractional: with 3 of 8 notes done, 3/8*100 =
				// 37.5, which rounds to 38. Integer division would give 0 until the last note.
				Bundle progressBundle = new Bundle();
				progressBundle.putInt("progressStatus", 2);
				progressBundle.putInt("totalCount", totalCount);
				progressBundle.putInt("currentCount", notesCount);
				updateProgress(progress, progressBundle);
            } catch (Exception e) {
            	e.printStackTrace();
            }

			// Yield to canceling.
			if (mCanceled.get()) {
				// Cancel is checked only after a note finishes, so the note in progress is always
				// completed before the loop stops.
				break;
			}
        }
        // successCount is the number of notes copied without an exception; backupCount is every
        // note read from the database, even after a cancel.
        bundle.putInt("successCount", notesCount);
        bundle.putInt("backupCount", totalCount);
		return bundle;
    }
    
    private boolean generateBackupinfos(Notes notes, String filePath) {
        // Creates the parent folders, then serializes the Notes object with the Simple XML
        // Persister. Any serialization error is printed and reported as false rather than thrown.
        File file = new File(filePath);
        File f = file.getParentFile();
        if (!f.exists()) {
            f.mkdirs();
        }
        Serializer serializer = new Persister();
        boolean result = false;
        try {
            serializer.write(notes, file);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private Notes buildNotesFromDB() {
        // Gathers the whole database picture in one object that is serialized as backupinfos.xml;
        // the version comes from getDbVersion.
        Notes notes = new Notes();
        notes.setVersion(getDbVersion());
        notes.setNotebooks(getNotebooks());
        notes.setTags(getTags());
        notes.setNotes(getNotes());
        return notes;
    }
    
    private List<Notebook> getNotebooks() {   	
        // Notebooks are the rows of the notes URI with type "1"; only their titles are kept.
        ContentResolver cr = getContentResolver();
        List<Notebook> result = new LinkedList<Notebook>();
        Cursor cursor = null;
        try {
        	cursor = cr.query(NoteContract.NOTES_CONTENT_URI, null,
        			"type=?", new String[] {"1"}, null);
        	// moveToFirst is false on an empty cursor, so no notebooks gives an empty list rather
        	// than null.
        	if (cursor != null && cursor.moveToFirst()) {
                do {
                	String bookTitle = cursor.getString(cursor.getColumnIndex("title"));
                	Log.d("backupdebug", "getNotebooks title ==" + bookTitle);
                	Notebook notebook = new Notebook();
                	notebook.setNotebook(bookTitle);
                	result.add(notebook);
                } while (cursor.moveToNext());
        	}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		return result;
    }
    
    private List<Tag> getTags() {
        // Tags come from the "tag" path under the notes URI; only the tag_name column is used.
        ContentResolver cr = getContentResolver();
        List<Tag> result = new LinkedList<Tag>();
        Cursor cursor = null;
        try {
        	Uri TAGS_CONTENT_URI = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
        	cursor = cr.query(TAGS_CONTENT_URI, null, null, null, null);
        	if (cursor != null && cursor.moveToFirst()) {
        		do {
        			String tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
        			Tag tag = new Tag();
        			tag.setTag(tagName);
        			result.add(tag);
        		} while (cursor.moveToNext());
        	}
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		return result;
    }
    
    private List<Note> getNotes() {
        // Notes are the rows with type "0". Each note's notebook name is looked up from its parent
        // id, and its tag names from its _id, through NoteUtils.
        ContentResolver cr = getContentResolver();
        List<Note> result = new LinkedList<Note>();
        Cursor cursor = null;
        try {
        	cursor = cr.query(NoteContract.NOTES_CONTENT_URI, null,
        			"type=?", new String[] {"0"}, null);
        	if (cursor != null && cursor.moveToFirst()) {
        		do {
      			int nodeId = cursor.getInt(cursor.getColumnIndex("_id"));
        			String title = cursor.getString(cursor.getColumnIndex("title"));
        			String content = cursor.getString(cursor.getColumnIndex("content"));
        			String notePath = cursor.getString(cursor.getColumnIndex("note"));
        			int parent = cursor.getInt(cursor.getColumnIndex("parent"));
        			String notebook = NoteUtils.getBookNameById(this, parent);
        			List<String> tags = NoteUtils.getTagNamesByNoteId(this, nodeId);
					Note note = new Note();
					// Null or empty columns are left unset on the Note, so its getters can return
					// null for them.
					if(title != null && !title.isEmpty()){
						note.setTitle(title);
					}
					if(content != null && !content.isEmpty()){
						note.setContent(content);
					}
					if(notebook != null && !notebook.isEmpty()){
						note.setNotebook(notebook);
					}
					if(notePath != null && !notePath.isEmpty()){
						note.setPath(notePath);
					}
					if (tags != null && tags.size() > 0) {
						for (int i = 0; i < tags.size(); i++) {
							Tag tag = new Tag();
							tag.setTag(tags.get(i));
							note.addTag(tag);
						}
					}
					result.add(note);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			Log.d(TAG, "getNotes() e=" + e.toString());
        } finally {
        	if (cursor != null) {
        		cursor.close();
        	}
        }
		return result;
    }
    
    private Bundle backupToZip(String backupZipFile) {
        Bundle bundle = new Bundle();
		bundle.putInt("successCount", 0);
		bundle.putInt("backupCount", 0);
        Notes notes = buildNotesFromDB();
        // For example, "/sdcard/bk/a.zip" gives the temporary file "/sdcard/bk/backupinfos.xml".
        String backupinfosPath = new File(backupZipFile).getParent()
        		+ File.separator + INFO_FILE;
        Log.d(TAG, "backupToZip  backupinfosPath=" + backupinfosPath);
        try {
        	if (!generateTemporaryBackupinfos(notes, backupinfosPath)) {
            	Log.e(TAG, "Can't create backupinfos file at: " + backupinfosPath);
            	return bundle;
            }
            // BACKUP_DIR is passed as the folder inside the zip; restoreFromZip extracts the entry
            // notes/backupinfos.xml.
            if (!addBackupinfosToZip(backupZipFile, backupinfosPath)) {
            	Log.e(TAG, "Can't add backupinfos to zip");
            	return bundle;
            }
            List<Note> notesList = notes.getNotes();
            int totalCount = notesList.size();
   		Log.e(TAG, "backupToZip totalCount = " + totalCount);
            int notesCount = 0;
            for (Note note : notesList) {
            	Log.d(TAG, "zip note from: " + note.getPath());
            	String notePath = note.getPath();
                String noteName = new File(notePath).getName();
                String zipFileName = BACKUP_DIR + File.separator + noteName;
                Log.d(TAG, "zip note to: " + backupZipFile + File.separator + zipFileName);
            	try {
            		ZipUtils.addFileToZip(backupZipFile, zipFileName, notePath);
            		notesCount++;
            		
    				// report progress
    				int progress = Math.round(notesCount / (float) totalCount * 100);
    				Bundle progressBundle = new Bundle();
    				progressBundle.putInt("progressStatus", 2);
    				progressBundle.putInt("totalCount", totalCount);
    				progressBundle.putInt("currentCount", notesCount);
    				updateProgress(progress, progressBundle);
            	} catch (Exception e) {
                	e.printStackTrace();
                }

    			// Yield to canceling.
    			if (mCanceled.get()) {
    				break;
    			}
            }
         
            bundle.putInt("successCount", notesCount);
            bundle.putInt("backupCount", totalCount);
		return bundle;
        } finally {
        	// Runs after the return statements above too, so the temporary list never stays next
        	// to the zip.
        	deleteTemporaryBackupinfos(backupinfosPath);
        }
    }
    
    private boolean generateTemporaryBackupinfos(Notes notes, String filePath) {
        // Same steps as generateBackupinfos: create the parent folders, serialize, and return
        // false on error.
        File file = new File(filePath);
        File f = file.getParentFile();
        if (!f.exists()) {
            f.mkdirs();
        }
        Serializer serializer = new Persister();
        boolean result = false;
        try {
            serializer.write(notes, file);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    private void deleteTemporaryBackupinfos(String filePath) {
    	File file = new File(filePath);
    	if (file.exists()) {
    		// The result of delete is ignored; a leftover file does not affect the backup result.
    		file.delete();
    	}
    }
    
    private boolean addBackupinfosToZip(String zipFile, String backupinfosPath) {
    	boolean result = false;
    	try {
			// Only ZipException is caught here and turned into false; other exceptions reach
			// backupToZip.
			result = ZipUtils.addFilesToZip(zipFile, BACKUP_DIR, new String[] {backupinfosPath});
		} catch (ZipException e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    private boolean isBackupToFolder(Bundle extras) {
        // For example, backupPath "/x" with no backupZip gives true. The same backupPath with
        // backupZip "" gives false here and in isBackupToZip, because an empty string is not null.
        String backupPath = extras.getString("backupPath", null);
        String backupZip = extras.getString("backupZip", null);
        return backupPath != null 
        		&& !backupPath.isEmpty() 
        		&& backupZip == null;
    }
    
    private boolean isBackupToZip(Bundle extras) {
        String backupPath = extras.getString("backupPath", null);
        String backupZip = extras.getString("backupZip", null);
        return backupPath == null 
        		&& backupZip != null 
        		&& !backupZip.isEmpty();
    }
    
    private String backupDestFolder(Bundle extras) {
        String backupPath = extras.getString("backupPath", null);
        return backupPath;
    }
    
    private String backupDestFile(Bundle extras) {
        String backupZip = extras.getString("backupZip", null);
        return backupZip;
    }
    
    private void bypassMediaScanner(String backupPath) {
    	// Creates an empty .nomedia file in the backup folder. If that folder does not exist yet,
    	// createNewFile throws IOException, which is only logged, and the backup continues.
    	File file = new File(backupPath + File.separator + ".nomedia");
    	if (!file.exists()) {
        	try {
				boolean res = file.createNewFile();
				Log.e(TAG, "create .nomedia success: " + res);
			} catch (IOException e) {
				Log.e(TAG, "create .nomedia fail");
			}
    	}
    }

	/**
	 * Only sets the flag; the running loop sees it after its current note and stops there.
	 */
	@Override
	public Bundle cancel(Bundle extras) {
		mCanceled.set(true);
		return new Bundle();
	}

	/**
	 * Returns an empty bundle every time.
	 */
	@Override
	public Bundle isBackedUp(Bundle extras) {
		return new Bundle();
	}

	/**
	 * Same permission gate as backup. On denial the bundle reports zero restoreCount and
	 * successCount; otherwise "permissionSuccess" is added to the bundle from doRestore.
	 */
	@Override
	public Bundle restore(Bundle extras) {
		String permission= Manifest.permission.WRITE_EXTERNAL_STORAGE;
		Bundle bundle = new Bundle();
		if(!PermissionChecker.hasPermission(this, permission)){
			openDialog = true;
			if (openDialog) {
				synchronized (mBackupLock) {
					try {
						Intent intent = new Intent(this.getApplicationContext(),
								BackupPermissionRequestActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						this.getApplicationContext().startActivity(intent);
						openDialog = true;
						mBackupLock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
    		if(!PermissionChecker.hasPermission(this, permission)){
    			bundle.putBoolean("permissionSuccess", false);
        		bundle.putInt("restoreCount", 0);
        		bundle.putInt("successCount", 0);
    		}else{
    			bundle = doRestore(extras);
    			bundle.putBoolean("permissionSuccess", true);
    		}
    	}else{
    		bundle = doRestore(extras);
    		bundle.putBoolean("permissionSuccess", true);
    	}
    	return bundle;
	}

    /**
     * Replace mode clears the notes folder only once the backup's note list has been read.
     */
    private Bundle doRestore(Bundle extras) {
        // A null bundle returns an empty bundle before mReplace is touched. Any exception from
        // restoreInternal also returns an empty bundle.
        if (extras == null) {
            Log.e(TAG, "BackupTools bug, backup bundle is null");
            return new Bundle();
        }
        // Stored in a field so that cleanDataIfReplace, called deep inside the restore path, can
        // read it without the extras.
        mReplace = isReplaceMode(extras);
        try {
        	return restoreInternal(extras);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return new Bundle();
    }

    private Bundle restoreInternal(Bundle extras) throws BackupException {
        Bundle bundle = null;
        // Clears any earlier cancel. The source is chosen by the same rules as the backup
        // destination; the error logs reuse the backup getters because they read the same keys.
        mCanceled.set(false);
        if (isRestoreFromFolder(extras)) {
        	Log.d(TAG, "restore from folder: " + restoreFolderPath(extras));
            bundle = restoreFromFolder(restoreFolderPath(extras));
        } else if (isRestoreFromZip(extras)) {
        	Log.d(TAG, "restore from zip: " + restoreZipPath(extras));
            bundle = restoreFromZip(restoreZipPath(extras));
        } else {
            Log.e(TAG, "dump BACKUP_PATH: " + backupDestFolder(extras));
            Log.e(TAG, "dump BACKUP_ZIP: " + backupDestFile(extras));
            throw new BackupException("unknown restore type");
        }
        return bundle;
    }

    /**
     * Same rule as isBackupToFolder: a non-empty "backupPath" and no "backupZip" key.
     */
    private boolean isRestoreFromFolder(Bundle extras) {
        String backupPath = extras.getString("backupPath", null);
        String backupZip = extras.getString("backupZip", null);
        return backupPath != null 
        		&& !backupPath.isEmpty() 
        		&& backupZip == null;
    }
    
    /**
     * Same rule as isBackupToZip: no "backupPath" key and a non-empty "backupZip".
     */
    private boolean isRestoreFromZip(Bundle extras) {
        String backupPath = extras.getString("backupPath", null);
        String backupZip = extras.getString("backupZip", null);
        return backupPath == null 
        		&& backupZip != null 
        		&& !backupZip.isEmpty();
    }

    private boolean isReplaceMode(Bundle extras) {
    	// A missing key means false, so by default restored notes are added beside the existing
    	// ones.
    	return extras.getBoolean("replace", false);
    }

    private void cleanDataIfReplace() {
        // In replace mode, BackupUtils.cleanData is given <storage path>/.notes/, the folder
        // restored notes go into.
        if (mReplace) {
        	String rootpath = NotesApplication.getInstance().getStoragePath()+ File.separator +".notes" + File.separator;
			BackupUtils.cleanData(getApplicationContext(), rootpath);
        }
    }
    
    private String restoreFolderPath(Bundle extras) {
        String backupPath = extras.getString("backupPath", null);
        return backupPath;
    }
    
    private String restoreZipPath(Bundle extras) {
    	 String backupZip = extras.getString("backupZip", null);
         return backupZip;
    }

    // Keeps a restored note inside the notes folder; notes from elsewhere
    // are placed directly in the notes folder under their file name.
    private String resolveRestorePath(String path) {
    	// A note without a path has no target; the later new File(null) then throws, the catch
    	// skips the note, and it is not counted.
    	if (path == null) {
    		return null;
    	}
    	File notesDir = new File(NotesApplication.getInstance().getStoragePath() + File.separator + ".notes");
    	try {
    		// Canonical paths resolve ".." and links, and the trailing separator stops a sibling
    		// such as ".notes2" from passing the prefix test. For example, with storage "/s",
    		// "/s/.notes/a" is kept as it is, while "/other/b" and "/s/.notes/../b" both become
    		// "/s/.notes/b".
    		String base = notesDir.getCanonicalPath() + File.separator;
    		File dest = new File(path);
    		if (dest.getCanonicalPath().startsWith(base)) {
    			return path;
    		}
    		String name = dest.getName();
    		// These names would point at the folder itself or its parent, so no target is given.
    		if (name.isEmpty() || name.equals(".") || name.equals("..")) {
    			return null;
    		}
    		return new File(notesDir, name).getPath();
    	} catch (IOException e) {
    		e.printStackTrace();
    		return null;
    	}
    }
    
    private Bundle restoreFromFolder(String restoreFolderPath) {
    	Bundle bundle = new Bundle();
        bundle.putInt("restoreCount", 0);
        bundle.putInt("successCount", 0);
        String backupinfosXmlPath = restoreFolderPath + File.separator + BACKUP_DIR + File.separator + INFO_FILE;
        int ver = getBackupinfosVer(backupinfosXmlPath);
        Log.d(TAG, "restore: backupinfos.xml version: " + ver);
        // An unreadable or unrecognized list stops the restore here, before replace mode can clear
        // anything.
        if (ver == -1) {
        	Log.e(TAG, "unknown backupinfos.xml version ");
        	return bundle;
        }
        Notes notes = parseBackupinfos(ver, backupinfosXmlPath);
        if (notes == null) {
        	Log.e(TAG, "can't read backupinfos.xml at: " + backupinfosXmlPath);
        	return bundle;
        }
        // Runs only after the list parsed, so a bad backup never wipes existing notes.
        cleanDataIfReplace();

        // Either map may be null when the backup has no notebooks or tags; updateNoteToDB copes
        // with a null map.
        HashMap<String, Long> notebookIds = updateNotebooksToDB(notes.getNotebooks());
        HashMap<String, Long> tagIds = updateTagsToDB(notes.getTags());

        List<Note> notesList = notes.getNotes();
        int totalCount = notesList.size();
        Log.d("backupdebug", "totalCount >>>>>>>>totalCount=" + totalCount);
        int restoreCount = 0;
        for (Note note : notesList) {
        	try {
        		Log.d("backupdebug", "restoreFromFolder >>>>>>>>restoreFolderPath=" + restoreFolderPath);
        		String destPath = resolveRestorePath(note.getPath());
        		// When the target already holds a note, three characters of a random UUID are
        		// inserted before NOTE_FILE_SUFFIX. For example, <dir>/a + suffix becomes <dir>/a
        		// + "3f9" + suffix. If the suffix is not in the path, lastIndexOf gives -1,
        		// substring throws, and the note is skipped.
        		if(destPath != null){
        			//whether the file exists
        			if(BackupUtils.noteExists(this, destPath)){
        				//If Exists,In order to avoid overwriting the original file
                		int loc = destPath.lastIndexOf(BackupUtils.NOTE_FILE_SUFFIX);
                		UUID uuid = UUID.randomUUID();
                		destPath = destPath.substring(0, loc)+uuid.toString().substring(0, 3)
                				+ BackupUtils.NOTE_FILE_SUFFIX;
                		Log.d(TAG, "Infor : " + loc +" New values :"+ destPath);
        			}
        		}
                File srcDir = new File(note.getPath());
                Log.d(TAG, "**scr=" + restoreFolderPath + File.separator + BACKUP_DIR + File.separator + srcDir.getName()
                		+ ",**des=" + destPath);
                // The source is rebuilt from the last name component of the original path,
                // matching where backupToFolder copied it.
                FileUtils.copyDirectory(
                		new File(restoreFolderPath + File.separator + BACKUP_DIR + File.separator + srcDir.getName()), 
                		new File(destPath),
                	true);
                // The row gets the restored location, not the path recorded at backup time.
                note.setPath(destPath);
                updateNoteToDB(note, notebookIds, tagIds);
                restoreCount++;
                
    			// report progress
    			int progress = Math.round(restoreCount / (float) totalCount * 100);
    			Bundle progressBundle = new Bundle();
    			progressBundle.putInt("progressStatus", 2);
    			progressBundle.putInt("totalCount", totalCount);
    			progressBundle.putInt("currentCount", restoreCount);
    			updateProgress(progress, progressBundle);

    			// Yield to canceling.
    			if (mCanceled.get()) {
    				// Cancel is checked only after a note is copied and inserted, so no note is
    				// left half done.
    				break;
    			}
        	} catch (Exception e) {
            	e.printStackTrace();
            }
        }
        Log.d(TAG, ">>>>>>>>successCount=" + restoreCount + ">>>>>>>>totalCount=" + totalCount);
        // "restoreCount" carries the total from the list, and "successCount" the notes actually
        // restored.
        bundle.putInt("successCount", restoreCount);
        bundle.putInt("restoreCount", totalCount);
		return bundle;
    }
    
    /**
     * The note list is extracted to notes/backupinfos.xml in a temporary folder under the cache.
     * The note files are then taken straight from the zip.
     */
    private Bundle restoreFromZip(String restoreZipPath) {
    	Bundle bundle = new Bundle();
        bundle.putInt("restoreCount", 0);
        bundle.putInt("successCount", 0);
        // Returns the temporary folder, not the xml path.
        String backupinfosPath = extractTemporaryBackupinfos(restoreZipPath);
        // Null comes only from a missing zip or a ZipException. When extraction merely returns
        // false, the folder is still returned, and the version check below finds no file and gives
        // -1.
        if (backupinfosPath == null) {
        	Log.e(TAG, "extract backupinfos.xml fail from " + restoreZipPath);
        	return bundle;
        }
        Log.d(TAG, "restore Zip: backupinfos.xml backupinfosPath: " + backupinfosPath);
        int ver = getBackupinfosVer(backupinfosPath + File.separator + BACKUP_DIR + File.separator +INFO_FILE);
        Log.d(TAG, "restore Zip: backupinfos.xml version: " + ver);
        // As in the folder restore, an unknown or missing note list stops here with 0 of 0.
        if (ver == -1) {
        	Log.e(TAG, "unknown backupinfos.xml version ");
        	return bundle;
        }
        String backupinfosXmlPath = backupinfosPath + File.separator + BACKUP_DIR + File.separator + INFO_FILE;
        Log.d(TAG, "restore Zip: backupinfos.xml version: " + ver + ",backupinfosXmlPath=" + backupinfosXmlPath);
        Notes notes = parseBackupinfos(ver, backupinfosXmlPath);
    	// The temporary folder is handled only after parsing, because the parse reads from it.
    	File tmpFile = new File(backupinfosPath);
    	if (tmpFile.exists()) {
    		try {
    			// A failed delete is only printed; it does not stop the restore.
    			FileUtils.deleteDirectory(tmpFile);
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
        if (notes == null) {
        	Log.e(TAG, "can't read backupinfos.xml from " + restoreZipPath);
        	return bundle;
        }
        // As in the folder restore, data is cleared only after the list parsed.
        cleanDataIfReplace();
        HashMap<String, Long> notebookIds = updateNotebooksToDB(notes.getNotebooks());
        HashMap<String, Long> tagIds = updateTagsToDB(notes.getTags());

        List<Note> notesList = notes.getNotes();
        int totalCount = notesList.size();
        Log.d(TAG, "restore Zip: notesList.size totalCount: " + totalCount);
        int restoreCount = 0;
        for (Note note : notesList) {
        	try {
        		String destPath = resolveRestorePath(note.getPath());

        		if(destPath != null){
        			//whether the file exists
        			if(BackupUtils.noteExists(this, destPath)){
        				//If Exists,In order to avoid overwriting the original file
                		int loc = destPath.lastIndexOf(BackupUtils.NOTE_FILE_SUFFIX);
                		UUID uuid = UUID.randomUUID();
                		destPath = destPath.substring(0, loc)+uuid.toString().substring(0, 3)
                				+ BackupUtils.NOTE_FILE_SUFFIX;
                		Log.d(TAG, "Infor : " + loc +" New values :"+ destPath);
        			}
        		}
                
                File srcDir = new File(note.getPath());
                Log.d(TAG, "restoreextractFolder restoreZipPath ==" + restoreZipPath+",lastName="+destPath
                		+",src==" + BACKUP_DIR + File.separator + srcDir.getName());
                ZipUtils.extractFile(restoreZipPath, 
                		destPath, 
                		BACKUP_DIR + File.separator + srcDir.getName(),
                		false,
                		true);
                // The row points at the extracted location.
                note.setPath(destPath);
                updateNoteToDB(note, notebookIds, tagIds);
                restoreCount++; 
                
    			// report progress
    			int progress = Math.round(restoreCount / (float) totalCount * 100);
    			Bundle progressBundle = new Bundle();
    			progressBundle.putInt("progressStatus", 2);
    			progressBundle.putInt("totalCount", totalCount);
    			progressBundle.putInt("currentCount", restoreCount);
    			updateProgress(progress, progressBundle);

    			// Yield to canceling.
    			if (mCanceled.get()) {
    				break;
    			}
        	} catch (Exception e) {
            	e.printStackTrace();
            }
        }
        bundle.putInt("successCount", restoreCount);
        bundle.putInt("restoreCount", totalCount);
		return bundle;
    }
    
    // 0 = old backupinfos format, 1 = serialized Notes format, -1 = unknown
    private int getBackupinfosVer(String filePath) {
    	// getElementsByTagName counts elements with that name anywhere in the document. The old
    	// root is tested first, so a file with exactly one "backupinfos" element is format 0 even
    	// if it also holds a "notes" element. A missing file or a failed parse gives -1.
    	int ver = -1;
    	File file = new File(filePath);
    	Log.d(TAG, "getBackupinfosVer 00..filePath=" + filePath);
    	NodeList nodeList = null;
        if (file.exists()) {
            Document doc = ParseUtils.parseDocument(file);
            if (doc != null) {
                nodeList = doc.getElementsByTagName(TAG_ROOT_0);
                if (nodeList != null && nodeList.getLength() == 1) {
    			Element e = (Element) nodeList.item(0);
    			Log.d(TAG, "getBackupinfosVer 03...getNodeName=" + e.getNodeName());

                	ver = 0;
                } else {
                	nodeList = doc.getElementsByTagName(TAG_ROOT_1);
                    if (nodeList != null && nodeList.getLength() == 1){
                    	Element	e = (Element) nodeList.item(0);
        				Log.d(TAG, "getBackupinfosVer 04...getNodeName=" + e.getNodeName());
                    	ver = 1;
                    }
                }
            }
        }
        return ver;
    }
    
    /**
     * Format 0 is converted by backupinfo2Notes and then rewritten in place as format 1. Format 1
     * is read straight into Notes. Any other version returns null, and so does a read error.
     */
    private Notes parseBackupinfos(int ver, String filePath) {
    	Notes notes = null;
    	Log.d(TAG, "parseBackupinfos ver=" + ver + ",path=" + filePath);
    	switch (ver) {
    	case 0:
    		BackupInfo backupData = BackupUtils.parseBackupInfos(new File(filePath), new AtomicBoolean(false));
            notes = backupinfo2Notes(backupData);
            // Converted lists carry the current version. The write's result is ignored, so the
            // restore goes on with the in-memory list even if the file could not be rewritten.
            notes.setVersion(getDbVersion());
            generateBackupinfos(notes, filePath);
            break;
    	case 1:
    		Serializer serializer = new Persister();
            File file = new File(filePath);
            Log.d("backupdebug", "restorerestorerestorerestore");
            try {
            	notes = serializer.read(Notes.class, file);
            } catch (Exception e) {
            	e.printStackTrace();
            }
            break;
        }
        return notes;
    }
    
    /**
     * Extracts only notes/backupinfos.xml into a new cache subfolder named with a random UUID, so
     * separate restores never share or reuse a folder. Returns that folder, not the xml path.
     */
    private String extractTemporaryBackupinfos(String restoreZipPath) {
    	String backupinfosPath = null;
    	boolean res = false;
    	File file = new File(restoreZipPath);
    	if (!file.exists()) {
    		Log.d("backupdebug", "restore >>>>>>>>start2=");
        	return backupinfosPath;
    	}
    	try {
    		String tmpDir = new File(getCacheDir(), "restore_" + UUID.randomUUID().toString()).getPath();
    		res = ZipUtils.extractFiles(restoreZipPath, tmpDir,
            		BACKUP_DIR + File.separator + INFO_FILE);
    		backupinfosPath = tmpDir;
    	} catch (ZipException e) {
			e.printStackTrace();
	    	Log.d("backupdebug", "ZipUtils.extractFiles >>>>>>>> " + res);
			return backupinfosPath;
		}
    	return backupinfosPath;
    }
    
    /**
     * Maps each notebook name to the id from NoteUtils.getOrCreateBook. A repeated name overwrites
     * its key with the id returned last. An empty or null list returns null, not an empty map.
     */
    private HashMap<String, Long> updateNotebooksToDB(List<Notebook> notebookList) {
    	if (notebookList == null || notebookList.size() == 0) {
    		return null;
    	}
    	Log.d("backupdebug", "restoreNotebook2DB 1=");
    	HashMap<String, Long> result = new HashMap<String, Long>();
        for (int i = 0; i < notebookList.size(); i++) {
        	Notebook notebook = notebookList.get(i);
        	String notebookName = notebook.getNotebook();
        	long notebookId = NoteUtils.getOrCreateBook(this, notebookName);
        	Log.d("backupdebug", "restoreNotebook2DB (" +i  + ") notebook=" + notebookName + ",id=" + notebookId);

        	result.put(notebookName, notebookId);
        }
        return result;
    }
    
    /**
     * Same as updateNotebooksToDB but for tags, using NoteUtils.getOrCreateTag.
     */
    private HashMap<String, Long> updateTagsToDB(List<Tag> tagList) {
    	if (tagList == null || tagList.size() == 0) {
    		return null;
    	}
    	Log.d("backupdebug", "restoreTag2DB 1=");
    	HashMap<String, Long> result = new HashMap<String, Long>();
        for (int i = 0; i < tagList.size(); i++) {
        	Tag tag = tagList.get(i);
        	String tagName = tag.getTag();
        	long tagId = NoteUtils.getOrCreateTag(this, tagName);
        	Log.d("backupdebug", "restoreTag2DB (" +i  + ") tag=" + tagName + ",id=" + tagId);
        	result.put(tagName, tagId);
        }
        return result;
    }
    
    /**
     * Inserts a note row with a fresh id from NotePadProvider and the current time as both created
     * and modified. Type 0 matches the rows getNotes reads back. Tag links are written afterwards
     * because they need this id.
     */
    private void updateNoteToDB(Note note, HashMap<String, Long> notebookIds, HashMap<String, Long> tagIds) {
    	Log.d("backupdebug", "restoreNote2DB 1=");
        ContentValues values = new ContentValues();
        
        long id = NotePadProvider.instance.nextId();
        
        Long time = Long.valueOf(System.currentTimeMillis()); // get current time
        
        values.put("created", time);
        values.put("_id", id);
        
        if(note.getContent() != null && !note.getContent().isEmpty()){
      	  values.put("content", note.getContent());
        }
        values.put("favorite", false);
        values.put("modified", time);
        values.put("type", 0);
        
        if(note.getPath() != null && !note.getPath().isEmpty()){
         	  values.put("note", note.getPath());
           }
        if(note.getTitle() != null && !note.getTitle().isEmpty()){
        	values.put("title", note.getTitle());
        }
        
        String notebookName = note.getNotebook();
        // A note without a notebook name, or a restore with no notebook map, goes into the "My
        // Notes" notebook, created if needed.
        if (notebookName != null && !notebookName.isEmpty() && notebookIds != null) {
        	values.put("parent", notebookIds.get(notebookName));
        }
        else {
        	values.put("parent", NoteUtils.getOrCreateBook(this, "My Notes"));
        }
        
        getContentResolver().insert(NoteContract.NOTES_CONTENT_URI , values);
        
        Uri tagNoteUri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");
        List<Tag> tagLst = note.getTags();
        // Only tags found in the restored tag map are linked, and isTagOnNote prevents a second
        // link row for the same tag and note.
        if (tagLst.size() > 0 && tagIds != null) {
        	for (int i = 0; i < tagLst.size(); i++) {
        		Tag noteTag = tagLst.get(i);
        		String tagName = noteTag.getTag();
    			if (tagIds.containsKey(tagName)) {
    				long tagId = tagIds.get(tagName);
    				boolean flag=NoteUtils.isTagOnNote(this, (int)tagId, id);
    				if(!flag){
    					values = new ContentValues();
        				values.put("tag_id", tagId);
        				values.put("note_id", id);
        				getContentResolver().insert(tagNoteUri, values);
    				}
    			}
        	}
        }
    }
    
    /**
     * The version stamped into every backup list and onto converted old-format lists; it is fixed
     * at 4.
     */
    private int getDbVersion() {
        return 4;
    }
    
    /**
     * Converts the old format, which keeps no tags: each folder becomes a notebook, and its notes
     * take the folder name as their notebook.
     */
    private Notes backupinfo2Notes(BackupInfo data) {
      // Conversion example: a folder titled "Work" holding two entries gives one notebook "Work"
      // and two notes whose notebook is "Work".
      AtomicBoolean isStart=new AtomicBoolean(false);
  	  Notes notes = new Notes();
        ArrayList<BackupFolderInfo> folderLst = data.getmBackupFolderInfos();
        if (folderLst != null && folderLst.size() != 0) {
            for (int i = 0; i < folderLst.size(); i++) {
                BackupFolderInfo folderInfo = folderLst.get(i);
                String notebookName = folderInfo.getmFolderTitle();
                // A folder with an empty title adds no notebook, but its notes still get the empty
                // name, so updateNoteToDB later puts them in "My Notes".
                if (!notebookName.isEmpty()) {
                    Notebook notebook = new Notebook();
                    notebook.setNotebook(notebookName);
                    notes.addNotebook(notebook);
                    if(isStart.get()){
                        Log.d("backuptrace", "restore >>>>>>>>start4=");            	
                    }

                }
                ArrayList<BackupComponentInfo> noteLst = folderInfo.getmBackupComponentInfos();
                if (noteLst != null) {
                    if(noteLst.size() > 0){
                        for (int j = 0; j < noteLst.size(); j++) {
                        	if(isStart.get()){
                                Log.d("backuptrace", "restore >>>>>>>>start5=");            	
                            }

                            BackupComponentInfo noteInfo = noteLst.get(j);
                            Note note = new Note();
                            note.setTitle(noteInfo.getmTitle());
                            note.setPath(noteInfo.getmPath());
                            note.setNotebook(notebookName);
                            notes.addNote(note);
                        }
                    }
                }     
            } 
        } 
        return notes;
    }

}
