/*
 * Checks the notes-list home-screen widget: saving a note must notify the bound widget ids, and
 * the widget's rows and new-note button must lead through WidgetPermissionActivity to the right
 * screens. RecordingAppWidgetManager replaces the AppWidgetManager shadow for the whole class and
 * keeps the ids from the last data-changed call in a static field. newProcess clears that field
 * and runs the application's onCreate again before each test. passedOn runs
 * WidgetPermissionActivity on a tapped intent and returns the activity it starts next.
 */
package com.melrolia.note.appwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.melrolia.note.BaseNoteActivity;
import com.melrolia.note.EncryptDialogActivity;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.TemplateSelectActivity;
import com.melrolia.note.permission.WidgetPermissionActivity;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.save.NoteSaveBuilder;
import com.melrolia.note.util.FileEncryptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotesListWidgetProviderTest.RecordingAppWidgetManager.class)
public class NotesListWidgetProviderTest {

    /** Records what the widget manager is told; Robolectric's shadow has no service behind it. */
    @Implements(AppWidgetManager.class)
    public static class RecordingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * Static so tests can read it without holding the shadow; null means no data-changed call
         * since newProcess cleared it.
         */
        static int[] changed;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            // Keeps only the ids of the latest call, not a history of calls.
            changed = ids;
        }
    }

    @Before
    public void newProcess() {
        RecordingAppWidgetManager.changed = null;
        // Runs onCreate again on the shared application, so its start-up work happens afresh for
        // each test.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aSavedNoteTellsTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7,
                new ComponentName(app, NotesListWidgetProvider.class));
        // Binding the widget alone must not count as a data change.
        assertNull(RecordingAppWidgetManager.changed);
        new NoteSaveBuilder(app).withTitle("Diary").withBody("Sunny").withCategory("Home").save();
        // The save must notify exactly the one bound id, 7.
        assertArrayEquals(new int[] { 7 }, RecordingAppWidgetManager.changed);
    }

    /** What WidgetPermissionActivity (privacy accepted, storage granted) starts for the widget's intent. */
    private static Intent passedOn(Intent fromWidget) {
        // setup() takes the activity through create, start and resume, so anything it starts is
        // already recorded when it is read.
        WidgetPermissionActivity a = Robolectric.buildActivity(WidgetPermissionActivity.class, fromWidget).setup().get();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps row i of the laid-out list and returns what WidgetPermissionActivity then starts. */
    private static Intent tapRow(ListView list, int i, String title) {
        // i indexes laid-out children, so the list must have been measured and laid out before
        // this is called.
        View row = list.getChildAt(i);
        assertEquals(title, ((TextView) row.findViewById(R.id.tv_note_title)).getText().toString());
        list.performItemClick(row, i, i);
        // The row click starts an activity that is recorded on the application; that intent is
        // then run through WidgetPermissionActivity.
        return passedOn(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theWidgetListsTheNotesAndOpensThem() {
        Application app = RuntimeEnvironment.getApplication();
        // With privacy accepted and storage granted, WidgetPermissionActivity passes the widget's
        // intent on, as passedOn expects.
        BaseNoteActivity.privacyAccepted = true;
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String diary = new NoteSaveBuilder(app).withTitle("Diary").withBody("Sunny").withCategory("Home").save();
        String secret = new NoteSaveBuilder(app).withTitle("Secret").withBody("Pin").withCategory("Home").save();
        // Encrypting Secret's file with a PIN makes its row lead to EncryptDialogActivity instead
        // of the editor.
        FileEncryptor.encryptFile(secret, secret + "//encrypt.ml", "1234");
        ComponentName provider = new ComponentName(app, NotesListWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        shadowOf(manager).bindAppWidgetId(7, provider);
        // Sends the update broadcast to this provider only, with id 7, so it builds the widget
        // views that getViewFor returns below.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 7 }));
        shadowOf(Looper.getMainLooper()).idle();
        View widget = shadowOf(manager).getViewFor(7);
        ListView list = widget.findViewById(android.R.id.list);
        final ListAdapter service = list.getAdapter();
        // Both notes are listed, the encrypted one included.
        assertEquals(2, service.getCount());
        // Lays the widget out as the launcher does: its adapter marks the service's rows as
        // collection items (Robolectric's doesn't).
        list.setAdapter(new ArrayAdapter<Object>(app, 0, new Object[2]) {
            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                RemoteViews row = (RemoteViews) service.getItem(i);
                // The flag makes each row handle its click as a collection child, through the
                // list's pending-intent template.
                row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
                return row.apply(parent.getContext(), parent);
            }
        });
        widget.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        widget.layout(0, 0, 480, 800);

        Intent ask = tapRow(list, 0, "Secret"); // the newest first
        assertEquals(EncryptDialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals(secret, ask.getStringExtra("note_path"));
        Intent open = tapRow(list, 1, "Diary");
        assertEquals(NoteViewEditorActivity.class.getName(), open.getComponent().getClassName());
        // The editor gets the note's content URI, built from the row id the service reports, as
        // well as the note's path.
        assertEquals(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, service.getItemId(1)),
                open.getData());
        assertEquals(diary, open.getStringExtra("note_path"));

        // The new-note button also goes through WidgetPermissionActivity and ends on
        // TemplateSelectActivity.
        widget.findViewById(R.id.widget_new_note).performClick();
        Intent add = passedOn(shadowOf(app).getNextStartedActivity());
        assertEquals(TemplateSelectActivity.class.getName(), add.getComponent().getClassName());
    }
}
