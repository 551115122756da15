/*
 * Writes a backup of note folders and notes to an XML index file, reads that file back into
 * BackupInfo objects, and restores the entries into the notes content provider.
 * saveBackupNotesInfo and parseBackupInfos share the tag and attribute constants, so the writer
 * and reader must agree on every name. To restore, the caller runs restoreNoteFolder for each
 * folder and then restoreSubNoteItem for each of its notes, passing the new folder id as the
 * parent. NotePadProvider.instance supplies every new row id. cleanData can wipe the provider's
 * notes and a directory before a restore.
 */
package com.melrolia.note.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.melrolia.util.ZipUtils;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.model.ParseUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.provider.NotePadProvider;
import com.melrolia.note.utility.LogTool;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Every member is static. The constants define the on-disk XML format, so renaming a value stops
 * files already written from being read.
 */
public class BackupUtils {

    public static String TAG = "BackupUtils";
    /**
     * The parser rejects a document unless exactly one element has this tag.
     */
    public static String TAG_ROOT = "backupinfos";
    public static String ATTR_DB_VER = "dbVer";

    public static String TAG_FOLDER = "folder";
    public static String ATTR_FOLDER_TITLE = "f_title";
    public static String ATTR_FOLDER_CREATE = "f_create";
    public static String ATTR_FOLDER_MODIFY = "f_modify";
    public static String ATTR_FOLDER_ID = "f_id";

    public static String TAG_NOTE = "note";
    public static String ATTR_NOTE_ID = "n_id";
    public static String ATTR_NOTE_TITLE = "n_title";
    public static String ATTR_NOTE_RESTORED = "n_restored";
    /**
     * This path is used twice on restore: as the destination of the note's files, and by its file
     * name to find the copy inside the backup.
     */
    public static String ATTR_NOTE_PATH = "n_note";
    public static String ATTR_NOTE_THUMBNAIL = "n_thumbnail";
    public static String ATTR_NOTE_CREATE = "n_create";
    public static String ATTR_NOTE_MODIFY = "n_modify";
    public static String ATTR_NOTE_FAVORITE = "n_fav";
    public static String ATTR_NOTE_IMAGE = "n_image";
    public static String ATTR_NOTE_RECORD = "n_record";
    public static String ATTR_NOTE_MEMORY = "n_memory";
    public static String ATTR_NOTE_TYPE = "n_type";
    public static String ATTR_NOTE_PARENT = "n_parent";
    public static String ATTR_NOTE_SORT = "n_sort";
    public static String ATTR_NOTE_STORAGE_ID = "n_storageId";
    public static String ATTR_NOTE_VISIBLE = "n_visible";

    /**
     * Returns -1 for anything Integer.valueOf cannot parse, including null and the empty string
     * that getAttribute gives for a missing attribute. For example, "12" gives 12, while "" and
     * "1.5" both give -1.
     */
    public static int getIntFromString(String aString) {
        int value = -1;
        try {
            value = Integer.valueOf(aString);
        } catch (NumberFormatException e) {
            LogTool.logW(TAG, "getIntFromString ", e);
        }
        return value;
    }

    /**
     * Defaults to 1, not -1. Null or empty input returns 1 without logging; other unparsable text
     * also returns 1 but is logged.
     */
    public static float getFloatFromString(String aString) {
        float value = 1;
        if (aString == null || "".equals(aString)) {
            ;
        } else {
            try {
                value = Float.valueOf(aString);
            } catch (NumberFormatException e) {
                LogTool.logW(TAG, "getFloatFromString ", e);
            }
        }
        return value;
    }

    /**
     * Same contract as getIntFromString: a missing or malformed value, such as a timestamp
     * attribute absent from an older file, becomes -1.
     */
    public static long getLongFromString(String aString) {
        long value = -1;
        try {
            value = Long.valueOf(aString);
        } catch (NumberFormatException e) {
            LogTool.logW(TAG, "getLongFromString ", e);
        }
        return value;
    }
    
