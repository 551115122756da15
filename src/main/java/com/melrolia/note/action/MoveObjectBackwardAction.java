/*
 * Records a one-step change in the drawing order of the element shown by a NoteObjectView on a
 * page. The element is looked up through the view's getNoteObject each time the action runs, not
 * stored. undo notifies the listener and then runs execute; redo notifies the listener and then
 * steps the element the other way. The stored index is only passed to the listener.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.view.component.NoteObjectView;

/**
 * Pairs with MoveObjectForwardAction with the roles swapped: execute calls moveElementDown and redo
 * calls moveElementUp.
 */
public class MoveObjectBackwardAction extends ActionBase {
	/**
	 * The element moved is whatever getNoteObject returns at the moment execute or redo runs.
	 */
	NoteObjectView objectView = null;
	NotePage screen;
	int index;

	public MoveObjectBackwardAction(NotePage screen, NoteObjectView objectView,
			int newIndex) {
		mType = ActionType.NOTE_SCREEN_MOVEOBJECTDOWN;
		this.screen = screen;
		this.objectView = objectView;
		this.index = newIndex;
	}

	public static MoveObjectBackwardAction create(Object... params) {
		MoveObjectBackwardAction action = null;
		// At least three parameters: page, view and Integer. Any extras are ignored, and a
		// mismatch is logged and returns null.
		if ((params.length >= 3) && params[0] instanceof NotePage
				&& params[1] instanceof NoteObjectView
				&& (params[2] instanceof Integer)) {
			NotePage screen = (NotePage) params[0];
			NoteObjectView view = (NoteObjectView) params[1];
			int newIndex = (Integer) params[2];
			action = new MoveObjectBackwardAction(screen, view, newIndex);
		} else {
			Log.d("Action_MoveObjectBackward", "Can't create "
					+ ActionType.NOTE_SCREEN_MOVEOBJECTDOWN);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		screen.moveElementDown(objectView.getNoteObject());
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (mListener != null) {
			// The listener is notified before the page reorders, so it sees the order as it was
			// before the step.
			mListener.onUndo(mType, objectView, index);
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (mListener != null) {
			mListener.onRedo(mType, objectView, index);
		}
		screen.moveElementUp(objectView.getNoteObject());
	}
}
