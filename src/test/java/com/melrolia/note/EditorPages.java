package com.melrolia.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ListView;

import com.melrolia.note.model2.Note2;
import com.melrolia.note.save.NoteSaveBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Test helper (not a test): opens a saved note in the editor from the list and follows screens. */
public final class EditorPages {
    private EditorPages() {
    }

    /** A note saved by the app's own code, opened from the notes list as a user does. */
    public static NoteViewEditorActivity openNote(String title, String body) {
        new NoteSaveBuilder(RuntimeEnvironment.getApplication()).withTitle(title).withBody(body)
                .withCategory("Home").save();
        BaseNoteActivity.privacyAccepted = false; // a static: each test starts as a first run
        NotesActivity list = StartTest.start();
        ListView rows = (ListView) list.findViewById(R.id.list);
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        Intent open = shadowOf(list).getNextStartedActivity();
        NoteViewEditorActivity editor = Robolectric.buildActivity(NoteViewEditorActivity.class, open).setup().get();
        idle();
        return editor;
    }

    /** Lets the main looper and the AsyncTasks' worker threads run. */
    public static void idle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The document the editor registered with the application. */
    public static Note2 note() {
        return NotesApplication.getInstance().createNoteCache(false, null, null).getDocument();
    }

    /** Taps row `row` of the dialog shown last. */
    public static void chooseRow(int row) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
        idle();
    }

    /** The screen the activity started for a result, built and set up. */
    public static <T extends Activity> T startedScreen(Activity from, Class<T> cls) {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the activity that started it. */
    public static void returnResult(Activity from, Activity screen) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Answers the activity's last request for a result as the host app would. */
    public static Intent answer(Activity from, int resultCode, Intent data) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, resultCode, data);
        idle();
        return request;
    }

    /** A 60x80 picture of one colour, written as PNG. */
    public static File picture(File file, int color) throws IOException {
        Bitmap pic = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        pic.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            pic.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
