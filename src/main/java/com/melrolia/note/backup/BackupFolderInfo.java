/*
 * Holds one folder's metadata together with the BackupComponentInfo entries inside it. Only the
 * id, title, times and component list have accessors here. The component list is package-visible
 * so BackupInfo.backupNum can read it directly.
 */
package com.melrolia.note.backup;

import java.util.ArrayList;

public class BackupFolderInfo {

	private int mFolderId = 0;
	
	private String mFolderTitle = "";
	
	private long mFolderCreateTime = 0;
	
	private long mFolderModifyTime = 0;
	
	private String mPath = "";
	
	private String mScreenShotcut = "";
	
	private boolean mIsFav = false;
	
	private boolean mHasImage = false;
	
	private boolean mHasRecord = false;
	
	private int mNoteMemory = 0;
	
	private int mNoteType = 0;
	
	private int mParentId = 0;
	
	private int mSort = 0;
	
	private int mStorageId = 0;
	
	private int mVisible = 0;
	
	/**
	 * Starts empty and non-null, but the setter stores whatever reference it is given, including
	 * null.
	 */
	ArrayList<BackupComponentInfo> mBackupComponentInfos = new ArrayList<BackupComponentInfo>();

	public int getmFolderId() {
		return mFolderId;
	}

	public void setmFolderId(int mFolderId) {
		this.mFolderId = mFolderId;
	}

	public String getmFolderTitle() {
		return mFolderTitle;
	}

	public void setmFolderTitle(String mFolderTitle) {
		// Unlike BackupComponentInfo's setters, this accepts null.
		this.mFolderTitle = mFolderTitle;
	}

	public long getmFolderCreateTime() {
		return mFolderCreateTime;
	}

	public void setmFolderCreateTime(long mFolderCreateTime) {
		this.mFolderCreateTime = mFolderCreateTime;
	}

	public long getmFolderModifyTime() {
		return mFolderModifyTime;
	}

	public void setmFolderModifyTime(long mFolderModifyTime) {
		this.mFolderModifyTime = mFolderModifyTime;
	}

	public ArrayList<BackupComponentInfo> getmBackupComponentInfos() {
		return mBackupComponentInfos;
	}

	public void setmBackupComponentInfos(ArrayList<BackupComponentInfo> mBackupComponentInfos) {
		// Keeps the caller's list itself, so later changes by the caller show up here.
		this.mBackupComponentInfos = mBackupComponentInfos;
	}

}
