/*
 * Applies a relative change to a shape object's stroke width, stroke color and fill color. The
 * three stored values are deltas: excute adds each to the object's current value and unDo
 * subtracts it, so undo and redo cancel only when nothing else changed the object in between. The
 * listener receives the resulting absolute values, computed before the object is modified. create
 * accepts exactly six typed arguments.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.view.component.ShapeBox;

public class Action_Object_ShapeContentEdit extends ActionBase {
    private static final String TAG = "Action_Object_ShapeStrokeWidth";
    INoteObject mObject;
    ShapeBox mShape;
    /**
     * Amount added to the stroke width. For example, a delta of 2.0 on a width of 3.0 gives 5.0,
     * and undo brings it back to 3.0.
     */
    float mWidth;
    /**
     * The stroke and fill deltas are added to the packed int colors by plain integer addition, not
     * channel by channel.
     */
    int mStrokeColor;
    int mFillColor;
    int mScreenIndex;

    public Action_Object_ShapeContentEdit(INoteObject obj, ShapeBox shape, float width, int strokeColor, int fillColor, int screenIndex) {
        mType = ActionType.NOTE_OBJECT_SETSHAPECONTENTEDIT;
        mObject = obj;
        mShape = shape;
        mWidth = width;
        mStrokeColor = strokeColor;
        mFillColor = fillColor;
        mScreenIndex = screenIndex;
    }

    public static Action_Object_ShapeContentEdit create(Object... datas){
        Action_Object_ShapeContentEdit act = null;
        // Requires exactly six values: (object, shape box, width delta, stroke color delta, fill
        // color delta, screen index). Any other count or type returns null.
        if(datas.length != 6 
        		|| !(datas[0] instanceof INoteObject) 
        		|| !(datas[1] instanceof ShapeBox)
                || !(datas[2] instanceof Float)
                || !(datas[3] instanceof Integer)
                || !(datas[4] instanceof Integer)
                || !(datas[5] instanceof Integer)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_OBJECT_SETSHAPECONTENTEDIT);
        }else{
            INoteObject obj = (INoteObject) datas[0];
            ShapeBox shape = (ShapeBox)datas[1];
            float width = ((Float)datas[2]).floatValue();
            int strokecolor = ((Integer)datas[3]).intValue();
            int fillcolor = ((Integer)datas[4]).intValue();
            int screenIndex = ((Integer)datas[5]).intValue();
            act = new Action_Object_ShapeContentEdit(obj, shape, width, strokecolor, fillcolor, screenIndex);
        }
        return act;
    }

    @Override
    public Object excute(ActionProxy data) {
        mObject.setShapeStrokeWidth(this.mWidth + mObject.getShapeStrokeWidth());
        mObject.setShapeStrokeColor(this.mStrokeColor + mObject.getShapeStrokeColor());
        mObject.setShapeFillColor(this.mFillColor + mObject.getShapeFillColor());
        return null;
    }

    @Override
    public void reDo(ActionProxy data) {
        if(this.mActionListener != null){
            // Sends the values the object will hold after excute, so this call must come before
            // excute changes them.
            this.mActionListener.reDo(mType, mObject, mShape, mWidth + mObject.getShapeStrokeWidth(), this.mStrokeColor + mObject.getShapeStrokeColor(), mFillColor + mObject.getShapeFillColor(), mScreenIndex);
        }
        excute(data);
    }

    @Override
    public void unDo(ActionProxy data) {
        if(this.mActionListener != null){
            // Reports the values the object will hold after undo, computed from the current state
            // before the setters below subtract the deltas.
            this.mActionListener.unDo(mType, this.mObject, mShape, mObject.getShapeStrokeWidth() - this.mWidth , this.mObject.getShapeStrokeColor() - mStrokeColor, this.mObject.getShapeFillColor() - this.mFillColor, mScreenIndex);
        }
        mObject.setShapeStrokeWidth(mObject.getShapeStrokeWidth() - this.mWidth);
        mObject.setShapeStrokeColor(mObject.getShapeStrokeColor() - this.mStrokeColor);
        mObject.setShapeFillColor(mObject.getShapeFillColor() - this.mFillColor);
    }
}
