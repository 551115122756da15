/*
 * Keeps a bounded list of performed actions and a position, mIndex, at the last one still in
 * effect, with -1 meaning everything has been undone. add drops any undone tail before appending
 * and trims the oldest entries to stay within 20; stepBack and stepForward move mIndex and return
 * the action crossed, and canUndo and canRedo are derived from it.
 */
package com.melrolia.note.undo;

import android.util.Log;

import com.melrolia.note.action.ClearScrawlAction;
import com.melrolia.note.action.DrawScrawlAction;

import java.util.ArrayList;
import java.util.List;

public class ActionTrack {
    private ArrayList<ActionBase> mActions;
    private int mIndex = -1;

    public ActionTrack() {
        mActions = new ArrayList<ActionBase>();
        mIndex = -1;
    }

    public void add(ActionBase action) {
        if (action != null) {
            if (mActions.size() > 0) {
                // With everything undone, a new action replaces the whole list.
                if (mIndex < 0) {
                    mActions.clear();
                } else if ((mIndex >= 0) && (mIndex < (mActions.size() - 1))) {
                    // Otherwise the undone tail after mIndex is removed; at size 5 and index 2,
                    // entries 0 to 2 remain.
                    ArrayList<ActionBase> removedActions = new ArrayList<ActionBase>(mActions.subList(mIndex + 1, mActions.size()));
                    mActions.removeAll(removedActions);
                }
            }
            Log.d("nsjnsjloog", "ActionTrack addAction HAS_TRACK_LIMIT=true,mActions.size()="+mActions.size());
            // keep at most 20 actions, dropping the oldest ones
            if (mActions.size() >= 20) {
                int removeSize = mActions.size() - 20 + 1;
                for (int i = 0; i < removeSize; i++) {
                	ActionBase removeAction = mActions.remove(0);
                	Log.d("nsjnsjloog", "ActionTrack addAction mActions.remove(0)="+removeAction);
                	if (removeAction instanceof DrawScrawlAction) {
                		((DrawScrawlAction)removeAction).onRemovedFromTrack(((DrawScrawlAction)removeAction).getScreenIndex());
                	} else if (removeAction instanceof ClearScrawlAction) {
                		((ClearScrawlAction)removeAction).onRemovedFromTrack(((ClearScrawlAction)removeAction).getScreenIndex());
                	}
                }
            }
            mActions.add(action);
            // The new action is current, so nothing remains to redo.
            mIndex = mActions.size() - 1;
        }
    }

    public List<ActionBase> getActions() {
        // Returns a live view of entries up to and including mIndex, empty when mIndex is -1, that
        // changes with the list.
        return mActions.subList(0, Math.max(0, Math.min(mIndex + 1, mActions.size())));
    }

    public ActionBase stepBack() {
        ActionBase action = null;
        int count = mActions.size();
        if (count > 0) {
            // Returns the current action and decrements mIndex whenever the list is non-empty; an
            // index past the end is first pulled back to the last entry.
            if ((mIndex >= 0) && (mIndex < count)) {
                action = mActions.get(mIndex);
            } else if (mIndex >= count) {
                mIndex = count - 1;
                action = mActions.get(mIndex);
            }

            mIndex--;
        }
        return action;
    }

    public ActionBase stepForward() {
        ActionBase action = null;
        int count = mActions.size();
        if (count > 0) {
            // From -1 the first entry is returned; inside the list the next one; at the end mIndex
            // is clamped to the last entry and null returned.
            if (mIndex < 0) {
                mIndex = 0;
                action = mActions.get(mIndex);
            } else if ((mIndex >= 0) && (mIndex < (count - 1))) {
                mIndex++;
                action = mActions.get(mIndex);
            } else {
                mIndex = count - 1;
            }
        }
        return action;
    }

    public boolean canRedo() {
        boolean ret = false;
        // Redo is possible while mIndex is below the last entry, including at -1.
        if ((mActions.size() > 0) && (mIndex < (mActions.size() - 1))) {
            ret = true;
        }
        return ret;
    }

    public boolean canUndo() {
        boolean ret = false;
        if ((mActions.size() > 0) && (mIndex >= 0)) {
            ret = true;
        }
        return ret;
    }

    public void clear() {
        // mIndex is left unchanged; canUndo, canRedo and add all check the size first, so an empty
        // list reports nothing to undo or redo.
        if (null != mActions) {
            mActions.clear();
        }
    }
}
