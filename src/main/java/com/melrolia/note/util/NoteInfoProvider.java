package com.melrolia.note.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melrolia.note.R;

/**
 * Build-time note settings (resources) and the note-info flag. Until init runs, the settings
 * count as unavailable and PhoneUtil falls back to the manufacturer list.
 */
public class NoteInfoProvider {

    private static final String PREF_NOTE_INFO_SHOWN = "com.melrolia.note.note.info.shown";
    private static Context appContext;

    private NoteInfoProvider() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean isInfoAvailable() {
        return appContext != null;
    }

    // Whether the device's note-info (data usage) notice was already shown to the user.
    public static boolean isNoteInfoShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_NOTE_INFO_SHOWN, false);
    }

    // Creation stamp for a new note document: the current time in milliseconds.
    public static String getCreationStamp(Context context) {
        return String.valueOf(System.currentTimeMillis());
    }

    // Same stamp, for a converted note document.
    public static String getConvertedNoteCreationStamp(Context context) {
        return getCreationStamp(context);
    }

    // Limit of a note's text (all pages together, as the editor counts it); 0 or less means no limit.
    public static int getMaxContentLength(Context context) {
        return context.getResources().getInteger(R.integer.note_content_max_length);
    }
}
