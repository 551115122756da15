package com.melrolia.note.action;

import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;

/**
 * Undo entry for a resize. The two floats go to moveBy and the two ints are the target size.
 */
public class ResizeObjectAction extends ActionBase {
	float dx;
	float dy;
	int width;
	int height;
	int deltaX;
	int deltaY;
	int rotation;
	NoteElement element;

	public static ResizeObjectAction create(Object... params) {
		ResizeObjectAction result = null;
		// Expects the element, two Floats and three Integers, in that order. Extra params are
		// ignored.
		if ((params.length >= 6)
				&& (params[0] instanceof NoteElement)
				&& (params[1] instanceof Float) && (params[2] instanceof Float)
				&& (params[3] instanceof Integer)
				&& (params[4] instanceof Integer)
				&& (params[5] instanceof Integer)) {
			NoteElement element = (NoteElement) params[0];
			float dx = ((Float) params[1]).floatValue();
			float dy = ((Float) params[2]).floatValue();
			int width = ((Integer) params[3]).intValue();
			int height = ((Integer) params[4]).intValue();
			int rotation = ((Integer) params[5]).intValue();
			result = new ResizeObjectAction(element, dx, dy, width,
					height, rotation);
		} else {
			Log.d("Action_ResizeObject", "Can't create "
					+ ActionType.NOTE_OBJECT_RESIZE);
		}
		return result;
	}

	public ResizeObjectAction(NoteElement element, float dx,
			float dy, int width, int height, int rotation) {
		this.mType = ActionType.NOTE_OBJECT_RESIZE;
		this.element = element;
		this.dx = dx;
		this.dy = dy;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	@Override
	public Object execute(ActionManager manager) {
		this.element.moveBy(this.dx, this.dy);
		// The bounds are read before setSize so the deltas hold the size from before this resize.
		float[] bounds = this.element.getBounds();
		// The deltas let redo get back the earlier size. Example: target width 300 with bounds[2]
		// at 250 gives deltaX 50, and redo sets 300 - 50 = 250.
		deltaX = this.width - (int) bounds[2];
		deltaY = this.height - (int) bounds[3];
		this.element.setSize(this.width, this.height);
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		// The listener hears the target values before execute applies them.
		if (this.mListener != null) {
			mListener.onUndo(this.mType, this.element, Float.valueOf(this.dx),
					Float.valueOf(this.dy), Integer.valueOf(this.width),
					Integer.valueOf(this.height), Integer.valueOf(this.rotation));
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (this.mListener != null) {
			mListener.onRedo(this.mType, this.element, this.dx, this.dy,
					this.width - this.deltaX, this.height - this.deltaY,
					this.rotation);
		}
		// Redo negates the position values. The deltas are 0 until execute has run once.
		this.element.moveBy(-this.dx, -this.dy);
		this.element.setSize(this.width - this.deltaX, this.height
				- this.deltaY);
	}
}
