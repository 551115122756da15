/*
 * Drives the note editor through Robolectric as a user would. Steps starts the launcher, accepts
 * the privacy dialog and grants storage, then opens the template screen, taps a style cover and
 * builds the editor from the intent that was started. The current editor's controller is kept in a
 * static, so close can tear it down before openSaved builds a fresh launcher and reopens the last
 * listed note; this lets tests check what reached disk and the provider. Time is simulated by the
 * paused main looper: idle runs what is due, idleFor advances the clock, and most taps advance one
 * second. Helpers among the tests build pinch gestures, page drags and dialogs that Robolectric
 * does not create the way Android does.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** The editor's basic jobs, each from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {

    /** Shared steps: the launcher, the template screen, the editor, and what a user taps there. */
    static class Steps {
        /**
         * Set by editor() and used by close(). It holds only the most recently built editor, so
         * close always tears down that one.
         */
        static ActivityController<NoteViewEditorActivity> controller;

        /**
         * The host's part: AsyncTasks run at once, and each test starts as a fresh process would
         * (the "modified" flags are process-wide statics).
         */
        static void host() {
            // AsyncTasks run on the calling thread as soon as they are executed, so their results
            // land before the next assertion.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            com.melrolia.note.util.AppFlags.setNoteModified(false);
            com.melrolia.note.util.AppFlags.setPageModified(false);
        }

        /**
         * setup() drives the launcher through create, start and resume. The privacy dialog is
         * accepted only when it is showing.
         */
        static NotesActivity launcher() {
            NotesActivity a = Robolectric.buildActivity(NotesActivity.class).setup().get();
            Dialog privacy = ShadowDialog.getLatestDialog();
            if (privacy instanceof AlertDialog && privacy.isShowing()) {
                ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            idle();
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            // The grant is unconditional, so the permission counts as held even when no request
            // was made.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (asked != null) {
                a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[] { PackageManager.PERMISSION_GRANTED });
            }
            idle();
            // Registers 100000 total, free and available blocks for both the notes path and the
            // data directory, so any free-space check in the app sees room.
            ShadowStatFs.registerStats(NotesApplication.getInstance().getStoragePath(), 100000, 100000, 100000);
            ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 100000, 100000);
            return a;
        }

        /**
         * Consumes started intents, skipping those without a component (implicit ones). It returns
         * the first explicit intent, or null once the queue is empty.
         */
        static Intent nextStarted(Activity a) {
            Intent i;
            do {
                i = shadowOf(a).getNextStartedActivity();
            } while (i != null && i.getComponent() == null);
            return i;
        }

        /** Launcher menu "add note", the template screen, then a tap on a template's style cover. */
        static TemplateSelectActivity templates() {
            NotesActivity a = launcher();
            // The menu handler is called directly with a RoboMenuItem, bypassing the menu UI.
            a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_note));
            TemplateSelectActivity t = Robolectric.buildActivity(TemplateSelectActivity.class, nextStarted(a))
                    .setup().get();
            layout(t);
            // One simulated second lets the template screen's posted work run after its first
            // layout.
            idleFor(1);
            return t;
        }

        static NoteViewEditorActivity newNote() {
            // Defaults to template 2, style 0; the refused-permission test builds an editor intent
            // with these same extras.
            return newNote(2, 0);
        }

        /** The template strip is moved to the template, then its style's cover is tapped. */
        static NoteViewEditorActivity newNote(int template, int style) {
            TemplateSelectActivity t = templates();
            ((android.widget.Gallery) t.findViewById(R.id.gallery)).setSelection(template);
            // The screen is laid out, one second passes, then it is laid out again, so covers
            // created during that second have bounds before the tap.
            layout(t);
            idleFor(1);
            layout(t);
            cover(t, style).performClick();
            idle();
            return editor(nextStarted(t));
        }

        static View cover(TemplateSelectActivity t, int style) {
            // The template container's first child is the covers grid, and each grid child is a
            // cell whose first child is the tappable cover. For example, style 1 picks the second
            // cell, which the location test expects to be the diary's second style.
            ViewGroup grid = (ViewGroup) ((ViewGroup) t.findViewById(R.id.template)).getChildAt(0);
            return ((ViewGroup) grid.getChildAt(style)).getChildAt(0);
        }

        static NoteViewEditorActivity editor(Intent i) {
            // The controller is kept so close() can end this editor's lifecycle later.
            controller = Robolectric.buildActivity(NoteViewEditorActivity.class, i).setup();
            NoteViewEditorActivity ed = controller.get();
            layout(ed);
            idleFor(1);
            return ed;
        }

        /** Opens the last note the launcher's list shows. */
        static NoteViewEditorActivity openSaved() {
            NotesActivity a = launcher();
            layout(a);
            ListView list = (ListView) a.findViewById(R.id.list);
            // getChildAt(pos) matches the adapter position only while every row is on screen from
            // the top; with one saved note, pos is 0.
            int pos = list.getAdapter().getCount() - 1;
            list.performItemClick(list.getChildAt(pos), pos, list.getAdapter().getItemId(pos));
            idle();
            return editor(nextStarted(a));
        }

        static void close() {
            // Pause, stop and destroy run the editor's teardown in order, then idle runs any work
            // it posted.
            controller.pause().stop().destroy();
            idle();
        }

        static MyEditText text(NoteViewEditorActivity ed) {
            return (MyEditText) ed.findViewById(R.id.edit_text_layout);
        }

        static void type(NoteViewEditorActivity ed, String s) {
            MyEditText et = text(ed);
            et.requestFocus();
            // With no selection (start below 0) the text goes at the end; otherwise it goes at the
            // cursor. Inserting into the Editable fires the text watchers as a key press would.
            int at = et.getSelectionStart() < 0 ? et.length() : et.getSelectionStart();
            et.getText().insert(at, s);
            idle();
        }

        static void tap(Activity a, int id) {
            View v = a.findViewById(id);
            // The failure message names the missing view's resource entry.
            assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
            v.performClick();
            idleFor(1);
        }

        /** The toolbar's "more" button, then an item of its popup menu. */
        static void more(NoteViewEditorActivity ed, int item) {
            tap(ed, R.id.more);
            android.widget.PopupMenu m = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            // The popup's click listener is called directly with the menu item found by id.
            shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(item));
            idleFor(1);
        }

        static String title(NoteViewEditorActivity ed) {
            return ((TextView) ed.findViewById(R.id.note_title)).getText().toString();
        }

        /** The provider rows of notes (type 0), as a cursor the caller closes. */
        static Cursor notes() {
            // type = 0 selects note rows. No sort order is given, so the rows come back in the
            // provider's default order.
            return RuntimeEnvironment.getApplication().getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                    null, "type = 0", null, null);
        }

        static String lastNotePath() {
            try (Cursor c = notes()) {
                // Returns the note column of the last row, or null when there are no notes.
                return c.moveToLast() ? c.getString(c.getColumnIndexOrThrow("note")) : null;
            }
        }

        /**
         * Lays out exactly 480 by 800 px without idling first. The pinch centre (240,400) is the
         * middle of this size.
         */
        static void layout(Activity a) {
            View root = a.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }

        static void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        static void idleFor(Duration d) {
            shadowOf(Looper.getMainLooper()).idleFor(d);
        }

        /**
         * The seconds overload, used by most steps.
         */
        static void idleFor(int seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        }
    }

    @Before
    public void setUp() {
        Steps.host();
    }

    @Test
    public void newNoteFromTemplateIsTypedSavedAndReopened() {
        NoteViewEditorActivity ed = Steps.newNote();
        // A note made from a template starts in special mode; saving switches it to normal mode.
        assertTrue(ed.isSpecialMode());
        Steps.type(ed, "Hello world");
        Steps.tap(ed, R.id.save);
        // The title is read after the save, so it can be compared once the note is reopened.
        String title = Steps.title(ed);
        assertTrue(ed.isNormalMode());

        String path = Steps.lastNotePath();
        assertNotNull(path);
        // The saved path is a directory, and each listed entry must exist inside it.
        for (String part : new String[] { "content.xml", "styles.xml", "meta.xml", "settings.xml", "manifest.xml",
                "Thumbnails" }) {
            assertTrue(part, new File(path, part).exists());
        }
        Steps.close();

        NoteViewEditorActivity again = Steps.openSaved();
        assertTrue(again.isNormalMode());
        assertEquals("Hello world", Steps.text(again).getText().toString());
        assertEquals(title, Steps.title(again));

        // Edit mode and back: the back key leaves edit mode and saves the note again.
        Steps.tap(again, R.id.enterEditBtn);
        assertTrue(again.isSpecialMode());
        assertEquals(View.VISIBLE, again.findViewById(R.id.edit_topbar).getVisibility());
        // The cursor is moved to the end, so "!" is appended and gives "Hello world!".
        Steps.text(again).setSelection(Steps.text(again).length());
        Steps.type(again, "!");
        again.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(
                android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Steps.idleFor(1);
        assertTrue(again.isNormalMode());
        assertEquals(View.VISIBLE, again.findViewById(R.id.viewmode_top_button).getVisibility());
        Steps.close();
        NoteViewEditorActivity third = Steps.openSaved();
        assertEquals("Hello world!", Steps.text(third).getText().toString());

        // A third save replaces the two automatic styles the second one wrote, with no error.
        Steps.tap(third, R.id.enterEditBtn);
        Steps.type(third, "?");
        third.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(
                android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Steps.idleFor(1);
        // Nothing may be logged under the ContentXML tag during the third save.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("ContentXML").isEmpty());
    }

    @Test
    public void anEmptyNewNoteIsDiscarded() {
        NoteViewEditorActivity ed = Steps.newNote();
        String folder = ed.getNoteData().getDocument().getRecordPath();
        // The record path holds "/Attachfiles", and cutting it off leaves the note's own folder;
        // for example ".../X/Attachfiles/..." becomes ".../X". That folder must be gone once the
        // empty note is discarded.
        folder = folder.substring(0, folder.indexOf("/Attachfiles"));
        Steps.tap(ed, R.id.save);
        assertEquals(ed.getString(R.string.fih_notepad_content_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(ed.isFinishing());
        assertFalse(new File(folder).exists());
        // No provider row may be left for the discarded note.
        try (Cursor c = Steps.notes()) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void typingIsUndoneAndRedoneWithTheButtonsFollowing() {
        NoteViewEditorActivity ed = Steps.newNote();
        View undo = ed.findViewById(R.id.undo);
        View redo = ed.findViewById(R.id.redo);
        // A fresh note has nothing to undo. The two type calls are two edits, so one undo removes
        // only " world".
        assertFalse(undo.isEnabled());
        Steps.type(ed, "Hello");
        Steps.type(ed, " world");
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        Steps.tap(ed, R.id.undo);
        assertEquals("Hello", Steps.text(ed).getText().toString());
        // Undo changes the page model's text too, not just the view's.
        assertEquals("Hello", ed.getCurrentPage().getTitleText().toString());
        assertTrue(redo.isEnabled());

        Steps.tap(ed, R.id.redo);
        assertEquals("Hello world", Steps.text(ed).getText().toString());
        assertFalse(redo.isEnabled());
    }

    /** The page shown and its neighbours' buttons, as "index prev next". */
    static String nav(NoteViewEditorActivity ed) {
        // For example, "1 true false" means the second page is shown, previous is enabled and next
        // is disabled.
        return ed.getCurrentIndex() + " " + ed.findViewById(R.id.previous).isEnabled() + " "
                + ed.findViewById(R.id.next).isEnabled();
    }

    /**
     * Presses on the from cell, starts the drag through the long-click listener, then moves and
     * lifts over the to cell. The +1 px offset keeps each point just inside a cell's top-left
     * corner.
     */
    static void drag(DragSortGridView grid, int from, int to) {
        View a = grid.getChildAt(from);
        View b = grid.getChildAt(to);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.getLeft() + 1, a.getTop() + 1, 0));
        grid.getOnItemLongClickListener().onItemLongClick(grid, a, from, from);
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, b.getLeft() + 1, b.getTop() + 1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, b.getLeft() + 1, b.getTop() + 1, 0));
        Steps.idleFor(1);
    }

    @Test
    public void pagesAreAddedTurnedDraggedAndDeleted() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "One");
        Steps.tap(ed, R.id.add);
        // Adding a page moves to it: index 1, with only previous enabled.
        assertEquals("1 true false", nav(ed));
        Steps.tap(ed, R.id.undo);
        // Undo takes the added page away and returns to page 0.
        assertEquals(1, ed.getNoteData().getDocument().getPageCount());
        assertEquals("0 false false", nav(ed));
        Steps.tap(ed, R.id.redo);
        assertEquals(2, ed.getNoteData().getDocument().getPageCount());
        assertEquals("1 true false", nav(ed));
        Steps.type(ed, "Two");
        Steps.tap(ed, R.id.previous);
        assertEquals("0 false true", nav(ed));
        assertEquals("One", Steps.text(ed).getText().toString());
        Steps.tap(ed, R.id.next);
        assertEquals("Two", Steps.text(ed).getText().toString());

        Steps.tap(ed, R.id.page_num);
        // The page grid opened by page_num is laid out again so its cells have positions for the
        // drag.
        Steps.layout(ed);
        DragSortGridView grid = (DragSortGridView) ed.findViewById(R.id.select_panel_grid);
        // Dragging cell 1 onto cell 0 puts "Two" first; the shown page stays "Two", now at index
        // 0.
        drag(grid, 1, 0);
        assertEquals("Two", ed.getNoteData().getDocument().getPage(0).getTitleText().toString());
        assertEquals("0 false true", nav(ed));
        assertEquals("Two", Steps.text(ed).getText().toString());

        Steps.more(ed, R.id.menu_more_edit_delete_page);
        // Deleting the shown page "Two" leaves only "One", with both buttons disabled.
        assertEquals("0 false false", nav(ed));
        Steps.tap(ed, R.id.save);
        Steps.close();
        NoteViewEditorActivity again = Steps.openSaved();
        assertEquals(1, again.getNoteData().getDocument().getPageCount());
        assertEquals("One", Steps.text(again).getText().toString());
    }

    @Test
    public void aPageAddedBackByRedoIsSavedAfterThePageBeforeIt() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "One");
        Steps.tap(ed, R.id.add);
        Steps.tap(ed, R.id.undo);
        Steps.tap(ed, R.id.redo);
        Steps.type(ed, "Two");
        Steps.tap(ed, R.id.save);
        Steps.close();
        NoteViewEditorActivity again = Steps.openSaved();
        // "OneTwo": the page brought back by redo is saved after the first page.
        assertEquals("OneTwo", allPages(again));
    }

    @Test
    public void aTemplatePageIsAddedFromThePageStylePopup() {
        NoteViewEditorActivity ed = Steps.newNote(0, 0);
        // Template 0 is named "Diary". On it, add opens a page-style popup instead of adding a
        // page at once.
        assertEquals("Diary", ((TextView) ed.findViewById(R.id.notes_name)).getText().toString());
        Steps.tap(ed, R.id.add);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.templatestyle).performClick();
        Steps.idleFor(1);
        assertFalse(popup.isShowing());
        assertEquals(2, ed.getNoteData().getDocument().getPageCount());
        assertEquals("1 true false", nav(ed));
    }

    @Test
    public void aTemplateThatNeedsTheLocationAsksForItFirst() {
        TemplateSelectActivity t = Steps.templates();
        // The gallery offers six templates, and template 0 has two covers.
        assertEquals(6, ((android.widget.Gallery) t.findViewById(R.id.gallery)).getAdapter().getCount());
        ((android.widget.Gallery) t.findViewById(R.id.gallery)).setSelection(0);
        Steps.layout(t);
        Steps.idleFor(1);
        Steps.layout(t);
        ViewGroup covers = (ViewGroup) ((ViewGroup) t.findViewById(R.id.template)).getChildAt(0);
        assertEquals(2, covers.getChildCount());
        assertEquals(t.getString(R.string.fih_notepad_style_diary_02),
                ((TextView) covers.getChildAt(1).findViewById(R.id.text)).getText().toString());
        Steps.cover(t, 1).performClick();
        Steps.idle();
        // Tapping the second diary cover asks for fine location and starts nothing until the
        // answer comes.
        ShadowActivity.PermissionsRequest asked = shadowOf(t).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        assertEquals(null, Steps.nextStarted(t));

        t.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        Intent editor = Steps.nextStarted(t);
        assertEquals(NoteViewEditorActivity.class.getName(), editor.getComponent().getClassName());
        // After the grant, the editor intent carries STYLE 1 (the tapped cover's index), and the
        // template screen finishes.
        assertEquals(1, editor.getIntExtra("STYLE", -1));
        assertTrue(t.isFinishing());
    }

    static String allPages(NoteViewEditorActivity ed) {
        StringBuilder b = new StringBuilder();
        for (com.melrolia.note.model2.NotePage p : ed.getNoteData().getDocument().getPages()) {
            b.append(p.getTitleText());
        }
        return b.toString();
    }

    @Test
    public void aFullPageContinuesOnANewOne() {
        NoteViewEditorActivity ed = Steps.newNote();
        StringBuilder typed = new StringBuilder();
        for (int k = 0; k < 12; k++) {
            // Each line is 39 characters with its newline, so twelve of them, 468 characters, are
            // typed.
            String line = "Line " + k + " of the text that fills the page\n";
            Steps.type(ed, line);
            typed.append(line);
        }
        int pages = ed.getNoteData().getDocument().getPageCount();
        assertTrue(pages >= 2);
        // The editor follows the text onto the last page.
        assertEquals(pages - 1, ed.getCurrentIndex());
        // Lines are kept in order; the line break at a page end is taken by the break itself.
        assertEquals(typed.toString().replace("\n", ""), allPages(ed).replace("\n", ""));
    }

    @Test
    public void textPastTheNoteLimitIsCutWithAToast() {
        NoteViewEditorActivity ed = Steps.newNote();
        // Typing max more characters after "abc" goes 3 over the limit. The text is cut to max,
        // keeping "abc" and max minus 3 x's, so it starts with "abcx".
        int max = ed.getResources().getInteger(R.integer.note_content_max_length);
        Steps.type(ed, "abc");
        char[] more = new char[max];
        java.util.Arrays.fill(more, 'x');
        Steps.type(ed, new String(more));
        assertEquals(ed.getString(R.string.fih_notepad_max_title_length),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(max, Steps.text(ed).length());
        assertTrue(Steps.text(ed).getText().toString().startsWith("abcx"));
    }

    @Test
    public void aChecklistContinuesOnTheNextLineAndABulletIsSet() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.tap(ed, R.id.text_todo);
        Steps.type(ed, "Milk");
        Steps.type(ed, "\n");
        android.text.Editable t = Steps.text(ed).getText();
        assertEquals(2, t.getSpans(0, t.length(), com.melrolia.note.view.text.style.CheckBoxImageSpan.class).length);
        assertEquals("\ufffcMilk\n\ufffc", t.toString());
        assertEquals(t.toString(), ed.getCurrentPage().getTitleText().toString());
        // A tap on the first box ticks it, in the page's text too.
        t.getSpans(0, 1, com.melrolia.note.view.text.style.CheckBoxClickableSpan.class)[0].onClick(Steps.text(ed));
        Steps.idle();
        SpannableStringBuilder ticked = ed.getCurrentPage().getTitleText();
        assertTrue(ticked.getSpans(0, 1, com.melrolia.note.view.text.style.CheckBoxImageSpan.class)[0].isChecked());

        Steps.type(ed, "Eggs");
        Steps.tap(ed, R.id.text_symbol);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The circle in the symbol popup sets one BulletSpan in the page's text.
        popup.getContentView().findViewById(R.id.text_symbol_circle).performClick();
        Steps.idle();
        SpannableStringBuilder page = ed.getCurrentPage().getTitleText();
        assertEquals(1, page.getSpans(0, page.length(), android.text.style.BulletSpan.class).length);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The host's part: Android creates a dialog's views before onPrepareDialog; Robolectric's
     * showDialog does not, so the remove-password dialog is created here first, as Android would.
     */
    static void hostCreatesDialog(NoteViewEditorActivity ed, int id) {
        // The dialog is created and stored in ShadowActivity's private dialogForId map by
        // reflection, so a later showDialog with this id finds it already built.
        Dialog d = ed.onCreateDialog(id);
        d.create();
        java.util.Map<Integer, Dialog> shown = org.robolectric.util.ReflectionHelpers.getField(shadowOf(ed), "dialogForId");
        shown.put(id, d);
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idleFor(1);
    }

    @Test
    public void aNoteIsRenamedAndGetsAndLosesItsPassword() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "Secret");
        Steps.more(ed, R.id.menu_more_edit_rename);
        AlertDialog rename = dialog();
        android.widget.EditText name = (android.widget.EditText) rename.findViewById(R.id.common_input_dlg_edit_text);
        int max = ed.getResources().getInteger(R.integer.note_title_max_length);
        // Builds max + 5 'n' characters from a zero-filled char array. The field keeps only max of
        // them and shows the length toast.
        name.setText(new String(new char[max + 5]).replace('\0', 'n'));
        assertEquals(max, name.length());
        assertEquals(ed.getString(R.string.fih_notepad_max_title_length),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        name.setText("Plans");
        ok(rename);
        assertEquals("Plans", Steps.title(ed));

        Steps.more(ed, R.id.menu_more_edit_encrypt);
        AlertDialog create = dialog();
        ((android.widget.EditText) create.findViewById(R.id.password)).setText("1234");
        ((android.widget.EditText) create.findViewById(R.id.confirm_password)).setText("1234");
        ok(create);
        assertTrue(ed.hasPassword());
        Steps.tap(ed, R.id.save);
        String path = Steps.lastNotePath();
        // A protected note has encrypt.ml in its folder. Removing the password and saving deletes
        // that file.
        assertTrue(new File(path, "encrypt.ml").exists());
        try (Cursor c = Steps.notes()) {
            c.moveToLast();
            assertEquals("Plans", c.getString(c.getColumnIndexOrThrow("title")));
        }

        // The save left the editor in normal mode, so edit mode is entered before removing the
        // password.
        Steps.tap(ed, R.id.enterEditBtn);
        // 13 is the id the remove-password menu shows its dialog under.
        hostCreatesDialog(ed, 13);
        Steps.more(ed, R.id.menu_more_edit_cancel_encrypt);
        AlertDialog remove = dialog();
        ((android.widget.EditText) remove.findViewById(R.id.password)).setText("1234");
        ok(remove);
        assertFalse(ed.hasPassword());
        Steps.tap(ed, R.id.save);
        assertFalse(new File(path, "encrypt.ml").exists());
    }

    @Test
    public void aWrongPasswordDoesNotRemoveIt() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "Secret");
        Steps.more(ed, R.id.menu_more_edit_encrypt);
        AlertDialog create = dialog();
        ((android.widget.EditText) create.findViewById(R.id.password)).setText("1234");
        ((android.widget.EditText) create.findViewById(R.id.confirm_password)).setText("1234");
        ok(create);
        // Here there is no save first, so the editor is still in the mode newNote left it in.
        hostCreatesDialog(ed, 13);
        Steps.more(ed, R.id.menu_more_edit_cancel_encrypt);
        AlertDialog remove = dialog();
        ((android.widget.EditText) remove.findViewById(R.id.password)).setText("4321");
        ok(remove);
        // A wrong password keeps the protection and shows the wrong-password toast.
        assertTrue(ed.hasPassword());
        assertEquals(ed.getString(R.string.note_password_wrong), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void aRefusedStoragePermissionReachesTheBaseScreen() {
        // The launcher grants storage, then it is denied, before an editor is built straight from
        // an ACTION_EDIT intent.
        Steps.launcher();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent i = new Intent(Intent.ACTION_EDIT).setClass(RuntimeEnvironment.getApplication(), NoteViewEditorActivity.class)
                .putExtra("TEMPLATE", 2).putExtra("STYLE", 0);
        NoteViewEditorActivity ed = Steps.editor(i);
        ShadowActivity.PermissionsRequest asked = shadowOf(ed).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        ed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        // Refusing storage starts MainPermissionActivity and finishes the editor.
        assertEquals(com.melrolia.note.permission.MainPermissionActivity.class.getName(),
                Steps.nextStarted(ed).getComponent().getClassName());
        assertTrue(ed.isFinishing());
    }
    /** A saved two-page note, opened from the list in view mode. */
    static NoteViewEditorActivity twoPageNoteInViewMode() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "One");
        Steps.tap(ed, R.id.add);
        Steps.type(ed, "Two");
        Steps.tap(ed, R.id.save);
        Steps.close();
        return Steps.openSaved();
    }

    /**
     * Two pointers are mirrored about (240,400), offset by spread on both axes. For example,
     * spread 60 gives (180,340) and (300,460); the first of these matches the pinch test's
     * ACTION_DOWN point.
     */
    static MotionEvent pinch(int action, long time, float spread) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int k = 0; k < 2; k++) {
            props[k] = new MotionEvent.PointerProperties();
            props[k].id = k;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = 240 + (k == 0 ? -spread : spread);
            coords[k].y = 400 + (k == 0 ? -spread : spread);
        }
        // The arguments after the coordinates are metaState 0, buttonState 0, x and y precision 1,
        // and deviceId, edgeFlags, source and flags 0.
        return MotionEvent.obtain(0, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void theSlideshowPlaysThePagesWithItsTypeAndIntervalAndStops() {
        NoteViewEditorActivity ed = twoPageNoteInViewMode();
        assertTrue(ed.isNormalMode());
        // In view mode this button opens the play-type popup, and picking a type shows its name on
        // the button.
        Steps.tap(ed, R.id.tr_insertimage);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.play_type_left_right).performClick();
        assertEquals(ed.getString(R.string.note_play_type_left_right),
                ((TextView) ed.findViewById(R.id.tr_insertimage).findViewById(R.id.text)).getText().toString());
        ((android.widget.SeekBar) ed.findViewById(R.id.viewmode_playspeed)).setProgress(1);

        Steps.tap(ed, R.id.bt_viewmode_play);
        assertEquals(View.VISIBLE, ed.findViewById(R.id.bt_viewmode_stop).getVisibility());
        int shown = ed.getCurrentIndex();
        // With interval progress 1, the page has not turned after 3 s but has turned after 5 s. On
        // two pages, 1 - shown flips between index 0 and 1.
        Steps.idleFor(3);
        assertEquals(shown, ed.getCurrentIndex());
        Steps.idleFor(2);
        assertEquals(1 - shown, ed.getCurrentIndex());

        Steps.tap(ed, R.id.bt_viewmode_stop);
        assertEquals(View.VISIBLE, ed.findViewById(R.id.bt_viewmode_play).getVisibility());
        // After stop, six seconds pass with no further turn.
        Steps.idleFor(6);
        assertEquals(1 - shown, ed.getCurrentIndex());
    }

    @Test
    public void theLinkBarForNoRangesShowsNoLinks() {
        EditorSession s = new EditorSession();
        ((com.melrolia.note.view.EditorToolView) s.editor.findViewById(R.id.edit_topbar))
                .bindTextTodo(null, new java.util.ArrayList<com.melrolia.note.view.text.TextRange>());
        assertEquals(View.VISIBLE, s.editor.findViewById(R.id.tool_bar_layer_3).getVisibility());
        assertEquals(View.GONE, s.editor.findViewById(R.id.btn1).getVisibility());
    }

    @Test
    public void aFocusedTextBoxStaysInViewWhenThePageShrinks() {
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_textbox);
        s.pickRow(1);
        View typing = ((com.melrolia.note.view.component.TextBox) s.last()).getmEditText();
        typing.requestFocus();
        com.melrolia.note.view.EditLayout page = s.editor.getEditLayout();
        // The page is scrolled 30 px, then cut to 150 px high, as the keyboard would do. The
        // focused field's rectangle, in page coordinates, must lie between scrollY and scrollY
        // plus the new height.
        page.scrollTo(0, 30);
        // The keyboard comes up and takes the lower part of the page.
        page.layout(page.getLeft(), page.getTop(), page.getRight(), page.getTop() + 150);
        android.graphics.Rect box = new android.graphics.Rect();
        typing.getDrawingRect(box);
        page.offsetDescendantRectToMyCoords(typing, box);
        assertTrue(box.top >= page.getScrollY());
        assertTrue(box.bottom <= page.getScrollY() + page.getHeight());
    }

    @Test
    public void aPinchOnThePageShowsTheZoomPanel() {
        NoteViewEditorActivity ed = twoPageNoteInViewMode();
        View panel = ed.findViewById(R.id.page_layout);
        // The first pointer goes down at (180,340), the second joins at spread 60, then the spread
        // grows to 90 and 130 so the pointers move apart.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 340, 0));
        panel.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_2_DOWN, 10, 60));
        panel.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 20, 90));
        panel.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 30, 130));
        assertTrue(ed.isZoomed());
        assertTrue(ed.getEditLayout().getScaleX() > 1f);
        // The page is scaled in place: x stays 0 and y equals the top bar's height.
        assertEquals(0f, ed.getEditLayout().getX(), 0f); // scaled in place
        assertEquals(ed.getTopBarHeight(), ed.getEditLayout().getY(), 0f);
        assertEquals(View.VISIBLE, ed.findViewById(R.id.page_zoom).getVisibility());
    }
}
