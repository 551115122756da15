/*
 * Static helpers that keep note folders on storage and the note content provider in step. A note
 * is a directory: page XML files sit one level down, screenshots and other resources sit in
 * sibling subfolders, and two catalogue files, index.xml and content.xml, sit at its root. The
 * page operations read both catalogues through ParseUtils, renumber the entries and write them
 * back through SaveUtils, index first. A content entry's index is its page index plus one. The
 * scanning methods walk note directories and insert or update provider rows keyed by note path,
 * tagging each row with a storage volume id from StorageManagerHelper.
 */
package com.melrolia.note.data.old;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.melrolia.note.datainterface.NoteDataFactory;
import com.melrolia.note.datainterface.NoteInfor;
import com.melrolia.note.provider.NotePadColumns;
import com.melrolia.note.utility.LogTool;
import com.melrolia.note.utility.Utils;
import com.melrolia.storage.StorageManagerHelper;
import com.melrolia.storage.StorageVolumeHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NoteUtils {

    /**
     * Two fixed date strings that validForUnvalidDate swaps for the current time. The match
     * ignores case.
     */
    private static String sSpecialDateA = "2013-08-22T10:17:14.96";
    private static String sSpecialDateB = "2013-08-22T11:06:09.87";
    /**
     * Resource subfolder names inside a note directory. clearNoteGarbage pairs entry i with
     * element i of the page resource strings, so this order must match the order ParseUtils
     * returns them in.
     */
    public static String[] mFolderTable = {
        "pages",
        "screenshots",
        "background",
        "scrawls",
        "imgs",
        "recs",
        "handwrite"
    };


    /**
     * Returns the input unchanged unless it equals one of the two special date strings; in that
     * case it returns the current time in milliseconds as a decimal string. Null and empty input
     * are returned as they are. The result is stored as the created or modified column of a
     * scanned note.
     */
    private static String validForUnvalidDate(String date) {
        String res = date;
        if (!TextUtils.isEmpty(res)) {
            if (res.equalsIgnoreCase(sSpecialDateA) || res.equalsIgnoreCase(sSpecialDateB)) {
                res = String.valueOf(System.currentTimeMillis());
            }
        }
        
        return res;
    }
    
    /**
     * Deletes files in the note's resource subfolders that no page still references. The resource
     * strings must hold at least one entry per mFolderTable name, in the same order, or the lookup
     * below goes out of range; a null result means nothing is deleted. Missing subfolders and
     * unreadable listings are skipped. Only direct children are examined, and a failed delete is
     * ignored.
     */
    public static void clearNoteGarbage(String notePath, IndexObject index) {
        String[] all = ParseUtils.getPageResourceString(notePath, index);
        if (all == null) {
            return;
        }
        int i, j;
        int len = mFolderTable.length;
        for (i = 0; i < len; i++) {
            File child = new File(notePath, mFolderTable[i]);
            if (child.exists() && child.isDirectory()) {
                String[] name = child.list();
                if (name == null) {
                    continue;
                }
                int size = name.length;
                for (j = 0; j < size; j++) {
                    // A plain substring test: a file is kept when its name appears anywhere in the
                    // folder's resource string. With a string holding "a1.png", both "a1.png" and
                    // "1.png" survive.
                    if (all[i].contains(name[j])) {
                    } else {
                        // Temporary images, cache files and template_ files are kept even when no
                        // page references them.
                        if (name[j].endsWith(".temppng") || name[j].startsWith("template_")
                                || name[j].endsWith(".tempcache")) {
                        } else {
                            File file = new File(child, name[j]);
                            file.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes one page from its note. It deletes the page's screenshot, drops the page's index.xml
     * entry and closes the gap, then drops the matching content.xml entry and shifts the later
     * ones down. The page XML file itself is not deleted here. If the page file does not exist,
     * notePath stays null and neither catalogue is touched.
     */
    public static void deletePage(String path) {
        if (path == null) {
            return;
        }

        File pageFile = new File(path);
        String pageFileName = pageFile.getName();
        String notePath = null;
        if (pageFile.exists()) {
            // The page sits in a subfolder of the note, so the note directory is the page file's
            // grandparent. Its screenshot is screenshots/<page file name>.png; for example, p2.xml
            // maps to screenshots/p2.xml.png.
            notePath = pageFile.getParentFile().getParent();
            StringBuilder sb = new StringBuilder();
            sb.append(notePath);
            sb.append(File.separator);
            sb.append("screenshots");
            sb.append(File.separator);
            sb.append(pageFileName);
            sb.append(".png");
            String screenShotPath = sb.toString();
            File screenShotFile = new File(screenShotPath);
            if (screenShotFile.exists()) {
                screenShotFile.delete();
            }
        }

        if (notePath == null || pageFileName == null) {
            return;
        }

        // Both catalogues are reread from disk. index.xml is saved before content.xml is parsed,
        // so a missing content catalogue leaves only the index updated.
        IndexObject indexObject = ParseUtils.parseIndex(notePath);
        if (indexObject == null) {
            return;
        }
        ArrayList<IndexPageInfo> infos = indexObject.getmPageInfo();
        int len = infos.size();

        int i;
        int index = -1;
        for (i = 0; i < len; i++) {
            IndexPageInfo item = infos.get(i);
            if (pageFileName.equals(item.getmDescription())) {
                index = item.getmIndex();
                // Only the first entry with this file name is removed. The loop stops right after
                // the removal, so changing the list while indexing it does no harm.
                infos.remove(i);
                break;
            }
        }

        if (index == -1) {
            return;
        }

        int dis;
        len = infos.size();
        // Closes the gap left by the removed page. With pages 0, 1, 2, 3 and page 1 deleted,
        // indexes 2 and 3 become 1 and 2; lower indexes are unchanged.
        for (i = 0; i < len; i++) {
            IndexPageInfo item = infos.get(i);
            dis = item.getmIndex() - index;
            if (dis > 0) {
                item.setmIndex(item.getmIndex() - 1);
            }
        }

        indexObject.setmPageInfo(infos);
        // The page count becomes the number of remaining entries, not the highest index plus one.
        indexObject.setmPageNumber(len);
        SaveUtils.saveIndex(new File(notePath + File.separator + "index.xml"), indexObject);

        ContentsObject contentsObject = ParseUtils.parseContent(notePath);
        if (contentsObject == null) {
            return;
        }

        ArrayList<ContentsContentInfo> items = contentsObject.getmContentsContentInfo();

        int contentsIndex;
        ContentsContentInfo tempInfo = null;
        len = items.size();
        // Content indexes run one above page indexes, so the entry at index+1 belongs to the
        // deleted page and entries above it move down by one. With page 1 deleted, content entry 2
        // is removed and entries 3 and 4 become 2 and 3. The entry is only remembered here and
        // removed after the loop, so the loop's size and positions stay valid.
        for (i = 0; i < len; i++) {
            ContentsContentInfo item = items.get(i);
            contentsIndex = item.getIndex();
            dis = contentsIndex - index;
            if (dis == 1) {
                tempInfo = item;
            } else if (dis > 1) {
                item.setIndex(item.getIndex() - 1);
            }
        }
        if (tempInfo != null) {
            items.remove(tempInfo);
        }

        contentsObject.setmContentsContentInfo(items);
        SaveUtils.saveContent(new File(notePath + File.separator + "content.xml"), contentsObject);
    }

    /**
     * Moves the page at path to page index order, shifts the pages between its old and new
     * positions by one, and applies the same move to content.xml using the plus-one offset. The
     * page count does not change. Nothing happens when the file is missing, is not listed in
     * index.xml, or already sits at order. index.xml is saved before content.xml is parsed, so a
     * missing content catalogue leaves only the index reordered.
     */
    public static void reorderPageIndex(String path, int order) {
        if (path == null) {
            return;
        }

        File pageFile = new File(path);
        if (!pageFile.exists()) {
            return;
        }

        String pageFileName = pageFile.getName();
        String notePath = pageFile.getParentFile().getParent();

        if (notePath == null || pageFileName == null) {
            return;
        }

        IndexObject indexObject = ParseUtils.parseIndex(notePath);
        if (indexObject == null) {
            return;
        }
        ArrayList<IndexPageInfo> infos = indexObject.getmPageInfo();
        int len = infos.size();

        int i;
        int reorder = -1;
        for (i = 0; i < len; i++) {
            IndexPageInfo info = infos.get(i);
            if (pageFileName.equals(info.getmDescription())) {
                reorder = info.getmIndex();
                break;
            }
        }

        if (reorder == -1 || reorder == order) {
            return;
        }

        int dis;
        int disForOrder;
        boolean moveForward = false;
        // moveForward is true when the page moves to a lower index.
        dis = reorder - order;
        if (dis > 0) {
            moveForward = true;
        }

        len = infos.size();
        // Example with pages 0 to 4. Moving page 3 to 1 (forward): pages 1 and 2 have an old index
        // below 3 and at least 1, so they become 2 and 3, and page 3 becomes 1. Moving page 1 to 3
        // (backward): pages 2 and 3 lie above 1 and at most 3, so they become 1 and 2, and page 1
        // becomes 3. Pages outside the span keep their index.
        for (i = 0; i < len; i++) {
            IndexPageInfo info = infos.get(i);
            int index = info.getmIndex();
            dis = index - reorder;
            disForOrder = index - order;
            if (dis == 0) {
                info.setmIndex(order);
            } else if (!moveForward && dis > 0) {
                if (disForOrder < 1) {
                    info.setmIndex(info.getmIndex() - 1);
                }
            } else if (moveForward && dis < 0) {
                if (disForOrder > -1) {
                    info.setmIndex(info.getmIndex() + 1);
                }
            }
        }
        indexObject.setmPageInfo(infos);
        SaveUtils.saveIndex(new File(notePath + File.separator + "index.xml"), indexObject);

        ContentsObject contentsObject = ParseUtils.parseContent(notePath);
        if (contentsObject == null) {
            return;
        }
        ArrayList<ContentsContentInfo> items = contentsObject.getmContentsContentInfo();
        int contentsIndex;
        len = items.size();
        for (i = 0; i < len; i++) {
            ContentsContentInfo item = items.get(i);
            contentsIndex = item.getIndex();
            dis = contentsIndex - reorder;
            disForOrder = contentsIndex - order;

            // The same move, shifted by one: the content entry at reorder+1 goes to order+1.
            // Moving page 3 to 1, content entries 2 and 3 become 3 and 4, and entry 4 becomes 2;
            // entries at 1 and 5 stay where they are.
            if (dis == 1) {
                item.setIndex(order + 1);
            } else if (!moveForward && dis > 1) {
                if (disForOrder < 2) {
                    item.setIndex(item.getIndex() - 1);
                }
            } else if (moveForward && dis < 1) {
                if (disForOrder > 0) {
                    item.setIndex(item.getIndex() + 1);
                }
            }
        }

        contentsObject.setmContentsContentInfo(items);
        SaveUtils.saveContent(new File(notePath + File.separator + "content.xml"), contentsObject);
    }

    /**
     * Duplicates a page as <dstName>.xml in the same page folder and copies its screenshot to
     * screenshots/<dstName>.xml.png. It then appends an index.xml entry at the end and a copy of
     * the source page's content.xml entry. Null arguments, or a source that is not an existing
     * file, stop the method before anything is written. The file copies are made before index.xml
     * is read, so the later early returns leave the copied files in place without catalogue
     * entries.
     */
    public static void copyPage(String srcPath, String dstName) {

        if (srcPath == null || dstName == null) {
            return;
        }

        File srcPage = new File(srcPath);
        if (!srcPage.exists() || !srcPage.isFile()) {
            return;
        }

        String pageFileName = srcPage.getName();
        String notePath = srcPage.getParentFile().getParent();
        String pageFolderPath = srcPage.getParent();
        StringBuilder sb = new StringBuilder(String.valueOf(notePath));
        sb.append(File.separator);
        sb.append("screenshots");
        sb.append(File.separator);
        String screenshotPath = sb.toString();

        sb = new StringBuilder(String.valueOf(pageFolderPath));
        sb.append(File.separator);
        sb.append(dstName);
        sb.append(".xml");
        String dstPath = sb.toString();

        // If the page XML cannot be copied, nothing else is done. The screenshot copy result below
        // is not checked, so a page without a screenshot is still duplicated.
        if (!copyStorageFile(srcPath, dstPath)) {
            return;
        }

        sb = new StringBuilder(screenshotPath);
        sb.append(pageFileName);
        sb.append(".png");
        String srcScreenshotPath = sb.toString();
        sb = new StringBuilder(screenshotPath);
        sb.append(dstName);
        sb.append(".xml.png");
        String dstScreenshotPath = sb.toString();
        copyStorageFile(srcScreenshotPath, dstScreenshotPath);

        IndexObject index = ParseUtils.parseIndex(notePath);
        if (index == null) {
            return;
        }
        ArrayList<IndexPageInfo> items = index.getmPageInfo();

        int i, len;
        len = items.size();
        int sourceIndex = -1;
        // There is no break, so if several entries share the file name, the last one's index is
        // used.
        for (i = 0; i < len; i++) {
            IndexPageInfo info = items.get(i);
            if (pageFileName.equals(info.getmDescription())) {
                sourceIndex = info.getmIndex();
            }
        }

        if (sourceIndex == -1) {
            return;
        }

        // The copy is appended after the existing pages: with five entries it gets index 5 and the
        // page count becomes six. Nothing here checks whether dstName is already listed.
        IndexPageInfo newInfo = new IndexPageInfo(items.size(), dstName
                + ".xml");
        items.add(newInfo);
        index.setmPageNumber(items.size());
        SaveUtils.saveIndex(new File(notePath + File.separator + "index.xml"), index);

        ContentsObject content = ParseUtils.parseContent(notePath);
        if (content == null) {
            return;
        }

        ArrayList<ContentsContentInfo> conItems = content.getmContentsContentInfo();
        len = conItems.size();
        for (i = 0; i < len; i++) {
            ContentsContentInfo info = conItems.get(i);
            // The source page's content entry is the one at sourceIndex+1. The new entry gets
            // index len+1, where len is the number of content entries before the add; with five
            // entries that is 6. Colour, content, format and size are copied, and the loop stops
            // at the first match, so only one entry is added.
            if (info.getIndex() - 1 == sourceIndex) {
                ContentsContentInfo newConInfo = new ContentsContentInfo();
                newConInfo.setIndex(len + 1);
                newConInfo.setmColor(info.getmColor());
                newConInfo.setmContent(info.getmContent());
                newConInfo.setmFormat(info.getmFormat());
                newConInfo.setmSize(info.getmSize());
                conItems.add(newConInfo);
                break;
            }
        }
        content.setmContentsContentInfo(conItems);
        SaveUtils.saveContent(new File(notePath + File.separator + "content.xml"), content);
    }

    /**
     * Copies a regular file with NIO channels, creating or overwriting dstPath. It returns false
     * without touching the destination when the source is missing or is a directory. It also
     * returns false, after printing the stack trace, if opening or transferring throws; otherwise
     * it returns true.
     */
    public static boolean copyStorageFile(String srcPath, String dstPath) {
        boolean isSuccess = false;

        File srcFile = new File(srcPath);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return isSuccess;
        }

        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel inch = null;
        FileChannel outch = null;
        try {
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(dstPath);
            inch = fis.getChannel();
            outch = fos.getChannel();
            // Requests the whole source length, written from destination position 0.
            outch.transferFrom(inch, 0, srcFile.length());
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Channels close before their streams. A failure while closing is printed and does not
            // change the returned result.
            try {
                if (outch != null) {
                    outch.close();
                }
                if (inch != null) {
                    inch.close();
                }
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Creates or refreshes the provider row for the note directory at path, using metadata from
     * NoteDataFactory and the directory's size on disk. An existing row is found by an exact match
     * on the note column. Returns false only for a null or missing path; every other outcome,
     * including a failure while writing, returns true.
     */
    public static boolean scanPath(Context context, String path, long parentId) {
        Log.d("NoteUtils", "scanPath, path: " + path + "; folder: " + parentId);
        if (path == null) {
            return false;
        }

        File note = new File(path);
        if (!note.exists()) {
            return false;
        }

        NoteInfor noteinfor = NoteDataFactory.getNoteInfo(path);
        long noteId = -1;
        long memory = Utils.getDirSize(note);
        ContentResolver resolver = context.getContentResolver();
        // If several rows share this path, the first one returned is the one updated.
        Cursor cursor1 = resolver.query(NotePadColumns.CONTENT_URI, new String[] {
            "_id"
        }, "note=?", new String[] { path }, null);
        if (cursor1 != null) {
            if (cursor1.getCount() > 0 && cursor1.moveToFirst()) {
                noteId = cursor1.getLong(0);
            }
            cursor1.close();
        }
        try {
            String title = noteinfor.getFihNoteName();
            ContentValues valuesFolder = new ContentValues();
            if (parentId != 0) {
                Uri folder = Uri.withAppendedPath(NotePadColumns.CONTENT_URI,
                        String.valueOf(parentId));
                resolver.update(folder, valuesFolder, null, null);
            }

            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("image", false);
            values.put("record", noteinfor.getFihHasRecord());
            values.put("favorite", noteinfor.getFihIsFav());
            values.put("memory", memory);
            values.put("parent", parentId);

            // A new row gets created set to now, the note path, the current external storage
            // volume id and visible 1. An existing row keeps its created value; only the shared
            // fields plus modified are rewritten.
            if (noteId == -1) {
                values.put("created", System.currentTimeMillis());
                values.put("modified", noteinfor.getModifyDate());
                values.put("note", path);
                values.put("storageId", getCurrentStorageId(context));
                values.put("visible", 1);
                resolver.insert(NotePadColumns.CONTENT_URI, values);
            } else {
                values.put("modified", noteinfor.getModifyDate());
                Uri texturi = Uri.withAppendedPath(NotePadColumns.CONTENT_URI,
                        String.valueOf(noteId));
                resolver.update(texturi, values, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(noteId > 0) {
                Uri texturi = Uri.withAppendedPath(NotePadColumns.CONTENT_URI,
                        String.valueOf(noteId));
                resolver.delete(texturi, null, null);
            }
        }
        return true;
    }

    /**
     * Builds a note directory name from the local time to the second, in the form
     * note_<yyyyMMddHHmmss>.note. Two calls within the same second return the same name.
     */
    public static String creatNoteSigalName() {
        StringBuilder name = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String recTime = sdf.format(new Date(System.currentTimeMillis()));
        name.append("note_").append(recTime).append(".note");
        return name.toString();
    }

    /**
     * Deletes every type 0 row whose note path no longer exists on disk. Rows of other types, such
     * as the type 1 folder row created by scanStorage, are not checked. An exception ends the walk
     * and is logged, leaving the remaining rows unchecked; the cursor is closed either way.
     */
    public static void clearNotExistFile(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(NotePadColumns.CONTENT_URI, new String[] {
            "note"
        }, "type = 0", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path;
                    do {
                        path = cursor.getString(0);
                        File notePath = new File(path);
                        if (!notePath.exists() && !notePath.isDirectory()) {
                            // The delete matches on note path, so every row sharing that path is
                            // removed at once.
                            resolver.delete(NotePadColumns.CONTENT_URI, "note=?",
                                    new String[] { path });
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                LogTool.logD("NoteUtils", "clearNotExistFile error : " + e.toString());
            } finally {
                cursor.close();
            }
        }
    }
    
    /**
     * Deletes only the note's index.xml and leaves the rest of the folder in place. A missing file
     * is ignored.
     */
    public static void noteKillerIfError(String path) {
        File file = new File(path + File.separator + "index.xml");
        if (file.exists()) {
            file.delete();
        }
    }
    
    /**
     * Imports note directories found under .notes on each storage volume into the provider. It
     * first finds or creates a type 1 row titled ScannedNotes to act as their parent. For each
     * subdirectory without a row, it builds one from either the old index.xml format or NoteInfor,
     * and deletes directories that cannot be parsed. Plain files in .notes other than .nomedia are
     * deleted. At the end, the ScannedNotes row is removed again if no row names it as parent.
     */
    public static void scanStorage(Context context) {
        StorageManagerHelper smh = StorageManagerHelper.getInstance(context);
        StorageVolumeHelper[] svh = smh.getVolumeList();
        int len = svh.length;
    
        if (len < 1) {
            return;
        }
    
        Cursor cursor = null;
        long parent = -1;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(NotePadColumns.CONTENT_URI, 
                new String[] { "_id" },
                "title=? and type=?", 
                new String[] { "ScannedNotes", "1" }, null);
            if (cursor == null || cursor.getCount() < 1) {
                ContentValues values = new ContentValues();
                values.put("title", "ScannedNotes");
                Long now = System.currentTimeMillis();
                values.put("created", now);
                values.put("modified", now);
                values.put("type", 1);
                Uri uri = resolver.insert(NotePadColumns.CONTENT_URI, values);
                // The new row's id is taken from the last segment of the returned Uri. If the
                // query, insert or parse throws, parent stays -1 and the method returns below
                // without scanning.
                parent = Integer.valueOf(uri.getLastPathSegment()).intValue();
            } else if (cursor.moveToFirst()){
                parent = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    
        if (parent == -1) {
            return;
        }
    
        for (int i = 0; i < len; i++) {
            String path = svh[i].getPath();
            if (path == null) {
                continue;
            }
            File scannedNotes = new File(path, ".notes");
            if (!scannedNotes.exists() || !scannedNotes.isDirectory()) {
                continue;
            }
            File[] template = scannedNotes.listFiles();
            if (template == null || template.length == 0) {
                continue;
            }
            int lenInner = template.length;
            for (int iInner = 0; iInner < lenInner; iInner++) {
                File temp = template[iInner];
                // The file is deleted first; isDirectory is then false for it, so it is not
                // treated as a note below.
                if (temp.isFile() && !temp.getName().equals(".nomedia")) {
                    temp.delete();
                }
                
                if (temp.isDirectory()) {
                    String notePath = temp.getAbsolutePath();
                    cursor = resolver.query(NotePadColumns.CONTENT_URI, null,
                            "note=?", 
                            new String[] { notePath }, null);
                    // An existing row with this exact path means the note is already imported,
                    // whatever its parent; it is skipped and not refreshed.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.close();
                        Log.d("NoteUtils", "scanStorage, DB has the data: " + notePath);
                        continue;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    
                    // Compatible with old version notes
                    ContentValues values = new ContentValues();
                    
                    // Old-format notes take their fields from index.xml: created comes from the
                    // index timestamp, modified is set to now, and the flags are stored as 1 or 0.
                    // The screenshot shortcut is set only when a thumbnail name is present.
                    if (!NoteDataFactory.isNewVersion(notePath)) {
                        IndexObject io = ParseUtils.parseIndex(temp.getAbsolutePath());
                        if (io == null) {
                            Utils.removeFolder(temp, true);
                            continue;
                        }
                        
                        values.put("title", io.getmTitle());
                        if (!TextUtils.isEmpty(io.getmThumbnail())) {
                            StringBuffer sb = new StringBuffer();
                            sb.append(notePath);
                            sb.append(File.separator);
                            sb.append("screenshots");
                            sb.append(File.separator);
                            sb.append(io.getmThumbnail());
                            
                            values.put("screen_short_cut", sb.toString());
                        }
                        values.put("created", io.getmTimestamp());
                        values.put("modified", System.currentTimeMillis());
                        values.put("favorite", io.getmIsFav() ? 1 : 0);
                        values.put("image", io.getmHasImage() ? 1 : 0);
                        values.put("record", io.getmHasRecord() ? 1 : 0);
                        
                        Log.d("NoteUtils", "scanStorage, insert the old version data to DB");
                    } else {
                        // New-format notes whose info cannot be read are deleted from disk and not
                        // imported. Otherwise the stored create and modify dates pass through
                        // validForUnvalidDate.
                        NoteInfor noteinfor = NoteDataFactory.getNoteInfo(notePath);
                        if (noteinfor == null) {
                            Utils.removeFolder(new File(notePath), true);
                            continue;
                        }
                        
                        if (noteinfor != null) {
                            values.put("title", noteinfor.getFihNoteName());
                            values.put("image", false);
                            values.put("record", noteinfor.getFihHasRecord());
                            values.put("favorite", noteinfor.getFihIsFav());
                            values.put("created", validForUnvalidDate(noteinfor.getCreateDate()));
                            values.put("modified", validForUnvalidDate(noteinfor.getModifyDate()));
                            
                            Log.d("NoteUtils", "scanStorage, insert the odf version data to DB");
                        }
                    }
                    
                    values.put("note", notePath);
                    values.put("memory", Utils.getDirSize(temp));
                    values.put("parent", parent);
                    // The storage id comes from the volume being scanned, not the current external
                    // storage. It is -1 when no volume path matches.
                    values.put("storageId", getStorageIdWithPath(context, path));
                    values.put("visible", 1);
                    Log.d("NoteUtils", "scanStorage, insert the data to DB: " + temp.getAbsolutePath());
                    resolver.insert(NotePadColumns.CONTENT_URI, values);
                }
            }
        }
    
        // Removes the ScannedNotes row when no row names it as parent. The folder row therefore
        // remains only while it has children.
        try {
            cursor = resolver.query(NotePadColumns.CONTENT_URI, null,
                    "parent=?",
                    new String[] { String.valueOf(parent) }, null);
            if (cursor == null || cursor.getCount() < 1) { 
                resolver.delete(NotePadColumns.CONTENT_URI, "_id=?", 
                        new String[] { String.valueOf(parent) });         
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
     * Returns the storage id of the volume whose path string equals the absolute path of the
     * primary external storage directory. It returns -1 when the volume list or the directory is
     * null, or when no path matches. The first match wins.
     */
    public static int getCurrentStorageId(Context context) {

        int currentStorageId = -1;
        StorageManagerHelper storageManager = StorageManagerHelper.getInstance(context);
        StorageVolumeHelper[] volumes = storageManager.getVolumeList();
        File rootFile = Environment.getExternalStorageDirectory();
        if (volumes == null || rootFile ==null) {
            return currentStorageId;
        }
        
        for (int i = 0; i < volumes.length; i++) {
            if (volumes[i].getPath().equals(rootFile.getAbsolutePath())) {
                currentStorageId = volumes[i].getStorageId();
                return currentStorageId;
            }
        }
        return currentStorageId;
    }
    
    /**
     * Returns the storage id of the first volume whose path equals rootPath exactly, or -1 when
     * none does or either input is null. The comparison is plain string equality, so a path that
     * differs only by a trailing separator does not match.
     */
    public static int getStorageIdWithPath(Context context, String rootPath) {
        
        int storageId = -1;
        StorageManagerHelper storageManager = StorageManagerHelper.getInstance(context);
        StorageVolumeHelper[] volumes = storageManager.getVolumeList();
        
        if (volumes == null || rootPath == null) {
            return storageId;
        }
        
        for (int i = 0; i < volumes.length; i++) {
            if (volumes[i].getPath().equals(rootPath)) {
                storageId = volumes[i].getStorageId();
                return storageId;
            }
        }
        return storageId;
    }
}
