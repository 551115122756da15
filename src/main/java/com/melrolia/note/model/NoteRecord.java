/*
 * Holds one page record of a note: background and screenshot names with their absolute paths, the
 * edit area's paddings, visibility, hint and hint color, a template id and a list of NoteLayer
 * entries. Values are stored as given, with no range checks.
 */
package com.melrolia.note.model;

import java.util.ArrayList;

/**
 * A record starts with the edit area visible and zero edit paddings, and only hintColor starts at
 * -1. Every string setter replaces null with an empty string, so getBackground, getScreenShot and
 * getTemplateId never return null.
 */
public class NoteRecord {
    private String background;
    private String screenShot;
    private int editPaddingTop;
    private int editPaddingLeft;
    private int editPaddingRight;
    private boolean editVisible;
    private String templateId;
    private String editHint;
    private long hintColor;
    /**
     * The absolute paths have only setters and are kept apart from background and screenShot, so
     * setting a name leaves its path unchanged.
     */
    private String backgroundAbsPath;
    private String screenShotAbsPath;
    /**
     * Package-visible and created empty in the constructor. getLayers returns this same list, so
     * layers are added or removed by changing it in place.
     */
    ArrayList<NoteLayer> layers = null; 
    
    public NoteRecord() {
        background = "";
        screenShot = "";
        editPaddingTop = 0;
        editPaddingLeft = 0;
        editPaddingRight = 0;
        editVisible = true;
        templateId = "";
        editHint = "";
        hintColor = -1;
        backgroundAbsPath = "";
        screenShotAbsPath = "";
        layers = new ArrayList<NoteLayer>();
    }
    
    /**
     * The hint color is a long, and its -1 default is the long value -1.
     */
    public void setHintColor(long c) {
        hintColor = c;
    }
    
    public String getBackground() {
        return background;
    }
    
    public void setBackground(String n) {
        background = n != null ? n : "";
    }
    
    public String getScreenShot() {
        return screenShot;
    }
    
    public void setScreenShot(String p) {
        screenShot = p != null ? p : "";
    }
    
    public ArrayList<NoteLayer> getLayers() {
        return layers;
    }
    
    public void setScreenShotAbsPath(String s) {
        screenShotAbsPath = s != null ? s : "";
    }
    
    public void setBackgroundAbsPath(String a) {
        backgroundAbsPath = a != null ? a : "";
    }
    
    public String getTemplateId() {
        return templateId;
    }
    
    public void setEditHint(String r) {
        editHint = r != null ? r : "";
    }
    
    public void setTemplateId(String d) {
        templateId = d != null ? d : "";
    }

    /**
     * Paddings are stored as given, with no check for negative values.
     */
    public void setEditPaddingTop(int i) {
        editPaddingTop = i;
    }
    
    public void setEditPaddingLeft(int i) {
        editPaddingLeft = i;
    }
    
    public void setEditPaddingRight(int i) {
        editPaddingRight = i;
    }
    
    public void setEditVisible(boolean e) {
        editVisible = e;
    }
}
