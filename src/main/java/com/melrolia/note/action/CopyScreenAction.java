/*
 * Records copying a page into a given slot of the document. execute calls replacePage with the
 * stored index and page, undo does the same and then notifies the listener, and redo removes
 * whatever page sits at that index and notifies the listener. create takes an Integer and a
 * NotePage and ignores any extra parameters.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;

public class CopyScreenAction extends ActionBase {

	private int screenIndex;
	private NotePage screen;

	public CopyScreenAction(int screenIndex, NotePage screen) {
		mType = ActionType.NOTE_DATA_COPYSCREEN;
		this.screenIndex = screenIndex;
		this.screen = screen;
	}

	public static CopyScreenAction create(Object... params) {
		CopyScreenAction action = null;
		if (params.length >= 2 
				&& params[0] instanceof Integer
				&& params[1] instanceof NotePage) {
			int screenIndex = (int) params[0];
			NotePage page = (NotePage) params[1];
			action = new CopyScreenAction(screenIndex, page);
		} else {
			Log.d("Action_CopyScreen", "Can't create " + ActionType.NOTE_DATA_COPYSCREEN);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		manager.getDocument().replacePage(screenIndex, screen);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		// The document is updated first, so the listener sees the page already in place.
		execute(manager);
		if (mListener != null) {
			mListener.onUndo(mType, screenIndex, screen);
		}
	}

	@Override
	public void redo(ActionManager manager) {
		// Removal goes by index alone, so the copied page must still sit at screenIndex when redo
		// runs.
		manager.getDocument().removePage(screenIndex);
		if (mListener != null) {
			mListener.onRedo(mType, screenIndex, screen);
		}
	}

}
