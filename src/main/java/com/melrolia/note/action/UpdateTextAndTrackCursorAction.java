/*
 * Writes new title text into a page and records the cursor hit the page reports. The constructor
 * copies the incoming builder, reads the page's current title as oldText and stores lengthDelta,
 * the new length minus the old. execute and undo write the copy with the cursor at end. redo
 * writes oldText back with the cursor at start, then trims the end of the title by the gap between
 * lengthDelta and the length change seen before the write.
 */
package com.melrolia.note.action;

import android.text.SpannableStringBuilder;
import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.PageHit;

public class UpdateTextAndTrackCursorAction extends ActionBase {
	NotePage screen;
	SpannableStringBuilder builder;
	SpannableStringBuilder oldText;
	int start, end, cursorPos;
	String newText = null;
	private PageHit result;
	private int lengthDelta;

	public static UpdateTextAndTrackCursorAction create(Object... params) {
		UpdateTextAndTrackCursorAction result = null;
		if ((params.length == 6) && (params[0] instanceof NotePage)
				&& (params[1] instanceof SpannableStringBuilder)
				&& (params[2] instanceof Integer)
				&& (params[3] instanceof Integer)
				&& (params[4] instanceof Integer)
				&& (params[5] instanceof String)) {
			NotePage screen = (NotePage) params[0];
			SpannableStringBuilder builder = (SpannableStringBuilder) params[1];
			int start = (Integer) params[2];
			int end = (Integer) params[3];
			int cursorPos = (Integer) params[4];
			String newText = (String) params[5];
			result = new UpdateTextAndTrackCursorAction(screen, builder, start,
					end, cursorPos, newText);
		} else {
			Log.d("Action_UpdateTextandTrackCursor", "Can't create "
					+ ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR);
		}
		return result;
	}

	public UpdateTextAndTrackCursorAction(NotePage screen,
			SpannableStringBuilder builder, int start, int end, int cursorPos,
			String newText) {
		this.mType = ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR;
		this.screen = screen;
		// The copy keeps later edits to the caller's builder out of what execute writes.
		this.builder = new SpannableStringBuilder(builder);
		if (screen != null) {
			this.oldText = this.screen.getTitleText();
		}
		// lengthDelta stays 0 when the page or its title is null.
		if (oldText != null) {
			this.lengthDelta = this.builder.length() - this.oldText.length();
		}
		this.start = start;
		this.end = end;
		this.cursorPos = cursorPos;
		this.newText = newText;
	}

	@Override
	public Object execute(ActionManager manager) {
		// execute tracks the cursor at end, while redo puts back oldText with the cursor at start.
		result = this.screen.updateTextAndTrackCursor(this.builder, this.end, this.newText);
		return result;
	}

	@Override
	public void undo(ActionManager manager) {
		PageHit hit = (PageHit) execute(manager);
		if (this.mListener != null) {
			mListener.onUndo(this.mType, this.screen, this.builder,
					Integer.valueOf(this.cursorPos), hit);
		}
	}

	@Override
	public void redo(ActionManager manager) {
		// textDelta is measured from the current title before oldText is written.
		int textDelta = this.screen.getTitleText().length()
				- this.oldText.length();
		PageHit hit = this.screen.updateTextAndTrackCursor(this.oldText, this.start,
				this.newText);
		// Example: an old title of 10 characters and copied text of 14 give lengthDelta 4. If the
		// title is 12 long when redo starts, textDelta is 2, so len is 2 and a 10-character title
		// read after the write is cut to 8.
		if (this.lengthDelta > textDelta) {
			int len = this.lengthDelta - textDelta;
			SpannableStringBuilder text = this.screen
					.getTitleText();
			int nextLength;
			// While the title is non-empty and shorter than len, each pass clears the page, counts
			// the cleared length against len and rereads the title.
			for (int length = text.length(); length > 0 && length < len; length = nextLength) {
				this.screen.setPageText(new SpannableStringBuilder());
				len -= length;
				text = this.screen.getTitleText();
				nextLength = text.length();
			}
			// Math.max keeps the end index at 0 when len is larger than the remaining title, which
			// leaves the title empty.
			SpannableStringBuilder trimmed = (SpannableStringBuilder) text
					.subSequence(0, Math.max(0, text.length() - len));
			this.screen.setPageText(trimmed);
		}
		if (this.mListener != null) {
			mListener.onRedo(this.mType, this.screen, this.oldText,
					this.cursorPos, hit);
		}
	}
}
