/*
 * Holds one backed-up note entry as plain fields, each with a getter and setter. The String
 * setters ignore null, so the title, path and screenshot getters never return null; they start as
 * "". The int fields are stored as given, with no range check. Both time fields start at -1 while
 * the others start at 0 or "".
 */
package com.melrolia.note.backup;

public class BackupComponentInfo {

	/**
	 * the id from to table component.
	 */
	private int mId = 0;
	
	private String mTitle = "";
	
	private String mPath = "";
	
	private String mScreenShotcut = "";
	
	private long mCreateTime = -1;
	
	private long mModifyTime = -1;
	
	/**
	 * Stored as an int flag rather than a boolean, unlike the folder-level mIsFav in
	 * BackupFolderInfo.
	 */
	private int mIsFav = 0; // 0: not favorite, 1: favorite
	
	/**
	 * Kept as an int, while BackupFolderInfo holds the same flag as a boolean.
	 */
	private int mHasImage = 0;
	
	private int mHasRecord = 0;
	
	private int mNoteMemory = 0;
	
	private int mNoteType = 0;
	
	private int mParentId = 0;
	
	private int mSort = 0;
	
	private int mStorageId = 0;
	
	private int mVisible = 0;
	
	private int mHasRestored = 0; // 0: not restored, 1: restored
	
	public int getmId() {
		return mId;
	}

	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		// A null argument keeps the previous value instead of clearing it.
		if(mTitle != null)
			this.mTitle = mTitle;
	}

	public String getmPath() {
		return mPath;
	}

	public void setmPath(String mPath) {
		if(mPath != null)
			this.mPath = mPath;
	}

	public String getmScreenShotcut() {
		return mScreenShotcut;
	}

	public void setmScreenShotcut(String mScreenShotcut) {
		if(mScreenShotcut != null)
			this.mScreenShotcut = mScreenShotcut;
	}

	public long getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public long getmModifyTime() {
		return mModifyTime;
	}

	public void setmModifyTime(long mModifyTime) {
		this.mModifyTime = mModifyTime;
	}

	public int getmIsFav() {
		return mIsFav;
	}

	public void setmIsFav(int mIsFav) {
		this.mIsFav = mIsFav;
	}

	public int getmHasImage() {
		return mHasImage;
	}

	public void setmHasImage(int mHasImage) {
		this.mHasImage = mHasImage;
	}

	/**
	 * Unlike the other getters, this one uses an "is" prefix, even though it returns an int.
	 */
	public int ismHasRecord() {
		return mHasRecord;
	}

	public void setmHasRecord(int mHasRecord) {
		this.mHasRecord = mHasRecord;
	}

	public int getmNoteMemory() {
		return mNoteMemory;
	}

	public void setmNoteMemory(int mNoteMemory) {
		this.mNoteMemory = mNoteMemory;
	}

	public int getmNoteType() {
		return mNoteType;
	}

	public void setmNoteType(int mNoteType) {
		this.mNoteType = mNoteType;
	}

	public int getmParentId() {
		return mParentId;
	}

	public void setmParentId(int mParentId) {
		this.mParentId = mParentId;
	}

	public int getmSort() {
		return mSort;
	}

	public void setmSort(int mSort) {
		this.mSort = mSort;
	}

	public int getmStorageId() {
		return mStorageId;
	}

	public void setmStorageId(int mStorageId) {
		this.mStorageId = mStorageId;
	}

	public int getmVisible() {
		return mVisible;
	}

	public void setmVisible(int mVisible) {
		this.mVisible = mVisible;
	}

	public int getmHasRestored() {
		return mHasRestored;
	}

	/**
	 * Any int is accepted, even though the field comment lists only 0 and 1.
	 */
	public void setmHasRestored(int mHasRestored) {
		this.mHasRestored = mHasRestored;
	}
}
