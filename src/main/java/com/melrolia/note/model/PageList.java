/*
 * Wraps a list of PageData that starts empty, and getPages returns that same list for callers to
 * fill in place.
 */
package com.melrolia.note.model;

import java.util.ArrayList;

public class PageList {
    ArrayList<PageData> pages = null;
    
    public PageList() {
        pages = new ArrayList<PageData>(); 
    }
    
    public ArrayList<PageData> getPages() {
        return pages;
    }
}
