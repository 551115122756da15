/*
 * Robolectric tests of the notes list screen, NotesActivity, built on ListKit's static helpers.
 * note(title, text, notebook) and tag(id, name) write the data, start() opens the activity, and
 * menus, dialog choices, clicks and long presses are driven before the visible rows and provider
 * columns are compared. view(a, n) switches the list: 1 lists notebooks, 2 lists tags. Sort orders
 * are picked by index in the sort dialog. Asynchronous updates are awaited with idleUntil on the
 * rows shown, and closeList runs close() after each test.
 */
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

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher's list jobs: views, sorting, opening, rename and delete, new notebook and tag. */
@RunWith(RobolectricTestRunner.class)
public class NotesListTest {

    @After
    public void closeList() {
        close();
    }

    @Test
    public void sortDialogOrdersAllNotesByTimeTitleNotebookAndTag() throws Exception {
        // Notes are created Beta, Alpha, Gamma, so the default order Gamma, Alpha, Beta is newest
        // first.
        long b = note("Beta", "b", "Work");
        note("Alpha", "a", "Work");
        long c = note("Gamma", "c", "Home");
        tag(b, "urgent");
        tag(c, "later");
        NotesActivity a = start();
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rows(a, R.id.tv_note_title));
        String[] byTitle = { "Alpha", "Beta", "Gamma" };
        menu(a, R.id.menu_sort_by);
        // Choice 1 sorts by title.
        choose(1);
        assertEquals(Arrays.asList(byTitle), rows(a, R.id.tv_note_title));
        menu(a, R.id.menu_sort_by);
        // Choice 2 groups by notebook: Home comes before Work, and within Work the newest-first
        // Alpha, Beta order remains. item_head carries the group name only on a group's first row,
        // hence the empty third entry.
        choose(2);
        assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), rows(a, R.id.tv_note_title));
        assertEquals(Arrays.asList("Home", "Work", ""), rows(a, R.id.item_head));
        menu(a, R.id.menu_sort_by);
        // Choice 3 groups by tag: later, then urgent, then the untagged Alpha under the no-tag
        // heading, which comes last.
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
        // Each notebook row shows its note count: Home holds Gamma, and Work holds Beta and Alpha.
        view(a, 1);
        assertEquals(Arrays.asList("Home", "Work"), rows(a, R.id.tv_note_name));
        assertEquals(Arrays.asList(a.getString(R.string.num_notes, 1), a.getString(R.string.num_notes, 2)),
                rows(a, R.id.tv_note_num));
        // The tag view has the single tag urgent, counting one note.
        view(a, 2);
        assertEquals(Arrays.asList("urgent"), rows(a, R.id.tv_note_name));
        assertEquals(Arrays.asList(a.getString(R.string.num_notes, 1)), rows(a, R.id.tv_note_num));
    }

    @Test
    public void clickOpensTheEditorOnTheClickedNote() throws Exception {
        long first = note("Locked", "x", "Work");
        // The first note gets an encrypted copy, encrypt.ml, inside its directory under password
        // pw, which makes it a note that asks for a password.
        FileEncryptor.encryptFile(pathOf(first), pathOf(first) + "//encrypt.ml", "pw");
        long second = note("Open", "y", "Work");
        NotesActivity a = start();
        click(a, 0); // the newer, plain note; the cursor was left on the locked one
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(NoteViewEditorActivity.class.getName(), i.getComponent().getClassName());
        // The editor gets the clicked note's content URI as data. Its folder_id extra carries the
        // notebook's _id, looked up as the type 1 row titled Work.
        assertEquals(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, second), i.getData());
        assertEquals(ListKit.idOf("title=? AND type=1", "Work"), i.getLongExtra("folder_id", -1));
    }

    @Test
    public void encryptedNoteOpensOnlyWithItsPassword() throws Exception {
        long id = note("Diary", "secret text", "Home");
        FileEncryptor.encryptFile(pathOf(id), pathOf(id) + "//encrypt.ml", "pw");
        NotesActivity a = start();
        click(a, 0);
        // Opening an encrypted note first shows the password dialog. A wrong password shows a
        // toast and starts nothing, so the row must be clicked again for a second try.
        assertEquals(a.getString(R.string.note_password_verification), shadowOf(dialog()).getTitle());
        type(R.id.password, "wrong");
        assertEquals(a.getString(R.string.note_password_wrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, 0);
        type(R.id.password, "pw");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, id), i.getData());
        // The right password starts the editor and passes the password on in the password extra.
        assertEquals("pw", i.getStringExtra("password"));
    }

    @Test
    public void notebookAndTagOpenTheListOfTheirNotes() throws Exception {
        long b = note("Beta", "b", "Work");
        note("Alpha", "a", "Work");
        note("Gamma", "c", "Home");
        tag(b, "urgent");
        NotesActivity a = start();
        view(a, 1);
        click(a, 1); // Work
        NotesFileListActivity work = Robolectric.buildActivity(NotesFileListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Work", work.getActionBar().getTitle());
        // The notebook list opens NotesFileListActivity titled with the notebook name and holding
        // only that notebook's notes; a tag row opens the same screen for the tag's notes.
        assertEquals(Arrays.asList("Alpha", "Beta"), rows(work, R.id.tv_note_title));
        view(a, 2);
        click(a, 0); // urgent
        NotesFileListActivity urgent = Robolectric.buildActivity(NotesFileListActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Beta"), rows(urgent, R.id.tv_note_title));
    }

    @Test
    public void longPressRenamesAndDeletesANote() throws Exception {
        final long id = note("Draft", "text", "Home");
        final NotesActivity a = start();
        longPress(a, 0);
        // In the long-press menu choice 0 renames, and choice 1 deletes once confirmed with ok().
        choose(0);
        type(R.id.common_input_dlg_edit_text, "Final");
        // The list updates asynchronously, so the test waits for the renamed row before checking
        // the title column in the provider.
        idleUntil(() -> rows(a, R.id.tv_note_title).equals(Arrays.asList("Final")));
        assertEquals("Final", column(id, "title"));
        final String path = pathOf(id);
        longPress(a, 0);
        choose(1);
        ok();
        idleUntil(() -> rows(a, R.id.tv_note_title).isEmpty());
        // Delete removes the note's directory from disk along with its row.
        assertFalse(new File(path).exists());
    }

    @Test
    public void deleteConfirmedAfterAQuickNoteSaveDeletesTheLongPressedNote() throws Exception {
        final long draft = note("Draft", "text", "Home");
        final NotesActivity a = start();
        longPress(a, 0);
        choose(1);
        // A quick note saved while the confirm is up refreshes the list and takes row 0.
        new com.melrolia.quicknote.NoteSaver(app(), "Quick", "q", "Home").save(null);
        idleUntil(() -> rows(a, R.id.tv_note_title).equals(Arrays.asList("Quick", "Draft")));
        // ok() confirms the delete chosen for Draft. Only Quick remains and Draft's provider row
        // is gone, so the delete follows the long-pressed note, not whichever note is in row 0
        // when it is confirmed.
        ok();
        idleUntil(() -> rows(a, R.id.tv_note_title).size() == 1);
        assertEquals(Arrays.asList("Quick"), rows(a, R.id.tv_note_title));
        assertNull(column(draft, "title"));
    }

    @Test
    public void encryptedNoteIsNotDeleted() throws Exception {
        long id = note("Diary", "secret text", "Home");
        FileEncryptor.encryptFile(pathOf(id), pathOf(id) + "//encrypt.ml", "pw");
        NotesActivity a = start();
        longPress(a, 0);
        choose(1);
        // Choosing delete on an encrypted note shows a warning dialog instead of the confirmation,
        // and the note's directory stays on disk.
        assertEquals(a.getString(R.string.encrypt_note_delete_warning_title), shadowOf(dialog()).getTitle());
        assertTrue(new File(pathOf(id)).exists());
    }

    /**
     * Clicks the settings icon in a row of the notebook or tag view. layout(a) comes first because
     * a ListView creates its row views only during layout, and getChildAt counts on-screen rows.
     */
    private static void settings(NotesActivity a, int row) {
        layout(a);
        ((android.widget.ListView) a.findViewById(R.id.list)).getChildAt(row).findViewById(R.id.iv_setting)
                .performClick();
        idle();
    }

    @Test
    public void settingsIconRenamesAndDeletesANotebookAndATag() throws Exception {
        // Both notes are in Work and both carry urgent, so each view starts with one row.
        long b = note("Beta", "b", "Work");
        long c = note("Gamma", "c", "Work");
        tag(b, "urgent");
        tag(c, "urgent");
        final NotesActivity a = start();
        view(a, 1);
        settings(a, 0);
        choose(0);
        type(R.id.common_input_dlg_edit_text, "Job");
        idleUntil(() -> rows(a, R.id.tv_note_name).equals(Arrays.asList("Job")));
        view(a, 2);
        settings(a, 0);
        choose(0);
        type(R.id.common_input_dlg_edit_text, "asap");
        idleUntil(() -> rows(a, R.id.tv_note_name).equals(Arrays.asList("asap")));
        settings(a, 0);
        choose(1);
        ok();
        idleUntil(() -> rows(a, R.id.tv_note_name).isEmpty());
        // idOf gives -1 when neither id is left in the provider.
        assertEquals(-1, idOf("_id=? OR _id=?", "" + b, "" + c)); // a tag's delete takes its notes along
        // The renamed notebook Job is still listed after its notes went with the tag, and deleting
        // it through its settings icon empties the notebook view.
        view(a, 1);
        settings(a, 0);
        choose(1);
        ok();
        idleUntil(() -> rows(a, R.id.tv_note_name).isEmpty());
    }

    @Test
    public void newNotebookRefusesATakenName() throws Exception {
        NotesActivity a = start();
        view(a, 1);
        // A second notebook named Trips shows the already-exists toast, and the list keeps a
        // single row.
        menu(a, R.id.menu_add_book);
        type(R.id.common_input_dlg_edit_text, "Trips");
        assertEquals(Arrays.asList("Trips"), rows(a, R.id.tv_note_name));
        menu(a, R.id.menu_add_book);
        type(R.id.common_input_dlg_edit_text, "Trips");
        assertEquals(a.getString(R.string.fih_note_list_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Trips"), rows(a, R.id.tv_note_name));
    }

    @Test
    public void newTagRefusesATakenName() throws Exception {
        NotesActivity a = start();
        view(a, 2);
        menu(a, R.id.menu_add_tag);
        // The tag name is typed into a notebook_name field, not the common input that notebook
        // names use.
        type(R.id.notebook_name, "ideas");
        assertEquals(Arrays.asList("ideas"), rows(a, R.id.tv_note_name));
        menu(a, R.id.menu_add_tag);
        type(R.id.notebook_name, "ideas");
        assertEquals(a.getString(R.string.fih_note_list_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ideas"), rows(a, R.id.tv_note_name));
    }

    @Test
    public void notebookRenameRefusesATakenName() throws Exception {
        note("Alpha", "a", "Home");
        note("Beta", "b", "Work");
        final NotesActivity a = start();
        view(a, 1);
        // Row 1 is Work, since notebooks are listed Home then Work; renaming it to Home must be
        // refused.
        longPress(a, 1);
        choose(0);
        type(R.id.common_input_dlg_edit_text, "Home");
        // The refusal is a toast, so the test waits until the latest toast's text matches the
        // already-exists message before checking that both names are unchanged.
        idleUntil(() -> a.getString(R.string.fih_note_list_name_already_exists).equals(
                String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(Arrays.asList("Home", "Work"), rows(a, R.id.tv_note_name));
    }
}
