package com.melrolia.note.backup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.provider.NotePadProvider;
import com.melrolia.util.BackupServiceBase;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Plays the host backup tool: binds the backup service, backs all notes up to a folder, then
 * restores them in place of the current ones. Run with: mvn -q test -Dtest=BackupExample
 */
@RunWith(RobolectricTestRunner.class)
public class BackupExample {

    @Test
    public void backupThenRestore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host asks for storage permission first; without it the service waits on its permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(NotePadProvider.class, "com.melrolia.provider.Note");

        // One note: its folder and its row.
        File note = new File(NotesApplication.getInstance().getStoragePath() + "/.notes",
                NoteUtils.generateNoteFileName());
        FileUtils.writeStringToFile(new File(note, "meta.xml"), "<meta/>", "UTF-8");
        ContentValues values = new ContentValues();
        values.put("title", "Shopping list");
        values.put("note", note.getPath());
        values.put("parent", NoteUtils.getOrCreateBook(app, "Home"));
        app.getContentResolver().insert(NoteContract.NOTES_CONTENT_URI, values);

        // Bind as the host does and talk to the service through the framework's base class only.
        EvenwellBackupRestoreService created = Robolectric.setupService(EvenwellBackupRestoreService.class);
        BackupServiceBase service = ((BackupServiceBase.LocalBinder) created.onBind(new Intent())).getService();

        File backupDir = new File(app.getCacheDir(), "backup");
        Bundle args = new Bundle();
        args.putString("backupPath", backupDir.getPath());
        System.out.println("checkPermission -> " + service.checkPermission(new Bundle()));
        System.out.println("backup  -> " + service.backup(args));
        System.out.println("backupinfos.xml:\n"
                + FileUtils.readFileToString(new File(backupDir, "notes/backupinfos.xml"), "UTF-8"));

        args.putBoolean("replace", true);
        System.out.println("restore -> " + service.restore(args));
        System.out.println("note folder back: " + new File(note, "meta.xml").isFile());
    }
}
