/*
 * Records replacing a note object's image, either with a given bitmap or with one loaded from a
 * path. The constructor captures the current image at the object's area size as the undo value.
 * excute applies the path or the bitmap. In path mode it then reads the resulting image back into
 * mNewBitmap, so a later reDo reports the bitmap actually produced. unDo reapplies the captured
 * bitmap.
 */
package com.melrolia.note.action.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;

public class Action_SetObjectImage extends ActionBase {
    private static final String TAG = "Action_SetImage";
    INoteObject mObject;
    Bitmap mNewBitmap;
    String mPath;
    boolean mIsPath;
    Bitmap mOldBitmap;
    int mScreenIndex;
    public Action_SetObjectImage(INoteObject obj, Bitmap bitmap, String path, boolean isPath, int screenIndex){
        mType = ActionType.NOTE_OBJECT_SETIMAGE;
        this.mObject = obj;
        this.mNewBitmap = bitmap;
        float[] area = this.mObject.getArea();
        // Snapshot taken at construction, so the action must be built before the image changes.
        // Area indices 2 and 3 give the width and height requested.
        this.mOldBitmap = this.mObject.getImage(area[2], area[3]);
        this.mPath = path;
        this.mIsPath = isPath;
        this.mScreenIndex = screenIndex;
    }

    @Override
    public Object excute(ActionProxy data) {
        if(this.mIsPath){
            this.mObject.setImage(mPath);
            float[] area = this.mObject.getArea();
            // After the first excute, reDo's listener call sends this bitmap. Before that,
            // mNewBitmap is whatever create received, which may be null.
            this.mNewBitmap = this.mObject.getImage(area[2], area[3]);
        }
        else{
            this.mObject.setImage(mNewBitmap);
        }
        return null;
    }

    @Override
    public void reDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.reDo(mType, this.mObject, this.mNewBitmap, mScreenIndex);
        }
        excute(data);
    }

    @Override
    public void unDo(ActionProxy data) {
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, this.mObject, this.mOldBitmap, this.mScreenIndex);
        }
        // Undo goes back to a bitmap even in path mode, since the old image was captured as one.
        this.mObject.setImage(mOldBitmap);
    }
    
    public static Action_SetObjectImage create(Object... datas){
        Action_SetObjectImage act = null;
        // Takes exactly five values: (object, bitmap, path, is-path flag, screen index). The
        // bitmap and path slots are not type checked: null passes both casts, and a wrong non-null
        // type throws ClassCastException.
        if(datas.length != 5 
        		|| !(datas[0] instanceof INoteObject) 
        		|| !(datas[3] instanceof Boolean)
        		|| !(datas[4] instanceof Integer)){
            Log.d(TAG, "Can't create " + ActionType.NOTE_OBJECT_SETIMAGE);
        }else{
            INoteObject obj = (INoteObject) datas[0];
            Bitmap bitmap = (Bitmap)datas[1];
            String path = (String)datas[2];
            boolean isPath = ((Boolean)datas[3]).booleanValue();
            int screenIndex = ((Integer)datas[4]).intValue();
            act = new Action_SetObjectImage(obj, bitmap, path, isPath, screenIndex);
        }
        return act;
    }
}
