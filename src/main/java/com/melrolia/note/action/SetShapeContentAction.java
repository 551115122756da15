package com.melrolia.note.action;

import android.util.Log;

import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.view.component.ShapeComponent;

/**
 * The three deltas are added to stroke width, stroke color and fill color; screenIndex is only
 * passed on to the listener.
 */
public class SetShapeContentAction extends ActionBase{
	NoteElement element;
	ShapeComponent shapeView = null;
	float strokeWidthDelta;
	int strokeColorDelta;
	int fillColorDelta;
	int screenIndex;
	
	public SetShapeContentAction(NoteElement element, ShapeComponent shapeView, float strokeWidthDelta, int strokeColorDelta, int fillColorDelta, int screenIndex){
		mType = ActionType.NOTE_OBJECT_SETSHAPECONTENTEDIT;
		this.element = element;
		this.shapeView = shapeView;
		this.strokeWidthDelta = strokeWidthDelta;
		this.strokeColorDelta = strokeColorDelta;
		this.fillColorDelta = fillColorDelta;
		this.screenIndex = screenIndex;
	}
	
	public static SetShapeContentAction create(Object... params) {
		SetShapeContentAction action = null;
		// params[2] must be a boxed Float and the next three boxed Integers. A Double stroke width
		// fails the check, so the action is not created.
		if (params.length == 6
				&& params[0] instanceof NoteElement
				&& params[1] instanceof ShapeComponent
				&& params[2] instanceof Float
				&& params[3] instanceof Integer 
				&& params[4] instanceof Integer 
				&& params[5] instanceof Integer) {			
			NoteElement e = (NoteElement)params[0];
			ShapeComponent view = (ShapeComponent)params[1];
			float strokeWidthDelta = (float)params[2];
			int strokeColorDelta = (int)params[3];
			int fillColorDelta = (int)params[4];
			int screenIndex = (int)params[5];
			action = new SetShapeContentAction(e, view, strokeWidthDelta, strokeColorDelta, fillColorDelta, screenIndex);
		} else {
			Log.d("Action_Object_ShapeStrokeWidth", "Can't create " + ActionType.NOTE_OBJECT_SETSHAPECONTENTEDIT);
		}
		return action;
	}

	@Override
	public Object execute(ActionManager manager) {
		// Each value is shifted by its delta. For stroke width 4 and strokeWidthDelta 2, the width
		// becomes 6.
		element.setStrokeWidth(element.getStrokeWidth() + strokeWidthDelta);
		element.setStrokeColor(element.getStrokeColor() + strokeColorDelta);
		element.setFillColor(element.getFillColor() + fillColorDelta);
		return null;
	}
	
	@Override
	public void undo(ActionManager manager) {
		if(mListener != null){
			// Values are computed before execute runs, so they equal what the element will hold
			// afterwards. With stroke width 4 and delta 2, the listener gets 6 and execute then sets 6.
			mListener.onUndo(mType, element, shapeView, element.getStrokeWidth() + strokeWidthDelta, element.getStrokeColor() + strokeColorDelta, element.getFillColor() + fillColorDelta, screenIndex);
		}
		execute(manager);
	}
	
	@Override
	public void redo(ActionManager manager) {
		if(mListener != null){
			// Reports the reverted values before applying them. With stroke width 6 and delta 2, the
			// listener gets 4 and the lines below set 4.
			mListener.onRedo(mType, element, shapeView, element.getStrokeWidth() - strokeWidthDelta, element.getStrokeColor() - strokeColorDelta, element.getFillColor() - fillColorDelta, screenIndex);
		}
		element.setStrokeWidth(element.getStrokeWidth() - strokeWidthDelta);
		element.setStrokeColor(element.getStrokeColor() - strokeColorDelta);
		element.setFillColor(element.getFillColor() - fillColorDelta);
	}
};
