/*
 * Drives the note editor's share flow through its dialog and the page picker, then inspects the
 * chooser intent the editor starts. Shared pages go out as one image stream with a content Uri.
 * Selected pages go out as text to an app that accepts text. An empty note only shows a toast. A
 * page index one past the end is skipped when the share task is run directly.
 */
package com.melrolia.note.share;

import static com.melrolia.note.EditorPages.chooseRow;
import static com.melrolia.note.EditorPages.idle;
import static com.melrolia.note.EditorPages.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.widget.GridView;

import com.melrolia.note.EditorPages;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.SelectPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareNoteTaskTest {

    /** The editor's share dialog: row 0 shares pages as images, row 1 as text. */
    private static SelectPageActivity pickPages(NoteViewEditorActivity editor, int row) {
        // Opening the share item shows a dialog, and the chosen row decides the format; the picker
        // screen it starts is returned for the test to drive.
        editor.onItemClick(R.id.share, 0);
        chooseRow(row);
        return EditorPages.startedScreen(editor, SelectPageActivity.class);
    }

    private static void ok(SelectPageActivity picker) {
        // The picker's OK button sits in the action bar's custom view, not in the content layout.
        picker.getActionBar().getCustomView().findViewById(R.id.action_ok).performClick();
    }

    @Test
    public void noteSharedAsPageImages() {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        editor.onItemClick(R.id.save, 0); // gives the page its picture
        idle();
        SelectPageActivity picker = pickPages(editor, 0);
        ok(picker); // the current page starts checked
        // Hands the picker's result back to the editor, which then starts the share.
        EditorPages.returnResult(editor, picker);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The editor starts a chooser, and the actual send intent rides inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void selectedPagesSharedAsText() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        // Another app on the device takes shared text.
        shadowOf(editor.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.mail", "org.mail.Send"));
        // A filter for ACTION_SEND with a text type lets the package manager resolve the mail
        // activity registered above.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/*");
        shadowOf(editor.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.mail", "org.mail.Send"), filter);
        // A second page, copied in the page manager: with more than one page, share asks which.
        editor.findViewById(R.id.select_panel_select).performClick();
        SelectPageActivity manager = EditorPages.startedScreen(editor, SelectPageActivity.class);
        GridView grid = (GridView) manager.findViewById(R.id.grid);
        // Selecting the first cell, then copy and paste, gives the note a second page; idle lets
        // the paste finish before the manager is left.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(manager).clickMenuItem(R.id.copy);
        shadowOf(manager).clickMenuItem(R.id.paste);
        idle();
        manager.onBackPressed();
        EditorPages.returnResult(editor, manager);

        SelectPageActivity picker = pickPages(editor, 1);
        GridView pages = (GridView) picker.findViewById(R.id.grid);
        pages.performItemClick(pages.getChildAt(1), 1, 1);
        ok(picker);
        EditorPages.returnResult(editor, picker);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // For text, the chooser carries its targets in EXTRA_INITIAL_INTENTS; exactly one is
        // expected, matching the single text-capable activity added above.
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, targets.length);
        String text = ((Intent) targets[0]).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is also the failure message, so a mismatch shows what was actually sent.
        assertTrue(text, text.contains("Milk\n"));
    }

    @Test
    public void emptyNoteHasNothingToShare() {
        NoteViewEditorActivity editor = EditorPages.openNote("Empty", "");
        editor.onItemClick(R.id.share, 0);
        chooseRow(1); // as text
        assertEquals(editor.getString(R.string.fih_notepad_share_empty_note), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageIndexPastTheLastIsSkipped() {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        editor.onItemClick(R.id.save, 0);
        idle();
        // Runs the task directly with page indices 0 and getPageCount(); the second index is one
        // past the last page.
        new ShareNoteTask(editor, note()).execute(0, note().getPageCount());
        idle();
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction()); // one picture: the last index is no page
    }
}
