/*
 * Records replacing a note object's styled text. The constructor stores the text the object holds
 * at creation as the undo value. excute and reDo set the new text, and unDo sets the stored text
 * back. The listener is told which text is being applied before the object changes.
 */
package com.melrolia.note.action.data;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;

public class Action_SetObjectText extends ActionBase {
    private static final String TAG = "Action_SetObjectText";
    INoteObject mObject;
    SpannableStringBuilder mNewText;
    /**
     * Read when the action is built, so the action must be created before the text is changed.
     */
    SpannableStringBuilder mOldText;
    int mScreenIndex;
    public Action_SetObjectText(INoteObject obj, SpannableStringBuilder text, int screenIndex){
        mType = ActionType.NOTE_OBJECT_SETTEXT;
        this.mObject = obj;
        this.mNewText = text;
        this.mOldText = this.mObject.getText();
        this.mScreenIndex = screenIndex;
    }

    @Override
    public Object excute(ActionProxy data) {
        this.mObject.setText(mNewText);
        return null;
    }

    @Override
    public void reDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.reDo(mType, this.mObject, this.mNewText, this.mScreenIndex);
        }
        excute(data);
    }

    @Override
    public void unDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, this.mObject, this.mOldText, this.mScreenIndex);
        }
        this.mObject.setText(mOldText);
    }

    public static Action_SetObjectText create(Object... datas){
        Action_SetObjectText act = null;
        // Takes exactly (object, styled text, screen index). Any other count or type returns null
        // and logs.
        if(datas.length != 3 
                || !(datas[0] instanceof INoteObject) 
                || !(datas[1] instanceof SpannableStringBuilder)
                || !(datas[2] instanceof Integer)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_OBJECT_SETTEXT);
        }else{
            INoteObject obj = (INoteObject) datas[0];
            SpannableStringBuilder text = (SpannableStringBuilder)datas[1];
            int screenIndex = ((Integer)datas[2]).intValue();
            act = new Action_SetObjectText(obj, text, screenIndex);
        }
        return act;
    }
}
