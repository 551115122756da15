package com.melrolia.note.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage, without a trailing separator.
 */
public class PathUtils {

    /** Where exported images and text files go. */
    public static String exportDir = Environment.getExternalStorageDirectory() + File.separator + "notes" + File.separator + "export";

    /** Temporary folder for shared page images; emptied before each share. */
    public static String rootDir = Environment.getExternalStorageDirectory() + File.separator + ".notetempdata";
}
