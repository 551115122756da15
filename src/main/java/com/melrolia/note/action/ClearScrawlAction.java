/*
 * Records clearing the scrawl on one page. The constructor takes a snapshot of that page's scrawl
 * thumbnail from the document in the application's note cache. execute and redo leave the document
 * alone and undo only tells the listener, while notifyScrawlRestored and notifyScrawlCleared send
 * redo events that do or do not carry the snapshot. The listener is also told when the action
 * leaves the track.
 */
package com.melrolia.note.action;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;

public class ClearScrawlAction extends ActionBase {

	private int screenIndex = -1;
	/**
	 * Snapshot from construction; it stays null if the page holds no scrawl element.
	 */
	private Bitmap scrawlBitmap;

	public ClearScrawlAction(int screenIndex) {
		mType = ActionType.NOTE_BRUSH_CLEAR;
		this.screenIndex = screenIndex;
		// The page is used without a null check, so screenIndex must name an existing page. If
		// several scrawl elements exist, the thumbnail of the last one wins.
		for(NoteElement e : NotesApplication.getInstance().createNoteCache(false, null, null).getDocument().getPage(screenIndex).getElements()){
			if(NoteType.NOTE_SCRAWL.equals(e.getType())){
				scrawlBitmap = e.getThumbnail();
			}
		}
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	public static ClearScrawlAction create(Object... params) {
		ClearScrawlAction action = null;
		// Exactly one Integer parameter is accepted; anything else is logged and null is returned.
		if (params.length == 1 && params[0] instanceof Integer) {
			int screenIndex = (int) params[0];
			action = new ClearScrawlAction(screenIndex);
		} else {
			Log.d("Action_ClearScrawl", "Can't create "
					+ ActionType.NOTE_BRUSH_CLEAR);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (mListener != null) {
			mListener.onUndo(mType, screenIndex);
		}
	}

	@Override
	public void redo(ActionManager manager) {
	}

	public void notifyScrawlRestored() {
		if (mListener != null) {
			// The true flag goes together with the bitmap captured in the constructor, so the
			// listener can restore the image as it was when the action was built.
			mListener.onRedo(mType, screenIndex, true , scrawlBitmap);
		}
	}

	public void notifyScrawlCleared() {
		if (mListener != null) {
			mListener.onRedo(mType, screenIndex, false);
		}
	}

	@Override
	public void onRemovedFromTrack(int screenIndex) {
		Log.d("nsjnsjloog","Action_ClearScrawl removeFromTrack");
		if (mListener != null) {
			mListener.onRemoveFromTrack(mType, screenIndex);
		}
	}

}
