/*
 * Mutable holder for one piece of content: integer color, size and index plus format and content
 * strings, all starting at zero or empty.
 */
package com.melrolia.note.data.old;

public class ContentsContentInfo {
    
    private int mColor = 0;
    private int mSize = 0;
    private String mFormat = "";
    private int mIndex = 0;
    private String mContent = "";

    public int getmColor() {
        return mColor;
    }

    public void setmColor(int mColor) {
        this.mColor = mColor;
    }

    public int getmSize() {
        return mSize;
    }

    public void setmSize(int mSize) {
        this.mSize = mSize;
    }

    public String getmFormat() {
        return mFormat;
    }

    public void setmFormat(String mFormat) {
        // Null becomes an empty string, as in setmContent, so getmFormat and getmContent never
        // return null.
        this.mFormat = mFormat == null ? "" : mFormat;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent == null ? "" : mContent;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getIndex() {
        return this.mIndex;
    }
}
