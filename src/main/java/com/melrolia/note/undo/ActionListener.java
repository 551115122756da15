package com.melrolia.note.undo;

public interface ActionListener {
    public void onActionPerformed(ActionType command, Object... params);

    void onActionUndone(ActionType command, Object... params);

    void onActionRedone(ActionType command, Object... params);

    /**
     * canRedo comes first, then canUndo.
     */
    public void onTrackChanged(boolean canRedo, boolean canUndo);
}
