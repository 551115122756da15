/*
 * Tests SelectPageActivity opened from the note editor, both as a page manager that copies,
 * reorders and deletes pages and as a page picker for sharing. After each action the tests read
 * the note's page list through EditorPages.note(). The manager's result intent carries a tag_track
 * list of the swaps and deletions, which the first test checks before handing the result back to
 * the editor. drag stands in for a long-press drag on the grid using raw touch events.
 * managerWithTheFirstPageCopied takes a one-page note to two pages so there is something to move
 * and delete.
 */
package com.melrolia.note;

import static com.melrolia.note.EditorPages.idle;
import static com.melrolia.note.EditorPages.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.melrolia.note.model2.NotePage;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectPageActivityTest {

    /**
     * Presses at the centre of from, lets a second of looper time pass so the long press fires,
     * then moves to and lifts at the centre of to; every event keeps t as its down time and is
     * stamped after the second that was waited.
     */
    private static void drag(GridView grid, View from, View to) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                from.getLeft() + from.getWidth() / 2f, from.getTop() + from.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // long press lifts the page
        float x = to.getLeft() + to.getWidth() / 2f, y = to.getTop() + to.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Checks the first page, copies it and pastes it, then returns the manager still open with the
     * original at position 0 and the copy at position 1.
     */
    private static SelectPageActivity managerWithTheFirstPageCopied(NoteViewEditorActivity editor) {
        editor.findViewById(R.id.select_panel_select).performClick();
        SelectPageActivity manager = EditorPages.startedScreen(editor, SelectPageActivity.class);
        GridView grid = (GridView) manager.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(manager).clickMenuItem(R.id.copy);
        shadowOf(manager).clickMenuItem(R.id.paste);
        idle();
        return manager;
    }

    @Test
    public void pageManagerCopiesMovesAndDeletesPages() {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        NotePage first = note().getPages().get(0);
        SelectPageActivity manager = managerWithTheFirstPageCopied(editor);
        GridView grid = (GridView) manager.findViewById(R.id.grid);
        // The paste added the copy, so the grid now shows two pages.
        assertEquals(2, grid.getAdapter().getCount());

        // Dragging position 0 onto position 1 swaps the two, so the original moves to index 1 and
        // the copy to index 0.
        drag(grid, grid.getChildAt(0), grid.getChildAt(1));
        assertSame(first, note().getPages().get(1));
        NotePage copy = note().getPages().get(0);

        // Checks the original, now at position 1, and deletes it once the confirmation dialog is
        // accepted.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(manager).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(copy), note().getPages());

        manager.onBackPressed();
        // The track numbers pages from 1: the swap of positions 0 and 1 is recorded as 1,2 and the
        // deletion of position 1 as 2, with null in its last field.
        assertEquals(Arrays.asList("SWAP_PAGE,1,2", "DELETE_PAGE,2,null"),
                shadowOf(manager).getResultIntent().getStringArrayListExtra("tag_track"));
        EditorPages.returnResult(editor, manager);
        assertSame(copy, editor.getCurrentPage()); // the editor reloaded the pages
    }

    @Test
    public void checkedPageStaysCheckedWhenAnotherPageIsDraggedPastIt() {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        NotePage first = note().getPages().get(0);
        SelectPageActivity manager = managerWithTheFirstPageCopied(editor);
        GridView grid = (GridView) manager.findViewById(R.id.grid);

        grid.performItemClick(grid.getChildAt(1), 1, 1); // check the copy
        drag(grid, grid.getChildAt(0), grid.getChildAt(1)); // the copy moves to the front
        shadowOf(manager).clickMenuItem(R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Arrays.asList(first), note().getPages());
    }

    @Test
    public void pickerWithNoPageCheckedSaysSo() {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        editor.onItemClick(R.id.share, 0);
        EditorPages.chooseRow(0); // share as images: pick the pages
        SelectPageActivity picker = EditorPages.startedScreen(editor, SelectPageActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the current page starts checked
        // Clicking the current page unchecked it, since it starts checked, so nothing is picked;
        // OK must show the warning toast and leave the picker open.
        picker.getActionBar().getCustomView().findViewById(R.id.action_ok).performClick();
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.fih_note_no_selected_page), ShadowToast.getTextOfLatestToast());
    }
}
