/*
 * Undoable action that adds one note object to a screen. excute adds it and unDo removes the same
 * instance, while reDo notifies the listener and then runs excute again. create returns null
 * unless it gets exactly three arguments: the object, the screen and that screen's index as an
 * Integer.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;

public class Action_AddObject extends ActionBase {
	private static final String TAG = "Action_AddObject";

	/**
	 * The same instance is added by excute and removed by unDo.
	 */
	INoteObject mObject;

	INoteScreen mScreen;
	
    /**
     * Only passed to the listener; the data change goes through mScreen directly.
     */
    int mScreenIndex;

	public Action_AddObject(INoteObject object, INoteScreen screen, int screenIndex) {
		mType = ActionType.NOTE_SCREEN_ADDOBJECT;
		mObject = object;
		mScreen = screen;
		mScreenIndex = screenIndex;
	}

	public static Action_AddObject create(Object... args) {
		Action_AddObject obj = null;
		if (args.length == 3 && args[0] instanceof INoteObject
				&& args[1] instanceof INoteScreen
				&& args[2] instanceof Integer) {
			INoteObject object = (INoteObject) args[0];
			INoteScreen screen = (INoteScreen) args[1];
			int screenIndex = (Integer) args[2];
			obj = new Action_AddObject(object, screen, screenIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_ADDOBJECT);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		mScreen.addObject(mObject);
		return null;
	}

	@Override
	public void reDo(ActionProxy manager) {
		// In both reDo and unDo the listener is told before the screen's contents change.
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
		mScreen.removeObject(mObject);
	}

}
