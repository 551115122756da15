/*
 * Robolectric tests of old-format notes. A note directory is written by hand under .notes, the
 * library scan service is run so the list shows it, and opening it from the list either converts
 * it into a current note or reports it corrupt. On success the old directory is replaced by one
 * with the same path plus _odf, and the editor shows the text. On failure the editor finishes with
 * the corrupt toast and the old index.xml stays. Background work is awaited by loops that sleep
 * real time and idle the main looper, each capped at 200 rounds.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.service.NoteScanService;
import com.melrolia.note.view.EditLayout;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class OldFormatNoteTest {

    @Test
    public void oldNoteOpenedFromTheListIsConvertedAndOpensAsACurrentNote() throws Exception {
        File old = writeOldNote("Written long ago");
        NoteViewEditorActivity editor = openFromList(old);
        // The converted note is placed at the old path plus _odf, and the old directory is gone
        // once conversion has succeeded.
        File converted = new File(old.getPath() + "_odf");
        assertFalse(old.exists());
        assertTrue(NoteFactory.isNoteDirectory(converted.getPath()));
        assertTrue(new String(Files.readAllBytes(new File(converted, "content.xml").toPath()), "UTF-8")
                .contains("Written long ago"));
        TextView text = ((EditLayout) editor.findViewById(R.id.edit_layout)).getEditText();
        assertEquals("Written long ago", text.getText().toString());
        assertTrue(text.isShown());
        assertFalse(editor.isFinishing());

        // Edited and closed, it then opens from the list as a current note, in its notebook.
        ((EditLayout) editor.findViewById(R.id.edit_layout)).getEditText().append(", read today");
        editor.onBackPressed();
        // The loop polls for up to 200 rounds of idle(1), 10 s of real sleep in all, for the
        // editor to finish after back.
        for (int i = 0; i < 200 && !editor.isFinishing(); i++) {
            idle(1); // saved in the background, then it finishes
        }
        NotesActivity list = start();
        ListView lv = (ListView) list.findViewById(R.id.list);
        // The fresh list holds exactly one row, the converted note, not the old and new
        // directories side by side.
        assertEquals(1, lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        NoteViewEditorActivity again = Robolectric.buildActivity(NoteViewEditorActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // Twenty rounds give the reopened editor 1 s of real sleep and 2 s of looper time to load
        // the note.
        idle(20);
        assertEquals("Written long ago, read today",
                ((EditLayout) again.findViewById(R.id.edit_layout)).getEditText().getText().toString());
        // The converted note's provider row is found by its _odf path, and its parent must be the
        // notebook named My Notes.
        try (Cursor c = again.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, new String[] { "parent" },
                "note=?", new String[] { converted.getPath() }, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("My Notes", com.melrolia.note.model.NoteUtils.getBookNameById(again, c.getInt(0)));
        }
    }

    /**
     * Each round sleeps 50 ms of real time so work on other threads can progress, then runs the
     * main looper 100 ms ahead so anything those threads posted is handled.
     */
    static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aPageThatDoesNotParseLeavesTheOldNoteAndReportsItCorrupt() throws Exception {
        File old = writeOldNote("Kept");
        // Removing pages/p1, the page file that index.xml names with description p1, makes the
        // conversion fail.
        new File(old, "pages/p1").delete();
        NoteViewEditorActivity editor = openFromList(old);
        assertCorruptAndKept(editor, old);
    }

    @Test
    public void anIndexDamagedAfterListingIsReportedCorrupt() throws Exception {
        File old = writeOldNote("Kept");
        NotesActivity list = listAfterRefresh();
        // The scan has already listed the note; index.xml is then cut down to an unclosed <Note
        // element, so the damage is met only when the note is opened.
        write(new File(old, "index.xml"), "<Note");
        NoteViewEditorActivity editor = openFirst(list, old);
        assertCorruptAndKept(editor, old);
    }

    /** Writes the plainest old-format note the old parsers (model/ParseUtils) read: one page. */
    static File writeOldNote(String pageText) throws IOException {
        // The note goes in .notes/old under the application's storage path. index.xml lists one
        // page whose description p1 names the file in pages, and content.xml holds the text under
        // Index 0, matching that page's index.
        File dir = new File(NotesApplication.getInstance().getStoragePath() + "/.notes/old");
        new File(dir, "pages").mkdirs();
        write(new File(dir, "index.xml"), "<Note title=\"Old one\" templateid=\"Notebook_8\""
                + " editFrameWidth=\"1080\" editFrameHeight=\"1311\"><Page index=\"0\" description=\"p1\"/></Note>");
        write(new File(dir, "pages/p1"), "<Page background=\"\" screenshot=\"\" templateid=\"Notebook_8\"/>");
        write(new File(dir, "content.xml"), "<Contents><Content Index=\"0\">" + pageText + "</Content></Contents>");
        return dir;
    }

    static void write(File f, String xml) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            // Each file starts with an XML declaration naming utf-8.
            w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml);
        }
    }

    static NoteViewEditorActivity openFromList(File old) throws Exception {
        return openFirst(listAfterRefresh(), old);
    }

    /** Starts the list and refreshes the library from its menu, so the scan lists the old note. */
    static NotesActivity listAfterRefresh() throws Exception {
        // The host's part: the storage that holds .notes is a mounted volume.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", new File(NotesApplication.getInstance().getStoragePath()),
                        "Storage", Process.myUserHandle(), "mounted").build());
        NotesActivity list = start();
        // The refresh item's service start is only recorded by Robolectric, so the test builds
        // NoteScanService from that intent and calls startCommand itself, with flags 0 and start
        // id 1.
        shadowOf(list).clickMenuItem(R.id.menu_refresh_library);
        Intent scan = shadowOf(list).getNextStartedService();
        Robolectric.buildService(NoteScanService.class, scan).create().startCommand(0, 1);
        ListView lv = (ListView) list.findViewById(R.id.list);
        // The scan fills the list asynchronously, so the loop polls every 50 ms for up to 200
        // rounds, about 10 s, until a row appears; exactly one row is then required.
        for (int i = 0; i < 200 && lv.getAdapter().getCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, lv.getAdapter().getCount());
        return list;
    }

    /** StartTest.start(), for a later test of the class too, when the privacy answer is kept. */
    static NotesActivity start() {
        NotesActivity a = Robolectric.buildActivity(NotesActivity.class).setup().get();
        // Any showing AlertDialog is accepted with its positive button; when none is showing this
        // step is skipped.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow grant comes before a pending request, if any, is answered as granted, so
        // checks made after the callback also see the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED });
        }
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Opens the first row as a user would, and waits until the conversion has ended. */
    static NoteViewEditorActivity openFirst(NotesActivity list, File old) throws Exception {
        // Robolectric records the started intent without launching it, so the editor is built from
        // that intent by hand.
        shadowOf((ListView) list.findViewById(R.id.list)).performItemClick(0);
        Intent open = shadowOf(list).getNextStartedActivity();
        NoteViewEditorActivity editor = Robolectric.buildActivity(NoteViewEditorActivity.class, open).setup().get();
        View edit = editor.findViewById(R.id.edit_layout);
        // Until it fails (finishing) or has converted and shows the note again.
        for (int i = 0; i < 200 && !editor.isFinishing()
                && (old.exists() || edit.getVisibility() != View.VISIBLE); i++) {
            idle(1);
        }
        return editor;
    }

    static void assertCorruptAndKept(NoteViewEditorActivity editor, File old) {
        // A failed conversion must finish the editor, show the corrupt toast and leave the old
        // index.xml in place.
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.fih_note_viewedit_note_corrupt), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(old, "index.xml").exists());
    }
}
