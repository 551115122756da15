/*
 * Records removing an element from a page, the reverse of adding one. execute removes the element,
 * undo notifies the listener and then runs execute to remove it again, and redo notifies the
 * listener and adds the element back. The index is only reported to the listener.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;

public class DeleteObjectAction extends ActionBase{
	NoteElement element = null;
	NotePage screen = null;
	int index;
	
	public DeleteObjectAction(NoteElement element, NotePage screen, int index){
		mType = ActionType.NOTE_SCREEN_REMOVEOBJECT;
		this.element = element;
		this.screen = screen;
		this.index = index;
	}
	
	/**
	 * Needs exactly three parameters: element, page and Integer. On any mismatch it logs and
	 * returns null.
	 */
	public static DeleteObjectAction create(Object... params) {
		DeleteObjectAction action = null;
		if (params.length == 3 
				&& params[0] instanceof NoteElement
				&& params[1] instanceof NotePage
				&& params[2] instanceof Integer) {
			NoteElement e = (NoteElement)params[0];
			NotePage p = (NotePage)params[1];
			int index = (int)params[2];
			action = new DeleteObjectAction(e, p, index);
		} else {
			Log.d("Action_DeleteObject", "Can't create " + ActionType.NOTE_SCREEN_REMOVEOBJECT);
		}
		return action;
	}
	
	@Override
	public Object execute(ActionManager manager) {
		screen.removeElement(element);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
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
		// addElement takes no position, so the element goes wherever addElement puts it; the
		// stored index does not place it.
		screen.addElement(element);
	}
}
