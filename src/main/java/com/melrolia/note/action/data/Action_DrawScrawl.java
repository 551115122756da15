/*
 * Undoable action recording one brush stroke on a screen's scrawl. It changes no note data itself
 * and passes every step to the action listener along with the stroke, its Paint and the screen
 * index. The constructor keeps the scrawl image present when the action is built, for the
 * two-phase undo in onPrepareUndo and onFinishUndo. reDo and unDo both call the listener's reDo
 * with the stroke and differ only in the trailing flag, false for redo and true for undo.
 * removeFromTrack hands the stroke and paint to the listener's draw.
 */
package com.melrolia.note.action.data;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;

public class Action_DrawScrawl extends ActionBase {
	private static final String TAG="Action_DrawScrawl";
	
	private Bitmap mBitmapInData;
	
	/** draw track */
	private Object mObject;
	
	private Paint mPaint;
	
	/** which screen to draw(start from 0) */
	private int mScreenIndex;

	public Action_DrawScrawl(Object object, Paint paint, int screenIndex) {
		super();
		mType = ActionType.NOTE_BRUSH_DRAW;
		mObject=object;
		mPaint=paint;
		mScreenIndex=screenIndex;
		INoteData model=NotesApplication.getInstance().getNoteData();
		INoteScreen noteScreen = model.getScreen(screenIndex);
		// A missing screen leaves mBitmapInData null instead of failing the constructor.
		if(noteScreen!=null){
			for (INoteObject obj : noteScreen.getObject()) {
				// With several scrawl objects on the screen, the image of the last one found is
				// kept.
				if (NoteObjectType.NOTE_SCRAWL.equals(obj.getObjectType())) {
					mBitmapInData=obj.getImage();
				}
			}
		}
	}
	
	public static Action_DrawScrawl create(Object... args) {
		Action_DrawScrawl obj = null;
		// Only the Paint and the Integer are type-checked; args[0] may be any value, e.g.
		// create(stroke, paint, 0) builds an action for screen 0.
		if (args.length == 3 && args[1] instanceof Paint
				&& args[2] instanceof Integer) {
			Object b = args[0];
			Paint p = (Paint) args[1];
			int screeIndex = (Integer) args[2];
			obj = new Action_DrawScrawl(b, p, screeIndex);
		} else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_BRUSH_DRAW);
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
			mActionListener.reDo(mType, mObject, mPaint, mScreenIndex, false);
		}
	}
	
	/**
	 * Sends true with the saved image; onFinishUndo then sends false without it.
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
		// Undo goes through the listener's reDo with the flag set to true, so the listener handles
		// the same stroke for both directions.
		if (mActionListener != null) {
			mActionListener.reDo(mType, mObject, mPaint, mScreenIndex, true);
		}
	}
	
	@Override
	public void removeFromTrack(){
		if (mActionListener != null) {
			mActionListener.draw(mType, mObject, mPaint);
		}
	}

}