    /**
     * restoreSubNoteItem inserts a random tag just before this suffix when the destination path is
     * already taken.
     */
    public static String NOTE_FILE_SUFFIX = ".note";
    /**
     * Names the subdirectory, or zip entry prefix, under which each note's files are stored in a
     * backup.
     */
    public static final String BACKUP_DIR = "notes";

    /**
     * Returns false when there is no folder to save or on any file or XML setup failure.
     * Cancellation only stops adding folders and notes; the partial document is still written and
     * true is returned.
     */
    public static boolean saveBackupNotesInfo(File file, BackupInfo backupInfo, AtomicBoolean isCancel) {
        if (backupInfo == null || backupInfo.getmBackupFolderInfos().size() == 0) {
            return false;
        }

        // Deleting and then recreating the file means the transform always starts from an empty
        // file rather than an older index.
        if (file.exists()) {
            file.delete();
        }

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogTool.logW(TAG, "createNewFile error:  ", e);
                return false;
            }
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        org.w3c.dom.Document doc = null;
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.newDocument();
        } catch (ParserConfigurationException e) {
            LogTool.logW(TAG, "saveIndex error:  ", e);
            return false;
        }

        org.w3c.dom.Element root = doc.createElement(TAG_ROOT);
        // The version is fixed at 2 here; parseBackupInfos stores whatever value it reads into
        // BackupInfo.
        root.setAttribute(ATTR_DB_VER, "2");

        int folderNum = backupInfo.getmBackupFolderInfos().size();
        for (int i = 0; i < folderNum; i++) {
            // The flag is checked before each folder and each note, so cancelling ends the loops
            // at the next item.
            if (isCancel.get())
                break;
            BackupFolderInfo folderInfo = backupInfo.getmBackupFolderInfos().get(i);
            org.w3c.dom.Element folder = doc.createElement(TAG_FOLDER);
            folder.setAttribute(ATTR_FOLDER_TITLE, folderInfo.getmFolderTitle());
            folder.setAttribute(ATTR_FOLDER_CREATE, String.valueOf(folderInfo.getmFolderCreateTime()));
            folder.setAttribute(ATTR_FOLDER_MODIFY, String.valueOf(folderInfo.getmFolderModifyTime()));
            folder.setAttribute(ATTR_FOLDER_ID, String.valueOf(folderInfo.getmFolderId()));

            int subNum = folderInfo.getmBackupComponentInfos().size();
            for (int j = 0; j < subNum; j++) {
                if (isCancel.get())
                    break;
                org.w3c.dom.Element note = doc.createElement(TAG_NOTE);
                BackupComponentInfo subNoteInfo = folderInfo.getmBackupComponentInfos().get(j);
                note.setAttribute(ATTR_NOTE_ID, String.valueOf(subNoteInfo.getmId()));
                note.setAttribute(ATTR_NOTE_PATH, subNoteInfo.getmPath());
                note.setAttribute(ATTR_NOTE_TITLE, subNoteInfo.getmTitle());
                // Numeric fields are written with String.valueOf and read back with
                // getIntFromString or getLongFromString. Each value must therefore be plain
                // decimal text to round-trip.
                note.setAttribute(ATTR_NOTE_RESTORED, String.valueOf(subNoteInfo.getmHasRestored()));
                note.setAttribute(ATTR_NOTE_CREATE, String.valueOf(subNoteInfo.getmCreateTime()));
                note.setAttribute(ATTR_NOTE_FAVORITE, String.valueOf(subNoteInfo.getmIsFav()));
                note.setAttribute(ATTR_NOTE_IMAGE, String.valueOf(subNoteInfo.getmHasImage()));
                note.setAttribute(ATTR_NOTE_MEMORY, String.valueOf(subNoteInfo.getmNoteMemory()));
                note.setAttribute(ATTR_NOTE_MODIFY, String.valueOf(subNoteInfo.getmModifyTime()));
                note.setAttribute(ATTR_NOTE_PARENT, String.valueOf(subNoteInfo.getmParentId()));
                note.setAttribute(ATTR_NOTE_RECORD, String.valueOf(subNoteInfo.ismHasRecord()));
                note.setAttribute(ATTR_NOTE_SORT, String.valueOf(subNoteInfo.getmSort()));
                note.setAttribute(ATTR_NOTE_STORAGE_ID, String.valueOf(subNoteInfo.getmStorageId()));
                note.setAttribute(ATTR_NOTE_THUMBNAIL, subNoteInfo.getmScreenShotcut());
                note.setAttribute(ATTR_NOTE_TYPE, String.valueOf(subNoteInfo.getmNoteType()));
                note.setAttribute(ATTR_NOTE_VISIBLE, String.valueOf(subNoteInfo.getmVisible()));

                folder.appendChild(note);
            }

            root.appendChild(folder);
        }

        doc.appendChild(root);

        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transFormer = null;
        try {
            transFormer = transFactory.newTransformer();
            if (transFormer == null)
                return false;
        } catch (TransformerConfigurationException e) {
            LogTool.logW(TAG, "TAG", e);
            return false;
        }
        // The output is UTF-8, so titles with non-ASCII characters survive the round trip.
        transFormer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        DOMSource domSource = new DOMSource(doc);

        StreamResult xmlResult = new StreamResult(file);
        try {
            transFormer.transform(domSource, xmlResult);
        } catch (TransformerException e) {
            LogTool.logW(TAG, "TAG", e);
            return false;
        }

        return true;
    }

    /**
     * Returns null when the file is missing or unparsable, when there is not exactly one root,
     * when there are no folders, on cancellation, or on any exception while reading folders. No
     * partial result is ever returned.
     */
    public static BackupInfo parseBackupInfos(File file, AtomicBoolean isCancel) {
        LogTool.logD(TAG, "parseIndex file: " + file.getAbsolutePath());
        if (!file.exists()) {
            return null;
        }
        BackupInfo retBackupInfo = new BackupInfo();

        Document document = ParseUtils.parseDocument(file);
        if (document == null) {
            return null;
        }

        // get root
        NodeList nodeList = document.getElementsByTagName(TAG_ROOT);
        // Both a missing root and a duplicated root are treated as a corrupt index.
        if (nodeList == null || nodeList.getLength() != 1) {
            return null;
        }
        Element rootElement = (Element) nodeList.item(0);
        // A missing or non-numeric dbVer attribute gives a version of -1.
        retBackupInfo.setmVersion((getIntFromString(rootElement.getAttribute(ATTR_DB_VER))));

        // Folders are collected from the whole document, not only from direct children of the
        // root.
        nodeList = document.getElementsByTagName(TAG_FOLDER);
        if (nodeList == null) {
            return null;
        }

        int folderNum = nodeList.getLength();
        // An index with no folders is rejected, which matches the writer's refusal to save one.
        if (folderNum == 0)
            return null;

        try {
            for (int i = 0; i < folderNum; i++) {
                // Cancelling discards everything parsed so far rather than returning a partial
                // BackupInfo.
                if (isCancel.get())
                    return null;
                BackupFolderInfo folderInfo = new BackupFolderInfo();
                Element folderElement = (Element) nodeList.item(i);
                // Every child of a folder is cast to Element below. A text or comment node between
                // notes throws ClassCastException, which the catch turns into a null result for
                // the whole parse.
                NodeList subList = folderElement.getChildNodes();
                int subNum = subList.getLength();

                folderInfo.setmFolderCreateTime(getLongFromString(folderElement
                        .getAttribute(ATTR_FOLDER_CREATE)));
                folderInfo.setmFolderId(getIntFromString(folderElement.getAttribute(ATTR_FOLDER_ID)));
                folderInfo.setmFolderModifyTime(getLongFromString(folderElement
                        .getAttribute(ATTR_FOLDER_MODIFY)));
                // getAttribute gives an empty string, not null, when the attribute is absent, so a
                // missing title restores as "".
                folderInfo.setmFolderTitle(folderElement.getAttribute(ATTR_FOLDER_TITLE));

                for (int j = 0; j < subNum; j++) {
                    if (isCancel.get())
                        return null;
                    Element subElement = (Element) subList.item(j);
                    BackupComponentInfo componentInfo = new BackupComponentInfo();

                    componentInfo.setmCreateTime(getLongFromString(subElement.getAttribute(ATTR_NOTE_CREATE)));
                    componentInfo.setmHasImage(getIntFromString(subElement.getAttribute(ATTR_NOTE_IMAGE)));
                    componentInfo.setmHasRecord(getIntFromString(subElement.getAttribute(ATTR_NOTE_RECORD)));
                    componentInfo.setmHasRestored(getIntFromString(subElement.getAttribute(ATTR_NOTE_RESTORED)));
                    componentInfo.setmId(getIntFromString(subElement.getAttribute(ATTR_NOTE_ID)));
                    componentInfo.setmIsFav(getIntFromString(subElement.getAttribute(ATTR_NOTE_FAVORITE)));
                    componentInfo.setmModifyTime(getLongFromString(subElement.getAttribute(ATTR_NOTE_MODIFY)));
                    componentInfo.setmNoteMemory(getIntFromString(subElement.getAttribute(ATTR_NOTE_MEMORY)));
                    componentInfo.setmNoteType(getIntFromString(subElement.getAttribute(ATTR_NOTE_TYPE)));
                    componentInfo.setmParentId(getIntFromString(subElement.getAttribute(ATTR_NOTE_PARENT)));
                    componentInfo.setmPath(subElement.getAttribute(ATTR_NOTE_PATH));
                    componentInfo.setmScreenShotcut(subElement.getAttribute(ATTR_NOTE_THUMBNAIL));
                    componentInfo.setmSort(getIntFromString(subElement.getAttribute(ATTR_NOTE_SORT)));
                    componentInfo
                            .setmStorageId(getIntFromString(subElement.getAttribute(ATTR_NOTE_STORAGE_ID)));
                    componentInfo.setmTitle(subElement.getAttribute(ATTR_NOTE_TITLE));
                    componentInfo.setmVisible(getIntFromString(subElement.getAttribute(ATTR_NOTE_VISIBLE)));

                    folderInfo.getmBackupComponentInfos().add(componentInfo);
                }
                retBackupInfo.getmBackupFolderInfos().add(folderInfo);
            }
        } catch (Exception e) {
            LogTool.logW(TAG, "getDocumentFromFile ", e);
            return null;
        }
        return retBackupInfo;
    }

    /**
     * Returns 0 when nothing is inserted. Otherwise it returns the newly allocated id, which
     * callers pass as newFolderId to restoreSubNoteItem. Requires NotePadProvider.instance to be
     * set.
     */
    public static long restoreNoteFolder(Context context, BackupFolderInfo folderInfo) {
        long retFolderId = 0;
        if (folderInfo == null) {
            return retFolderId;
        }
        int backFolderId = folderInfo.getmFolderId();
        // A backed-up folder id of 0 is not restored, and the 0 result tells the caller so.
        if (backFolderId == 0) {
            return retFolderId;
        }

        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        NotePadProvider provider = NotePadProvider.instance;
        // The id is taken from the provider before the insert so that it can be returned without
        // reading it back from the resolver.
        retFolderId = provider.nextId();

        values.put("_id", retFolderId);
        values.put("created", folderInfo.getmFolderCreateTime());
        values.put("modified", folderInfo.getmFolderModifyTime());
        values.put("title", folderInfo.getmFolderTitle());
        // type 1 marks a folder row
        values.put("type", 1);

        resolver.insert(NoteContract.NOTES_CONTENT_URI, values);

        return retFolderId;
    }

    /**
     * If sdcard is true, backupLocation is a zip archive; otherwise it is a directory containing
     * BACKUP_DIR. The content row is inserted only after the note's files have been copied
     * successfully.
     */
    public static void restoreSubNoteItem(Context context, long newFolderId, String backupLocation,
            BackupComponentInfo componentInfo, boolean sdcard) {
    	
        if (componentInfo == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String newRecoverNoteLocation = componentInfo.getmPath();
        // A path already used by an existing note row is renamed so the restored note does not
        // collide with it. A null path skips the check and is stored as is.
        if((newRecoverNoteLocation != null)&& noteExists(context,newRecoverNoteLocation))
        {
        	// give the restored note a distinct name when one already exists
        	int indexMark = newRecoverNoteLocation.lastIndexOf(NOTE_FILE_SUFFIX);
        	UUID uuid = UUID.randomUUID();
        	String SubUUID =  uuid.toString().substring(0, 3 );
        	// For example, "/data/a.note" with a UUID starting "3f9c" becomes "/data/a3f9.note",
        	// where the three characters are hex digits or a dash from the UUID text.
        	newRecoverNoteLocation = newRecoverNoteLocation.substring(0, indexMark) +SubUUID+ NOTE_FILE_SUFFIX;
        	Log.d("NoteRestore", "Infor : " + indexMark + " New values :" + newRecoverNoteLocation);
        }
        
        ContentValues values = new ContentValues();
        NotePadProvider provider = NotePadProvider.instance;
        
        long noteId = provider.nextId();
        values.put("created", componentInfo.getmCreateTime());
        values.put("image", componentInfo.getmHasImage());
        values.put("record", componentInfo.ismHasRecord());
        values.put("_id", noteId);
        values.put("favorite", componentInfo.getmIsFav());
        values.put("modified", componentInfo.getmModifyTime());
        values.put("memory", componentInfo.getmNoteMemory());
        values.put("type", componentInfo.getmNoteType());
        values.put("note", newRecoverNoteLocation);
        values.put("screen_short_cut", componentInfo.getmScreenShotcut());
        values.put("_sort", componentInfo.getmSort());
        values.put("storageId", componentInfo.getmStorageId());
        values.put("title", componentInfo.getmTitle());
        // The parent is the id just created by restoreNoteFolder, not the parent id stored in the
        // backup.
        values.put("parent", newFolderId);
        values.put("visible", componentInfo.getmVisible());

        // The source is found by the original file name even when the destination was renamed
        // above, because the backup holds the file under its original name.
        String restoreUrl = componentInfo.getmPath();
        File restoreFile = new File(restoreUrl);
        
        // In the sdcard case, the entry BACKUP_DIR/name is extracted from the archive at
        // backupLocation to the new location.
        if (sdcard) {
            try {
                Log.d("NoteRestore", "backPath :" + backupLocation + " " + newRecoverNoteLocation);
                ZipUtils.extractFile(backupLocation, newRecoverNoteLocation, BACKUP_DIR + File.separator
                        + restoreFile.getName(), false, true);
            } catch (Exception e) {
                e.printStackTrace();
                // Returning before the insert means a failed copy leaves no row pointing at
                // missing files.
                return;
            }
        } else {
            try {
                // The source is a directory, copied recursively; the final true keeps the original
                // file dates.
                FileUtils.copyDirectory(new File(backupLocation + File.separator + BACKUP_DIR + File.separator
                        + restoreFile.getName()), new File(newRecoverNoteLocation), true);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        resolver.insert(NoteContract.NOTES_CONTENT_URI, values);

    }

    /**
     * Clears the provider's notes only when the provider instance exists. It then deletes the
     * contents of path while keeping the directory itself. IOExceptions are printed, not rethrown.
     */
    public static void cleanData(Context context, String path) {
        NotePadProvider provider = NotePadProvider.instance;
        if (provider != null) {
            provider.clearNotes();
        }

        File destFile = null;
        try {
            destFile = new File(path);
            FileUtils.cleanDirectory(destFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static boolean noteExists(Context context, String note) {
        final ContentResolver cr = context.getContentResolver();
        // Matches rows whose note column equals the given path exactly, with the path passed as a
        // bound argument.
        Cursor c = cr.query(NoteContract.NOTES_CONTENT_URI,
                new String[] {
                    "note"
                }, "note" + "=?", new String[]{note}, null);
        boolean exists = false;
        // A null cursor counts as not existing, and the cursor is closed even if getCount throws.
        if (c != null) {
            try {
                exists = c.getCount() > 0;
            } finally {
                c.close();
            }
        }
        return exists;
    }
}
