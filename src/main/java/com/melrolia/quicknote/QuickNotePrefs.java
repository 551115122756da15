/*
 * Stores the quick note clipboard text, SMS phone number and draft title and content as strings in
 * the app's default SharedPreferences under fixed keys. Every write calls commit, which finishes
 * writing before returning, and every read returns null for a missing key.
 */
package com.melrolia.quicknote;

import android.content.Context;
import android.preference.PreferenceManager;

public class QuickNotePrefs {
    private static void putString(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value).commit();
    }

    private static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, null);
    }

    private static void removeString(Context context, String key) {
        // Putting null removes the key in SharedPreferences, so getString then returns null.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, null).commit();
    }

    public static String getClipboard(Context context) {
        return getString(context,
                "quick_note_content_provider_clipboard");
    }

    public static void setClipboard(Context context, String content) {
        putString(context,
                "quick_note_content_provider_clipboard",
                content);
    }

    public static void clearClipboard(Context context) {
        removeString(context,
                "quick_note_content_provider_clipboard");
    }

    /**
     * This class only reads the phone number; none of its methods writes that key.
     */
    public static String getPhoneNumber(Context context) {
        return getString(context,
                "quick_note_content_provider_phonenumber");
    }

    public static String getContent(Context context) {
        return getString(context,
                "quick_note_content_provider_content");
    }

    public static void setContent(Context context, String content) {
        putString(context,
                "quick_note_content_provider_content",
                content);
    }

    public static String getTitle(Context context) {
        return getString(context,
                "quick_note_content_provider_title");
    }

    public static void setTitle(Context context, String title) {
        putString(context,
                "quick_note_content_provider_title", title);
    }

    /**
     * Clears both draft keys with two separate commits, one per key.
     */
    public static void clearContentAndTitle(Context context) {
        removeString(context,
                "quick_note_content_provider_content");
        removeString(context,
                "quick_note_content_provider_title");
    }

    /**
     * True only when title and content are each missing or empty: title "" with content null
     * counts as empty, while title "a" with any content does not. Each key is read twice, once for
     * the null check and once for isEmpty.
     */
    public static boolean isBufferEmpty(Context context) {
        return (getString(context,
                "quick_note_content_provider_title") == null || getString(
                context, "quick_note_content_provider_title")
                .isEmpty())
                && (getString(
                        context,
                        "quick_note_content_provider_content") == null ||
                        getString(context, "quick_note_content_provider_content")
                        .isEmpty());
    }
}
