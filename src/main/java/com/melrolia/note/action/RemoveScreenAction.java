/*
 * Records the removal of one page so the undo manager can replay or reverse it. create needs an
 * Integer index and a NotePage as its first two arguments, ignores any further ones, and logs and
 * returns null otherwise. execute and undo remove the page from the manager's document, while redo
 * inserts the same page object back at the stored index. Both undo and redo notify the listener
 * after the document changes.
 */
package com.melrolia.note.action;

import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;

public class RemoveScreenAction extends ActionBase {
	private int screenIndex;
	private NotePage screen;

	public static RemoveScreenAction create(Object... params) {
		RemoveScreenAction result = null;
		if ((params.length >= 2) && (params[0] instanceof Integer)
				&& (params[1] instanceof NotePage)) {
			int index = ((Integer) params[0]).intValue();
			NotePage screen = (NotePage) params[1];
			result = new RemoveScreenAction(index, screen);
		} else {
			Log.d("Action_RemoveScreen", "Can't create "
					+ ActionType.NOTE_DATA_REMOVESCREEN);
		}
		return result;
	}

	public RemoveScreenAction(int index, NotePage screen) {
		this.mType = ActionType.NOTE_DATA_REMOVESCREEN;
		this.screenIndex = index;
		this.screen = screen;
	}

	@Override
	public Object execute(ActionManager manager) {
		manager.getDocument().removeItem(this.screen);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		execute(manager);
		if (mListener != null) {
			mListener.onUndo(this.mType, this.screenIndex, this.screen);
		}
	}

	@Override
	public void redo(ActionManager manager) {
		manager.getDocument().insertPage(this.screenIndex, this.screen);
		if (mListener != null) {
			mListener.onRedo(this.mType, this.screenIndex, this.screen);
		}
	}
}
