/*
 * Robolectric tests of the share target. Each test sends an ACTION_SEND intent to
 * HandleSharingActivity, accepts the privacy dialog, and checks what became of the shared text or
 * file. An accepted share starts NoteViewEditorActivity with a note uri, and its row is read back
 * through the content resolver by column. A refused share must finish with a toast and store no
 * row with type 0. share waits for the activity to finish for up to 500 rounds of a looper idle
 * plus a 50 ms sleep, about 25 seconds.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.melrolia.note.permission.MainPermissionActivity;
import com.melrolia.note.provider.NoteContract;

import com.melrolia.quicknote.FloatWindowManager;
import com.melrolia.quicknote.QuickNoteService;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandleSharingActivityTest {

    @Before
    public void grant() {
        // privacyAccepted is static and outlives a test, so it is cleared here; every test then
        // gets the privacy dialog that share accepts.
        BaseNoteActivity.privacyAccepted = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the activity as the share sheet does, accepts the privacy dialog, and waits for the save. */
    private HandleSharingActivity share(Intent intent) throws Exception {
        // setClass makes the intent explicit, as the share sheet's chosen target would be.
        intent.setClass(RuntimeEnvironment.getApplication(), HandleSharingActivity.class);
        HandleSharingActivity a = Robolectric.buildActivity(HandleSharingActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Finishing is the signal that the share has been handled, whether it was accepted or
        // refused.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return a;
    }

    @Test
    public void sharedTextBecomesANoteThatOpens() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Recipe").putExtra(Intent.EXTRA_TEXT, "Flour and water");
        HandleSharingActivity a = share(send);
        // Starting the editor is the sign of success, and share_text marks that it came from a
        // share.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(NoteViewEditorActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("share_text", false));
        // The subject becomes the title column and the text becomes the content column.
        assertEquals("Recipe", column(open.getData(), "title"));
        assertEquals("Flour and water", column(open.getData(), "content"));
    }

    @Test
    public void sharedTextIsSavedWhenThePermissionIsGrantedOnThePermissionScreen() throws Exception {
        // The permission is denied first so that the activity has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Recipe").putExtra(Intent.EXTRA_TEXT, "Flour and water")
                .setClass(RuntimeEnvironment.getApplication(), HandleSharingActivity.class);
        // The activity is built directly instead of through share, because share would wait for a
        // finish that must not happen here.
        HandleSharingActivity a = Robolectric.buildActivity(HandleSharingActivity.class, send).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Denying in the system dialog must send the user to MainPermissionActivity.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        Intent guide = shadowOf(a).getNextStartedActivity();
        assertEquals(MainPermissionActivity.class.getName(), guide.getComponent().getClassName());
        assertFalse(a.isFinishing()); // a finishing activity gets no result from the guide

        // The guide answers RESULT_CANCELED below, yet the save must still go ahead because the
        // permission is granted by then.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The guide's intent is cleared, so the poll below sees only the editor start.
        shadowOf(a).clearNextStartedActivities();
        shadowOf(a).receiveResult(guide, Activity.RESULT_CANCELED, null);
        Intent open = null;
        // The poll allows up to 500 rounds of 50 ms for the save to start the editor.
        for (int i = 0; i < 500 && open == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            open = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(NoteViewEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Flour and water", column(open.getData(), "content"));
    }

    @Test
    public void sharedTextFileBecomesTheNoteText() throws Exception {
        File file = File.createTempFile("shared", ".txt");
        Files.write(file.toPath(), "Line one\r\nLine two".getBytes("UTF-8"));
        Intent open = shadowOf(share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)))).getNextStartedActivity();
        // CRLF line ends come out as LF with a newline after the last line: "Line one\r\nLine two"
        // becomes "Line one\nLine two\n".
        assertEquals("Line one\nLine two\n", column(open.getData(), "content"));
    }

    @Test
    public void otherTypesAreRefused() throws Exception {
        File file = File.createTempFile("shared", ".png");
        Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        HandleSharingActivity a = share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        // A png stream is refused with the general failure toast rather than the empty one.
        assertRefused(a, R.string.fih_notepad_share_fail);
    }

    @Test
    public void anEmptyTextFileIsRefused() throws Exception {
        // createTempFile leaves the file with no bytes, which must give the empty-file message.
        File file = File.createTempFile("shared", ".txt");
        HandleSharingActivity a = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        assertRefused(a, R.string.fih_notepad_share_fail_empty);
    }

    @Test
    public void aFileOfTheAppItselfIsNotRead() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "private.txt");
        Files.write(file.toPath(), "secret".getBytes("UTF-8"));
        HandleSharingActivity a = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        // A file in the app's own data directory is refused with the same toast as an empty file,
        // so its text never becomes a note.
        assertRefused(a, R.string.fih_notepad_share_fail_empty);
    }

    @Test
    public void whileTheFloatingButtonIsOnTheShareBecomesAQuickNote() throws Exception {
        Field instance = FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The static singleton is cleared by reflection, so the button check below sees a manager
        // made in this test.
        instance.set(null, null);
        // Starting the service brings up the floating button; the loop waits up to 500 rounds of
        // 20 ms for it to show.
        ServiceController<QuickNoteService> service = Robolectric.buildService(QuickNoteService.class).create().startCommand(0, 1);
        try {
            for (int i = 0; i < 500 && !FloatWindowManager.getInstance().isFloatButtonShowing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            HandleSharingActivity a = share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, "Recipe").putExtra(Intent.EXTRA_TEXT, "Flour and water"));
            // With the button showing, no editor opens; the share must instead be stored straight
            // away and confirmed by the quick-note toast.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(a.getString(R.string.quick_note_save_successed), ShadowToast.getTextOfLatestToast());
            try (Cursor c = a.getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                    new String[] { "title", "content" }, "type = 0", null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("Recipe", c.getString(0));
                assertEquals("Flour and water", c.getString(1));
            }
        } finally {
            // destroy runs in finally, so the service stops even when an assertion fails.
            service.destroy();
        }
    }

    /**
     * A refusal means the activity is finishing, no editor was started, the given toast was the
     * last one, and no type 0 row exists.
     */
    private static void assertRefused(HandleSharingActivity a, int toast) {
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(toast), ShadowToast.getTextOfLatestToast());
        try (Cursor c = a.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, "type = 0", null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * Reads one named column of the note row the uri points at; the assertion fails when no row is
     * there.
     */
    private static String column(Uri note, String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(note, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(c.getColumnIndex(name));
        }
    }
}
