/*
 * Pairs a screen with an offset, the value returned by INoteScreen.updateTextAndTrackCursor.
 */
package com.melrolia.note.datainterface;

public class ScreenReferPosition {
    public INoteScreen mScreen = null;
    public int mOffset = 0;

    public ScreenReferPosition(INoteScreen screen, int offset) {
        mScreen = screen;
        mOffset = offset;
    }

}
