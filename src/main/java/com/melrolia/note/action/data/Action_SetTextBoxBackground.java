/*
 * Records a change of a note object's text-box background, either a solid color or a bitmap, so
 * that it can be applied, redone and undone. The constructor snapshots the object's current bitmap
 * and color before anything changes. create unpacks a loosely typed argument array into that
 * constructor, and excute applies the new value.
 */
package com.melrolia.note.action.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;

public class Action_SetTextBoxBackground extends ActionBase {
	private static final String TAG = "Action_SetTextBoxBackground";
	int mOldColor, mNewColor;
	Bitmap mNewBitmap, mOldBitmap;
	INoteObject mObject;
	boolean mIsColor, mOldIsColor;	
	int mScreenIndex;
	
	public Action_SetTextBoxBackground(INoteObject object, Bitmap newBitmap, int newColor, boolean isColor, int screenIndex) {
		mType = ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND;
		mObject = object;
		mNewBitmap = newBitmap;
		mOldBitmap = mObject.getTextBoxBackground();
		mNewColor = newColor;
		mOldColor = mObject.getTextBoxColor();
		// The old mode is inferred from the bitmap alone: with no old bitmap the undo restores the
		// color, otherwise it restores the bitmap.
		if (mOldBitmap != null) {
			mOldIsColor = false;
		}else {
			mOldIsColor = true;
		}
		mIsColor = isColor;
		mScreenIndex = screenIndex;
	}
	
	public static Action_SetTextBoxBackground create(Object...objects) {
		Action_SetTextBoxBackground action=null;
		// Only slots 0, 3 and 4 are type-checked; slots 1 and 2 are cast directly, and a null in
		// slot 2 becomes color 0.
		if (objects.length == 5 && objects[0] instanceof INoteObject && objects[3] instanceof Boolean && objects[4] instanceof Integer) {
			INoteObject object = (INoteObject)objects[0];
			Bitmap newBitmap = null;
			if (objects[1] != null) {
				newBitmap = (Bitmap)objects[1];				
			}
			int newColor = 0;
			if (objects[2] != null) {
				newColor = (Integer)objects[2];
			}
			boolean isColor = (Boolean)objects[3];
			int screenIndex = (Integer)objects[4];
			action = new Action_SetTextBoxBackground(object, newBitmap, newColor, isColor, screenIndex);
		}else {
			Log.d(TAG,"Can't create " + ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND);
		}
		return action;
	}
	
	@Override
	public Object excute(ActionProxy actionProxy) {
		if (mIsColor) {
			mObject.setTextBoxColor(mNewColor);
		}else {
			mObject.setTextBoxBackground(mNewBitmap);
		}
		return null;
	}

	@Override
	public void reDo(ActionProxy actionProxy) {
		// The listener gets either the new color boxed as an Integer or the new bitmap, whichever
		// excute will apply. Here it is notified before the change, whereas unDo notifies it after
		// the change.
		Object obj = mNewBitmap;
		if (mIsColor) {
			obj = mNewColor;
		}
		if (mActionListener != null) {
			mActionListener.reDo(mType, mObject, obj, mScreenIndex);
		}
		excute(actionProxy);
	}

	@Override
	public void unDo(ActionProxy actionProxy) {
		Object obj;
		if (mOldIsColor) {
			obj = mOldColor;
			mObject.setTextBoxColor(mOldColor);
		}else {			
			obj = mOldBitmap;
			mObject.setTextBoxBackground(mOldBitmap);
		}
		if (mActionListener != null) {
			mActionListener.unDo(mType, mObject, obj, mScreenIndex);
		}
	}

}
