/*
 * Callbacks for content changes at a position with a count, and for new screen totals.
 */
package com.melrolia.note.datainterface;

public interface OnScreenUpdateListener {
    public void onScreenContentUpdate(int position, int count);
    public void onScreenCountUpdate(int newCount);
}
