/*
 * Undoable action that moves a note object one layer up in its screen's stacking order. It holds
 * the object's view and reaches the data object through getNoteObject on each call. excute calls
 * moveObjectUp, unDo calls moveObjectDown as the one-step inverse, and reDo notifies the listener
 * and then runs excute again.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.view.component.NoteObjectView;

public class Action_MoveObjectForward extends ActionBase {
	private static final String TAG = "Action_MoveObjectForward";

	INoteScreen mScreen;

	/**
	 * The view, not the data object; the listener receives the view and the data calls unwrap it.
	 */
	NoteObjectView mObject;
	
	int mScreenIndex;

	public Action_MoveObjectForward(INoteScreen screen, NoteObjectView object, int screenIndex) {
		mType = ActionType.NOTE_SCREEN_MOVEOBJECTUP;
		mScreen = screen;
		mObject = object;
		mScreenIndex = screenIndex;
	}

	public static Action_MoveObjectForward create(Object... args) {
		Action_MoveObjectForward obj = null;
		// Needs at least three arguments in this order: the screen, the view and the screen index
		// as an Integer; extras are ignored.
		if (args.length >= 3 && args[0] instanceof INoteScreen
				&& args[1] instanceof NoteObjectView
				&& args[2] instanceof Integer) {
			INoteScreen screen = (INoteScreen) args[0];
			NoteObjectView object = (NoteObjectView) args[1];
			int screenIndex = (Integer) args[2];
			obj = new Action_MoveObjectForward(screen, object, screenIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_MOVEOBJECTUP);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		mScreen.moveObjectUp(mObject.getNoteObject());
		return null;
	}

	@Override
	public void reDo(ActionProxy manager) {
		// In reDo and unDo alike the listener is told before the screen's order changes.
		if (mActionListener != null) {
			mActionListener.reDo(mType, mObject, mScreenIndex);
		}
		excute(manager);
	}

	@Override
	public void unDo(ActionProxy manager) {
		if (mActionListener != null) {
			mActionListener.unDo(mType, mObject, mScreenIndex);
		}
		// One step down reverses the single step up made by excute.
		mScreen.moveObjectDown(mObject.getNoteObject());
	}
	
}
