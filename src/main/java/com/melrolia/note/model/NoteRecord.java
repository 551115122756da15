package com.melrolia.note.model;

import java.util.ArrayList;

/**
 * A record starts enabled with zero page, column and row indexes, and only modifiedTime starts at
 * -1. Every string setter replaces null with an empty string, so getName, getPath and
 * getDescription never return null.
 */
public class NoteRecord {
    private String name;
    private String path;
    private int pageIndex;
    private int columnIndex;
    private int rowIndex;
    private boolean enabled;
    private String description;
    private String remark;
    private long modifiedTime;
    private String author;
    private String source;
    ArrayList<NoteLayer> attachments = null; 
    
    public NoteRecord() {
        name = "";
        path = "";
        pageIndex = 0;
        columnIndex = 0;
        rowIndex = 0;
        enabled = true;
        description = "";
        remark = "";
        modifiedTime = -1;
        author = "";
        source = "";
        attachments = new ArrayList<NoteLayer>();
    }
    
    public void setModifiedTime(long t) {
        modifiedTime = t;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String n) {
        name = n != null ? n : "";
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String p) {
        path = p != null ? p : "";
    }
    
    /**
     * Returns the list created in the constructor, not a copy, so callers add layers to this
     * record directly.
     */
    public ArrayList<NoteLayer> getAttachments() {
        return attachments;
    }
    
    public void setSource(String s) {
        source = s != null ? s : "";
    }
    
    public void setAuthor(String a) {
        author = a != null ? a : "";
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setRemark(String r) {
        remark = r != null ? r : "";
    }
    
    public void setDescription(String d) {
        description = d != null ? d : "";
    }

    public void setPageIndex(int i) {
        pageIndex = i;
    }
    
    public void setColumnIndex(int i) {
        columnIndex = i;
    }
    
    public void setRowIndex(int i) {
        rowIndex = i;
    }
    
    public void setEnabled(boolean e) {
        enabled = e;
    }
}
