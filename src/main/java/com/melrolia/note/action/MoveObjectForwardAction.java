/*
 * Records a one-step forward move in the drawing order of the element behind a NoteObjectView.
 * Each call fetches the element from the view. undo notifies the listener and then runs execute,
 * and redo notifies the listener and then moves the element one step back down. The index is
 * reported to the listener and plays no part in the move itself.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.view.component.NoteObjectView;

/**
 * Mirror of MoveObjectBackwardAction: execute calls moveElementUp and redo calls moveElementDown.
 */
public class MoveObjectForwardAction extends ActionBase {
	NoteObjectView objectView = null;
	NotePage screen;
	/**
	 * Only reported to the listener; the page methods called here take no index.
	 */
	int index;

	public MoveObjectForwardAction(NotePage screen, NoteObjectView objectView,
			int newIndex) {
		mType = ActionType.NOTE_SCREEN_MOVEOBJECTUP;
		this.screen = screen;
		this.objectView = objectView;
		this.index = newIndex;
	}

	public static MoveObjectForwardAction create(Object... params) {
		MoveObjectForwardAction action = null;
		// Requires at least three parameters: page, view and Integer. Any extras are ignored, and
		// a mismatch is logged and returns null.
		if ((params.length >= 3) && params[0] instanceof NotePage
				&& params[1] instanceof NoteObjectView
				&& (params[2] instanceof Integer)) {
			NotePage screen = (NotePage) params[0];
			NoteObjectView view = (NoteObjectView) params[1];
			int newIndex = (Integer) params[2];
			action = new MoveObjectForwardAction(screen, view, newIndex);
		} else {
			Log.d("Action_MoveObjectForward", "Can't create "
					+ ActionType.NOTE_SCREEN_MOVEOBJECTUP);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		screen.moveElementUp(objectView.getNoteObject());
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (mListener != null) {
			// The listener hears of the change before the page reorders.
			mListener.onUndo(mType, objectView, index);
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (mListener != null) {
			mListener.onRedo(mType, objectView, index);
		}
		screen.moveElementDown(objectView.getNoteObject());
	}
}
