/*
 * Covers select mode from the notes list's menu: NotesFileManagerActivity opens, rows are ticked
 * by clicking, and a menu item deletes, copies or moves them. next builds each screen from the
 * intent the previous one started, so copy and move walk from the file manager to the notebook
 * picker, then the chosen notebook's list and its save item. The tests then idle until the
 * provider shows the change, because the operations finish after the menu call returns. @After
 * calls ListKit's close after every test.
 */
package com.melrolia.note.note3;

import static com.melrolia.note.ListKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Select mode from the launcher's menu: delete, and copy or move through the notebook picker. */
@RunWith(RobolectricTestRunner.class)
public class NotesFileManagerActivityTest {

    @After
    public void closeList() {
        close();
    }

    /**
     * Builds and sets up the activity from the intent that the given activity started last.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Select mode with the given rows ticked, then a menu item. */
    private static NotesFileManagerActivity select(NotesActivity a, int menuId, int... rows) {
        menu(a, R.id.menu_select_mode);
        NotesFileManagerActivity fm = next(a, NotesFileManagerActivity.class);
        // Clicking a row in select mode ticks it; the indexes follow the list's order on screen.
        for (int row : rows) {
            click(fm, row);
        }
        menu(fm, menuId);
        return fm;
    }

    /** Picks the target notebook and saves there, as the copy and move paths do. */
    private static void paste(NotesFileManagerActivity fm, int notebookRow) {
        FolderListActivity picker = next(fm, FolderListActivity.class);
        click(picker, notebookRow);
        NotesFileListActivity target = next(picker, NotesFileListActivity.class);
        menu(target, R.id.file_save);
    }

    @Test
    public void deleteRemovesTheSelectedNotes() throws Exception {
        note("Alpha", "a", "Work");
        note("Beta", "b", "Work");
        note("Gamma", "c", "Work");
        NotesActivity a = start();
        final NotesFileManagerActivity fm = select(a, R.id.menu_delete, 0, 2);
        ok();
        // Ticking rows 0 and 2 must leave only Beta, with the rows listed as Alpha, Beta, Gamma.
        idleUntil(() -> rows(fm, R.id.tv_note_title).equals(Arrays.asList("Beta")));
        // -1 means no row matched: no note other than Beta is left.
        assertEquals(-1, idOf("title<>? AND type=0", "Beta"));
        backToList();
        assertEquals(Arrays.asList("Beta"), rows(a, R.id.tv_note_title));
    }

    @Test
    public void copyAndMovePasteTheSelectedNoteIntoTheNotebook() throws Exception {
        long alpha = note("Alpha", "a", "Work");
        final long beta = note("Beta", "b", "Home");
        final long home = idOf("title=? AND type=1", "Home");
        NotesActivity a = start();
        paste(select(a, R.id.menu_copy, 1), 0); // Alpha into Home
        idleUntil(() -> idOf("title=? AND parent=?", "Alpha", "" + home) != -1);
        // The copy adds a row under Home, and the original Alpha keeps its id under its old
        // notebook.
        assertEquals(alpha, idOf("title=? AND parent<>?", "Alpha", "" + home));
        paste(select(a, R.id.menu_move, 0), 1); // Beta into Work
        final long work = idOf("title=? AND type=1", "Work");
        // A move changes Beta's own parent column to Work rather than adding a row.
        idleUntil(() -> ("" + work).equals(column(beta, "parent")));
    }

    @Test
    public void nothingSelectedIsRefused() throws Exception {
        note("Alpha", "a", "Work");
        NotesActivity a = start();
        // No rows are passed, so copy is chosen with nothing ticked.
        NotesFileManagerActivity fm = select(a, R.id.menu_copy);
        assertEquals(a.getString(R.string.fih_note_list_operation_no_item_select),
                ShadowToast.getTextOfLatestToast());
        // The refusal also starts no notebook picker.
        assertNull(shadowOf(fm).getNextStartedActivity());
    }
}
