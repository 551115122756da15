/*
 * Replaces the text of a note element while keeping the text it held before. The constructor reads
 * oldText from the element, so the action must be built before the element's text changes. execute
 * and undo set the new text and redo sets oldText back; both pass index to the listener unchanged.
 */
package com.melrolia.note.action;

import android.text.SpannableStringBuilder;
import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;

public class SetObjectTextAction extends ActionBase {
	int index;
	NoteElement element;
	SpannableStringBuilder text;
	SpannableStringBuilder oldText;

	public static SetObjectTextAction create(Object... params) {
		SetObjectTextAction result = null;
		// Exactly three arguments are accepted: the element, a SpannableStringBuilder and an
		// Integer index. Anything else is logged and yields null.
		if (params.length == 3 && params[0] instanceof NoteElement
				&& params[1] instanceof SpannableStringBuilder
				&& params[2] instanceof Integer) {
			NoteElement element = (NoteElement) params[0];
			SpannableStringBuilder text = (SpannableStringBuilder) params[1];
			int index = (Integer) params[2];
			result = new SetObjectTextAction(element, text, index);
		} else {
			Log.d("Action_SetObjectText", "Can't create "
					+ ActionType.NOTE_OBJECT_SETTEXT);
		}
		return result;
	}

	public SetObjectTextAction(NoteElement element,
			SpannableStringBuilder text, int index) {
		this.mType = ActionType.NOTE_OBJECT_SETTEXT;
		this.element = element;
		this.text = text;
		this.oldText = this.element.getText();
		this.index = index;
	}

	@Override
	public Object execute(ActionManager manager) {
		this.element.setText(this.text);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (this.mListener != null) {
			mListener.onUndo(this.mType, this.element, this.text,
					Integer.valueOf(this.index));
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (this.mListener != null) {
			// The listener gets oldText before the element is changed.
			mListener.onRedo(this.mType, this.element, this.oldText, this.index);
		}
		this.element.setText(this.oldText);
	}
}
