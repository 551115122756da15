/*
 * Covers the screen that asks for storage again when quick note is turned on after storage access
 * was lost. Setup runs the list's first start (privacy dialog, storage grant), then revokes
 * storage and turns quick note on. It builds the permission screen from the intent the list
 * started. Each test answers that screen's one request and checks whether the quick note service
 * starts.
 */
package com.melrolia.quicknote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melrolia.note.BaseNoteActivity;
import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class QuickNotePermissionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private QuickNotePermissionActivity asking;

    /**
     * Starts the list, turns quick note on from its menu while storage is no longer granted, and
     * starts the permission screen the list asked for.
     */
    @Before
    public void turnOnWithoutStorage() {
        // Resets the static privacy flag so the list shows its privacy dialog again in this test.
        BaseNoteActivity.privacyAccepted = false;
        // Overlay drawing is allowed, so only the storage permission stands between the menu and
        // the service.
        ShadowSettings.setCanDrawOverlays(true);
        NotesActivity a = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The permission is granted in the shadow before the result is delivered, so the list's
        // later checks see it as held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        shadowOf(Looper.getMainLooper()).idle();

        // Revoked again so that turning quick note on has to go through the permission screen.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(a).clickMenuItem(R.id.menu_enable_quicknote);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(QuickNotePermissionActivity.class.getName(), started.getComponent().getClassName());
        asking = Robolectric.buildActivity(QuickNotePermissionActivity.class, started).setup().get();
    }

    private void answer(int result) {
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        // The screen must ask for exactly the storage permission and finish once answered,
        // whatever the answer.
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, asked.requestedPermissions);
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { result });
        assertTrue(asking.isFinishing());
    }

    @Test
    public void itAsksForStorageThenStartsQuickNote() {
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(QuickNoteService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aRefusalStartsNothing() {
        answer(PackageManager.PERMISSION_DENIED);
        // A refusal must leave the started-service queue empty.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
