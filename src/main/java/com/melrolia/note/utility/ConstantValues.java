/*
 * Holds shared constants: template page item counts, a thumbnail sample size, note storage and
 * export paths, share type codes, export result codes, and the intent action and extra keys for
 * clearing garbage. The path constants are built once, when the class loads, from the external
 * storage directory.
 */
package com.melrolia.note.utility;

import android.os.Environment;

import java.io.File;

public class ConstantValues {
	
    public static final int TEMPLATE_PAGE_ITEM_COUNT = 6;
    public static final int TEMPLATE_PAGE_ITEM_COUNT_SMALL = 3;
    public static final int THUMBNAIL_SAMPLE_SIZE = 4;
    public static final String SAMPLE_PREFIX = "note_";
    public static final String NOTE_FOLDER_NAME = ".notes";
    /**
     * NOTE_PATH ends with a separator, so a file name can be appended directly. NOTE_EXPORT_FOLDER
     * and NOTE_SHARE_TEMP_FOLDER do not end with one.
     */
    public static final String NOTE_PATH = Environment.getExternalStorageDirectory() + File.separator + NOTE_FOLDER_NAME + File.separator;
    public static final String NOTE_TEMP_PNG_NAME = ".temppng";
    public static final String NOTE_TEMP_CACHE_NAME = ".tempcache";
    public static final String NOTE_FOLDER_ID = "folder_id";
    public static final int SHAREIMG = 3;
    public static final int SHARETEXT = 4;
    public static final String NOTE_EXPORT_FOLDER = Environment.getExternalStorageDirectory() + File.separator + "notes" + File.separator + "export";
    
    public static final String NOTE_SHARE_TEMP_FOLDER = Environment.getExternalStorageDirectory() + File.separator + ".notetempdata";

    /**
     * The export codes start at 1, so a zero value matches none of them.
     */
    public static final int EXPORT_RESULT_OK = 1;
    public static final int EXPORT_RESULT_FAIL = 2;
    public static final int EXPORT_RESULT_FILE_EMPTY = 3;
    
    /**
     * The two PARA strings are extra keys sent along with ACTION_CLEAR_GARBAGE.
     */
    public static final String ACTION_CLEAR_GARBAGE = "intent_action_CLEAR_GARBAGE";
    public static final String CLEAR_GARBAGE_PATH_PARA = "clear_garbage_path";
    public static final String CLEAR_GARBAGE_INDEX_OBJECT_PARA = "clear_garbage_index_object";
}
