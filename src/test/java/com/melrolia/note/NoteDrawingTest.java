/*
 * Tests handwriting and brush drawing in the note editor under Robolectric, using NoteEditorTest's
 * Steps to reach a new note's editor from the launcher. A stroke is a synthetic touch gesture sent
 * to a view, after which the main looper advances three seconds so work the stroke schedules can
 * run. Handwriting is counted as HandWriteSpan spans, in both the editor's text and the current
 * page's text. Brush ink is counted as non-zero pixels of the brush bitmap. Each test relies on
 * setUp calling Steps.host first, so AsyncTasks run inline and the modified flags start cleared.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.NoteEditorTest.Steps;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.text.style.HandWriteSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Handwriting and the brush: the editor tells a stroke from a blank page by its pixels, so these
 * run with Robolectric's native canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteDrawingTest {
    @Before
    public void setUp() {
        Steps.host();
    }

    /**
     * Sends one down, ten moves and one up. Each move steps 8 px right and 5 px down from (20,20),
     * so for k = 10 the last move is at (100,70), the same point as the up event. Event times rise
     * 10 ms per step. It then idles three simulated seconds so delayed work started by the stroke
     * finishes before the caller checks.
     */
    static void stroke(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int k = 1; k <= 10; k++) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, k * 10, MotionEvent.ACTION_MOVE, 20 + k * 8, 20 + k * 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 70, 0));
        Steps.idleFor(3);
    }

    /**
     * Reads the whole brush bitmap and counts every pixel whose packed ARGB value is not zero.
     * Erasing lowers this count and undo must restore it exactly, which the brush test compares.
     */
    static int inked(BrushView brush) {
        android.graphics.Bitmap b = brush.getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : px) {
            if (p != 0) n++;
        }
        return n;
    }

    /**
     * Spans are searched over the whole text; the tests expect one per stroke.
     */
    static int handwriting(Editable t) {
        return t.getSpans(0, t.length(), HandWriteSpan.class).length;
    }

    @Test
    public void handwritingBecomesTextAndIsUndoneAndRedone() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.tap(ed, R.id.text_handwrite);
        stroke(ed.findViewById(R.id.edit_handwrite));
        // Both the editor view's text and the page model's text are checked, so the page must
        // follow the view.
        assertEquals(1, handwriting(Steps.text(ed).getText()));
        assertEquals(1, handwriting(ed.getCurrentPage().getTitleText()));

        Steps.tap(ed, R.id.undo);
        assertEquals(0, handwriting(Steps.text(ed).getText()));
        Steps.tap(ed, R.id.redo);
        assertEquals(1, handwriting(Steps.text(ed).getText()));

        // The handwriting bar's own keys: space, enter and delete.
        Steps.text(ed).setSelection(Steps.text(ed).length());
        Steps.tap(ed, R.id.space);
        Steps.tap(ed, R.id.enter);
        // The handwriting is held as a single object-replacement character, followed by the space
        // and the newline typed from the bar.
        assertEquals("\ufffc \n", Steps.text(ed).getText().toString());
        Steps.tap(ed, R.id.delete);
        // Delete removed the trailing newline, and the page text shows the same result as the
        // view.
        assertEquals("\ufffc ", ed.getCurrentPage().getTitleText().toString());
    }

    @Test
    public void handwritingOverASelectionMadeBackwardsLeavesTheEditorRunning() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "abcd");
        Steps.tap(ed, R.id.text_handwrite);
        // A selection dragged from right to left: its start lies after its end.
        Selection.setSelection(Steps.text(ed).getText(), 3, 1);
        stroke(ed.findViewById(R.id.edit_handwrite));
        // The stroke over the backward selection leaves the text untouched, and the editor is
        // still running afterwards.
        assertEquals("abcd", Steps.text(ed).getText().toString());
        assertFalse(ed.isFinishing());
    }

    @Test
    public void aBrushDrawingIsUndoneRedoneErasedAndSavedWithTheNote() {
        NoteViewEditorActivity ed = Steps.newNote();
        BrushView brush = (BrushView) ed.findViewById(R.id.edit_brush_layout);
        Steps.tap(ed, R.id.scrawl_brush);
        // The stroke goes to the page layout, not to the BrushView; the ink is then read off the
        // brush view's bitmap.
        stroke(ed.findViewById(R.id.edit_layout));
        assertFalse(brush.isBlank());
        Steps.tap(ed, R.id.undo);
        assertTrue(brush.isBlank());
        Steps.tap(ed, R.id.redo);
        assertFalse(brush.isBlank());

        Steps.tap(ed, R.id.eraser_size);
        // The ink count is taken after switching to the eraser but before erasing, so the undo
        // check below can compare against it.
        int drawn = inked(brush);
        stroke(ed.findViewById(R.id.edit_layout));
        assertTrue(inked(brush) < drawn);
        Steps.tap(ed, R.id.undo);
        assertEquals(drawn, inked(brush));
        Steps.tap(ed, R.id.scrawl_brush);
        Steps.tap(ed, R.id.save);
        Steps.close();

        // Reopening the last listed note checks that the drawing survived the save.
        NoteViewEditorActivity again = Steps.openSaved();
        assertFalse(((BrushView) again.findViewById(R.id.edit_brush_layout)).isBlank());
    }
}
