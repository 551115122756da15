/*
 * Shows a screen whose button opens this package's system app-details page, and closes as soon as
 * that page returns, whether or not storage permission was granted. Any caller that needs the
 * permission has to check it again itself.
 */
package com.melrolia.note.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.melrolia.note.R;

public class MainPermissionActivity extends Activity implements View.OnClickListener {

    private Button giveButton;

    /**
     * onActivityResult never compares against this code, so any returning result closes the
     * screen.
     */
    private static final int REQUEST_PERMISSION_GROUNT_FROM_SETTING = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_permission);
        giveButton = (Button) findViewById(R.id.btn_give_permission);
        giveButton.setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_give_permission) {
            openAppSettings();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches call finish, so the permission check does not change the outcome. The
        // grant has to be read by whoever started this screen.
        if (PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
        finish();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.melrolia.note", null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_PERMISSION_GROUNT_FROM_SETTING);
    }
}
