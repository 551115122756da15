/*
 * Records sending a view's element to the bottom of its page. execute moves the element to the
 * bottom, undo notifies the listener with newIndex and then runs execute, and redo notifies the
 * listener with both indices and then places the element at oldIndex with addElementAt. The
 * element comes from the view at each call.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.view.component.NoteObjectView;

public class MoveObjectBottomAction extends ActionBase {
	NoteObjectView objectView = null;
	NotePage screen;
	/**
	 * The only stored index that moves the element, in redo; newIndex is only reported to the
	 * listener.
	 */
	int oldIndex;
	int newIndex;

	public MoveObjectBottomAction(NotePage screen, NoteObjectView objectView,
			int oldIndex, int newIndex) {
		mType = ActionType.NOTE_SCREEN_MOVEOBJECTBOTTOM;
		this.screen = screen;
		this.newIndex = newIndex;
		this.objectView = objectView;
		this.oldIndex = oldIndex;
	}

	public static MoveObjectBottomAction create(Object... params) {
		MoveObjectBottomAction action = null;
		// At least four parameters: page, view and two Integers, old index first. Any extras are
		// ignored, and a mismatch is logged and returns null.
		if ((params.length >= 4) && params[0] instanceof NotePage
				&& params[1] instanceof NoteObjectView
				&& (params[2] instanceof Integer)
				&& (params[3] instanceof Integer)) {
			NotePage screen = (NotePage) params[0];
			NoteObjectView view = (NoteObjectView) params[1];
			int oldIndex = (Integer) params[2];
			int newIndex = (Integer) params[3];
			action = new MoveObjectBottomAction(screen, view, oldIndex, newIndex);
		} else {
			Log.d("Action_MoveObjectBottom", "Can't create "
					+ ActionType.NOTE_SCREEN_MOVEOBJECTBOTTOM);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		// Calls moveElementToBottom on the view's element; the indices are not used here.
		screen.moveElementToBottom(objectView.getNoteObject());
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (mListener != null) {
			// Only newIndex goes to the listener here; redo passes both indices.
			mListener.onUndo(mType, objectView, newIndex);
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (mListener != null) {
			mListener.onRedo(mType, objectView, oldIndex, newIndex);
		}
		// Puts the element back at the recorded oldIndex position rather than stepping it one
		// place, so oldIndex must still be valid for the page.
		screen.addElementAt(objectView.getNoteObject(), oldIndex);
	}

}
