/*
 * Records the creation of a named page at a given position in the document held by the
 * ActionManager. execute asks the document to create the page and keeps the returned page in a
 * field. undo inserts that same stored page back at screenIndex, and redo drops the page's first
 * scrawl element and then removes the page at that index; both tell the listener afterwards. Both
 * rely on the stored page, so execute has to run before either of them.
 */
package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;

public class AddNewScreenAction extends ActionBase{

	private int screenIndex = -1;
	private String name = null;
	private NotePage screen;
	
	public AddNewScreenAction(int screenIndex, String name) {
		this.mType = ActionType.NOTE_DATA_ADDNEWSCREEN;
		this.screenIndex = screenIndex;
		this.name = name;
	}
	
	/**
	 * Expects an Integer index first and a String name second; any parameters after those two are
	 * ignored. A null name fails the instanceof String test, so it is logged and null is returned,
	 * and callers must check for null.
	 */
	public static AddNewScreenAction create(Object... params) {
		AddNewScreenAction action = null;
		if (params.length >= 2 
				&& params[0] instanceof Integer
				&& params[1] instanceof String) {
			int screenIndex = (int)params[0];
			String name = (String)params[1];
			action = new AddNewScreenAction(screenIndex, name);
		} else {
			Log.d("Action_AddNewScreen", "Can't create " + ActionType.NOTE_DATA_ADDNEWSCREEN);
		}
		return action;
	}
	
	@Override
	public Object execute(ActionManager manager) {
		screen = manager.getDocument().createPage(screenIndex, name);
		return screen;
	}

	@Override
	public void undo(ActionManager manager) {
		// Re-inserts the page object kept by execute, so the page keeps its identity across undo
		// and redo.
		manager.getDocument().insertPage(screenIndex, screen);
		if(mListener != null){
			mListener.onUndo(mType, screenIndex, name);
		}
	}
	
	@Override
	public void redo(ActionManager manager) {
		// Only the first scrawl element found is removed; the loop stops straight after the
		// removal.
		for(NoteElement e : screen.getElements()){
			if(e.getType() == NoteType.NOTE_SCRAWL){
				screen.removeElement(e);
				break;
			}
		}
		manager.getDocument().removePage(screenIndex);
		if(mListener != null){
			mListener.onRedo(mType, screenIndex, name);
		}
	}

}
