/*
 * Shows short toasts through one shared Toast built on the application context. Later calls reuse
 * it with new text, so a new message replaces the current one instead of queueing behind it.
 */
package com.melrolia.note.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast sToast;

    public static void showToast(Context context, int resId) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT);
        } else {
            sToast.setDuration(Toast.LENGTH_SHORT);
            sToast.setText(resId);
        }

        sToast.show();
    }

    public static void showToast(Context context, String text) {
        if (sToast == null) {
            sToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            sToast.setDuration(Toast.LENGTH_SHORT);
            sToast.setText(text);
        }

        sToast.show();
    }

}
