package com.melrolia.quicknote;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

import com.melrolia.note.permission.PermissionChecker;

/**
 * Activity that reads the external-storage write permission before its own creation.
 */
public class QuickNotePermissionActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate; it only queries the permission state.
		checkStoragePermission();
		super.onCreate(savedInstanceState);
	}

    private void checkStoragePermission(){
        if (PermissionChecker.hasPermission(QuickNotePermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        } else if (PermissionChecker.shouldShowRationale(QuickNotePermissionActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        }
    }
}
