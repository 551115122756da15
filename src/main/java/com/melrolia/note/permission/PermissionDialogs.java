/*
 * Builds the two shared permission dialogs. One offers a jump to this package's app-details
 * settings page. The other explains why a permission is needed and, on OK, sends the caller's
 * Handler a message code chosen from the permission name, so the caller decides what to request
 * next. Both set the light device dialog theme on the given context first and cannot be cancelled.
 */
package com.melrolia.note.permission;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.melrolia.note.R;

public class PermissionDialogs {
    
    /**
     * The close button has no listener, so it only dismisses. Unlike the activities' own settings
     * dialogs, it never finishes the caller.
     */
    public static void showSettingsDialog(final Context context) {
        context.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.permission_dialog_setting)
                .setNegativeButton(R.string.permission_dialog_close, null)
                .setPositiveButton(R.string.permission_dialog_goto_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.melrolia.note", null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            }
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Each listed permission maps to message codes 1 to 5, for example storage gives 1 and
     * recording gives 2. Any other permission leaves the code at -1, and that value is still sent
     * on OK.
     */
    public static void showRationaleDialog(Context context, String permission, final Handler handler) {
        String content = "";
        int what = -1;
        switch (permission) {
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                what = 1;
                break;
            case Manifest.permission.RECORD_AUDIO:
                what = 2;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                what = 3;
                break;
            case Manifest.permission.READ_CONTACTS:
                what = 4;
                break;
            case Manifest.permission.WRITE_CALENDAR:
                what = 5;
                break;
            default:
        
                break;
        }
        // The same rationale string is shown for every permission, so the mapping above only
        // affects the message code.
        content = context.getString(R.string.permission_request_rationale);
        context.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        // The anonymous listener can only capture a final local, so the code chosen in the switch
        // is copied here.
        final int whatt = what;
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(content)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message is queued on the handler's looper, so the caller's
                        // handleMessage runs after the click returns, not inside it.
                        handler.sendEmptyMessage(whatt);
                    }
                })
                .show();
    }
}
