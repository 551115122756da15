/*
 * Top-level backup model: a version number, the folders with their nested components, and a flat
 * list of components that backupNum fills from those folders.
 */
package com.melrolia.note.backup;

import java.util.ArrayList;

public class BackupInfo {

	private int mVersion = 0;
	
	private ArrayList<BackupFolderInfo> mBackupFolderInfos = new ArrayList<BackupFolderInfo>();
	
	private ArrayList<BackupComponentInfo> mBackupComponentInfos = new ArrayList<BackupComponentInfo>();

	public int getmVersion() {
		return mVersion;
	}

	public void setmVersion(int mVersion) {
		this.mVersion = mVersion;
	}

	public ArrayList<BackupFolderInfo> getmBackupFolderInfos() {
		return mBackupFolderInfos;
	}

	public void setmBackupFolderInfos(ArrayList<BackupFolderInfo> mBackupFolderInfos) {
		this.mBackupFolderInfos = mBackupFolderInfos;
	}

	public ArrayList<BackupComponentInfo> getmBackupComponentInfos() {
		return mBackupComponentInfos;
	}

	public void setmBackupComponentInfos(
			ArrayList<BackupComponentInfo> mBackupComponentInfos) {
		this.mBackupComponentInfos = mBackupComponentInfos;
	}
	
	/**
	 * Counts the components in all folders and appends each one to the flat list as a side effect.
	 * For example, folders holding 2 and 3 components return 5 and add 5 entries. A second call
	 * adds those 5 again, and any entries already in the flat list stay.
	 */
	public int backupNum(){
		int backupnum = 0;
		int size = mBackupFolderInfos.size();
		for(int i = 0; i < size; i++)
		{
			int subsize = mBackupFolderInfos.get(i).mBackupComponentInfos.size();
			backupnum += subsize;
			for(int j = 0; j < subsize; j++){
				mBackupComponentInfos.add(mBackupFolderInfos.get(i).mBackupComponentInfos.get(j));
			}
		}
		return backupnum;
	}
}
