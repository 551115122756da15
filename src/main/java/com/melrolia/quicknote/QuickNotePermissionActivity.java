/*
 * onCreate checks whether the permission is already held. If it is, the activity starts the
 * service and finishes at once. Otherwise it asks the system and waits for
 * onRequestPermissionsResult, which either starts the service or just finishes. Either way the
 * activity ends without setting any content of its own.
 */
package com.melrolia.quicknote;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.melrolia.note.permission.PermissionChecker;

/**
 * Activity that gets the external-storage write permission quick notes are saved with, then
 * starts QuickNoteService and closes.
 */
public class QuickNotePermissionActivity extends Activity {
	private static final int REQUEST_CODE_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkStoragePermission();
	}

    private void checkStoragePermission(){
        if (PermissionChecker.hasPermission(QuickNotePermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            startQuickNote();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial and the
        // activity just finishes.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startQuickNote();
        } else {
            finish();
        }
    }

    private void startQuickNote() {
        startService(new Intent(this, QuickNoteService.class));
        finish();
    }
}
