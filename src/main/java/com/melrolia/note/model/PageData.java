package com.melrolia.note.model;

/**
 * Holds one page's settings. Label and content are never null, because their setters store an
 * empty string in place of null.
 */
public class PageData {
    private int position;
    private int size;
    private String label;
    private int color;
    private String content;
    
    public PageData() {
        position = 0;
        size = 0;
        label = "";
        color = 0;
        content = "";
    }
    
    public void setPosition(int p) {
        position = p;
    }
    
    public void setSize(int s) {
        size = s;
    }
    
    public void setLabel(String l) {
        label = l != null ? l : "";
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
