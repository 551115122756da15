/*
 * Opens search from the notes list's menu and builds the search screen from the intent the list
 * started. open seeds two notes in different notebooks and tags one, and search picks a type in
 * the action bar spinner, types the query, fires the keyboard's search action and waits for the
 * result list's adapter. As the tests use them, type 0 finds notes by title, type 1 lists matching
 * tags and type 2 searches note text and tags; tapping a result starts the editor for that note or
 * the notebook list filtered by tag. @After calls ListKit's close after every test.
 */
package com.melrolia.note.note3;

import static com.melrolia.note.ListKit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.provider.NoteContract;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search from the launcher's menu: by title, by tag and in all text. */
@RunWith(RobolectricTestRunner.class)
public class Note3SearchActivityTest {

    @After
    public void closeList() {
        close();
    }

    /**
     * Ids kept so the tests can compare against the uri a result click starts.
     */
    private long shopping;
    private long meeting;

    private Note3SearchActivity open() throws Exception {
        shopping = note("Shopping list", "Milk and bread", "Home");
        meeting = note("Meeting", "Plan the release", "Work");
        // Only Meeting carries the tag, so tag and all-text searches for it must not return
        // Shopping list.
        tag(meeting, "urgent");
        com.melrolia.note.NotesActivity a = start();
        menu(a, R.id.menu_search);
        return Robolectric.buildActivity(Note3SearchActivity.class, shadowOf(a).getNextStartedActivity())
                .setup().get();
    }

    /** Picks the search type, types the text and presses the keyboard's search key. */
    private static void search(final Note3SearchActivity s, int type, String text) throws Exception {
        Spinner types = (Spinner) s.getActionBar().getCustomView().findViewById(R.id.search_type);
        types.setSelection(type);
        layout(s);
        EditText box = (EditText) s.getActionBar().getCustomView().findViewById(R.id.search_text);
        box.setText(text);
        Thread.sleep(250); // the screen takes a second search action only 200 ms after the last
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The result list gets its adapter only once the search has run, so the test idles until
        // then.
        idleUntil(() -> ((ListView) s.findViewById(android.R.id.list)).getAdapter() != null);
    }

    @Test
    public void byTitleFindsTheNoteAndOpensIt() throws Exception {
        Note3SearchActivity s = open();
        search(s, 0, "shop");
        assertEquals(Arrays.asList("Shopping list"), rows(s, R.id.tv_note_title));
        click(s, 0);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(NoteViewEditorActivity.class.getName(), i.getComponent().getClassName());
        // The editor is opened with the note's content uri, built from the id open() recorded.
        assertEquals(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, shopping), i.getData());
    }

    @Test
    public void byTagListsTheTagAndOpensItsNotes() throws Exception {
        Note3SearchActivity s = open();
        search(s, 1, "urg");
        assertEquals(Arrays.asList("urgent"), rows(s, R.id.tv_note_name));
        click(s, 0);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(NotesFileListActivity.class.getName(), i.getComponent().getClassName());
        // The tag's id goes to the notebook list as the TAG_ID extra.
        assertEquals(idOfTag("urgent"), i.getLongExtra("TAG_ID", -1));
    }

    @Test
    public void inAllTextFindsBodiesAndTags() throws Exception {
        Note3SearchActivity s = open();
        // A note folder whose meta.xml has no note name and which has no provider row; the
        // all-text search must still return only the matching notes.
        File nameless = new File(NotesApplication.getInstance().getStoragePath(), ".notes/nameless.note");
        nameless.mkdirs();
        Files.write(new File(nameless, "meta.xml").toPath(), "<meta/>".getBytes()); // no meta:fih-note-name
        search(s, 2, "bread");
        assertEquals(Arrays.asList("Shopping list"), rows(s, R.id.tv_note_title));
        // Searching all text for a tag's name finds the note carrying that tag.
        search(s, 2, "urgent");
        assertEquals(Arrays.asList("Meeting"), rows(s, R.id.tv_note_title));
    }

    /**
     * Reads a tag's _id by its name; the tag must exist, since moveToFirst's result is not checked
     * before getLong.
     */
    private static long idOfTag(String name) {
        android.database.Cursor c = app().getContentResolver().query(NoteContract.TAGS_CONTENT_URI, null,
                "tag_name=?", new String[] { name }, null);
        try {
            c.moveToFirst();
            return c.getLong(c.getColumnIndex("_id"));
        } finally {
            c.close();
        }
    }
}
