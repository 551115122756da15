/*
 * Records removing a screen from the note so it can be restored. excute removes the screen by
 * reference through the note data. unDo adds the same screen object back at the index recorded at
 * creation. The listener is notified after each change with the index and the screen.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;

public class Action_RemoveScreen extends ActionBase {
	private static final String TAG = "Action_RemoveScreen";
	private int mIndex;
	private INoteScreen mScreen;
	
	public Action_RemoveScreen(int index, INoteScreen screen){
		mType = ActionType.NOTE_DATA_REMOVESCREEN;
		this.mIndex = index;
		this.mScreen = screen;
	}

    public static Action_RemoveScreen create(Object... datas){
        Action_RemoveScreen act = null;
        // Arguments are (index, screen). Fewer than two values or wrong types return null.
        if(datas.length < 2 
                || !(datas[0] instanceof Integer) 
                || !(datas[1] instanceof INoteScreen)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_DATA_REMOVESCREEN);
        }else{
            int index = ((Integer)datas[0]).intValue();
            INoteScreen screen = (INoteScreen) datas[1];
            act = new Action_RemoveScreen(index, screen);
        }
        return act;
    }

	@Override
	public Object excute(ActionProxy data) {
		data.getNoteData().removeScreen(mScreen);
		return null;
	}

	@Override
	public void reDo(ActionProxy data) {
		excute(data);
		if(this.mActionListener != null){
		    this.mActionListener.reDo(mType, this.mIndex, this.mScreen);
		}
	}

	@Override
	public void unDo(ActionProxy data) {
		// The index given at creation decides where the screen reappears; excute itself never
		// reads it.
		data.getNoteData().addScreen(mIndex, mScreen);
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, this.mIndex, this.mScreen);
        }
	}
}
