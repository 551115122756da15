/*
 * Wraps an ordered list of ContentsContentInfo entries. The constructor creates an empty list, the
 * getter returns that same list, and the setter replaces it with whatever is passed, including
 * null.
 */
package com.melrolia.note.data.old;

import java.util.ArrayList;

public class ContentsObject {

    ArrayList<ContentsContentInfo> mContentsContentInfo = null;
    
    public ContentsObject() {
        mContentsContentInfo = new ArrayList<ContentsContentInfo>();
    }
    
    public ArrayList<ContentsContentInfo> getmContentsContentInfo() {
        return mContentsContentInfo;
    }
    
    public void setmContentsContentInfo(ArrayList<ContentsContentInfo> mContentsContentInfo) {
        this.mContentsContentInfo = mContentsContentInfo;
    }
}
