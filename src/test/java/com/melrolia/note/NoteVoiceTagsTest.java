/*
 * Robolectric tests drive the note editor through recording audio, choosing a notebook and adding
 * tags, and check the outcome on disk or in the notes provider. setUp calls Steps.host() before
 * each test. Notes are built with the shared Steps helpers: a note is created, typed into, saved
 * with R.id.save and closed before Steps.openSaved() reopens it. The recorder panel is read from
 * the application's latest popup window. The notebook and tag pickers are separate activities,
 * built from the intent the editor started; their result is handed back with receiveResult before
 * the editor shows it.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.widget.PopupWindow;

import com.melrolia.note.NoteEditorTest.Steps;
import com.melrolia.note.note3.Note3TagDialogActivity;
import com.melrolia.note.note3.NotebookDialog;
import com.melrolia.note.provider.NoteContract;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A note's voice recording, notebook and tags, from the editor. */
@RunWith(RobolectricTestRunner.class)
public class NoteVoiceTagsTest {
    @Before
    public void setUp() {
        Steps.host();
    }

    /** The host's part: the recorder times the recording by the wall clock, so a second really passes. */
    static void talk() {
        try {
            // The 1100 ms sleep lets a full second of wall time pass with some margin;
            // Steps.idleFor(1) then lets the main thread handle what was posted meanwhile.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of letting the test go on with a shorter
            // recording.
            throw new AssertionError(e);
        }
        Steps.idleFor(1);
    }

    static View panel() {
        // The recorder and player controls live in a PopupWindow, not in the activity's layout, so
        // their buttons are found through the latest popup the application shadow recorded; with
        // no popup this is null, which the permission-denied test checks directly.
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.getContentView();
    }

    static ShadowActivity.PermissionsRequest tapRecord(NoteViewEditorActivity ed) {
        Steps.tap(ed, R.id.record);
        // The request is returned unanswered so each test can pass its own grant result to
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest asked = shadowOf(ed).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        return asked;
    }

