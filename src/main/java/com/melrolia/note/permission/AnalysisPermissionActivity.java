/*
 * Asks for the phone-state permission and, once it is held, starts statistics reporting through
 * StatsReporter.setupAnalysis with the application context before closing. onCreate stores itself
 * in the static activity field and then runs the check: a granted permission goes straight to
 * setup, and otherwise the user sees a rationale dialog or a direct system request. Results come
 * back to onRequestPermissionsResult, and the three request codes tell each path apart. A denial
 * that cannot be asked again leads to a settings dialog, and onActivityResult checks the
 * permission again when the settings page returns.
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
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.melrolia.note.R;
import com.melrolia.note.analysis.StatsReporter;

public class AnalysisPermissionActivity extends Activity {
    /**
     * Holds the most recently created instance until it is destroyed. The helpers and the dialog
     * callback use it as the activity.
     */
    private static Activity activity;
    /**
     * These codes let onRequestPermissionsResult and onActivityResult tell which step produced a
     * result: a direct request, a request after the rationale, or a return from the settings page.
     */
    private static final int REQUEST_PERMISSIONS = 256;
    private static final int REQUEST_PERMISSIONS_WITH_RATIONALE = 257;
    private static final int REQUEST_PERMISSION_ANALYSIS_FROM_SETTING = 258;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before checkAndRequestPermission, because the rationale and request
        // helpers read the static field rather than this.
        activity = this;
        checkAndRequestPermission();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only while it still points at this instance, so a newer instance
        // that has already replaced it keeps its reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * There are three outcomes. Already granted leads to setup. Not granted with a rationale due,
     * which happens after an earlier plain denial, shows the explanation. Otherwise the system
     * request opens directly.
     */
    private void checkAndRequestPermission() {
        if (!hasPhoneStatePermission()) {
            if (shouldShowPhoneRationale()) {
                showRationaleDialog(this);
            } else {
                requestPhonePermission();
            }
        } else {
            setupAnalysisAndFinish();
        }
    }

    private boolean hasPhoneStatePermission() {
        return PermissionChecker.hasPermission(this, Manifest.permission.READ_PHONE_STATE);
    }

    private boolean shouldShowPhoneRationale() {
        return PermissionChecker.shouldShowRationale(activity, Manifest.permission.READ_PHONE_STATE);
    }

    private void requestPhonePermission() {
        ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.READ_PHONE_STATE
        }, REQUEST_PERMISSIONS);
    }
    
    private void showRationaleDialog(Context context) {
        context.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        // The dialog cannot be cancelled, so OK is the only way out and it always leads to a
        // second request.
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.permission_request_rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rationale code makes a later denial simply finish instead of
                        // offering the settings dialog.
                        ActivityCompat.requestPermissions(activity, new String[] {
                                Manifest.permission.READ_PHONE_STATE
                        }, REQUEST_PERMISSIONS_WITH_RATIONALE);
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        // An empty result array, as happens when the request is interrupted, closes the activity
        // without setup.
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_PERMISSIONS:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setupAnalysisAndFinish();
                    } else {
                        handleDeniedPermission();
                    }
                    break;
                case REQUEST_PERMISSIONS_WITH_RATIONALE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setupAnalysisAndFinish();
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    /**
     * After a denial, no rationale being due means the system will not prompt again, so only the
     * settings page can grant it. If a rationale is still due, the user just declined and the
     * activity closes.
     */
    private void handleDeniedPermission() {
        if (!shouldShowPhoneRationale()) {
            showSettingsDialog(activity);
        } else {
            finish();
        }
    }

    private void setupAnalysisAndFinish() {
        Log.e("jordan", "setupAnalysisUtil");
        StatsReporter.setupAnalysis(getApplicationContext());
        finish();
    }

    private void showSettingsDialog(final Context context) {
        context.setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog);
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.permission_dialog_setting)
                .setNegativeButton(R.string.permission_dialog_close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                finish();
                            }
                        })
                .setPositiveButton(R.string.permission_dialog_goto_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Opens this package's app-details page for a result, so
                                // onActivityResult can check the permission again with code 258.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", "com.melrolia.note", null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_PERMISSION_ANALYSIS_FROM_SETTING);
                            }
                        })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Setup runs only if the user granted the permission while in settings. The activity
        // closes either way.
        if (requestCode == REQUEST_PERMISSION_ANALYSIS_FROM_SETTING) {
            if (hasPhoneStatePermission()) {
                setupAnalysisAndFinish();
            }
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
