/*
 * Records a background change for one screen or for a list of screens, keeping the earlier
 * backgrounds so they can be restored. The constructor picks the mode from the first argument's
 * type and the value kind from the second's, then snapshots the old backgrounds before anything
 * changes. In list mode, excute sets the new background on the first screen and copies that
 * screen's resulting name as a picture path onto the rest. unDo restores each saved background,
 * and reDo reapplies through excute.
 */
package com.melrolia.note.action.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;

import java.io.File;
import java.util.ArrayList;

public class Action_SetBackground extends ActionBase {
	private static final String TAG = "Action_SetTextBoxBackground";
	private INoteScreen mCurrentScreen;
	private ArrayList<INoteScreen> mAllScreens;
	private String mNewBackground;
	private Bitmap mNewBitmap;
	private String mOldBackground;
	private Bitmap mOldBitmap;
	private ArrayList<Object> mOldBackgroundList;
	/**
	 * True when the new background is a Bitmap and false when it is a String name; it picks which
	 * setter excute uses.
	 */
	private boolean mIsBitmap;
	private boolean mOldIsBitmap;
	/**
	 * True when the action covers a list of screens. In that case mOldBackgroundList holds one
	 * entry per screen, in list order.
	 */
	private boolean mIsSetAll;
	private int mScreenIndex;
	
	public Action_SetBackground(Object obj, Object obj2, int screenIndex){
		mType = ActionType.NOTE_SCREEN_SETBACKGROUND;
		// An obj of any other type leaves both screen fields null, with single-screen mode
		// selected.
		if(obj instanceof INoteScreen){
			this.mCurrentScreen = (INoteScreen) obj;
			mIsSetAll = false;
		}else if(obj instanceof ArrayList<?>){
			this.mAllScreens = (ArrayList<INoteScreen>) obj;
			mIsSetAll = true;
		}
		if(obj2 instanceof Bitmap){
			this.mNewBitmap = (Bitmap) obj2;
			this.mIsBitmap = true;
		}else if(obj2 instanceof String){
			this.mNewBackground = (String) obj2;
			this.mIsBitmap = false;
		}
		//store the old data
		initData();
		mScreenIndex = screenIndex;
	}

	public static Action_SetBackground create(Object... datas) {
		Action_SetBackground act = null;
		// Only the count and the index type are checked here; the constructor sorts out the types
		// of the first two values.
		if (datas.length != 3 || !(datas[2] instanceof Integer)) {
			Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_SETBACKGROUND);
		} else {
			int screenIndex = ((Integer) datas[2]).intValue();
			act = new Action_SetBackground(datas[0], datas[1], screenIndex);
		}
		return act;
	}

	/**
	 * Must run in the constructor, before any excute, because it reads the backgrounds the screens
	 * hold now.
	 */
	private void initData() {
		if (mIsSetAll) {
			mOldBackgroundList = new ArrayList<Object>();
			for (INoteScreen screen : mAllScreens) {
				Object obj = getOldBackground(screen);
				mOldBackgroundList.add(obj);
			}
		} else{
			Object obj = getOldBackground(mCurrentScreen);
			if(obj instanceof String){
				mOldBackground = (String) obj;
				mOldIsBitmap = false;
			}else if(obj instanceof Bitmap){
				mOldBitmap = (Bitmap) obj;
				mOldIsBitmap = true;
			}
		}
	}

	/**
	 * Returns a Bitmap for names ending in .png or .jpg and the name itself for names starting
	 * with R.drawable. For a null, empty or any other name it returns null.
	 */
	private Object getOldBackground(INoteScreen screen) {
		Object obj = null;
		String backGroundName = screen.getBackgroundName();
		if(backGroundName != null && !"".equals(backGroundName)){
			if (backGroundName.endsWith(".png")
					|| backGroundName.endsWith(".jpg")) {
				obj = screen.getBackground(false, 1);
			} else if(backGroundName.startsWith("R.drawable.")){
				obj = backGroundName;
			}
		}
		return obj;
	}
	
	private void setBackgroundToData(INoteScreen noteScreen) {
		if (mIsBitmap) {
			noteScreen.setBackground(mNewBitmap);
		} else {
			noteScreen.setBackground(mNewBackground);
		}
	}

	@Override
	public Object excute(ActionProxy data) {
		if(mIsSetAll){
			// bgName starts empty so the first screen gets the chosen background, and that
			// screen's resulting name is reused for the rest unless it is a drawable resource.
			String bgName = "";
			for(INoteScreen screen : mAllScreens){
				// A non-empty name that is not a drawable resource counts as a picture file name.
				// Once the first screen yields one, each later screen loads it by path instead of
				// having the new value applied directly.
				if(bgName == null || "".equals(bgName) || bgName.startsWith("R.drawable.")){
					setBackgroundToData(screen);
					bgName = screen.getBackgroundName();
				}else{
					if (bgName != null) {
						// For example, a name of a.png becomes Pictures/a.png on Android, where
						// File.separator is "/".
						String innerPath = "Pictures" + File.separator + bgName;
						screen.setBackground(innerPath);
					}
				}
			}
		}else{
			setBackgroundToData(mCurrentScreen);
		}
		return null;
	}

	@Override
	public void reDo(ActionProxy data) {
	    
		Object backgroundTemp = mIsBitmap ? mNewBitmap : mNewBackground;
        if(this.mActionListener != null){
            this.mActionListener.reDo(mType, backgroundTemp, mScreenIndex);
        }
		excute(data);
	}

	@Override
	public void unDo(ActionProxy data) {
	    // In list mode the listener gets only the old background of the screen at mScreenIndex,
	    // while setOldBackgroundToData below restores every screen.
	    Object backgroundTemp = mIsSetAll ? mOldBackgroundList.get(mScreenIndex) : mOldIsBitmap ? mOldBitmap : mOldBackground;
		
        if(this.mActionListener != null){
            this.mActionListener.unDo(mType, backgroundTemp, mScreenIndex);
        }
		setOldBackgroundToData();
	}

	private void setOldBackgroundToData() {
		if (mIsSetAll) {
			for (int i = 0; i < mAllScreens.size(); i++) {
				INoteScreen noteScreen = mAllScreens.get(i);
				Object obj = mOldBackgroundList.get(i);
				// Null entries, recorded for unrecognized names, pass a null String, as in
				// single-screen mode.
				if (obj instanceof String) {
					noteScreen.setBackground((String) obj);
				} else if (obj instanceof Bitmap) {
					noteScreen.setBackground((Bitmap) obj);
				} else {
					noteScreen.setBackground((String) null);
				}
			}
		} else {
			// If the old name was not recognized, mOldBackground is null and mOldIsBitmap is
			// false, so the screen receives a null String.
			if (mOldIsBitmap) {
				mCurrentScreen.setBackground(mOldBitmap);
			} else {
				mCurrentScreen.setBackground(mOldBackground);
			}
		}
	}
}
