package com.melrolia.note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.save.NoteSaveHelper;
import com.melrolia.note.template.TemplatePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Shared steps of the list tests: notes saved by the app's own save code, and what a user does on screen. */
public class ListKit {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ActivityController<NotesActivity> launcher;

    /** The user comes back to the launcher from a screen started on top of it. */
    public static void backToList() {
        launcher.pause().stop().restart().start().resume();
        idle();
    }

    /** Leaves the launcher's statics (view, privacy) as a fresh start finds them, for the tests after. */
    public static void close() {
        if (launcher != null) {
            view(launcher.get(), 0);
            launcher.pause().stop().destroy();
            launcher = null;
        }
    }

    /** Starts the launcher and passes the privacy dialog and the permission. */
    public static NotesActivity start() {
        BaseNoteActivity.privacyAccepted = false; // a static: each test starts as a first launch
        // the host's part: the phone's storage, where the notes live, is a mounted volume
        android.os.storage.StorageManager storage = app().getSystemService(android.os.storage.StorageManager.class);
        if (storage.getStorageVolumes().isEmpty()) {
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary",
                    new File(NotesApplication.getInstance().getStoragePath()), "storage", android.os.Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        }
        launcher = Robolectric.buildActivity(NotesActivity.class).setup();
        NotesActivity a = launcher.get();
        AlertDialog privacy = dialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked != null) {
            shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED });
            idle();
        }
        view(a, 0); // the chosen view is a static too
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the permission request
        }
        return a;
    }

    /** Picks a view in the action bar's spinner: 0 all notes, 1 notebooks, 2 tags. */
    public static void view(NotesActivity a, int position) {
        Spinner spinner = (Spinner) a.getActionBar().getCustomView().findViewById(R.id.spinner_list);
        spinner.setSelection(position);
        layout(a);
    }

    /** Saves a note into a notebook (as a shared text is saved) and returns its row id. */
    public static long note(String title, String body, String notebook) throws Exception {
        Thread.sleep(5); // distinct modification times
        String path = NoteSaveHelper.saveNote(app(), NotesApplication.getInstance().getStoragePath()
                + "/.notes/" + NoteUtils.generateNoteFileName(), TemplatePaths.getAssetPath(-1, -1),
                title, body, notebook);
        return idOf("note=?", path);
    }

    /** Links a tag (created when new) to a note, as the editor's tag picker does. */
    public static long tag(long noteId, String tag) {
        long tagId = NoteUtils.getOrCreateTag(app(), tag);
        NoteUtils.addTagToNote(app(), noteId, tagId);
        return tagId;
    }

    public static long idOf(String where, String... args) {
        Cursor c = app().getContentResolver().query(NoteContract.NOTES_CONTENT_URI, new String[] { "_id" },
                where, args, null);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    public static String pathOf(long id) {
        return column(id, "note");
    }

    public static String column(long id, String column) {
        Cursor c = app().getContentResolver().query(NoteContract.NOTES_CONTENT_URI, new String[] { column },
                "_id=?", new String[] { "" + id }, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Lays the screen out as on a phone, so the list binds its rows. */
    public static void layout(Activity a) {
        idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work the screen started has come back. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000; // slow machines
        while (true) {
            idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The texts of one view id in the list's rows, top to bottom. */
    public static List<String> rows(Activity a, int textId) {
        layout(a);
        ListView list = list(a);
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(textId);
            out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
        }
        return out;
    }

    /** The screen's list (ListActivity screens use android's id). */
    public static ListView list(Activity a) {
        View v = a.findViewById(R.id.list);
        return (ListView) (v != null ? v : a.findViewById(android.R.id.list));
    }

    public static void click(Activity a, int position) {
        layout(a);
        ListView list = list(a);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    public static void longPress(Activity a, int position) {
        layout(a);
        ListView list = list(a);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    public static void menu(Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        idle();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks an entry of the latest list dialog. */
    public static void choose(int index) {
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    public static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types into the latest dialog's field and presses OK. */
    public static void type(int fieldId, String text) {
        ((TextView) dialog().findViewById(fieldId)).setText(text);
        ok();
    }

    public static int count(android.net.Uri uri, String where, String... args) {
        Cursor c = app().getContentResolver().query(uri, null, where, args, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
