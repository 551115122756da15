/*
 * Holds one page's settings as read from a page XML file by ParseUtils.parsePage, together with
 * that page's component records and the absolute paths that the parser resolves for its background
 * and screenshot files. Each string setter turns null into "", and every string field starts as
 * "", so the string getters return "" rather than null. The padding getters treat -1 as 0.
 */
package com.melrolia.note.data.old;

import java.util.ArrayList;

public class PageObject {

//	<Page editpaddingtop="15" editpaddingleft="15" editpaddingright="15" 
//			background="" screenshot="" editvisible="1" templateid="1" edithint="">

	private String mBackground = "";

	private String mScreenShot = "";

	private int mEditPaddingTop = 0;

	private int mEditPaddingLeft = 0;

	private int mEditPaddingRight = 0;

	private boolean mEditVisible = true;

	private String mTemplateId = "";

	private String mEditHint = "";
	/**
	 * Starts at -1 until parsePage stores whatever long the page's color attribute converts to.
	 */
	private long mHintColor = -1;

	/**
	 * Filled by parsePage through getPathInDir, so either path is "" when its file name would
	 * resolve outside its folder or when canonicalisation fails.
	 */
	private String mBackgroundAbsPath = "";
	private String mScreenShotAbsPath = "";

	/**
	 * The getter hands out this same list, and parsePage appends components to it directly, so
	 * callers share it rather than holding a copy.
	 */
	ArrayList<PageComponentInfo> mPageComponentInfo = null;

	public PageObject() {
		mPageComponentInfo = new ArrayList<PageComponentInfo>();
	}

	public long getmHintColor() {
		return mHintColor;
	}

	public void setmHintColor(long mHintColor) {
		this.mHintColor = mHintColor;
	}

	public String getmBackground() {
		return mBackground;
	}

	public void setmBackground(String mBackground) {
		this.mBackground = mBackground==null?"":mBackground;
	}

	public String getmScreenShot() {
		return mScreenShot;
	}

	public void setmScreenShot(String mScreenShot) {
		this.mScreenShot = mScreenShot==null?"":mScreenShot;
	}

	public ArrayList<PageComponentInfo> getmPageComponentInfo() {
		return mPageComponentInfo;
	}

	public void setmPageComponentInfo(
			ArrayList<PageComponentInfo> mPageComponentInfo) {
		// Stores the reference as given; passing null makes getmPageComponentInfo return null
		// afterwards.
		this.mPageComponentInfo = mPageComponentInfo;
	}

	public String getmScreenShotAbsPath() {
		return mScreenShotAbsPath;
	}

	public void setmScreenShotAbsPath(String mScreenShotAbsPath) {
		this.mScreenShotAbsPath = mScreenShotAbsPath==null?"":mScreenShotAbsPath;
	}

	public String getmBackgroundAbsPath() {
		return mBackgroundAbsPath;
	}

	public void setmBackgroundAbsPath(String mBackgroundAbsPath) {
		this.mBackgroundAbsPath = mBackgroundAbsPath==null?"":mBackgroundAbsPath;
	}

	public int getmEditPaddingTop() {
		// A stored -1 is read as 0 and written back, so the field changes on read: after
		// setmEditPaddingTop(-1), this getter returns 0 and so does every later read.
		if(this.mEditPaddingTop == -1){
			this.mEditPaddingTop = 0;
		}
		return mEditPaddingTop;
	}

	public void setmEditPaddingTop(int mEditPaddingTop) {
		this.mEditPaddingTop = mEditPaddingTop;
	}

	public int getmEditPaddingLeft() {
		if(this.mEditPaddingLeft == -1){
			this.mEditPaddingLeft = 0;
		}
		return mEditPaddingLeft;
	}

	public void setmEditPaddingLeft(int mEditPaddingLeft) {
		this.mEditPaddingLeft = mEditPaddingLeft;
	}

	public int getmEditPaddingRight() {
		if(this.mEditPaddingRight == -1){
			this.mEditPaddingRight = 0;
		}
		return mEditPaddingRight;
	}

	public void setmEditPaddingRight(int mEditPaddingRight) {
		this.mEditPaddingRight = mEditPaddingRight;
	}

	public String getmEditHint() {
		return mEditHint;
	}

	public void setmEditHint(String mEditHint) {
		this.mEditHint = mEditHint==null?"":mEditHint;
	}

	public boolean ismEditVisible() {
		return mEditVisible;
	}

	public void setmEditVisible(boolean mEditVisible) {
		this.mEditVisible = mEditVisible;
	}

	public String getmTemplateId() {
		return mTemplateId;
	}

	public void setmTemplateId(String mTemplateId) {
		this.mTemplateId = mTemplateId==null?"":mTemplateId;
	}

}
