/*
 * Exercises hand edits on a clip-art stamp in the note editor and checks that one undo reverses
 * each edit. The helpers insert the stamp through the picker's result and feed raw touch events as
 * a down, two moves and an up. They lay the activity out again after each step, so the object's
 * bounds and child order are current before they are read. Layering is checked through the
 * object's index among the object container's children.
 */
package com.melrolia.note.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.EditorSession;
import com.melrolia.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Moving, resizing, rotating, deleting and layering an object by hand, and undoing each. */
@RunWith(RobolectricTestRunner.class)
public class NoteObjectEditTest {

    /** An editor with a stamp inserted from the clip-art picker. */
    private static EditorSession withStamp() {
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_clip_art);
        // Answers the picker with type 0 and a drawable resource, which puts one stamp on the
        // page.
        s.answer(s.started(), Activity.RESULT_OK,
                new Intent().putExtra("type", 0).putExtra("res", R.drawable.stamp1));
        EditorSession.layout(s.editor);
        return s;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        EditorSession.touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        EditorSession.touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        EditorSession.touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        EditorSession.touch(v, MotionEvent.ACTION_UP, x1, y1);
        EditorSession.layout(((Activity) v.getContext()));
    }

    private static void undo(EditorSession s) {
        s.editor.findViewById(R.id.undo).performClick();
        EditorSession.layout(s.editor);
    }

    @Test
    public void dragMovesTheObjectAndUndoPutsItBack() {
        EditorSession s = withStamp();
        NoteObjectView stamp = s.last();
        // Cloned so the starting bounds stay fixed even if getBounds returns the object's own
        // array.
        float[] before = stamp.getNoteObject().getBounds().clone();
        drag(stamp.findViewById(R.id.container), 100, 100, 160, 140);
        float[] moved = stamp.getNoteObject().getBounds();
        // A drag of (+60, +40) must raise both index 0 and index 1 of the bounds.
        assertTrue(moved[0] > before[0] && moved[1] > before[1]);
        undo(s);
        // Undo is checked within a tolerance of 1, so small rounding in the move does not fail it.
        assertEquals(before[0], stamp.getNoteObject().getBounds()[0], 1f);
        assertEquals(before[1], stamp.getNoteObject().getBounds()[1], 1f);
    }

    @Test
    public void cornerHandleResizesTheObjectAndUndoRestoresItsSize() {
        EditorSession s = withStamp();
        NoteObjectView stamp = s.last();
        // A tap on the container at (10, 10) comes before any handle is dragged, here and in the
        // rotate test.
        EditorSession.touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_DOWN, 10, 10);
        EditorSession.touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_UP, 10, 10);
        float width = stamp.getNoteObject().getBounds()[2];
        drag(stamp.findViewById(R.id.resize_right_bottom), 200, 200, 260, 260);
        // Dragging the corner by (+60, +60) must grow index 2 of the bounds by more than 10.
        assertTrue(stamp.getNoteObject().getBounds()[2] > width + 10);
        undo(s);
        assertEquals(width, stamp.getNoteObject().getBounds()[2], 1f);
    }

    @Test
    public void rotateHandleTurnsTheObjectAndUndoTurnsItBack() {
        EditorSession s = withStamp();
        NoteObjectView stamp = s.last();
        EditorSession.touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_DOWN, 10, 10);
        EditorSession.touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_UP, 10, 10);
        drag(stamp.findViewById(R.id.rotate), 300, 100, 400, 500);
        // Any rotation beyond 0.1 counts as turned, and undo must bring it back to within 0.1 of
        // zero.
        assertNotEquals(0f, stamp.getNoteObject().getRotation(), 0.1f);
        undo(s);
        assertEquals(0f, stamp.getNoteObject().getRotation(), 0.1f);
    }

    @Test
    public void deleteFromTheMenuRemovesTheObjectAndUndoBringsItBack() {
        EditorSession s = withStamp();
        EditorSession.objectMenu(s.last(), R.string.menu_manage, R.string.menu_delete);
        // Delete from the manage submenu leaves the container with no children, and undo puts the
        // one child back.
        assertEquals(0, s.objects().getChildCount());
        undo(s);
        assertEquals(1, s.objects().getChildCount());
    }

    @Test
    public void bringForwardAndUndo() {
        EditorSession s = withStamp();
        NoteObjectView first = s.last();
        s.insert(R.id.insert_time);
        // The inserted time object sits on top at index 1, so moving the first object forward
        // swaps the two.
        EditorSession.objectMenu(first, R.string.menu_layer, R.string.menu_move_forward);
        assertEquals(1, s.objects().indexOfChild(first));
        undo(s);
        assertEquals(0, s.objects().indexOfChild(first));
    }

    @Test
    public void sendBackwardAndUndo() {
        EditorSession s = withStamp();
        s.insert(R.id.insert_time);
        NoteObjectView second = s.last();
        // Sending the newer object backward moves it from index 1 to index 0.
        EditorSession.objectMenu(second, R.string.menu_layer, R.string.menu_move_backward);
        assertEquals(0, s.objects().indexOfChild(second));
        undo(s);
        assertEquals(1, s.objects().indexOfChild(second));
    }
}
