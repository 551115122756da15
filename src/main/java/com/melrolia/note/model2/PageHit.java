package com.melrolia.note.model2;

/**
 * Holds a page and an int index together. It is the return type of
 * NotePage.updateTextAndTrackCursor.
 */
public class PageHit {
    public NotePage page = null;
    public int index = 0;
    
    public PageHit(NotePage page, int index) {
        this.page = page;
        this.index = index;
    }
}
