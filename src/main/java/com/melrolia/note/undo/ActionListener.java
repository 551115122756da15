/*
 * Callbacks a host receives about tracked actions and whether undo or redo remain possible.
 */
package com.melrolia.note.undo;

public interface ActionListener {
    public void onRemoveFromTrack(ActionType command, Object... params);

    void onUndo(ActionType command, Object... params);

    void onRedo(ActionType command, Object... params);

    public void onTrackChanged(boolean canRedo, boolean canUndo);
}
