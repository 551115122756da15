/*
 * Static accessors for quick note flags kept in the default SharedPreferences of the given
 * context. Each setter writes one boolean and commits it synchronously, and each getter gives its
 * own default when the key is absent.
 */
package com.melrolia.quicknote;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class QuickNoteSettings {
    public static boolean isFloatButtonEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key reads as disabled.
        return sp.getBoolean("setting_quick_note_float_button_enable", false);
    }

    public static void setFloatButtonEnabled(Context context, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("setting_quick_note_float_button_enable", enabled);
        // commit writes to storage before returning, so a read right after sees the new value; its
        // boolean result is ignored.
        editor.commit();
    }

    public static boolean hasShownFloatButton(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing in this class writes false to this key, so once markFloatButtonShown runs it
        // reads true from then on.
        return sp.getBoolean("setting_quick_note_float_button_has_enabled", false);
    }

    public static void markFloatButtonShown(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("setting_quick_note_float_button_has_enabled", true);
        editor.commit();
    }

    public static boolean isFloatButtonCreate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Unlike the other flags, an absent key defaults to true.
        return sp.getBoolean("setting_quick_note_float_button_create", true);
    }

    public static void setFloatButtonCreate(Context context, boolean create) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context)
                .edit();
        editor.putBoolean("setting_quick_note_float_button_create", create);
        editor.commit();
    }

    public  static boolean isPhoneOffHook(Context context){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Read-only here; this class has no setter for the key, and an absent key reads as false.
        return sp.getBoolean("setting_quick_note_phone_off_hook", false);
    }
}
