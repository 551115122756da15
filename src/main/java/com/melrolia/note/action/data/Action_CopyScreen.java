/*
 * Undoable action that copies a given screen into the note data at an index. excute asks the note
 * data to copy and then reads back whatever screen sits at that index as mNewScreen. unDo removes
 * the screen at that index. reDo calls copyScreen again rather than reinserting mNewScreen.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;

public class Action_CopyScreen extends ActionBase {
	private static final String TAG = "Action_CopyScreen";
	private INoteScreen mOldScreen;
	private INoteScreen mNewScreen;
	private int mIndex;

	public Action_CopyScreen(int index, INoteScreen screen) {
		mType = ActionType.NOTE_DATA_COPYSCREEN;
		mIndex = index;
		mOldScreen = screen;
	}

	public static Action_CopyScreen create(Object... args) {
		Action_CopyScreen obj = null;
		// Needs at least two arguments, an Integer index then the source INoteScreen; extras are
		// ignored.
		if (args.length >= 2 && args[0] instanceof Integer
				&& args[1] instanceof INoteScreen) {
			int index = (Integer) args[0];
			INoteScreen screen = (INoteScreen) args[1];
			obj = new Action_CopyScreen(index, screen);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_DATA_COPYSCREEN);
		}
		return obj;
	}

	@Override
	public Object excute(ActionProxy manager) {
		manager.getNoteData().copyScreen(mIndex, mOldScreen);
		// The screen at mIndex right after copyScreen is taken to be the copy.
		mNewScreen = manager.getNoteData().getScreen(mIndex);
		return null;
	}

	@Override
	public void reDo(ActionProxy manager) {
		// Unlike the object actions, redo changes the data first and notifies the listener
		// afterwards.
		excute(manager);
		if (mActionListener != null) {
			mActionListener.reDo(mType, mIndex, mOldScreen);
		}
	}

	@Override
	public void unDo(ActionProxy manager) {
		// Removal is by index, so it relies on the screen order being unchanged since the copy was
		// made.
		manager.getNoteData().removeScreen(mIndex);
		if(mActionListener != null) {
			mActionListener.unDo(mType, mIndex, mOldScreen);
		}
	}
}
