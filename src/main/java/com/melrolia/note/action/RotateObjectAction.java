/*
 * Records a rotation as a delta on an element's current angle. create accepts exactly three
 * arguments, the element, a Float delta and an Integer layer, and logs and returns null for
 * anything else. execute and undo add the delta, and redo subtracts it: with the element at 30 and
 * a delta of 15, execute sets 45 and redo sets 30 again.
 */
package com.melrolia.note.action;

import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;

public class RotateObjectAction extends ActionBase {
	float rotation;
	NoteElement element;
	int layer;

	public static RotateObjectAction create(Object... params) {
		RotateObjectAction result = null;
		if (params.length == 3 && params[0] instanceof NoteElement
				&& params[1] instanceof Float && params[2] instanceof Integer) {
			NoteElement element = (NoteElement) params[0];
			float rotation = ((Float) params[1]).floatValue();
			int layer = (Integer) params[2];
			result = new RotateObjectAction(element, rotation, layer);
		} else {
			Log.d("Action_RotateObject", "Can't create "
					+ ActionType.NOTE_OBJECT_SETROTATE);
		}
		return result;
	}

	public RotateObjectAction(NoteElement element, float rotation,
			int layer) {
		this.mType = ActionType.NOTE_OBJECT_SETROTATE;
		this.element = element;
		this.rotation = rotation;
		this.layer = layer;
	}

	@Override
	public Object execute(ActionManager manager) {
		this.element.setRotation(this.rotation + this.element.getRotation());
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		// The listener gets the angle that execute is about to set, computed from the angle before
		// the change.
		if (this.mListener != null) {
			mListener.onUndo(
					this.mType,
					this.element,
					Float.valueOf(this.rotation + this.element.getRotation()),
					Integer.valueOf(this.layer));
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (this.mListener != null) {
			mListener.onRedo(this.mType, this.element, this.element.getRotation()
					- this.rotation, this.layer);
		}
		this.element.setRotation(this.element.getRotation() - this.rotation);
	}
}
