/*
 * Records one brush stroke on a page, holding an untyped target, the Paint used and the page
 * index. The constructor takes a snapshot of the page's scrawl thumbnail from the note cache's
 * document. execute changes nothing. undo and redo both call the listener's onUndo with the same
 * arguments and tell themselves apart only by the final boolean, false for undo and true for redo.
 * The notify methods send redo events with or without the snapshot, and leaving the track forwards
 * the target and paint.
 */
package com.melrolia.note.action;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;

public class DrawScrawlAction extends ActionBase {

	/**
	 * Its type is never checked, so the listener receives whatever the creator passed, including
	 * null.
	 */
	private Object target = null;
	private Paint paint = null;
	private int screenIndex = -1;
	private Bitmap scrawlBitmap;

	public DrawScrawlAction(Object target, Paint paint, int screenIndex) {
		mType = ActionType.NOTE_BRUSH_DRAW;
		this.target = target;
		this.paint = paint;
		this.screenIndex = screenIndex;
		// If no page exists at screenIndex, the loop is skipped and scrawlBitmap stays null. With
		// several scrawl elements, the last one's thumbnail is kept.
		NotePage page = NotesApplication.getInstance().createNoteCache(false, null, null).getDocument().getPage(screenIndex);
		if(page != null){
			for (NoteElement e : page.getElements()) {
				if (NoteType.NOTE_SCRAWL.equals(e.getType())) {
					scrawlBitmap = e.getThumbnail();
				}
			}
		}
	}

	public static DrawScrawlAction create(Object... params) {
		DrawScrawlAction action = null;
		// params[0] is not type-checked; only the Paint and the Integer are, and exactly three
		// parameters are required.
		if (params.length == 3 && params[1] instanceof Paint
				&& params[2] instanceof Integer) {
			Object target = params[0];
			Paint p = (Paint) params[1];
			int screenIndex = (int) params[2];
			action = new DrawScrawlAction(target, p, screenIndex);
		} else {
			Log.d("Action_DrawScrawl", "Can't create "
					+ ActionType.NOTE_BRUSH_DRAW);
		}
		return action;
	}

	public int getScreenIndex() {
		return screenIndex;
	}

	@Override
	public Object execute(ActionManager manager) {
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (mListener != null) {
			mListener.onUndo(mType, target, paint, screenIndex,
					false);
		}
	}

	public void notifyScrawlRestored() {
		if (mListener != null) {
			// Passes true with the snapshot taken at construction, so the listener can put the
			// earlier image back.
			mListener.onRedo(mType, screenIndex, true, scrawlBitmap);
		}
	}

	public void notifyScrawlCleared() {
		if (mListener != null) {
			mListener.onRedo(mType, screenIndex, false);
		}
	}

	@Override
	public void redo(ActionManager manager) {
		// Uses onUndo rather than onRedo; the true flag is the only thing that marks this call as
		// a redo.
		if (mListener != null) {
			mListener.onUndo(mType, target, paint, screenIndex,
					true);
		}
	}

	@Override
	public void onRemovedFromTrack(int screenIndex) {
		if (mListener != null) {
			Log.d("nsjnsjloog","Action_DrawScrawl removeFromTrack");
			mListener.onRemoveFromTrack(mType, target, paint, screenIndex);
		}
	}

}
