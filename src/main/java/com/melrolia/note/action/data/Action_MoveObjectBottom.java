/*
 * Undoable action that sends a note object to the bottom of its screen's stacking order and
 * records the layer it came from. excute calls moveObjectBottom. unDo returns the object to the
 * recorded layer with moveObjectToLayer, because the move may have passed several layers and one
 * step up would not undo it. reDo notifies the listener and then runs excute again.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.view.component.NoteObjectView;

public class Action_MoveObjectBottom extends ActionBase {
	private static final String TAG = "Action_MoveObjectBottom";

	INoteScreen mScreen;

	NoteObjectView mObject;

	/**
	 * Layer the object held before the move; it is supplied by the caller, not read from the
	 * screen.
	 */
	int mIndex;
	
	int mScreenIndex;
	
	public Action_MoveObjectBottom(INoteScreen screen, NoteObjectView object,
			int index, int screenIndex) {
		mType = ActionType.NOTE_SCREEN_MOVEOBJECTBOTTOM;
		mScreen = screen;
		mScreenIndex = screenIndex;
		mObject = object;
		mIndex = index;
	}

	public static Action_MoveObjectBottom create(Object... args) {
		Action_MoveObjectBottom obj = null;
		// Needs at least four arguments: the screen, the view, the old layer and the screen index;
		// e.g. create(screen, view, 3, 0) records layer 3 on screen 0.
		if (args.length >= 4 && args[0] instanceof INoteScreen
				&& args[1] instanceof NoteObjectView
				&& args[2] instanceof Integer
				&& args[3] instanceof Integer) {
			INoteScreen screen = (INoteScreen) args[0];
			NoteObjectView object = (NoteObjectView) args[1];
			int index = (Integer) args[2];
			int screenIndex = (Integer) args[3];
			obj = new Action_MoveObjectBottom(screen, object, index, screenIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_MOVEOBJECTBOTTOM);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		mScreen.moveObjectBottom(mObject.getNoteObject());
		return null;
	}

	@Override
	public void reDo(ActionProxy manager) {
		if (mActionListener != null) {
			mActionListener.reDo(mType, mObject, mScreenIndex);
		}
		excute(manager);
	}

	@Override
	public void unDo(ActionProxy manager) {
		if (mActionListener != null) {
			// Only the undo notification carries the old layer, since the listener has to restore
			// it as well.
			mActionListener.unDo(mType, mObject, mIndex, mScreenIndex);
		}
		mScreen.moveObjectToLayer(mObject.getNoteObject(), mIndex);
	}
	
}
