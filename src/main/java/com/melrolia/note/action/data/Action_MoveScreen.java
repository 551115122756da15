/*
 * Records moving a screen to a new position in the note's screen list. excute and reDo place the
 * screen at the new index through the note data reached from the ActionProxy, and unDo places it
 * back at the old index. Both indices and the screen come from create's argument array. The
 * listener is told after the data changes, not before.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;

public class Action_MoveScreen extends ActionBase {
	private static final String TAG = "Action_MoveScreen";
	private int mOldIndex;
	private int mNewIndex;
	private INoteScreen mScreen;
	
	public Action_MoveScreen(int oldIndex, int newIndex, INoteScreen screen){
		mType = ActionType.NOTE_DATA_MOVESCREEN;
		this.mOldIndex = oldIndex;
		this.mNewIndex = newIndex;
		this.mScreen = screen;
	}

    /**
     * Arguments are (old index, new index, screen). Fewer than three values or a wrong type yields
     * null with a log line.
     */
    public static Action_MoveScreen create(Object... datas){
        Action_MoveScreen act = null;
        if(datas.length < 3 
                || !(datas[0] instanceof Integer) 
                || !(datas[1] instanceof Integer)
                || !(datas[2] instanceof INoteScreen)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_DATA_MOVESCREEN);
        }else{
            int oldindex = ((Integer)datas[0]).intValue();
            int newindex = ((Integer)datas[1]).intValue();
            INoteScreen screen = (INoteScreen) datas[2];
            act = new Action_MoveScreen(oldindex, newindex, screen);
        }
        return act;
    }

	@Override
	public Object excute(ActionProxy data) {
		// The screen reference, not an index, identifies what moves, so only unDo needs the old
		// index.
		data.getNoteData().moveScreen(mNewIndex, mScreen);
		return null;
	}

	@Override
	public void reDo(ActionProxy data) {
		excute(data);
		if(this.mActionListener != null){
		    this.mActionListener.reDo(mType, mOldIndex, mNewIndex, mScreen);
		}
	}

	@Override
	public void unDo(ActionProxy data) {
		data.getNoteData().moveScreen(mOldIndex, mScreen);
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, mOldIndex, mNewIndex, mScreen);
        }
	}
}
