package com.melrolia.note.model2;

/**
 * Registered through Note2.setListener.
 */
public interface NoteListener {
    public void onScroll2(int x, int y);

    public void onPageSelected(int position);
}
