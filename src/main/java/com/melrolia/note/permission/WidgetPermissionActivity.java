/*
 * Sits between a home-screen widget and the note screens: once storage permission is in place it
 * forwards its own intent to the encrypt dialog, the viewer/editor or the template picker, then
 * finishes. Launching happens when onPermissionGranted is invoked, or when a request under code
 * 2440 or 2441 is granted. A denial under 2440 that can no longer be prompted opens
 * MainPermissionActivity for result 297, and onActivityResult checks the permission again when it
 * returns.
 */
package com.melrolia.note.permission;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.melrolia.note.BaseNoteActivity;
import com.melrolia.note.EncryptDialogActivity;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.TemplateSelectActivity;

public class WidgetPermissionActivity extends BaseNoteActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The incoming intent is reused, so its extras and action go along and only the target class
     * changes. An encrypted-note extra comes first, then any action, and with neither the template
     * picker opens.
     */
    private void launchNoteFromWidget() {
        Intent intent = this.getIntent();
        if (intent.getExtras() != null 
                && intent.getExtras().get("note_encrypted") != null) {
            intent.setClass(this, EncryptDialogActivity.class);
        } else if (intent.getAction() != null) {
            intent.setClass(this, NoteViewEditorActivity.class);
        } else {
            intent.setClass(WidgetPermissionActivity.this, TemplateSelectActivity.class);
        }
        // The extra tells the target screen that the launch came from the widget.
        intent.putExtra("com.melrolia.note.is.from.widget", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPermissionGranted() {
        launchNoteFromWidget();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (grantResults.length <= 0) {
            finish();
            return;
        }
        switch (requestCode) {
            case 2440:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchNoteFromWidget();
                    break;
                } else {
                    // If the system will not show the prompt again, the user is sent to the
                    // settings guide. Otherwise checkStoragePermission asks again.
                    if (!PermissionChecker.shouldShowRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        startPermissionGuide();
                    } else {
                        checkStoragePermission();
                    }
                }
                break;
            // Under this code a denial always leads back to checkStoragePermission, never to the
            // settings guide.
            case 2441:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchNoteFromWidget();
                } else {
                    checkStoragePermission();
                }
                break;
            default:
                break;
        }
    }

    private void startPermissionGuide() {
        if (!PermissionChecker.shouldShowRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setClass(this, MainPermissionActivity.class);
            // The screen opened here only sends the user to system settings. The grant is checked
            // again under code 297 when it returns.
            startActivityForResult(intent, 297);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the settings guide, a missing permission closes this screen, and a granted one
        // forwards the widget intent.
        if (requestCode == 297) {
            if (!PermissionChecker.hasPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                finish();
            } else {
                launchNoteFromWidget();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
