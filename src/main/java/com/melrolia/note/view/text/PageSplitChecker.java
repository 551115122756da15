/*
 * Keeps the text of a MyEditText within its maximum line count and hands overflow to registered
 * IPageSplitListener objects. It does this as text watcher, key listener and layout listener on
 * the same view. For each edit, onTextChanged runs first: it records the text that must leave the
 * page in subStr and sets mIsNeedSplit, or asks listeners for text to pull back when a full page
 * shrinks. afterTextChanged then appends any pulled-back text, trims the view to its line limit
 * and passes the cut text to onPageSplit. A backspace at a page-start line reports onPageSplitIn,
 * and a change in view size recomputes the maximum line count from the height.
 */
package com.melrolia.note.view.text;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.melrolia.note.utility.LogTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PageSplitChecker implements TextWatcher, View.OnKeyListener, View.OnLayoutChangeListener{
    private static final String TAG = PageSplitChecker.class.getName();
    private static final boolean DBG = true;
    private static final boolean DBGV = true;
	private MyEditText mMyEditText;
	private SpannableStringBuilder notifyNextStr = null;
	private SpannableStringBuilder notifyPreStr = null;
	/**
	 * Set when notifyPrePageChange has stored text from the next page; afterTextChanged then
	 * appends notifyPreStr and clears this flag.
	 */
	private boolean mIsNeednotify = false;
	/**
	 * Set by resetFlags once onTextChanged has captured overflow text in subStr; the one-line-over
	 * branch of afterTextChanged reports subStr only while this is set.
	 */
	private boolean mIsNeedSplit = false;
	
	/**
	 * End offset of the last allowed line, taken at the last edit on a full page. A smaller value
	 * on the next edit means text was deleted, and the difference is the number of characters to
	 * pull back. Reset to 0 after splits and page changes.
	 */
	public int mRefoffset = 0;
	
	private SpannableStringBuilder subStr = new SpannableStringBuilder();
	
	private List<IPageSplitListener> mPageSplitListener = new ArrayList<IPageSplitListener>();

	/**
	 * With a null edit, no listener is attached and mMyEditText stays null.
	 */
	public PageSplitChecker(MyEditText edit) {
		if (edit != null) {
			mMyEditText = edit;
			mMyEditText.addTextChangedListener(this);
			mMyEditText.setOnKeyListener(this);
			mMyEditText.addOnLayoutChangeListener(this);
		}
	}

	/**
	 * Null and already registered listeners are ignored, so each listener is called once per
	 * event.
	 */
	public void registerSplitListener(IPageSplitListener listener) {
		if (listener != null && !mPageSplitListener.contains(listener)) {
			mPageSplitListener.add(listener);
		}
	}

	public void unregisterSplitListener(IPageSplitListener listener) {
		if (listener != null && mPageSplitListener.contains(listener)) {
			mPageSplitListener.remove(listener);
		}
	}

	/**
	 * called when text is split
	 * <br>Customer should override this method with the exceeding content in the EditText
	 * @param str, the beyond content in the EditText
	 */
	private void notifySplit(SpannableStringBuilder str) {
	    if (DBG) LogTool.logI(TAG, "notifySplit: " + str);
		for (IPageSplitListener listener : mPageSplitListener) {
			listener.onPageSplit(str);
			mIsNeedSplit = false;
		}
		mMyEditText.notifyContentChange();
	}

	/**
	 * called to check cursor reach the first line of EditText
	 */
	private void notifySplitIn() {
	    if (DBG) LogTool.logI(TAG, "notifySplitIn");
		for (IPageSplitListener listener : mPageSplitListener) {
			listener.onPageSplitIn();
		}
		mMyEditText.notifyContentChange();
	}

	@Override
	public void afterTextChanged(Editable s) {
		MyEditText edit = mMyEditText;
		int line_count = edit.getLineCount();
		int max_lines = edit.getMaxLines();
		if(DBG) LogTool.logI(TAG, "afterTextChanged " + " max lines: " + max_lines + ", line_count: " + line_count);
		// setCurPage clears mIsNeednotify before its setText re-enters this watcher, so
		// pulled-back text is appended only once.
		if (notifyPreStr != null && mIsNeednotify) {
			
			setCurPage(s, edit);
		}
		SpannableStringBuilder str = (SpannableStringBuilder)s;
		
		// Exactly one line too many, as after typing at the end: drop the last char, or two for a
		// surrogate pair. Example: "ab" followed by a two-char emoji has length 4, the char at
		// index 2 is a high surrogate, and the text becomes "ab".
		if((line_count > max_lines) && (line_count <= (max_lines + 1))){
			// Get cursor position.
			int cursorStart = edit.getSelectionStart();
			int cursorEnd = edit.getSelectionEnd();
			// An emoji takes two chars, so drop both of them
			String lastStr = str.subSequence(str.length()-2, str.length()-1).toString();
			if (checkEmoji(lastStr)) {
				   str = (SpannableStringBuilder) str.subSequence(0, s.length()-2);
			} else {
			    str = (SpannableStringBuilder) str.subSequence(0, s.length()-1);
			}
			if (DBG) LogTool.logI(TAG, "afterTextChanged cursorStart: " + cursorStart
					+ ", str.length(): " + str.length() + " str: " + str);
			
			// setText replaces the content and re-enters this watcher with the shortened text.
			edit.setText(str);
			// Restore the cursor if it still fits, otherwise move it to the end.
			if((cursorStart == cursorEnd) 
				&& (cursorStart < (edit.getText().length()))
				&& cursorStart >= 1){
				edit.setSelection(cursorStart);
			}else{
				edit.setSelection(edit.getText().length());	
			}
			// subStr was captured by onTextChanged for this same edit, before the trim.
			if(mIsNeedSplit){
				notifySplit(subStr);					
			}
		}else if(line_count > (max_lines + 1)){// more than one extra line: move everything past the last allowed line to the next page
			int maxend = edit.getLayout().getLineEnd(max_lines - 1);
			if(DBG) LogTool.logI(TAG,"===afterTextChanged " + " str.length(): " + str.length() + " str: " + str );
			subStr = (SpannableStringBuilder)str.subSequence(maxend, s.length());
			str = (SpannableStringBuilder)str.subSequence(0, maxend);
			edit.setText(str);
			notifySplit(subStr); 
		}
	}

	/**
	 * Called with the one-char string just before the last char; an empty string gives false. The
	 * pattern is compiled on every call.
	 */
	private boolean checkEmoji(String lastStr) {
		// A match, or any other high surrogate, means the character begins a surrogate pair.
		String emojiPattern = "[\ud83d\ud83c]";
		boolean result = false;
        // Compile the Regular Expression
        Pattern p = Pattern.compile(emojiPattern);
        Matcher m = p.matcher(lastStr);
        if (m.find() || (lastStr.length() > 0 && Character.isHighSurrogate(lastStr.charAt(0)))) {
        	result = true;
        }
        return result;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// This does not edit the text itself. It only sets subStr, the flags and mRefoffset, or
		// notifies listeners; afterTextChanged does the trimming.
		Layout layout = mMyEditText.getLayout();
		//Check if layout is null
		if(layout == null)
			return;
		final int selection_start = mMyEditText.getSelectionStart();
		final int selection_end = mMyEditText.getSelectionEnd();
		if(DBG) LogTool.logI(TAG, "selection_start: " + selection_start
				+ ", selection_end: " + selection_end);
		// If there is a cursor select, not process.
		if (selection_start != selection_end)
			return;
		int line_count = mMyEditText.getLineCount();
		int max_lines = mMyEditText.getMaxLines();
		int length = mMyEditText.getText().length();
		if(DBG) LogTool.logI(TAG, "line_count: " + line_count + ", max_lines: " + max_lines);
		// A deletion on a full page pulls text back from the next page
		if (line_count == max_lines) {
			// Example: if mRefoffset was 120 and a deletion makes the last allowed line end at
			// 117, listeners are asked for 3 characters and mRefoffset becomes 117. Growing text
			// only raises mRefoffset.
			int maxoffset = layout.getLineEnd(max_lines - 1);
			// Delete operation
			//Delete last line after reach the max line
			if(DBG) LogTool.logI(TAG," maxoffset: " + maxoffset + " mRefoffset: " + mRefoffset);
			if(maxoffset < mRefoffset) {
				notifyPrePageChange(mRefoffset - maxoffset);
				mRefoffset = maxoffset;
			}else{
				mRefoffset = maxoffset;
			}
		}	
		if(selection_start == -1){
		    return;
		}
		if(selection_start != selection_end) {
		    return;
		}
		//Check is it the last line	
		int line = layout.getLineForOffset(selection_end);
		int linestart = layout.getLineStart(line);
		int lineend = layout.getLineEnd(line);
		LogTool.logE("TAG","line:"+line+", linestart:"+linestart
		+", lineend:"+lineend);
		if(selection_end == length) { // the cursor hasn't reached beyond a line
			if(DBG) LogTool.logI(TAG, "selection_end == length "+" line: " + line + " max_lines: " + max_lines
					+ " selection_end: " + selection_end
					+ "  linestart: " + linestart + " lineend: " + lineend + " length: " + length);
			if(line >= max_lines) { 
				if((line % max_lines == 0)){
					if(DBG) LogTool.logI(TAG, "line % max_lines == 0 " + "selection_end: " 
							+ selection_end + " linestart: " + linestart);	
					if(selection_end >= linestart ){	
						// will move the rest string to next page
						int maxEnd = layout.getLineEnd(max_lines - 1);
						if(start <= maxEnd){
							subStr = (SpannableStringBuilder)mMyEditText.getText().subSequence(linestart, length);
						}else{
							// will move this string to next page
							subStr = (SpannableStringBuilder)mMyEditText.getText().subSequence(start, length);
						}
						resetFlags();
					}else{
						return;
					}
				} else {
					return;
				}
			}else{
				return;
			}	
		} else { // the cursor has reached beyond a line
			if(DBG) LogTool.logI(TAG, "selection_end !!!= length "+" line: " + line + " max_lines: " + max_lines
					+ " selection_end: " + selection_end
					+ "  linestart: " + linestart + " lineend: " + lineend + " length: " + length);
			// Whether the cursor has reached the max line  
			if(line_count > max_lines && line >= max_lines) {
				if(DBG) LogTool.logI(TAG, "Reach the max line");
				if(selection_end >= linestart) {//Check is it the last line	
					subStr = (SpannableStringBuilder)mMyEditText.getText().subSequence(selection_end, length);
					resetFlags();
				}
			} else if(selection_end == 0 || selection_end >= (length - 1)) { 
				// Cursor at the start or at the end of the text
				return;
			}else{
				if(DBG) LogTool.logI(TAG, "not reach the max line");
				// Reaching this point with line_count > max_lines means the cursor line is below
				// max_lines, so getStrToNotify returns the text from the start of line max_lines
				// to the end. An empty result is replaced by a single newline so listeners still
				// get a page change.
				if(line_count > max_lines) {
					// move the string after the selection_end to next page
					notifyNextStr = getStrToNotify(layout,line,max_lines,length,lineend);
					if(notifyNextStr !=null){
						if (notifyNextStr.length() != 0) {
							notifyNextPageChange(notifyNextStr);
						} else if(notifyNextStr.length() == 0){
							notifyNextStr.append("\n");
							notifyNextPageChange(notifyNextStr);
						}
					}
				}	
			}
		}
	}
		
	/**
	 * Marks subStr as pending for afterTextChanged. With mRefoffset at 0, the next full-page edit
	 * only records an offset and pulls nothing back.
	 */
	private void resetFlags () {
		mIsNeedSplit = true;
		mRefoffset = 0;
	}
	
	/**
	 * Returns the text after line maxline: from lineend when the cursor is on that line, otherwise
	 * from that line's start. The result is also stored in notifyNextStr; lastend is only logged.
	 */
	private SpannableStringBuilder getStrToNotify(Layout layout,int curline,int maxline,int length,int lineend) {
		int lastend = layout.getLineEnd(maxline);
		int laststart = layout.getLineStart(maxline);
		// The field is recomputed for every line, including line 0, and then returned.
		if(curline >= 0) { 
			if(curline == maxline){
				notifyNextStr = (SpannableStringBuilder)mMyEditText.getText().subSequence(lineend, length);
			} else {
				notifyNextStr = (SpannableStringBuilder)mMyEditText.getText().subSequence(laststart, length);
			}
			if(DBG) LogTool.logI(TAG, "notifyStr: " + notifyNextStr 
					+ " lastend: " + lastend + " laststart: " + laststart);			
		}                                       
		return notifyNextStr;		
	}
		
	/**
	 * Each listener gets the text from line max_lines onward, and mRefoffset is cleared so the
	 * next full-page edit records a fresh offset.
	 */
	private void notifyNextPageChange(SpannableStringBuilder str) {
	    if (DBG) LogTool.logI(TAG, "notifyNextPageChange---str: " + str);
		for(IPageSplitListener listener : mPageSplitListener) {
			listener.onNextPageChange(str);
			mRefoffset = 0;
		}
		mMyEditText.notifyContentChange();
	}

	/**
	 * Each listener's return value overwrites notifyPreStr, so with several listeners the last
	 * one's text is what setCurPage appends.
	 */
	private void notifyPrePageChange(int count) {
	    if (DBG) LogTool.logI(TAG, "notifyPrePageChange---count: " + count);
		for(IPageSplitListener listener : mPageSplitListener) {
			notifyPreStr = listener.onPrePageChange(count);
			mIsNeednotify = true;
			if(DBG) LogTool.logI(TAG, "notifypreStr: " + notifyPreStr);
		}
		mMyEditText.notifyContentChange();
	}
	
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		String idText = "View ID:" + v.getId();
		String rectText = "Rect:("+left + "," + top + " - " + right + "," + bottom + ")";
		String oldRectText = "Rect old:("+oldLeft + "," + oldTop + " - " + oldRight + "," + oldBottom + ")"; 
		
		if(DBG) LogTool.logI(TAG, "onLayoutChange"+"\n" + idText+ "\n" + rectText + "\n" + oldRectText+"\n");
		
		// Only a change in width or height recomputes the line limit; moving the view at the same
		// size does not.
		int w = right - left;
		int oldw = oldRight - oldLeft;
		int h = bottom - top;
		int oldh = oldBottom - oldTop;
		if(w != oldw || h != oldh){
			if(DBG) LogTool.logI(TAG,"onLayoutChange: size changed");
			updateMaxLines(w, h);
		}		
	}
	
	/**
	 * Copies the current text, appends notifyPreStr, replaces the content and puts the cursor back
	 * at its old end offset. The pulled-back text therefore lands after the cursor.
	 */
	private void setCurPage(Editable s, MyEditText edit) {
		SpannableStringBuilder str = (SpannableStringBuilder)s;
		SpannableStringBuilder joined = (SpannableStringBuilder) str.subSequence(0, s.length());
		mIsNeednotify = false;
		mRefoffset = 0;
		joined.append(notifyPreStr);
		int curSelection = edit.getSelectionEnd();
		edit.setText(joined);
		edit.setSelection(curSelection);
	}
	
	private void updateMaxLines(int w, int h){
		if(DBG) LogTool.logI(TAG,"updateMaxLines: w = " + w + ", h = " + h);
		int max_lines = 1;		
		mMyEditText.getMinLines();
		int line_count = mMyEditText.getLineCount();
		int line_height = mMyEditText.getLineHeight();
		Rect bounds = new Rect();
		if(DBG) LogTool.logI(TAG, "onLayoutChange: line_count: "+line_count
				+", line_height: "+line_height);
		// No lines are laid out yet, so the limit is the number of whole lines that fit in h, at
		// least 1. For example, h 500 and line height 48 give 10.
		if(line_count < 1){ //line count
			int max = (int)(h * 1.0F / line_height);
			max_lines = max > 1 ? max : 1;
			mMyEditText.setMaxLines(max_lines);
		}else{
			mMyEditText.getLineBounds(line_count - 1, bounds);
			if(DBG) LogTool.logI(TAG, "onLayoutChange: h: " + h + " bounds.bottom: " + bounds.bottom);
			if(h < bounds.bottom){
				int count = -1;
				for(int i = 0; i < line_count; i++){
					mMyEditText.getLineBounds(i, bounds);
					if(bounds.bottom > h){
						count = i - 1;
						break;
					}
				}
				if(count != -1){
					if (count > 1) {
						max_lines = count;
					} else {
						max_lines = 1;
					}
					mMyEditText.setMaxLines(max_lines);
				}
			}else{
				// The text fits, so whole extra lines below the last one are added. For example, 5
				// lines ending at 240 with h 500 give 260 / 48 = 5 more, for a limit of 10.
				int count = (int)((h - bounds.bottom) * 1.0F / line_height);
				if(DBG) LogTool.logI(TAG,"====count: " + count);
				max_lines = line_count + (count > 0 ? count : 0);
				mMyEditText.setMaxLines(max_lines);
			}
			if(DBG) LogTool.logI(TAG,"max_lines== " + max_lines);
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(DBG) LogTool.logI(TAG, "onKey");
		switch (keyCode) {
        case KeyEvent.KEYCODE_DEL:	
        	// Only the key release is handled; the press falls through with no action.
        	if(event.getAction() == KeyEvent.ACTION_UP){
        		Layout layout = mMyEditText.getLayout();
        		//Check if layout is null
        		if(layout == null)
        			return false;
        		int selection_start = mMyEditText.getSelectionStart();
        		int selection_end = mMyEditText.getSelectionEnd();
        		if (selection_start != selection_end)
        			break;
        		if(DBG) LogTool.logI(TAG, "selection_start: " + selection_start
        				+ ", selection_end: " + selection_end);
        		int line_count = mMyEditText.getLineCount();
        		int max_lines = mMyEditText.getMaxLines();
        		if(DBG) LogTool.logI(TAG, "line_count: " + line_count + ", max_lines: " + max_lines);
        		if(selection_start != -1 && selection_start == selection_end) {
        			int line = layout.getLineForOffset(selection_end);
        			int linestart = layout.getLineStart(line);
        			if(DBG) LogTool.logI(TAG, "line: " + line + "  linestart: " + linestart);
        			if((line == 0 || line % max_lines == 0) 
        					&& (selection_end == linestart)) {
        				notifySplitIn(); 
        			}
        		}
        	}
        	break;
        default:
        	break;
    }
		// Returning false lets the view go on to handle the key as usual.
		return false;
	}
}
