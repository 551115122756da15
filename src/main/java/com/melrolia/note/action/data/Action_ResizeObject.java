/*
 * Records a move-and-resize of a note object. excute shifts the object by (mDeltX, mDeltY),
 * records how far the new size differs from the current width and height in its area array, then
 * applies the new size. unDo shifts the object back and resizes it to the new size minus that
 * difference. Because excute fills in the offsets, unDo restores the size seen by the most recent
 * excute. create checks six typed arguments.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;

public class Action_ResizeObject extends ActionBase {
    private static final String TAG = "Action_ResizeObject";
    INoteObject mObject;
    float mDeltX;
    float mDeltY;
    int mNewWidth;
    int mNewHeight;
    
    /**
     * Difference between the requested size and the size before the last excute, truncated to int.
     * For example, a new width of 200 with a previous width of 150.7 gives 50, so undo restores
     * 150.
     */
    int mOffSetWidth;
    int mOffSetHeight;
    
    int mScreenIndex;

    public Action_ResizeObject(INoteObject obj, float deltX, float deltY, int newWidth, int newHeight, int screenIndex){
        mType = ActionType.NOTE_OBJECT_RESIZE;
        this.mObject = obj;
        this.mDeltX = deltX;
        this.mDeltY = deltY;
        this.mNewWidth = newWidth;
        this.mNewHeight = newHeight;
        this.mScreenIndex = screenIndex;
    }

	@Override
	public Object excute(ActionProxy data) {
		mObject.move(this.mDeltX, this.mDeltY);
		float[] area = mObject.getArea();
		// Indices 2 and 3 of the area array serve as the current width and height, read after the
		// move and before the resize.
		mOffSetWidth = mNewWidth - (int) area[2];
		mOffSetHeight = mNewHeight - (int) area[3];
		mObject.reSize(mNewWidth, mNewHeight);
		return null;
	}

	@Override
	public void reDo(ActionProxy data) {
	    if(this.mActionListener != null){
            this.mActionListener.reDo(mType, this.mObject, this.mDeltX, mDeltY, this.mNewWidth, this.mNewHeight, mScreenIndex);
        }
		excute(data);
	}

	@Override
	public void unDo(ActionProxy data) {
	    if(this.mActionListener != null){
            // Reports the size that unDo is about to restore, derived from the stored offsets.
            this.mActionListener.unDo(mType, this.mObject, this.mDeltX, mDeltY, this.mNewWidth - mOffSetWidth, this.mNewHeight - mOffSetHeight, mScreenIndex);
        }
		mObject.move(-mDeltX, -mDeltY);
		mObject.reSize(this.mNewWidth - mOffSetWidth, this.mNewHeight - mOffSetHeight);
	}

    public static Action_ResizeObject create(Object... datas){
        Action_ResizeObject act = null;
        // Arguments are (object, x delta, y delta, new width, new height, screen index). Fewer
        // than six values or wrong types give null, and extra values are ignored.
        if(datas.length < 6
        		|| !(datas[0] instanceof INoteObject) 
                || !(datas[1] instanceof Float)
                || !(datas[2] instanceof Float)
                || !(datas[3] instanceof Integer)
                || !(datas[4] instanceof Integer)
                || !(datas[5] instanceof Integer)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_OBJECT_RESIZE);
        }else{
            INoteObject obj = (INoteObject) datas[0];
            float deltX = (Float)datas[1];
            float deltY = (Float)datas[2];
            int newwidth = (Integer)datas[3];
            int newheight = (Integer)datas[4];
            int screenIndex = (Integer)datas[5];
            act = new Action_ResizeObject(obj, deltX, deltY, newwidth, newheight, screenIndex);
        }
        return act;
    }
}
