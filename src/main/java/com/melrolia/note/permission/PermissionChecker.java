/*
 * Static helpers over ActivityCompat for checking grants, deciding whether a rationale should be
 * shown, testing three permissions at once, and testing the overlay permission. They hold no
 * state.
 */
package com.melrolia.note.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionChecker {

    public static boolean hasPermission(Context context, String permission) {
        return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True after the user has denied once without choosing not to be asked again. Callers treat
     * false after a denial as the cue to send the user to settings.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Storage write, audio recording and phone state are all checked. With denied results of -1,
     * one denial gives a sum of -1 and the method returns false.
     */
    public static boolean hasAllPermissions(Context context) {
        int storage = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int record = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);
        int phone = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE);
        // Denied results are negative, so the sum is zero only when all are granted
        return storage + record + phone == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Settings.canDrawOverlays is called through reflection, with the class as the receiver
     * because the method is static. Below API 23, or when the reflective call throws, the method
     * returns true.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class clsSettings = Class.forName("android.provider.Settings");
                Boolean booRet = (Boolean) clsSettings.getDeclaredMethod("canDrawOverlays", new Class[] {
                            Context.class
                        })
                                .invoke(clsSettings, new Object[] {
                                    context
                                });
                return booRet;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

}
