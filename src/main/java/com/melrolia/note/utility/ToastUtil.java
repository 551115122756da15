/*
 * Shows short toasts through one shared Toast, so a new message replaces the text on screen
 * instead of queuing behind the previous one.
 */
package com.melrolia.note.utility;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private static Toast mToast;

	/**
	 * The first call creates the Toast with the application context, so the cached Toast holds no
	 * Activity. Later calls only swap its text and show it again.
	 */
	public static void showToast(Context ctx, int id) {
		if (mToast == null) {
			mToast = Toast.makeText(ctx.getApplicationContext(), id,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setText(id);
		}
		
		mToast.show();
	}

	public static void showToast(Context ctx, String str) {
		if (mToast == null) {
			mToast = Toast.makeText(ctx.getApplicationContext(), str,
					Toast.LENGTH_SHORT);
		} else {
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setText(str);
		}
		mToast.show();
	}
}
