package com.melrolia.note;

import static com.melrolia.note.ListKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.widget.Spinner;

import com.melrolia.note.note3.NotesFileListActivity;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.FileEncryptor;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher's list jobs: views, sorting, opening, rename and delete, new notebook and tag. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    @Test
    public void sortDialogOrdersAllNotesByTimeTitleNotebookAndTag() throws Exception {
        long b = note("Beta", "b", "Work");
        note("Alpha", "a", "Work");
        long c = note("Gamma", "c", "Home");
        tag(b, "urgent");
        tag(c, "later");
        NotesActivity a = start();
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rows(a, R.id.tv_note_title));
        String[] byTitle = { "Alpha", "Beta", "Gamma" };
        menu(a, R.id.menu_sort_by);
        choose(1);
        assertEquals(Arrays.asList(byTitle), rows(a, R.id.tv_note_title));
        menu(a, R.id.menu_sort_by);
        choose(2);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rows(a, R.id.tv_note_title));
        assertEquals(Arrays.asList("Home", "Work", ""), rows(a, R.id.item_head));
        menu(a, R.id.menu_sort_by);
        choose(3);
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), rows(a, R.id.tv_note_title));
        assertEquals(Arrays.asList("later", "urgent", a.getString(R.string.item_head_no_tag)),
                rows(a, R.id.item_head));
    }

    @Test
    public void spinnerListsNotebooksAndTagsWithTheirCounts() throws Exception {
        long b = note("Beta", "b", "Work");
        note("Alpha", "a", "Work");
        note("Gamma", "c", "Home");
        tag(b, "urgent");
        NotesActivity a = start();
        view(a, 1);
        assertEquals(Arrays.asList("Home", "Work"), rows(a, R.id.tv_note_name));
        assertEquals(Arrays.asList(a.getString(R.string.num_notes, 1), a.getString(R.string.num_notes, 2)),
                rows(a, R.id.tv_note_num));
        view(a, 2);
        assertEquals(Arrays.asList("urgent"), rows(a, R.id.tv_note_name));
        assertEquals(Arrays.asList(a.getString(R.string.num_notes, 1)), rows(a, R.id.tv_note_num));
    }

    @Test
    public void clickOpensTheEditorOnTheClickedNote() throws Exception {
        long first = note("Locked", "x", "Work");
        FileEncryptor.encryptFile(pathOf(first), pathOf(first) + "//encrypt.ml", "pw");
        long second = note("Open", "y", "Work");
        NotesActivity a = start();
        click(a, 0); // the newer, plain note; the cursor was left on the locked one
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteViewEditorActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, second), i.getData());
        assertEquals(ListKit.idOf("title=? AND type=1", "Work"), i.getLongExtra("folder_id", -1));
    }
}
