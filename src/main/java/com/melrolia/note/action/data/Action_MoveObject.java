/*
 * Undoable action that shifts one note object by a fixed offset and keeps that offset so the move
 * can be reversed. excute moves the object by (mDeltX, mDeltY) and unDo moves it by the negated
 * offset; for example, a move of (10, -5) is undone by move(-10, 5). reDo notifies the listener
 * and then runs excute again.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;

public class Action_MoveObject extends ActionBase {
	private static final String TAG = "Action_MoveObject";

	INoteObject mObject;

	/**
	 * Offsets rather than absolute coordinates, which is what lets unDo simply negate them.
	 */
	float mDeltX;

	float mDeltY;
	
	int mScreenIndex;
	
	public Action_MoveObject(INoteObject object, float fX, float fY, int screenIndex) {
		mType = ActionType.NOTE_OBJECT_MOVE;
		mObject = object;
		mDeltX = fX;
		mDeltY = fY;
		mScreenIndex = screenIndex;
	}

	public static Action_MoveObject create(Object... args) {
		Action_MoveObject obj = null;
		// Exactly four arguments, and the offsets must be boxed Floats; a Double or Integer offset
		// fails the instanceof check and yields null, e.g. create(obj, 3f, 4f, 1) works but
		// create(obj, 3.0, 4.0, 1) does not.
		if (args.length == 4 && args[0] instanceof INoteObject
				&& args[1] instanceof Float
				&& args[2] instanceof Float
				&& args[3] instanceof Integer) {
			INoteObject object = (INoteObject) args[0];
			float fX = (Float) args[1];
			float fY = (Float) args[2];
			int screenIndex = (Integer) args[3];
			obj = new Action_MoveObject(object, fX, fY, screenIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_OBJECT_MOVE);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		mObject.move(mDeltX, mDeltY);
		return null;
	}

	@Override
	public void reDo(ActionProxy manager) {
		if (mActionListener != null) {
			mActionListener.reDo(mType, mObject, mDeltX, mDeltY, mScreenIndex);
		}
		excute(manager);
	}

	@Override
	public void unDo(ActionProxy manager) {
		// The listener is told before the object moves back.
		if (mActionListener != null) {
			mActionListener.unDo(mType, mObject, mDeltX, mDeltY, mScreenIndex);
		}
		mObject.move(-mDeltX, -mDeltY);
	}
	
}
