/*
 * Runs edits on one Note2 document through an ActionTrack of actions. perform builds an action
 * from a command, records it on the track before executing it, then reports undo and redo
 * availability to the listener and sets the modified flags. undo and redo walk the track and call
 * back into the action; for brush draw and clear steps, undo replays the remaining scrawl history
 * of that screen instead of reverting one step. Each of the three entry points notifies the
 * listener after acting, even when nothing was done.
 */
package com.melrolia.note.undo;

import com.melrolia.note.action.ClearScrawlAction;
import com.melrolia.note.action.DrawScrawlAction;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.util.AppFlags;

import java.util.List;

public class ActionManager {
    Note2 mDocument;
    ActionTrack mTrack;
    ActionListener mListener = null;

    public ActionManager(Note2 doc, ActionListener listener) {
        mDocument = doc;
        mTrack = new ActionTrack();
        mListener = listener;
    }

    public Note2 getDocument() {
        return mDocument;
    }

    public void clear() {
        if (null != mTrack) {
            mTrack.clear();
        }
    }

    public Object perform(ActionType command, Object... params) {
        Object result = null;
        ActionBase action = ActionBase.create(mListener, command, params);
        if (action != null) {
            // Adding first discards any steps past the current position, so performing after
            // undoing drops the redo history.
            mTrack.add(action);
            result = action.execute(this);
        }
        // The listener and the note flag are updated even when create returned null and nothing
        // was executed.
        if (null != mListener) {
            mListener.onTrackChanged(mTrack.canRedo(), mTrack.canUndo());
        }
        AppFlags.setNoteModified(true);
        // Moving a screen sets only the note-modified flag.
        if (ActionType.NOTE_DATA_MOVESCREEN != command) {
            AppFlags.setPageModified(true);
        }
        return result;
    }

    public void undo() {
        // stepBack returns the action at the current position and moves back one, so getActions
        // below already excludes it.
        ActionBase action = mTrack.stepBack();
        if (null != action) {
            // undo
            if (action.mType.equals(ActionType.NOTE_BRUSH_DRAW)) {
                // A scrawl step is not reverted on its own: after notifyScrawlRestored, each draw
                // on the same screen still in the track is redone and each clear on it undone, in
                // track order, then notifyScrawlCleared runs. With draw A, clear B and draw C on
                // screen 2, undoing C redoes A and then undoes B.
                DrawScrawlAction drawAction = (DrawScrawlAction) action;
                int screenIndex = drawAction.getScreenIndex();
                drawAction.notifyScrawlRestored();
                List<ActionBase> actions = mTrack.getActions();
                int size = actions.size();
                for (int i = 0; i < size; i++) {
                    ActionBase finishedAction = actions.get(i);
                    if (finishedAction.mType.equals(ActionType.NOTE_BRUSH_DRAW)) {
                        DrawScrawlAction scrawlAction = (DrawScrawlAction) finishedAction;
                        if (scrawlAction.getScreenIndex() == screenIndex)
                            finishedAction.redo(this);
                    } else if (finishedAction.mType.equals(ActionType.NOTE_BRUSH_CLEAR)) {
                        ClearScrawlAction clearAction = (ClearScrawlAction) finishedAction;
                        if (clearAction.getScreenIndex() == screenIndex)
                            finishedAction.undo(this);
                    }
                }
                drawAction.notifyScrawlCleared();
            } else if (action.mType.equals(ActionType.NOTE_BRUSH_CLEAR)) {
                // Undoing a clear replays the same screen's remaining history in the same way.
                ClearScrawlAction clearAction = (ClearScrawlAction) action;
                int screenIndex = clearAction.getScreenIndex();
                clearAction.notifyScrawlRestored();
                List<ActionBase> actions = mTrack.getActions();
                int size = actions.size();
                for (int i = 0; i < size; i++) {
                    ActionBase finishedAction = actions.get(i);
                    if (finishedAction.mType.equals(ActionType.NOTE_BRUSH_DRAW)) {
                        DrawScrawlAction scrawlAction = (DrawScrawlAction) finishedAction;
                        if (scrawlAction.getScreenIndex() == screenIndex)
                            finishedAction.redo(this);
                    } else if (finishedAction.mType.equals(ActionType.NOTE_BRUSH_CLEAR)) {
                        ClearScrawlAction finallyClearAction = (ClearScrawlAction) finishedAction;
                        if (finallyClearAction.getScreenIndex() == screenIndex)
                            finishedAction.undo(this);
                    }
                }
                clearAction.notifyScrawlCleared();
            } else {
                // Any other action is stepped back through its redo method, while redo() below
                // calls undo on the action.
                action.redo(this);
            }
            // Unlike perform, undo and redo set the page flag for every command, screen moves
            // included.
            AppFlags.setNoteModified(true);
            AppFlags.setPageModified(true);
        }
        if (null != mListener) {
            mListener.onTrackChanged(mTrack.canRedo(), mTrack.canUndo());
        }
    }

    public void redo() {
        // stepForward returns null when nothing is ahead, and then the flags are left untouched.
        ActionBase action = mTrack.stepForward();
        if (null != action) {
            action.undo(this);
            AppFlags.setNoteModified(true);
            AppFlags.setPageModified(true);
        }
        if (null != mListener) {
            mListener.onTrackChanged(mTrack.canRedo(), mTrack.canUndo());
        }
    }

    /**
     * Only affects the manager's own callbacks; actions already created keep the listener create
     * gave them.
     */
    public void setListener(ActionListener listener) {
        if (listener != mListener) {
            mListener = listener;
        }
    }
}
