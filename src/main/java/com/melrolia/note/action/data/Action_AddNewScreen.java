/*
 * Undoable action that inserts a new screen of a given type into the note data at an index, and
 * keeps the created screen so redo can put that same screen back. excute must run before reDo or
 * unDo, because both rely on mNoteScreen, which only excute sets. The static create factory checks
 * its loosely typed arguments and returns null when they don't fit.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;

import java.util.ArrayList;

public class Action_AddNewScreen extends ActionBase {
	private static final String TAG = "Action_AddNewScreen";
	/**
	 * Position of the new screen; reDo and unDo reuse it, so they assume the screen is still at
	 * this index.
	 */
	private int mIndex = -1;
	private String mScreenType = null;
	private INoteScreen mNoteScreen;
	
	public Action_AddNewScreen(int index, String type) {
		mType = ActionType.NOTE_DATA_ADDNEWSCREEN;
		mIndex = index;
		mScreenType = type;
	}
	
	/**
	 * Needs at least two arguments, an Integer then a String; extra ones are ignored, e.g.
	 * create(2, "brush") builds an action for index 2.
	 */
	public static Action_AddNewScreen create(Object... args) {
		Action_AddNewScreen obj = null;
		if (args.length >= 2 && args[0] instanceof Integer
				&& args[1] instanceof String) {
			int index = (Integer) args[0];
			String type = (String) args[1];
			obj = new Action_AddNewScreen(index, type);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_DATA_ADDNEWSCREEN);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		mNoteScreen = manager.getNoteData().addNewScreen(mIndex, mScreenType);
		return mNoteScreen;
	}

	@Override
	public void reDo(ActionProxy manager) {
		// Reinserts the screen saved by excute instead of asking addNewScreen for a fresh one.
		manager.getNoteData().addScreen(mIndex, mNoteScreen);
		if (mActionListener != null) {
			mActionListener.reDo(mType, mIndex, mScreenType);
		}
	}

	@Override
	public void unDo(ActionProxy manager) {
		//if the new screen is a brush screen,You need delete the scrawl
		ArrayList<INoteObject> objects=mNoteScreen.getObject();
		// Only the first NOTE_SCRAWL object is removed; the loop stops right after that removal.
		for (INoteObject obj : objects) {
			if (obj.getObjectType()== NoteObjectType.NOTE_SCRAWL) {
				mNoteScreen.removeObject(obj);
				break;
			}
		}
		// The data change happens before the listener hears of the undo.
		manager.getNoteData().removeScreen(mIndex);
		if(mActionListener != null){
			mActionListener.unDo(mType, mIndex, mScreenType);
		}
	}
}
