package com.melrolia.note.util;

/**
 * Application Status & Configurations
 * */
public class AppFlags {
    private static boolean sEnabled = false;
    private static boolean sDefaultOn = true;
    private static boolean sDebug = false;

    /**
     * While default-on, only disabling is accepted. With sDefaultOn true, setEnabled(true) leaves
     * sEnabled false until setDefaultOn(false).
     */
    public static void setEnabled(boolean newEnabled) {
        if ( !sDefaultOn || !newEnabled) {
            sEnabled = newEnabled;
        }
    }

    public static boolean isEnabled() {
         return sEnabled;
    }

    public static void setDefaultOn(boolean defaultOn) {
        sDefaultOn = defaultOn;
    }

    public static boolean isDefaultOn() {
        return sDefaultOn;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
