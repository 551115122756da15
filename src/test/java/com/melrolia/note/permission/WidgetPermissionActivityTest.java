/*
 * Checks how WidgetPermissionActivity forwards a home-screen widget's intent once its privacy
 * dialog is accepted. Before each test privacyAccepted is cleared, storage permission is granted
 * and a note is saved through NoteSaveBuilder so its content uri is known. fromWidget starts the
 * activity, presses the dialog's positive button and returns the intent it started, which must
 * carry the from-widget flag. A view intent leads to the editor, an empty intent to the template
 * picker, and a note marked encrypted first to EncryptDialogActivity, which enterPassword drives
 * by hand. The password tests check whether the editor is started and that privacyAccepted stays
 * false when it is not.
 */
package com.melrolia.note.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.melrolia.note.BaseNoteActivity;
import com.melrolia.note.EncryptDialogActivity;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.TemplateSelectActivity;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.save.NoteSaveBuilder;
import com.melrolia.note.util.FileEncryptor;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetPermissionActivityTest {
    private String path;
    private Uri note;

    @Before
    public void noteOnTheDevice() {
        // privacyAccepted is static and outlives a test, so it is cleared to make each test meet
        // the privacy dialog again.
        BaseNoteActivity.privacyAccepted = false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // save returns the note's folder path, the value kept in the row's note column and used
        // below to find its id.
        path = new NoteSaveBuilder(RuntimeEnvironment.getApplication()).withTitle("Diary")
                .withBody("Sunny").withCategory("Home").save();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                NoteContract.NOTES_CONTENT_URI, new String[] { "_id" }, "note=?", new String[] { path }, null)) {
            assertTrue(c.moveToFirst());
            note = ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, c.getLong(0));
        }
    }

    /** Starts the activity with the widget's intent, accepts the privacy dialog, returns what it started. */
    private static Intent fromWidget(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), WidgetPermissionActivity.class);
        // setup runs the activity up to resume, which shows the privacy dialog accepted on the
        // next line.
        WidgetPermissionActivity a = Robolectric.buildActivity(WidgetPermissionActivity.class, intent).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper, so the activity has started the next
        // screen and is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        // Every forwarded intent is marked as coming from the widget.
        assertTrue(next.getBooleanExtra("com.melrolia.note.is.from.widget", false));
        return next;
    }

    /**
     * Types the password into the dialog of the EncryptDialogActivity the widget started, or
     * cancels the dialog for null. The framework's showDialog calls onCreateDialog(int, Bundle);
     * Robolectric's shadow calls only onCreateDialog(int), so the test shows the dialog as the
     * framework does.
     */
    private static EncryptDialogActivity enterPassword(Intent started, String password) throws Exception {
        EncryptDialogActivity a = Robolectric.buildActivity(EncryptDialogActivity.class, started).setup().get();
        Method create = EncryptDialogActivity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
        create.setAccessible(true);
        AlertDialog dialog = (AlertDialog) create.invoke(a, 17, null);
        dialog.show();
        if (password != null) {
            ((EditText) dialog.findViewById(R.id.password)).setText(password);
        }
        dialog.getButton(password != null ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void aWidgetItemOpensItsNote() {
        Intent open = fromWidget(new Intent(Intent.ACTION_VIEW, note));
        assertEquals(NoteViewEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note, open.getData());
    }

    @Test
    public void theWidgetsNewNoteOpensTheTemplates() {
        Intent open = fromWidget(new Intent());
        assertEquals(TemplateSelectActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void anEncryptedNoteOpensAfterItsPassword() throws Exception {
        // Encrypts with password 1234 into encrypt.ml inside the note folder before the widget
        // opens the note.
        FileEncryptor.encryptFile(path, path + "//encrypt.ml", "1234");
        Intent ask = fromWidget(new Intent(Intent.ACTION_VIEW, note)
                .putExtra("note_encrypted", true).putExtra("note_path", path));
        assertEquals(EncryptDialogActivity.class.getName(), ask.getComponent().getClassName());

        Intent open = shadowOf(enterPassword(ask, "1234")).getNextStartedActivity();
        assertEquals(NoteViewEditorActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(note, open.getData());
        // The right password is passed on to the editor as the "password" extra, together with the
        // widget flag.
        assertEquals("1234", open.getStringExtra("password"));
        assertTrue(open.getBooleanExtra("com.melrolia.note.is.from.widget", false));
    }

    @Test
    public void aWrongPasswordOpensNothing() throws Exception {
        FileEncryptor.encryptFile(path, path + "//encrypt.ml", "1234");
        Intent ask = fromWidget(new Intent(Intent.ACTION_VIEW, note)
                .putExtra("note_encrypted", true).putExtra("note_path", path));

        Activity a = enterPassword(ask, "4321");
        // A wrong password starts nothing, finishes the dialog activity with the wrong-password
        // toast and leaves privacyAccepted false.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.note_password_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(BaseNoteActivity.privacyAccepted);
    }

    @Test
    public void cancellingThePasswordOpensNothing() throws Exception {
        // Nothing is encrypted on disk here; the extras alone mark the note as encrypted, which is
        // enough to reach the password dialog.
        Intent ask = fromWidget(new Intent(Intent.ACTION_VIEW, note)
                .putExtra("note_encrypted", true).putExtra("note_path", path));
        Activity a = enterPassword(ask, null);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
        assertFalse(BaseNoteActivity.privacyAccepted);
    }
}
