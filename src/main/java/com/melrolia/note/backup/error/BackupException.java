/*
 * Checked exception for backup failures, with or without a message.
 */
package com.melrolia.note.backup.error;

public class BackupException extends Exception{
	public BackupException(){
		super();
	};
	public BackupException(String exStr){
		super(exStr);
	};
}
