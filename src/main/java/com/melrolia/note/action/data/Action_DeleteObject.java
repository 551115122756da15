/*
 * Undoable action that removes one note object from a screen. excute removes the object, unDo puts
 * the same instance back with addObject, and reDo notifies the listener and then runs excute
 * again. create needs exactly three arguments, the object, its screen and that screen's index as
 * an Integer; anything else is logged and yields null.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;

public class Action_DeleteObject extends ActionBase {
	private static final String TAG = "Action_DeleteObject";

	INoteObject mObject;

	INoteScreen mScreen;
	
    /**
     * Only handed to the listener; the data change goes through mScreen.
     */
    int mScreenIndex;
	
	public Action_DeleteObject(INoteObject object, INoteScreen screen, int screenIndex) {
		mType = ActionType.NOTE_SCREEN_REMOVEOBJECT;
		mObject = object;
		mScreen = screen;
		mScreenIndex = screenIndex;
	}

	public static Action_DeleteObject create(Object... args) {
		Action_DeleteObject obj = null;
		if (args.length == 3 && args[0] instanceof INoteObject
				&& args[1] instanceof INoteScreen
				&& args[2] instanceof Integer) {
			INoteObject object = (INoteObject) args[0];
			INoteScreen screen = (INoteScreen) args[1];
			int screenIndex = (Integer) args[2];
			obj = new Action_DeleteObject(object, screen, screenIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_REMOVEOBJECT);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		mScreen.removeObject(mObject);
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
		// The listener is notified before the object goes back on the screen.
		if (mActionListener != null) {
			mActionListener.unDo(mType, mObject, mScreenIndex);
		}
		// No stacking position is recorded, so where the object lands in the screen's order is up
		// to addObject.
		mScreen.addObject(mObject);
	}
	
}
