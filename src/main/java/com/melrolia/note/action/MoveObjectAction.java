/*
 * Records moving an element by an offset. execute calls moveBy with x and y, undo notifies the
 * listener and then runs execute, and redo notifies the listener and moves by the negated offset.
 * For an offset of (10, -5), execute shifts the element by 10 and -5, and redo shifts it by -10
 * and 5, back to where it started.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;

public class MoveObjectAction extends ActionBase{
	NoteElement element;
	float x;
	float y;
	int index;
	
	public MoveObjectAction(NoteElement element, float x, float y, int index){
		mType = ActionType.NOTE_OBJECT_MOVE;
		this.element = element;
		this.x = x;
		this.y = y;
		this.index = index;
	}
	
	public static MoveObjectAction create(Object... params) {
		MoveObjectAction action = null;
		// Exactly four parameters are needed, and the offsets must be boxed Floats. For example, a
		// Double such as 1.0 fails the instanceof Float test and null is returned.
		if (params.length == 4 
				&& params[0] instanceof NoteElement
				&& params[1] instanceof Float
				&& params[2] instanceof Float
				&& params[3] instanceof Integer) {
			NoteElement e = (NoteElement)params[0];
			float x = (float)params[1];
			float y = (float)params[2];
			int index = (int)params[3];
			action = new MoveObjectAction(e, x, y,index);
		} else {
			Log.d("Action_MoveObject", "Can't create " + ActionType.NOTE_OBJECT_MOVE);
		}
		return action;
	}
	
	@Override
	public Object execute(ActionManager manager) {
		element.moveBy(x, y);
		return null;
	}
	
	@Override
	public void undo(ActionManager manager) {
		if(mListener != null){
			mListener.onUndo(mType, element, x, y, index);
		}
		execute(manager);
	}
	
	@Override
	public void redo(ActionManager manager) {
		if(mListener != null){
			mListener.onRedo(mType, element, x, y, index);
		}
		element.moveBy(-x, -y);
	}

}
