/*
 * Pairs a page index with a description string, which IndexObject uses as the page's file name.
 * The index defaults to 0 and the description to empty.
 */
package com.melrolia.note.data.old;

public class IndexPageInfo {
    
    private int mIndex = 0;
    private String mDescription = "";
       
    public IndexPageInfo() {
        
    }
    
    /**
     * Stores mDes as given, so unlike setmDescription a null description stays null.
     */
    public IndexPageInfo(int index, String mDes) {
        this.mIndex = index;
        this.mDescription = mDes;
    }

    public int getmIndex() {
        return mIndex;
    }
    
    public void setmIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public String getmDescription() {
        return mDescription;
    }
    
    public void setmDescription(String mDescription) {
        this.mDescription = mDescription == null ? "" : mDescription;
    }

}
