/*
 * Exercises the backup service directly under Robolectric, with the note provider registered and
 * storage permission granted before each test. Each test seeds notes through createNote, which
 * writes a note folder holding meta.xml and inserts its row in notebook "Work" with tag "home". It
 * then calls backup, restore or cancel with a Bundle naming a target folder ("backupPath"), a zip
 * file ("backupZip") or both. Results come back as Bundles whose counts (backupCount,
 * restoreCount, successCount) and permissionSuccess flag are checked alongside the files on disk
 * and the provider rows. In the round-trip tests backup must run before restore, since restore
 * reads the notes folder and backupinfos.xml that backup wrote.
 */
package com.melrolia.note.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.backup.refine.orm.Note;
import com.melrolia.note.backup.refine.orm.Notes;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.provider.NotePadProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EvenwellBackupRestoreServiceTest {

    /**
     * Gives each test fresh backup and zip locations that JUnit deletes afterwards, so one test's
     * backup never feeds another test's restore.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Created anew in setUp for every test; the tests call backup, restore and cancel on it
     * directly rather than through its binder.
     */
    private EvenwellBackupRestoreService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without the grant, backup and restore would wait for the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers the provider under the authority the note contract uris use, so the test's
        // inserts and the service's reads hit the same data.
        Robolectric.setupContentProvider(NotePadProvider.class, "com.melrolia.provider.Note");
        // Created only after the permission grant and the provider registration, so every call
        // below sees both.
        service = Robolectric.setupService(EvenwellBackupRestoreService.class);
    }

    /** A note folder under <storage>/.notes with a meta.xml, and its row in notebook "Work" with tag "home". */
    private File createNote(String title) throws Exception {
        // The folder sits under <storage>/.notes with a generated name; callers get it back
        // because the restore checks compare against this exact path.
        File dir = new File(NotesApplication.getInstance().getStoragePath() + File.separator
                + ".notes", NoteUtils.generateNoteFileName());
        FileUtils.writeStringToFile(new File(dir, "meta.xml"), "<meta/>", "UTF-8");
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("note", dir.getPath());
        // Type 0 marks a plain note row; the zip test later filters on type=0 to leave notebook
        // rows out.
        values.put("type", 0);
        // Stores the id of the "Work" notebook as parent; backupinfos.xml records it by name, and
        // the restore test resolves it back to that name.
        values.put("parent", NoteUtils.getOrCreateBook(app, "Work"));
        long id = ContentUris.parseId(app.getContentResolver()
                .insert(NoteContract.NOTES_CONTENT_URI, values));
        // This tag link is what backup writes out under the note's tags and what restore has to
        // recreate.
        NoteUtils.addTagToNote(app, id, NoteUtils.getOrCreateTag(app, "home"));
        return dir;
    }

    /**
     * Builds the one-entry argument Bundle the service reads; the key is "backupPath" for a plain
     * folder or "backupZip" for a zip file.
     */
    private static Bundle bundle(String key, String path) {
        Bundle b = new Bundle();
        b.putString(key, path);
        return b;
    }

    /**
     * Finds a note row by its folder path, the column that ties a row to its files; the caller
     * must close the cursor.
     */
    private Cursor noteRow(String path) {
        return app.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, "note=?",
                new String[] { path }, null);
    }

    @Test
    public void backupToFolderCopiesNoteFolderAndWritesInfos() throws Exception {
        File note = createNote("Shopping");
        File backup = tmp.newFolder("backup");

        Bundle result = service.backup(bundle("backupPath", backup.getPath()));

        assertTrue(result.getBoolean("permissionSuccess"));
        // backupCount counts the notes found and successCount those copied; with one note both are
        // 1.
        assertEquals(1, result.getInt("backupCount"));
        assertEquals(1, result.getInt("successCount"));
        // The note folder is copied under <backup>/notes keeping its own generated name.
        assertTrue(new File(backup, "notes/" + note.getName() + "/meta.xml").isFile());
        // The infos file is read back with Simple XML into the same Notes and Note classes, to
        // check the title, the original path, the notebook name and the tag.
        Notes infos = new Persister().read(Notes.class, new File(backup, "notes/backupinfos.xml"));
        Note saved = infos.getNotes().get(0);
        assertEquals("Shopping", saved.getTitle());
        assertEquals(note.getPath(), saved.getPath());
        assertEquals("Work", saved.getNotebook());
        assertEquals("home", saved.getTags().get(0).getTag());
    }

    @Test
    public void restoreWithReplaceBringsBackRowAndFolder() throws Exception {
        File note = createNote("Shopping");
        File backup = tmp.newFolder("backup");
        // The folder backup supplies the notes folder and backupinfos.xml that the restore below
        // reads.
        service.backup(bundle("backupPath", backup.getPath()));

        Bundle args = bundle("backupPath", backup.getPath());
        // With replace set, restore takes the place of the current notes, so the note comes back
        // at its original path instead of beside it.
        args.putBoolean("replace", true);
        Bundle result = service.restore(args);

        assertEquals(1, result.getInt("restoreCount"));
        assertEquals(1, result.getInt("successCount"));
        assertTrue(new File(note, "meta.xml").isFile());
        Cursor c = noteRow(note.getPath());
        assertTrue(c.moveToFirst());
        assertEquals("Shopping", c.getString(c.getColumnIndex("title")));
        long id = c.getLong(c.getColumnIndex("_id"));
        // The notebook and tag are checked by name through the restored row, so the check holds
        // whatever ids restore assigns.
        assertEquals("Work", NoteUtils.getBookNameById(app, c.getInt(c.getColumnIndex("parent"))));
        c.close();
        assertEquals("home", NoteUtils.getTagNamesByNoteId(app, id).get(0));
    }

    @Test
    public void zipRoundTripRestoresBesideExistingNote() throws Exception {
        File note = createNote("Shopping");
        File zip = new File(tmp.newFolder("zip"), "notes.zip");

        Bundle backup = service.backup(bundle("backupZip", zip.getPath()));
        assertEquals(1, backup.getInt("successCount"));

        // The note still exists, so the restored copy gets a new folder name.
        Bundle result = service.restore(bundle("backupZip", zip.getPath()));
        assertEquals(1, result.getInt("restoreCount"));
        assertEquals(1, result.getInt("successCount"));
        // Selects note rows (type 0) whose path differs from the original: only the restored copy
        // matches.
        Cursor c = app.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                "type=0 AND note<>?", new String[] { note.getPath() }, null);
        assertTrue(c.moveToFirst());
        // The copy's own folder must hold meta.xml, showing the files were unpacked and not only a
        // row added.
        assertTrue(new File(c.getString(c.getColumnIndex("note")), "meta.xml").isFile());
        c.close();
    }

    @Test
    public void zipRestoreKeepsFolderBackupBesideTheZip() throws Exception {
        File note = createNote("Shopping");
        File backup = tmp.newFolder("backup");
        service.backup(bundle("backupPath", backup.getPath()));
        // The zip lies inside the folder backup, so its restore runs right next to that backup's
        // notes directory.
        File zip = new File(backup, "notes.zip");
        service.backup(bundle("backupZip", zip.getPath()));

        Bundle result = service.restore(bundle("backupZip", zip.getPath()));

        assertEquals(1, result.getInt("successCount"));
        // Both the copied note folder and backupinfos.xml from the earlier folder backup must
        // still be there after the zip restore.
        assertTrue(new File(backup, "notes/" + note.getName() + "/meta.xml").isFile());
        assertTrue(new File(backup, "notes/backupinfos.xml").isFile());
    }

    @Test
    public void replaceRestoreFromMissingFolderKeepsNotes() throws Exception {
        File note = createNote("Shopping");

        // The path names a folder that does not exist.
        Bundle args = bundle("backupPath", new File(tmp.getRoot(), "none").getPath());
        args.putBoolean("replace", true);
        // Even with replace set, an empty source must leave the current note's folder and row in
        // place.
        Bundle result = service.restore(args);

        // The -1 default tells a missing key from a zero: restoreCount must be present and equal
        // 0.
        assertEquals(0, result.getInt("restoreCount", -1));
        assertTrue(new File(note, "meta.xml").isFile());
        Cursor c = noteRow(note.getPath());
        assertTrue(c.moveToFirst());
        c.close();
    }

    @Test
    public void cancelDoesNotStopLaterBackups() throws Exception {
        createNote("One");
        createNote("Two");
        // Cancels while nothing runs; the later backup still copies both notes, so cancel leaves
        // no lasting stop behind.
        service.cancel(new Bundle());

        Bundle result = service.backup(bundle("backupPath", tmp.newFolder("backup").getPath()));

        assertEquals(2, result.getInt("successCount"));
    }

    @Test
    public void restoreFromMissingFolderGivesZeroCounts() {
        Bundle result = service.restore(bundle("backupPath", new File(tmp.getRoot(), "none").getPath()));

        assertTrue(result.getBoolean("permissionSuccess"));
        assertEquals(0, result.getInt("restoreCount", -1));
        assertEquals(0, result.getInt("successCount", -1));
    }

    @Test
    public void restoreFromMissingZipGivesZeroCounts() {
        Bundle result = service.restore(bundle("backupZip", new File(tmp.getRoot(), "none.zip").getPath()));

        assertEquals(0, result.getInt("restoreCount", -1));
        assertEquals(0, result.getInt("successCount", -1));
    }

    @Test
    public void backupWithBothTargetsGivesNoCounts() {
        // Both a folder and a zip target are given at once.
        Bundle args = bundle("backupPath", tmp.getRoot().getPath());
        args.putString("backupZip", new File(tmp.getRoot(), "b.zip").getPath());

        Bundle result = service.backup(args);

        // permissionSuccess is still true, so the missing counts come from the argument pair and
        // not from the permission check.
        assertTrue(result.getBoolean("permissionSuccess"));
        assertFalse(result.containsKey("backupCount"));
    }

    @Test
    public void restoreRefusesNotePathOutsideNotesFolder() throws Exception {
        File backup = tmp.newFolder("backup");
        // A hand-made backup: one note folder under notes/, whose infos entry below records an
        // original path in the temp root, outside the storage's .notes folder.
        FileUtils.writeStringToFile(new File(backup, "notes/evil.note/meta.xml"), "<meta/>", "UTF-8");
        File outside = new File(tmp.getRoot(), "evil.note");
        Notes notes = new Notes(4);
        Note note = new Note();
        note.setPath(outside.getPath());
        notes.addNote(note);
        // Written with the same Persister format that restore reads.
        new Persister().write(notes, new File(backup, "notes/backupinfos.xml"));

        Bundle result = service.restore(bundle("backupPath", backup.getPath()));

        // The entry counts as one restore attempt but not as a success, and nothing appears at the
        // recorded outside path.
        assertEquals(1, result.getInt("restoreCount"));
        assertEquals(0, result.getInt("successCount"));
        assertFalse(outside.exists());
    }
}
