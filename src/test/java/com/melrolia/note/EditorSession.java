package com.melrolia.note;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrolia.note.save.NoteSaveBuilder;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: a note saved by the app, opened from the list in the editor, in edit mode. */
public class EditorSession {
    public final NoteViewEditorActivity editor;

    public EditorSession() {
        this(true);
    }

    private EditorSession(boolean first) {
        if (first) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_CALENDAR,
                    Manifest.permission.READ_CALENDAR);
            new NoteSaveBuilder(RuntimeEnvironment.getApplication()).withTitle("Trip")
                    .withBody("Day one").withCategory("Home").save();
        }
        NotesActivity list = start();
        ListView rows = (ListView) list.findViewById(R.id.list);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, rows.getAdapter().getItemId(0));
        editor = Robolectric.buildActivity(NoteViewEditorActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        layout(editor);
        editor.findViewById(R.id.enterEditBtn).performClick();
        idle();
    }

    /** Starts the app as StartTest does; the privacy answer persists between tests of a class. */
    private static NotesActivity start() {
        NotesActivity a = Robolectric.buildActivity(NotesActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (asked != null) {
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED });
        }
        idle();
        return a;
    }

    /** Opens the (only) note again from the list, in a new editor. */
    public static EditorSession reopen() {
        return new EditorSession(false);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks (image saving, scans) finish and their results reach the UI. */
    public static void settle() {
        for (int i = 0; i < 60; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Measures, lays out and draws the window at 480x800, as the device screen would. */
    public static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Taps an item of the insert menu (EditorToolView). */
    public void insert(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    /** Taps a row of the dialog the editor shows. */
    public void pickRow(int row) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getListView().performItemClick(null, row, row);
        idle();
    }

    public ShadowActivity.IntentForResult started() {
        return shadowOf(editor).getNextStartedActivityForResult();
    }

    public void answer(ShadowActivity.IntentForResult asked, int result, Intent data) {
        shadowOf(editor).receiveResult(asked.intent, result, data);
        settle();
    }

    /** Starts the screen the editor asked for, as the system would. */
    public <T extends Activity> T open(Class<T> screen, ShadowActivity.IntentForResult asked) {
        T a = Robolectric.buildActivity(screen, asked.intent).setup().get();
        layout(a);
        settle();
        return a;
    }

    /** Hands the finished screen's result back to the editor. */
    public void answerFrom(ShadowActivity.IntentForResult asked, Activity done) {
        answer(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    public ObjectLayout objects() {
        return (ObjectLayout) editor.findViewById(R.id.edit_object_layout);
    }

    public NoteObjectView last() {
        return (NoteObjectView) objects().getChildAt(objects().getChildCount() - 1);
    }

    /** Saves the note with the editor's save button. */
    public void save() {
        editor.findViewById(R.id.save).performClick();
        settle();
    }

    /** A picture file as a camera or gallery would leave it. */
    public static File picture(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return file;
    }
}
