/*
 * Sets a text box element's background to a color or a bitmap and keeps the element's earlier
 * color and bitmap. useColor decides which of the two execute and undo apply. redo does not look
 * at useColor: it restores the old bitmap when one existed and the old color otherwise, then
 * notifies the listener.
 */
package com.melrolia.note.action;

import android.graphics.Bitmap;
import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;

public class SetObjectTextBoxBackgroundAction extends ActionBase {
	int color;
	int oldColor;
	Bitmap bitmap;
	Bitmap oldBitmap;
	boolean wasEmpty;
	boolean useColor;
	int layer;
	NoteElement element;

	public static SetObjectTextBoxBackgroundAction create(Object... params) {
		SetObjectTextBoxBackgroundAction result = null;
		if (params.length == 5
				&& (params[0] instanceof NoteElement)
				&& (params[3] instanceof Boolean)
				&& (params[4] instanceof Integer)) {
			NoteElement element = (NoteElement) params[0];
			// The bitmap slot may be null, and a null color slot becomes 0; the type of either is
			// not checked before the cast.
			Bitmap bitmap = params[1] != null ? (Bitmap) params[1] : null;
			int color = params[2] != null ? (Integer) params[2] : 0;
			boolean useColor = (Boolean) params[3];
			int layer = (Integer) params[4];
			result = new SetObjectTextBoxBackgroundAction(element, bitmap,
					color, useColor, layer);
		} else {
			Log.d("Action_SetTextBoxBackground", "Can't create "
					+ ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND);
		}
		return result;
	}

	public SetObjectTextBoxBackgroundAction(NoteElement element,
			Bitmap bitmap, int color, boolean useColor, int layer) {
		this.mType = ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND;
		this.element = element;
		this.bitmap = bitmap;
		this.oldBitmap = this.element.getTextBoxBackground();
		this.color = color;
		this.oldColor = this.element.getTextBoxColor();
		// wasEmpty is fixed here from whether the element had a bitmap background when the action
		// was built.
		if (this.oldBitmap != null) {
			this.wasEmpty = false;
		} else {
			this.wasEmpty = true;
		}
		this.useColor = useColor;
		this.layer = layer;
	}

	@Override
	public Object execute(ActionManager manager) {
		if (this.useColor) {
			this.element.setTextBoxColor(this.color);
		} else {
			this.element.setTextBoxBackground(this.bitmap);
		}
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		// The listener is passed the value that execute applies: the color boxed as an Integer, or
		// the bitmap, which may be null.
		Object background = this.useColor ? Integer.valueOf(this.color)
				: this.bitmap;
		if (this.mListener != null) {
			mListener.onUndo(this.mType, this.element, background, layer);
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		Object background;
		if (this.wasEmpty) {
			background = this.oldColor;
			this.element.setTextBoxColor(this.oldColor);
		} else {
			background = this.oldBitmap;
			this.element.setTextBoxBackground(this.oldBitmap);
		}
		if (this.mListener != null) {
			mListener.onRedo(this.mType, this.element, background, layer);
		}
	}
}
