package com.melrolia.note.view.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.melrolia.note.EditorSession;
import com.melrolia.note.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Moving, resizing, rotating, deleting and layering an object by hand, and undoing each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteObjectEditTest {

    /** An editor with a stamp inserted from the clip-art picker. */
    private static EditorSession withStamp() {
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_clip_art);
        s.answer(s.started(), Activity.RESULT_OK,
                new Intent().putExtra("type", 0).putExtra("res", R.drawable.stamp1));
        EditorSession.layout(s.editor);
        return s;
    }

    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        EditorSession.layout(((Activity) v.getContext()));
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void undo(EditorSession s) {
        s.editor.findViewById(R.id.undo).performClick();
        EditorSession.layout(s.editor);
    }

    /** Long-presses the object and picks an item of its menu. */
    public static void menu(NoteObjectView v, int group, int item) {
        View container = v.findViewById(R.id.container);
        touch(container, MotionEvent.ACTION_DOWN, 10, 10);
        container.performLongClick();
        touch(container, MotionEvent.ACTION_UP, 10, 10);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ExpandableListView list = (ExpandableListView) popup.getContentView();
        ExpandableListAdapter a = list.getExpandableListAdapter();
        String g = v.getContext().getString(group), c = v.getContext().getString(item);
        for (int i = 0; i < a.getGroupCount(); i++) {
            if (!g.equals(a.getGroup(i))) continue;
            list.expandGroup(i);
            for (int j = 0; j < a.getChildrenCount(i); j++) {
                if (c.equals(a.getChild(i, j))) {
                    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j));
                    list.performItemClick(new View(v.getContext()), flat, a.getChildId(i, j));
                    EditorSession.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + g + "/" + c);
    }

    @Test
    public void dragMovesTheObjectAndUndoPutsItBack() {
        EditorSession s = withStamp();
        NoteObjectView stamp = s.last();
        float[] before = stamp.getNoteObject().getMatrix().clone();
        drag(stamp.findViewById(R.id.container), 100, 100, 160, 140);
        float[] moved = stamp.getNoteObject().getMatrix();
        assertTrue(moved[0] > before[0] && moved[1] > before[1]);
        undo(s);
        assertEquals(before[0], stamp.getNoteObject().getMatrix()[0], 1f);
        assertEquals(before[1], stamp.getNoteObject().getMatrix()[1], 1f);
    }

    @Test
    public void cornerHandleResizesTheObjectAndUndoRestoresItsSize() {
        EditorSession s = withStamp();
        NoteObjectView stamp = s.last();
        touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_DOWN, 10, 10);
        touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_UP, 10, 10);
        float width = stamp.getNoteObject().getMatrix()[2];
        drag(stamp.findViewById(R.id.resize_right_bottom), 200, 200, 260, 260);
        assertTrue(stamp.getNoteObject().getMatrix()[2] > width + 10);
        undo(s);
        assertEquals(width, stamp.getNoteObject().getMatrix()[2], 1f);
    }

    @Test
    public void rotateHandleTurnsTheObjectAndUndoTurnsItBack() {
        EditorSession s = withStamp();
        NoteObjectView stamp = s.last();
        touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_DOWN, 10, 10);
        touch(stamp.findViewById(R.id.container), MotionEvent.ACTION_UP, 10, 10);
        drag(stamp.findViewById(R.id.rotate), 300, 100, 400, 500);
        assertNotEquals(0f, stamp.getNoteObject().getRotation(), 0.1f);
        undo(s);
        assertEquals(0f, stamp.getNoteObject().getRotation(), 0.1f);
    }

    @Test
    public void deleteFromTheMenuRemovesTheObjectAndUndoBringsItBack() {
        EditorSession s = withStamp();
        menu(s.last(), R.string.menu_manage, R.string.menu_delete);
        assertEquals(0, s.objects().getChildCount());
        undo(s);
        assertEquals(1, s.objects().getChildCount());
    }

    @Test
    public void bringForwardAndUndo() {
        EditorSession s = withStamp();
        NoteObjectView first = s.last();
        s.insert(R.id.insert_time);
        menu(first, R.string.menu_layer, R.string.menu_move_forward);
        assertEquals(1, s.objects().indexOfChild(first));
        undo(s);
        assertEquals(0, s.objects().indexOfChild(first));
    }

    @Test
    public void sendBackwardAndUndo() {
        EditorSession s = withStamp();
        s.insert(R.id.insert_time);
        NoteObjectView second = s.last();
        menu(second, R.string.menu_layer, R.string.menu_move_backward);
        assertEquals(0, s.objects().indexOfChild(second));
        undo(s);
        assertEquals(1, s.objects().indexOfChild(second));
    }
}
