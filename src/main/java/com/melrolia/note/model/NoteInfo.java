package com.melrolia.note.model;

import java.util.ArrayList;

/**
 * Index, sort order, modified time, page, line and word counts and version all start at -1. A -1
 * from their getters means the setter was never called or was passed -1.
 */
public class NoteInfo {
    private String title;
    private int index;
    private long modifiedTime;
    private String summary;
    private boolean pinned;
    private boolean locked;
    private boolean hidden;
    private int sortOrder;
    private int pageCount;
    private int version;
    private int lineCount;
    private int wordCount;
    private float scale;
    private String thumbnailPath;
    private String previewPath;
    ArrayList<NoteBlock> blocks = null;
    
    public NoteInfo() {
        title = "";
        index = -1;
        modifiedTime = -1;
        summary = "";
        pinned = false;
        locked = false;
        hidden = false;
        sortOrder = -1;
        pageCount = -1;
        version = -1;
        lineCount = -1;
        wordCount = -1;
        // Scale starts at 1 rather than -1 like the other numbers.
        scale = 1f;
        thumbnailPath = "";
        previewPath = "";
        // getBlocks returns this same list, so blocks are added to it in place.
        blocks = new ArrayList<NoteBlock>();
        
    }
    
    public String getTitle() {
        return title;
    }
    
    /**
     * A null title becomes an empty string, so getTitle never returns null.
     */
    public void setTitle(String name) {
        title = name != null ? name : "";
    }
    
    public void setIndex(int i) {
        index = i;
    }
    
    public long getModifiedTime() {
        return modifiedTime;
    }
    
    public void setModifiedTime(long time) {
        modifiedTime = time;
    }
    
    public String getSummary() {
        return summary;
    }
    
    public void setSummary(String s) {
        summary = s != null ? s : "";
    }
    
    public boolean isPinned() {
        return pinned;
    }
    
    public void setPinned(boolean p) {
        pinned = p;
    }
    
    public boolean isLocked() {
        return locked;
    }
    
    public void setLocked(boolean l) {
        locked = l;
    }
    
    public boolean isHidden() {
        return hidden;
    }
    
    public void setHidden(boolean h) {
        hidden = h;
    }
    
    public void setSortOrder(int o) {
        sortOrder = o;
    }
    
    public ArrayList<NoteBlock> getBlocks() {
        return blocks;
    }
    
    public int getPageCount() {
        return pageCount;
    }
    
    public void setPageCount(int p) {
        pageCount = p;
    }
    
    public int getLineCount() {
        return lineCount;
    }
    
    public void setLineCount(int c) {
        lineCount = c;
    }
    
    public int getWordCount() {
        return wordCount;
    }
    
    public void setWordCount(int c) {
        wordCount = c;
    }
    
    public int getVersion() {
        return version;
    }
    
    public void setVersion(int v) {
        version = v;
    }
    
    public void setScale(float s) {
        scale = s;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Unlike setThumbnailPath, this stores null as given, so getPreviewPath can return null after
     * a null argument.
     */
    public void setPreviewPath(String path) {
        previewPath = path;
    }
    
    public String getPreviewPath() {
        return previewPath;
    }
    
    public void setThumbnailPath(String path) {
        thumbnailPath = path != null ? path : "";
    }

}