    @Test
    public void aRecordingIsSavedWithTheNoteAndPlaysBackTurningItsPages() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "Talk");
        ShadowActivity.PermissionsRequest asked = tapRecord(ed);
        // Both steps are needed: the shadow grant makes later permission checks pass, and
        // onRequestPermissionsResult is the callback the activity acts on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        Steps.idle();
        View recorder = panel();
        // record_stop is clicked once before the first talk and once after the second, with
        // R.id.add tapped between them, so the recording spans about 2.2 s and the tap falls about
        // 1.1 s in.
        recorder.findViewById(R.id.record_stop).performClick();
        talk();
        Steps.tap(ed, R.id.add);
        talk();
        recorder.findViewById(R.id.record_stop).performClick();
        Steps.tap(ed, R.id.save);
        String record = new File(Steps.lastNotePath(), "Attachfiles/Record.amr").getPath();
        assertTrue(new File(record).exists());
        Steps.close();

        // The host's part: the player is told how long the saved file plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record), new ShadowMediaPlayer.MediaInfo(3000, 0));
        NoteViewEditorActivity view = Steps.openSaved();
        // A reopened saved note is expected in normal mode, with the record button still shown and
        // now used for playback.
        assertTrue(view.isNormalMode());
        assertEquals(View.VISIBLE, view.findViewById(R.id.record).getVisibility());
        Steps.tap(view, R.id.record);
        panel().findViewById(R.id.play_pause).performClick();
        // Playback is checked at 500 ms and again at 1500 ms. The add tap came about 1100 ms into
        // the recording, so the first check falls before it (page index 0) and the second after it
        // (page index 1).
        Steps.idleFor(Duration.ofMillis(500));
        assertEquals(0, view.getCurrentIndex());
        Steps.idleFor(Duration.ofMillis(1000));
        assertEquals(1, view.getCurrentIndex());
    }

    @Test
    public void noRecordingStartsWithoutThePermission() {
        NoteViewEditorActivity ed = Steps.newNote();
        ShadowActivity.PermissionsRequest asked = tapRecord(ed);
        ed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        // With the permission denied, no popup opens and no record file is written at the note's
        // record path.
        Steps.idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(new File(ed.getNoteData().getDocument().getRecordPath()).exists());
    }

    /**
     * Reads one column of the last row from Steps.notes() as a long; the tests call it right after
     * a save, reading that row as the note just saved.
     */
    static long lastNoteColumn(String column) {
        try (Cursor c = Steps.notes()) {
            c.moveToLast();
            return c.getLong(c.getColumnIndexOrThrow(column));
        }
    }

    /**
     * Looks up the _id of a type = 1 row with the given title, returning -1 when no row matches.
     */
    static long notebookId(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                null, "type = 1 AND title = ?", new String[] { name }, null)) {
            return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow("_id")) : -1;
        }
    }

    /**
     * Saves a note, closes the editor, reopens the saved note and taps enterEditBtn, so the
     * returned editor edits a note that already has a provider row.
     */
    static NoteViewEditorActivity savedNoteInEditMode() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "Milk");
        Steps.tap(ed, R.id.save);
        Steps.close();
        NoteViewEditorActivity again = Steps.openSaved();
        Steps.tap(again, R.id.enterEditBtn);
        return again;
    }

    @Test
    public void aNewNotebookIsPickedAndTheNoteMovesThereOnSave() {
        NoteViewEditorActivity ed = savedNoteInEditMode();
        long before = lastNoteColumn("parent");
        Steps.tap(ed, R.id.select_notes);
        Intent pick = Steps.nextStarted(ed);
        assertEquals(NotebookDialog.class.getName(), pick.getComponent().getClassName());
        // The picker is its own activity, built from the editor's intent; adding Work in its
        // dialog finishes it, and receiveResult routes its result back to the editor, which then
        // shows the name in notes_name.
        NotebookDialog books = Robolectric.buildActivity(NotebookDialog.class, pick).setup().get();
        books.findViewById(R.id.add_notebook).performClick();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.notebook_name)).setText("Work");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        assertTrue(books.isFinishing());
        shadowOf(ed).receiveResult(pick, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        assertEquals("Work", ((TextView) ed.findViewById(R.id.notes_name)).getText().toString());

        // The move is written only by save: afterwards the saved row's parent must equal the Work
        // notebook's _id.
        Steps.tap(ed, R.id.save);
        long work = notebookId("Work");
        assertTrue(work != before);
        assertEquals(work, lastNoteColumn("parent"));
    }

    /**
     * Taps add_tag, checks that the editor started the tag picker for result with request code
     * 2010, and builds that picker. The intent is passed out through started[0] because
     * receiveResult needs that same intent to deliver the result.
     */
    static Note3TagDialogActivity tagDialog(NoteViewEditorActivity ed, Intent[] started) {
        Steps.tap(ed, R.id.add_tag);
        ShadowActivity.IntentForResult asked = shadowOf(ed).getNextStartedActivityForResult();
        assertEquals(2010, asked.requestCode);
        started[0] = asked.intent;
        return Robolectric.buildActivity(Note3TagDialogActivity.class, started[0]).setup().get();
    }

    /**
     * Adds a tag through the dialog's own controls: editTipsPanel is clicked first, then the name
     * is submitted with the IME Done action, and idling lets the list refresh.
     */
    static void newTag(Note3TagDialogActivity d, String name) {
        d.findViewById(R.id.editTipsPanel).performClick();
        EditText input = (EditText) d.findViewById(R.id.editText);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Steps.idle();
    }

    @Test
    public void tagsAreCreatedCheckedCountedAndSavedWithTheNote() {
        NoteViewEditorActivity ed = savedNoteInEditMode();
        Intent[] started = new Intent[1];
        Note3TagDialogActivity d = tagDialog(ed, started);
        newTag(d, "Home");
        newTag(d, "Shop");
        ListView list = (ListView) d.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        d.findViewById(R.id.okbtn).performClick();
        shadowOf(ed).receiveResult(started[0], shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals("2", ((TextView) ed.findViewById(R.id.tag_number)).getText().toString());

        Steps.tap(ed, R.id.save);
        // The _id is read before closing, so after reopening the count is checked both on screen
        // and through the stored note-tag links.
        long id = lastNoteColumn("_id");
        Steps.close();
        NoteViewEditorActivity again = Steps.openSaved();
        assertEquals("2", ((TextView) again.findViewById(R.id.tag_number)).getText().toString());
        assertEquals(2, com.melrolia.note.model.NoteUtils.getTagIdsByNoteId(again, id).size());
    }

    @Test
    public void aTagNameThatExistsIsNotAddedAgain() {
        NoteViewEditorActivity ed = savedNoteInEditMode();
        Note3TagDialogActivity d = tagDialog(ed, new Intent[1]);
        newTag(d, "Home");
        newTag(d, "Home");
        // Submitting Home twice leaves one row in the dialog and one row under the provider's tag
        // URI.
        assertEquals(1, ((ListView) d.findViewById(R.id.listView)).getAdapter().getCount());
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag"), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}
