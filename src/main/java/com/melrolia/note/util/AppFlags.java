package com.melrolia.note.util;

/**
 * Application Status & Configurations
 * */
public class AppFlags {
    private static boolean sNoteModified = false;
    private static boolean sLoading = true;
    private static boolean sPageModified = false;

    /**
     * While loading, only clearing is accepted. With sLoading true, setNoteModified(true) leaves
     * sNoteModified false until setLoading(false).
     */
    public static void setNoteModified(boolean modified) {
        if ( !sLoading || !modified) {
            sNoteModified = modified;
        }
    }

    public static boolean isNoteModified() {
         return sNoteModified;
    }

    public static void setLoading(boolean loading) {
        sLoading = loading;
    }

    public static boolean isLoading() {
        return sLoading;
    }

    public static void setPageModified(boolean modified) {
        sPageModified = modified;
    }

    public static boolean isPageModified() {
        return sPageModified;
    }
}
