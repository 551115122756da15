/*
 * Records adding an element to a page. execute adds the element to the page, undo notifies the
 * listener and then runs execute again, and redo notifies the listener and removes the element.
 * The stored index is only reported to the listener and never places the element.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;

public class AddObjectAction extends ActionBase{
	NoteElement element = null;
	NotePage screen = null;
	int index;
	
	public AddObjectAction(NoteElement element, NotePage screen, int index) {
		mType = ActionType.NOTE_SCREEN_ADDOBJECT;
		this.element = element;
		this.screen = screen;
		this.index = index;
	}
	
	/**
	 * Needs exactly three parameters in the order element, page, Integer; anything else is logged
	 * and yields null.
	 */
	public static AddObjectAction create(Object... params) {
		AddObjectAction action = null;
		if (params.length == 3 
				&& params[0] instanceof NoteElement
				&& params[1] instanceof NotePage
				&& params[2] instanceof Integer) {
			NoteElement e = (NoteElement)params[0];
			NotePage p = (NotePage)params[1];
			int index = (int)params[2];
			action = new AddObjectAction(e, p, index);
		} else {
			Log.d("Action_AddObject", "Can't create " + ActionType.NOTE_SCREEN_ADDOBJECT);
		}
		return action;
	}
	
	@Override
	public Object execute(ActionManager manager) {
		screen.addElement(element);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		// The listener is told before the page changes, so it sees the page as it was before the
		// add.
		if(mListener != null){
			mListener.onUndo(mType, element, index);
		}
		execute(manager);
	}
	
	@Override
	public void redo(ActionManager manager) {
		if(mListener != null){
			mListener.onRedo(mType, element, index);
		}
		screen.removeElement(element);
	}

}
