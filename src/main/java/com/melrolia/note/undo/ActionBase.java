/*
 * Base type for note edits that can be stepped back and forward, with a factory that turns an
 * ActionType and its loose parameter array into the matching concrete action. ActionManager calls
 * create, stores the result in its ActionTrack and then calls execute; undo and redo are called
 * later by the manager as the user walks the track. The listener given to create is attached to
 * each action it builds, and onRemovedFromTrack is a hook the track calls when it trims old scrawl
 * actions.
 */
package com.melrolia.note.undo;

import android.util.Log;

import com.melrolia.note.action.AddNewScreenAction;
import com.melrolia.note.action.AddObjectAction;
import com.melrolia.note.action.ClearScrawlAction;
import com.melrolia.note.action.CopyScreenAction;
import com.melrolia.note.action.DeleteObjectAction;
import com.melrolia.note.action.DrawScrawlAction;
import com.melrolia.note.action.MoveObjectAction;
import com.melrolia.note.action.MoveObjectBackwardAction;
import com.melrolia.note.action.MoveObjectBottomAction;
import com.melrolia.note.action.MoveObjectForwardAction;
import com.melrolia.note.action.MoveObjectTopAction;
import com.melrolia.note.action.MoveScreenAction;
import com.melrolia.note.action.RemoveScreenAction;
import com.melrolia.note.action.ResizeObjectAction;
import com.melrolia.note.action.RotateObjectAction;
import com.melrolia.note.action.SetImageAction;
import com.melrolia.note.action.SetObjectTextAction;
import com.melrolia.note.action.SetObjectTextBoxBackgroundAction;
import com.melrolia.note.action.SetScreenBackgroundAction;
import com.melrolia.note.action.SetShapeContentAction;
import com.melrolia.note.action.SetTextSymbolAction;
import com.melrolia.note.action.UpdateTextAndTrackCursorAction;

public abstract class ActionBase {
    /**
     * Set by create once an action is built.
     */
    protected ActionListener mListener = null;
    /**
     * ActionManager.undo compares this against NOTE_BRUSH_DRAW and NOTE_BRUSH_CLEAR before casting
     * to the scrawl classes.
     */
    protected ActionType mType;

    /**
     * Each of the 22 ActionType values has a case here; params go unchanged to that class's own
     * create, which decides how to read them. A null result gets no listener and is returned as
     * null.
     */
    public static ActionBase create(ActionListener listener, ActionType command, Object... params) {
        ActionBase action = null;
        switch (command) {
            case NOTE_DATA_ADDNEWSCREEN:
                action = AddNewScreenAction.create(params);
                break;
            case NOTE_DATA_MOVESCREEN:
                action = MoveScreenAction.create(params);
                break;
            case NOTE_DATA_COPYSCREEN:
                action = CopyScreenAction.create(params);
                break;
            case NOTE_DATA_REMOVESCREEN:
                action = RemoveScreenAction.create(params);
                break;
            case NOTE_SCREEN_ADDOBJECT:
                action = AddObjectAction.create(params);
                break;
            case NOTE_SCREEN_REMOVEOBJECT:
                action = DeleteObjectAction.create(params);
                break;
            case NOTE_OBJECT_SETIMAGE:
                action = SetImageAction.create(params);
                break;
            case NOTE_OBJECT_SETTEXT:
                action = SetObjectTextAction.create(params);
                break;
            case NOTE_SCREEN_SETBACKGROUND:
                action = SetScreenBackgroundAction.create(params);
                break;
            case NOTE_OBJECT_MOVE:
                action = MoveObjectAction.create(params);
                break;
            case NOTE_OBJECT_RESIZE:
                action = ResizeObjectAction.create(params);
                break;
            case NOTE_BRUSH_DRAW:
                action = DrawScrawlAction.create(params);
                break;
            case NOTE_BRUSH_CLEAR:
                action = ClearScrawlAction.create(params);
                break;
            case NOTE_OBJECT_SETROTATE:
                action = RotateObjectAction.create(params);
                break;
            // Moving an object up maps to the forward action and moving it down to the backward
            // one.
            case NOTE_SCREEN_MOVEOBJECTUP:
                action = MoveObjectForwardAction.create(params);
                break;
            case NOTE_SCREEN_MOVEOBJECTDOWN:
                action = MoveObjectBackwardAction.create(params);
                break;
            case NOTE_SCREEN_MOVEOBJECTTOP:
                action = MoveObjectTopAction.create(params);
                break;
            case NOTE_SCREEN_MOVEOBJECTBOTTOM:
                action = MoveObjectBottomAction.create(params);
                break;
            case NOTE_OBJECT_SETSHAPECONTENTEDIT:
            	action = SetShapeContentAction.create(params);
                break;
            case NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR:
            	action = UpdateTextAndTrackCursorAction.create(params);
                break;
            case NOTE_OBJECT_SETTEXTBOXBACKGROUND:
            	action = SetObjectTextBoxBackgroundAction.create(params);
                break;
            case SET_TEXT_SYMBLE:
            	action = SetTextSymbolAction.create(params);
                break;
            // Logs and leaves action null for any value without a case above.
            default:
                Log.d("ActionBase", "Can't create action for command " + command);
                break;
        }
        if (null != action) {
            action.mListener = listener;
        }
        return action;
    }

    /**
     * Does nothing by default; ActionTrack calls it with the action's screen index when it drops a
     * scrawl action to stay within 20 entries.
     */
    public void onRemovedFromTrack(int screenIndex) {
    }

    /**
     * Performs the edit the first time; its return value is what ActionManager.perform returns.
     */
    public abstract Object execute(ActionManager manager);

    /**
     * ActionManager.redo calls this on the action it steps forward to, and ActionManager.undo
     * calls it on brush-clear actions of the same screen while replaying scrawl history.
     */
    public abstract void undo(ActionManager manager);

    /**
     * ActionManager.undo calls this on the action it steps back from unless that is a brush
     * action, and on brush-draw actions of the same screen while replaying.
     */
    public abstract void redo(ActionManager manager);
}
