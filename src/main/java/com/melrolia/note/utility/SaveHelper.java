/*
 * Holds process-wide flags, shared through static fields, that track whether note content changed,
 * whether text edits are frozen, and whether the screen changed. While text is frozen, content can
 * be marked unchanged but not changed.
 */
package com.melrolia.note.utility;

public class SaveHelper {
	private static boolean mContentChange = false;
	private static boolean mTextFrozen = true;
	private static boolean sScreenChange = false;
	
	/**
	 * With mTextFrozen true, calling this with true is ignored and calling it with false still
	 * clears the flag. With mTextFrozen false, any value is stored.
	 */
	public static void setContentChangeValue(boolean changeValue) {
		if (!mTextFrozen || !changeValue) {
			mContentChange = changeValue;
		}
	}
	
	public static boolean getContentChangeValue() {
		return mContentChange;
	}
	
	public static void setTextFrozen(boolean changeValue) {
		mTextFrozen = changeValue;
	}

	public static boolean getTextFrozen() {
		return mTextFrozen;
	}
	
	public static void setScreenChange(boolean value) {
		sScreenChange = value;
	}
	
	public static boolean getScreenChange() {
		return sScreenChange;
	}
}
