/*
 * Device checks and an activity launcher. isVendorPhone decides whether the device belongs to a
 * fixed set of manufacturers, either from the reported manufacturer property or from a boolean
 * resource, depending on NoteInfoProvider. startActivitySafely launches an intent only when some
 * activity can handle it.
 */
package com.melrolia.note.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melrolia.note.R;

import java.lang.reflect.Method;

public class PhoneUtil {

    private static final String TAG = PhoneUtil.class.getName();

    public static final String [] VENDOR_MANUFACTURERS = new String [] {
        "Sampleview",
        "Exampleco Phone Group",
        "EPG",
        "Exampleco"};

    private PhoneUtil() {}

    /**
     * Reads the ro.product.manufacturer system property through reflection on the hidden
     * SystemProperties class. Any failure yields an empty string, which matches no entry in the
     * list.
     */
    public static String getManufacturer() {
        String manufacturer;

        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);
            manufacturer = (String)get.invoke(c, "ro.product.manufacturer");
        } catch (Exception e) {
            manufacturer = "";
            Log.w(TAG, "Can't get ro.product.manufacturer value");
        }

        return manufacturer;
    }

    public static boolean isVendorPhone(Context context) {
        boolean res = false;
        if (!NoteInfoProvider.isInfoAvailable()) {
            for (int i = 0 ; i < VENDOR_MANUFACTURERS.length ; i++) {
                // Case-insensitive exact match; the property is read again on each iteration.
                if (VENDOR_MANUFACTURERS[i].equalsIgnoreCase(getManufacturer())) {
                    res = true;
                    break;
                }
            }
        } else {
            res = context.getResources().getBoolean(R.bool.config_isFihPhone);
        }
        return res;
    }

    /**
     * If no Activity found to handle Intent, it would not throw exception.
     * Instead, show a toast message telling user no activity was found to handle your action.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        // With no matching activity the user sees a toast instead of an ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, R.string.toast_no_activity_found);
        }
    }
}
