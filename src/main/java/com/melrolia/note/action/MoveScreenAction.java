/*
 * Records moving a page from one index to another. execute and undo write the stored page at
 * toIndex with setPage, and redo writes it at fromIndex. undo and redo tell the listener after the
 * document changes. For a move from 2 to 0, execute and undo put the page at index 0, and redo
 * puts it at index 2.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;

public class MoveScreenAction extends ActionBase {

	private int fromIndex;
	private int toIndex;
	private NotePage screen;

	public MoveScreenAction(int fromIndex, int toIndex, NotePage screen) {
		mType = ActionType.NOTE_DATA_MOVESCREEN;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		this.screen = screen;
	}

	public static MoveScreenAction create(Object... params) {
		MoveScreenAction action = null;
		// At least three parameters: two Integers, from index first, then the page. Any extras are
		// ignored, and a mismatch is logged and returns null.
		if (params.length >= 3 && params[0] instanceof Integer
				&& params[1] instanceof Integer
				&& params[2] instanceof NotePage) {
			int fromIndex = (int) params[0];
			int toIndex = (int) params[1];
			NotePage page = (NotePage) params[2];
			action = new MoveScreenAction(fromIndex, toIndex, page);
		} else {
			Log.d("Action_MoveScreen", "Can't create "
					+ ActionType.NOTE_DATA_MOVESCREEN);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		manager.getDocument().setPage(toIndex, screen);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		execute(manager);
		if (mListener != null) {
			mListener.onUndo(mType, fromIndex, toIndex, screen);
		}
	}

	@Override
	public void redo(ActionManager manager) {
		// Only this slot is written; it relies on setPage to settle the rest of the page order.
		manager.getDocument().setPage(fromIndex, screen);
		if (mListener != null) {
			mListener.onRedo(mType, fromIndex, toIndex, screen);
		}
	}

}
