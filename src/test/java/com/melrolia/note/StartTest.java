/*
 * Checks a cold start of the app. start launches NotesActivity with the privacy flag reset,
 * accepts the privacy dialog, grants storage and calls the permission callback by hand. The test
 * then expects the one note saved beforehand in the list and the agreement stored in the default
 * preferences.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.melrolia.note.save.NoteSaveBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app as its host does and goes through the privacy dialog and the permission. */
    static NotesActivity start() {
        BaseNoteActivity.privacyAccepted = false; // a static: other test classes may have set it
        NotesActivity a = Robolectric.buildActivity(NotesActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests, so the grant is made first and the
        // callback is invoked with the request's own code and permissions.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void startListsTheNotesTheProviderHolds() {
        new NoteSaveBuilder(RuntimeEnvironment.getApplication()).withTitle("Shopping")
                .withBody("Milk").withCategory("Home").save();
        NotesActivity a = start();
        ListView list = (ListView) a.findViewById(R.id.list);
        // One note was saved before start, so exactly one row must show.
        assertEquals(1, list.getAdapter().getCount());
        // The agreement flag must have been written as true; false is only the default for when it
        // was never stored.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a)
                .getBoolean("com.melrolia.note.is.privacy.agreed", false));
    }
}
