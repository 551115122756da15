/*
 * Undoable action recording a clear of the scrawl on one screen; it changes no note data itself
 * and instead relays each step to the action listener. The constructor keeps the scrawl image
 * present at that moment, so the two-phase undo in onPrepareUndo and onFinishUndo can hand it to
 * the listener. excute and unDo do nothing; the undo work is done by the prepare and finish pair.
 */
package com.melrolia.note.action.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;

public class Action_ClearScrawl extends ActionBase {
	private static final String TAG="Action_ClearScrawl";
	
	/**
	 * Image returned by getImage for the scrawl object found at construction; stays null if the
	 * screen has none.
	 */
	private Bitmap mBitmapInData;
	
	/** which screen to clear(start from 0) */
	private int mScreenIndex;

	public Action_ClearScrawl(int screenIndex) {
		mType = ActionType.NOTE_BRUSH_CLEAR;
		mScreenIndex=screenIndex;
		// Reads the app-wide note data, not the ActionProxy, and dereferences the screen without a
		// null check, so the screen at screenIndex is expected to exist when the action is built.
		INoteData model=NotesApplication.getInstance().getNoteData();
		INoteScreen noteScreen = model.getScreen(screenIndex);
		// If a screen held several scrawl objects, the image of the last one found would be kept.
		for (INoteObject obj : noteScreen.getObject()) {
			if (NoteObjectType.NOTE_SCRAWL.equals(obj.getObjectType())) {
				mBitmapInData=obj.getImage();
			}
		}
	}
	
	public static Action_ClearScrawl create(Object... args) {
		Action_ClearScrawl obj = null;
		// Exactly one Integer argument, the screen index.
		if (args.length == 1 && args[0] instanceof Integer) {
			int screeIndex = (Integer) args[0];
			obj = new Action_ClearScrawl(screeIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_BRUSH_CLEAR);
		}
		return obj;
	}
	
	public int getScreenIndex(){
		return mScreenIndex;
	}

	@Override
	public Object excute(ActionProxy manager) {
		return null;
	}

	@Override
	public void reDo(ActionProxy manager) {
		if (mActionListener != null) {
			mActionListener.reDo(mType, mScreenIndex);
		}
	}
	
	/**
	 * Passes true together with the saved image; onFinishUndo then passes false with no image,
	 * closing the two-step undo.
	 */
	public void onPrepareUndo(){
		if (mActionListener != null) {
			mActionListener.unDo(mType, mScreenIndex, true, mBitmapInData);
		}
	}
	
	public void onFinishUndo(){
		if (mActionListener != null) {
			mActionListener.unDo(mType, mScreenIndex, false);
		}
	}

	@Override
	public void unDo(ActionProxy manager) {
	}
	
	@Override
	public void removeFromTrack(){
		if (mActionListener != null) {
			mActionListener.draw(mType);
		}
	}

}
