/*
 * Holds one note's metadata: title, page count, modified time, thumbnail, flags for recording,
 * image and favorite, read count, edit frame measurements, version, template id, record path and a
 * list of NoteBlock entries. Values are stored as given, except that the title, thumbnail and
 * template id setters replace null with an empty string. Apart from the package-visible blocks
 * list, fields change only through the setters.
 */
package com.melrolia.note.model;

import java.util.ArrayList;

/**
 * Page number, read times, modified time, edit frame width and height, line height and rotate size
 * all start at -1. A -1 from their getters means the setter was never called or was passed -1.
 */
public class NoteInfo {
    private String title;
    private int pageNumber;
    private long modifiedTime;
    private String thumbnail;
    private boolean hasRecord;
    private boolean hasImage;
    private boolean favorite;
    private int readTimes;
    private int editFrameWidth;
    private int editFrameHeight;
    private int editLineHeight;
    private int editRotateSize;
    private float version;
    private String templateId;
    private String recordPath;
    /**
     * Package-visible and created empty in the constructor. getBlocks returns this same list, so
     * callers add or remove blocks by changing it in place.
     */
    ArrayList<NoteBlock> blocks = null;
    
    /**
     * Title, thumbnail, template id and record path start empty and blocks starts as an empty
     * list, so none of them is null on a new NoteInfo.
     */
    public NoteInfo() {
        title = "";
        pageNumber = -1;
        modifiedTime = -1;
        thumbnail = "";
        hasRecord = false;
        hasImage = false;
        favorite = false;
        readTimes = -1;
        editFrameWidth = -1;
        editFrameHeight = -1;
        editLineHeight = -1;
        editRotateSize = -1;
        // Version starts at 1 rather than -1 like the other numbers.
        version = 1f;
        templateId = "";
        recordPath = "";
        blocks = new ArrayList<NoteBlock>();
        
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String name) {
        // A null title is stored as an empty string, so getTitle returns null only if the field is
        // changed some other way.
        title = name != null ? name : "";
    }
    
    public void setPageNumber(int n) {
        pageNumber = n;
    }
    
    public long getModifiedTime() {
        return modifiedTime;
    }
    
    public void setModifiedTime(long time) {
        modifiedTime = time;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }
    
    public void setThumbnail(String s) {
        // A null thumbnail becomes an empty string, in the same way as the title.
        thumbnail = s != null ? s : "";
    }
    
    public boolean hasRecord() {
        return hasRecord;
    }
    
    public void setHasRecord(boolean b) {
        hasRecord = b;
    }
    
    public boolean hasImage() {
        return hasImage;
    }
    
    public void setHasImage(boolean b) {
        hasImage = b;
    }
    
    public boolean isFavorite() {
        return favorite;
    }
    
    public void setFavorite(boolean b) {
        favorite = b;
    }
    
    public void setReadTimes(int n) {
        readTimes = n;
    }
    
    public ArrayList<NoteBlock> getBlocks() {
        return blocks;
    }
    
    public int getEditFrameWidth() {
        return editFrameWidth;
    }
    
    public void setEditFrameWidth(int w) {
        editFrameWidth = w;
    }
    
    public int getEditLineHeight() {
        return editLineHeight;
    }
    
    public void setEditLineHeight(int c) {
        editLineHeight = c;
    }
    
    public int getEditRotateSize() {
        return editRotateSize;
    }
    
    public void setEditRotateSize(int c) {
        editRotateSize = c;
    }
    
    public int getEditFrameHeight() {
        return editFrameHeight;
    }
    
    public void setEditFrameHeight(int h) {
        editFrameHeight = h;
    }
    
    public void setVersion(float v) {
        version = v;
    }

    public String getTemplateId() {
        return templateId;
    }

    /**
     * Unlike setTemplateId, this stores null as given, so getRecordPath can return null after
     * a null argument.
     */
    public void setRecordPath(String path) {
        recordPath = path;
    }
    
    public String getRecordPath() {
        return recordPath;
    }
    
    public void setTemplateId(String id) {
        // Storing an empty string for null keeps getTemplateId from ever returning null.
        templateId = id != null ? id : "";
    }

}
