/*
 * Requests external-storage write permission for the EvenwellBackupRestoreService backup path and
 * closes without returning a result. onCreate shows the shared rationale dialog, whose OK sends
 * message 1 and triggers a request with code 1, or else requests directly with code 0. A denial
 * under code 0 with no rationale due offers a dialog that leads to the app-settings page. When the
 * activity is destroyed it clears EvenwellBackupRestoreService.openDialog and notifies
 * mBackupLock, so whichever thread waits on that lock can go on after the permission screen ends.
 */
package com.melrolia.note.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.melrolia.note.R;
import com.melrolia.note.backup.EvenwellBackupRestoreService;

public class EvenwellBackupPermissionRequestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rationale is due only after an earlier plain denial. In that case the explanation
        // comes first and the request follows from the handler.
        if (PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRationaleThenRequest();
        } else {
            ActivityCompat.requestPermissions(EvenwellBackupPermissionRequestActivity.this,
                    new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 0);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // An interrupted request gives an empty array, and the activity just closes. onDestroy
        // still releases the lock waiter.
        if (grantResults.length <= 0) {
            finish();
            return;
        }

        // Only the direct request (code 0) can go on to the settings dialog after a denial.
        // Results under code 1 always finish.
        if (requestCode == 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish();
            } else {
                showSettingsDialogIfDenied();
            }
        } else {
            finish();
        }
    }

    private void showRationaleThenRequest() {
        PermissionDialogs
                .showRationaleDialog(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                // The storage permission maps to message 1 in PermissionDialogs,
                                // so this is the only message that makes the request.
                                if (msg.what == 1) {
                                    ActivityCompat.requestPermissions(EvenwellBackupPermissionRequestActivity.this,
                                            new String[] {
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            }, 1);
                                }
                                super.handleMessage(msg);
                            }
                        });
    }

    private void showSettingsDialogIfDenied() {
        // No rationale after a denial means the system will not show the prompt again, so the
        // settings page is the only remaining route.
        if (!PermissionChecker.shouldShowRationale(EvenwellBackupPermissionRequestActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showSettingsDialog(EvenwellBackupPermissionRequestActivity.this);
        } else {
            finish();
        }
    }

    /**
     * Both buttons cast the context to Activity and finish it. Settings is opened with
     * startActivity rather than for a result, so the grant is never seen here.
     */
    private static void showSettingsDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.permission_dialog_setting)
                .setNegativeButton(R.string.permission_dialog_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                ((Activity) context).finish();
                            }
                        })
                .setPositiveButton(R.string.permission_dialog_goto_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.melrolia.note", null);
                                intent.setData(uri);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            }
                        })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // notify needs the monitor of mBackupLock. Changing openDialog under that lock makes the
        // new value visible to the thread it wakes.
        synchronized (EvenwellBackupRestoreService.mBackupLock) {
            EvenwellBackupRestoreService.openDialog = false;
            EvenwellBackupRestoreService.mBackupLock.notify();
        }
    }

}
