/*
 * Receives changes of the visible page range and of the selected page.
 */
package com.melrolia.note.model2;

public interface NoteListener {
    public void onVisiblePagesChanged(int firstPage, int lastPage);

    public void onPageSelected(int position);
}
