/*
 * Records bringing one note object to the top of a screen's stacking order so the move can be
 * undone and redone. create checks an untyped argument array and builds the action. excute asks
 * the screen to move the object's underlying note object to the top, and unDo moves it back to the
 * layer index captured at creation. Both reDo and unDo notify the optional listener first, passing
 * the type, the view and the screen index, and only then change the screen.
 */
package com.melrolia.note.action.data;

import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.view.component.NoteObjectView;

public class Action_MoveObjectTop extends ActionBase {
    private static final String TAG = "Action_MoveObjectTop";
    NoteObjectView mObject;
    /**
     * Layer position the object held before the move; unDo restores exactly this index, so the
     * caller must read it before excute runs.
     */
    int mIndex;
    INoteScreen mScreen;
    int mScreenIndex;

    public Action_MoveObjectTop(INoteScreen screen, NoteObjectView obj, int oldIndex, int screenIndex) {
        mType = ActionType.NOTE_SCREEN_MOVEOBJECTTOP;
        mScreen = screen;
        mScreenIndex = screenIndex;
        mObject = obj;
        mIndex = oldIndex;
    }

    /**
     * Expects (screen, object view, old layer index, screen index) in that order. It returns null
     * and logs if fewer than four values arrive or any has the wrong type, and it ignores values
     * beyond the fourth.
     */
    public static Action_MoveObjectTop create(Object... datas){
        Action_MoveObjectTop act = null;
        if(datas.length < 4 
                || !(datas[0] instanceof INoteScreen) 
                || !(datas[1] instanceof NoteObjectView)
                || !(datas[2] instanceof Integer)
                || !(datas[3] instanceof Integer)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_MOVEOBJECTTOP);
        }else{
            INoteScreen screen = (INoteScreen) datas[0];
            NoteObjectView obj = (NoteObjectView) datas[1];
            int index = ((Integer)datas[2]).intValue();
            int screenIndex = ((Integer)datas[3]).intValue();
            act = new Action_MoveObjectTop(screen, obj, index, screenIndex);
        }
        return act;
    }

    @Override
    public Object excute(ActionProxy data) {
        mScreen.moveObjectTop(mObject.getNoteObject());
        return null;
    }

    @Override
    public void reDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.reDo(mType, this.mObject, this.mScreenIndex);
        }
        excute(data);
    }

    @Override
    public void unDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, this.mObject, this.mIndex, this.mScreenIndex);
        }
        // Moves the object back to the recorded layer instead of reversing a step, so the result
        // does not depend on how many times redo ran.
        mScreen.moveObjectToLayer(mObject.getNoteObject(), mIndex);
    }
}
