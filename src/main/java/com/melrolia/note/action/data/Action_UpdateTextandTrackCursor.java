/*
 * Replaces a screen's text and cursor position as one undoable step. The constructor copies the
 * new text, keeps the screen's current text as the old text, and records the length difference
 * between them. excute hands the screen the new text, cursor index and expand template, then
 * returns the reference position the screen reports. reDo and unDo forward that position to
 * mActionListener when one is set.
 */
package com.melrolia.note.action.data;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.action.ActionBase;
import com.melrolia.note.action.ActionProxy;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.ScreenReferPosition;

public class Action_UpdateTextandTrackCursor extends ActionBase {

	private static final String TAG = "Action_UpdateTextandTrackCursor";
	INoteScreen mScreen;
	SpannableStringBuilder mOldSsb, mNewSsb;
	int mIndex, mOldIndex, mScreenIndex;
	String mExpandTemplate = null;
	private int mChangeLength;
	private ScreenReferPosition mScreenReferPosition;
	
	public Action_UpdateTextandTrackCursor(INoteScreen screen, SpannableStringBuilder ssb, int oldindex, int index, int screenIndex, String expandstr) {
		mType = ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR;
		mScreen = screen;
		mNewSsb = new SpannableStringBuilder(ssb);
		if (screen != null) {
			mOldSsb = screen.getText();
		}
		// mChangeLength is the new length minus the old length: for example, 14 minus 10 gives 4.
		// It stays 0 when there is no screen or no current text.
		if (mOldSsb != null) {
			mChangeLength = mNewSsb.length() - mOldSsb.length();	
		}
		mOldIndex = oldindex;
		mIndex = index;
		mScreenIndex = screenIndex;
		mExpandTemplate = expandstr;
	}
	
	public static Action_UpdateTextandTrackCursor create(Object...obj) {
		Action_UpdateTextandTrackCursor action = null;
		// Exactly six arguments are required, and all are type-checked; otherwise a message is
		// logged and null is returned.
		if (obj.length == 6 && obj[0] instanceof INoteScreen && obj[1] instanceof SpannableStringBuilder && obj[2] instanceof Integer && obj[3] instanceof Integer && obj[4] instanceof Integer && obj[5] instanceof String) {
			INoteScreen screen = (INoteScreen)obj[0];
			SpannableStringBuilder ssb = (SpannableStringBuilder)obj[1];
			int oldIndex = (Integer)obj[2];
			int index = (Integer)obj[3];
			int screenIndex = (Integer)obj[4];
			String expandstr = (String)obj[5];
			action = new Action_UpdateTextandTrackCursor(screen, ssb, oldIndex, index, screenIndex, expandstr);
		}else {
			Log.d(TAG, "Can't create " + ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR);
		}
		return action;
	}

	@Override
	public Object excute(ActionProxy actionProxy) {
		mScreenReferPosition = mScreen.updateTextAndTrackCursor(mNewSsb, mIndex, mExpandTemplate);
		return mScreenReferPosition;
	}

	@Override
	public void reDo(ActionProxy actionProxy) {
		ScreenReferPosition refPos = null;
		refPos = (ScreenReferPosition)excute(actionProxy);
		if (mActionListener != null) {
			mActionListener.reDo(mType, mScreen, mNewSsb, mScreenIndex, refPos);
		}
	}

	@Override
	public void unDo(ActionProxy actionProxy) {
		SpannableStringBuilder mScreenNewText = mScreen.getText();
		// currentChnage measures how far the screen text's length now differs from the old text's:
		// for example, a current 12 against an old 10 gives 2.
		int currentChnage = mScreenNewText.length() - mOldSsb.length();
		
		ScreenReferPosition refPos = null;
		refPos = mScreen.updateTextAndTrackCursor(mOldSsb, mOldIndex, mExpandTemplate);
		if (mChangeLength > currentChnage) {//the length of Screen text must be equal to length before redo
			// With a recorded change of 4 and a current change of 2, deltalLength is 2, so a
			// restored text of length 10 is cut to its first 8 characters.
			int deltalLength = mChangeLength - currentChnage;
			SpannableStringBuilder currentText = mScreen.getText();
			int currentLength = currentText.length();
			// While the text is non-empty but shorter than the remaining shortfall, the screen
			// text is cleared, the cleared length is taken off the shortfall, and the text is read
			// again. Math.max below keeps the end index from going negative.
			while (currentLength > 0 && currentLength < deltalLength) {
				mScreen.updateText(new SpannableStringBuilder());
				deltalLength = deltalLength - currentLength;
				currentText = mScreen.getText();
				currentLength = currentText.length();
			}
			SpannableStringBuilder result = (SpannableStringBuilder) currentText.subSequence(0, Math.max(0, currentLength - deltalLength));
			mScreen.updateText(result);
		}
	
		if (mActionListener != null) {
			mActionListener.unDo(mType, mScreen, mOldSsb, mScreenIndex, refPos);
		}
	}

}
