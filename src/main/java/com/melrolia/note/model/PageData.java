package com.melrolia.note.model;

/**
 * Holds one page's settings. Format and content are never null, because their setters store an
 * empty string in place of null.
 */
public class PageData {
    private int index;
    private int size;
    private String format;
    private int color;
    private String content;
    
    public PageData() {
        index = 0;
        size = 0;
        format = "";
        color = 0;
        content = "";
    }
    
    public void setIndex(int i) {
        index = i;
    }
    
    public void setSize(int s) {
        size = s;
    }
    
    public void setFormat(String f) {
        format = f != null ? f : "";
    }
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String c) {
        content = c != null ? c : "";
    }
    
    public void setColor(int c) {
        color = c;
    }

}
