/*
 * Records a rotation of a note object by a relative angle. excute adds mDegree to the object's
 * current rotation and unDo subtracts it, so each redo and each undo steps the angle by the same
 * amount. The listener gets the absolute angle that will result, computed before the object is
 * rotated. create needs exactly three typed arguments.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;

public class Action_RotateObject extends ActionBase {
    private static final String TAG = "Action_RotateObject";
    INoteObject mObject;
    /**
     * Relative angle. For example, 30 on an object at 45 gives 75, and undo returns it to 45.
     */
    float mDegree;
    int mScreenIndex;

    public Action_RotateObject(INoteObject obj, float degrees, int screenIndex){
        mType = ActionType.NOTE_OBJECT_SETROTATE;
        this.mObject = obj;
        this.mDegree = degrees;
        this.mScreenIndex = screenIndex;
    }

    public static Action_RotateObject create(Object... datas){
        Action_RotateObject act = null;
        // Exactly (object, angle delta, screen index); any other count or type returns null.
        if(datas.length != 3 
        		|| !(datas[0] instanceof INoteObject) 
        		|| !(datas[1] instanceof Float)
                || !(datas[2] instanceof Integer)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_OBJECT_SETROTATE);
        }else{
            INoteObject obj = (INoteObject) datas[0];
            float degree = ((Float)datas[1]).floatValue();
            int screenIndex = ((Integer)datas[2]).intValue();
            act = new Action_RotateObject(obj, degree, screenIndex);
        }
        return act;
    }

    @Override
    public Object excute(ActionProxy data) {
        mObject.setRotate(mDegree + mObject.getRotate());
        return null;
    }

    @Override
    public void reDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.reDo(mType, this.mObject, mDegree + mObject.getRotate(), mScreenIndex);
        }
        excute(data);
    }

    @Override
    public void unDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, this.mObject, mObject.getRotate() - mDegree, mScreenIndex);
        }
        mObject.setRotate(mObject.getRotate() - mDegree);
    }
}
