/*
 * Wraps a single call to the screen's setTextSymble, passing a style, a position and a removal
 * flag that create unpacks from an argument array.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;

public class Action_SetTextSymble extends ActionBase {
	private static final String TAG = "Action_SetTextSymble";
	
	private INoteScreen mScreen;
	private int mStyle,mPosition;
	private boolean mIsRemoved;
	
	public Action_SetTextSymble(INoteScreen screen,int style,int position,boolean isRemoved) {
		mType = ActionType.NOTE_DATA_REMOVESCREEN;
		mScreen = screen; 
		mStyle = style;
		mPosition = position;
		mIsRemoved = isRemoved;
		
	}
	
	public static Action_SetTextSymble create(Object... params) {
		Action_SetTextSymble action = null;
		// At least four arguments are required, and their types are checked in order. Any extra
		// arguments are ignored, and a mismatch logs a message and returns null.
		if (params.length >= 4 && params[0] instanceof INoteScreen && params[1] instanceof Integer && params[2] instanceof Integer && params[3] instanceof Boolean) {
			INoteScreen screen = (INoteScreen) params[0];
			int style = (Integer) params[1];
			int position = (Integer)params[2];
			boolean isRemoved = (Boolean)params[3];
			action = new Action_SetTextSymble(screen, style, position,isRemoved);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_DATA_REMOVESCREEN);
		}
		return action;
	}
	
	@Override
	public Object excute(ActionProxy actionProxy) {
		// A null screen makes the call a no-op, and the result is always null.
		if (mScreen != null) {
			mScreen.setTextSymble(mStyle, mPosition, mIsRemoved);
		}
		return null;
	}

	@Override
	public void reDo(ActionProxy actionProxy) {
	}

	@Override
	public void unDo(ActionProxy actionProxy) {
	}

}
