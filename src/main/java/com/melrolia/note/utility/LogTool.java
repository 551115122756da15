/*
 * Wraps android.util.Log behind two boolean gates so call sites never check flags themselves. The
 * plain methods (logI, logV, logD, logW, logE, logWTrack, logWAllTrack) log only when DEBUG is
 * true. The F-prefixed methods, LogETrack and LogEAllTrack also log when FORCE_DEBUG is true. The
 * Track variants append a caller location read from the current thread's stack trace, either one
 * frame (TRACK{...}) or the whole chain (TRACKALL{...}). Both flags are set to true, so every
 * method writes to the log.
 */
package com.melrolia.note.utility;

import android.util.Log;

public class LogTool {
    public static final boolean DEBUG = true;
    /**
     * Lets the F-prefixed methods keep logging even when DEBUG is false; it has no effect on the
     * plain methods.
     */
    public static final boolean FORCE_DEBUG = true;
    
    public static void logI(String TagName, String log) {
        if (DEBUG) {
            Log.i(TagName, log);
        }
    }
    public static void logFI(String TagName, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.i(TagName, log);
        }
    }
    
    public static void logV(String TagName, String log) {
        if (DEBUG) {
            Log.v(TagName, log);
        }
    }
    public static void logFV(String TagName, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.v(TagName, log);
        }
    }
    
    
    public static void logD(String TagName, String log) {
        if (DEBUG) {
            Log.d(TagName, log);
        }
    }
    public static void logFD(String TagName, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.d(TagName, log);
        }
    }
    

    
    public static void logW(String TagName, String log, Throwable e) {
        if (DEBUG) {
            Log.w(TagName, log, e);
        }
    }
    public static void logFW(String TagName, String log, Throwable e) {
        if (DEBUG || FORCE_DEBUG) {
            Log.w(TagName, log, e);
        }
    }
    public static void logW(String TagName, String log) {
        if (DEBUG) {
            Log.w(TagName, log);
        }
    }
    
    public static void logFW(String TagName, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.w(TagName, log);
        }
    }
    

    public static void logWTrack(String tag, String log) {
        if (DEBUG) {
            Log.w(tag, log + " " + track());
        }
    }
    

    public static void logWAllTrack(String tag, String log) {
        if (DEBUG) {
            Log.w(tag, log + " " + allTrack());
        }
    }
    
    public static void logE(String TagName, String log) {
        if (DEBUG) {
            Log.e(TagName, log);
        }
    }
    
    public static void logE(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, msg, tr);
        }
    }
    
    public static void logFE(String TagName, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.e(TagName, log);
        }
    }
    
    public static void logFE(String tag, String msg, Throwable tr) {
        if (DEBUG || FORCE_DEBUG) {
            Log.e(tag, msg, tr);
        }
    }
    

    /**
     * Uses the forced gate, unlike logWTrack, which checks DEBUG alone.
     */
    public static void LogETrack(String tag, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.e(tag, log + " " + track());
        }
    }
    

    public static void LogEAllTrack(String tag, String log) {
        if (DEBUG || FORCE_DEBUG) {
            Log.e( tag, log + " " + allTrack());
        }
    }
    

    /**
     * Returns the full caller chain for use inside custom messages, or an empty string when both
     * flags are false.
     */
    public static String getAllTrack() {
        if (DEBUG || FORCE_DEBUG) {
            return allTrack();
        }
        return "";
    }
    
    // Frames from index 4 on skip the stack-walking and LogTool calls themselves
    private static String allTrack(){
        String allTracks = "";
        StackTraceElement[] straceTraceElements = Thread.currentThread().getStackTrace();
        int length = straceTraceElements.length;
        // When the stack has four or fewer frames the loop never runs and the result is just
        // TRACKALL{}.
        for (int i = 4; i < length; i++) {
            String file = straceTraceElements[i].getFileName();
            int line = straceTraceElements[i].getLineNumber();
            String method = straceTraceElements[i].getMethodName();
            // Each frame ends with <- so the text reads from the nearest caller outward, e.g.
            // [A.java:foo(10)]<-[B.java:bar(20)]<-.
            allTracks += "[" + file + ":" + method + "(" + line +")]" + "<-";
        }
        allTracks = "TRACKALL{" + allTracks + "}";
        return allTracks;
    }

    private static String track(){
        String allTracks = "";
        StackTraceElement[] straceTraceElements = Thread.currentThread().getStackTrace();
        // Reads index 4 directly, so the stack must be at least five frames deep; only that one
        // frame is reported.
        String file = straceTraceElements[4].getFileName();
        String method = straceTraceElements[4].getMethodName();
        int line = straceTraceElements[4].getLineNumber();
        allTracks = "TRACK{" + file + ":" + method + "(" + line + ")}";

        return allTracks;
    }
}
