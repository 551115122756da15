package com.melrolia.note.model;

/**
 * A new layer starts with -1 in every numeric field and empty strings. Caption, font name, font
 * path and label setters turn null into an empty string, so those getters never return null.
 */
public class NoteLayer {
    private int left;
    private int top;
    private float width;
    private float height;
    private int zOrder;
    private int color;
    private int style;
    private int borderWidth;
    private float opacity;
    private long startTime;
    private String label;
    private long endTime;
    private int borderWidth2;
    private int borderColor;
    private String fontName;
    private String fontPath;
    private boolean visible;
    private String caption;
    
    public NoteLayer() {
        left = -1;
        top = -1;
        width = -1;
        height = -1;
        zOrder = -1;
        color = -1;
        style = -1;
        borderWidth = -1;
        opacity = -1;
        startTime = -1;
        label = "";
        endTime = -1;
        borderWidth2 = -1;
        borderColor = -1;
        fontName = "";
        fontPath = "";
        // A new layer is hidden until setVisible(true) is called.
        visible = false;
        caption = "";
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setVisible(boolean v) {
        visible = v;
    }
    
    public String getCaption() {
        return caption;
    }
    
    public void setCaption(String cap) {
        caption = cap != null ? cap : "";
    }
    
    public int getLeft() {
        return left;
    }
    
    public void setLeft(int l) {
        left = l;
    }
    
    public void setTop(int t) {
        top = t;
    }
    
    public float getWidth() {
        return width;
    }
    
    public void setWidth(float w) {
        width = w;
    }
    
    public float getHeight() {
        return height;
    }
    
    public void setHeight(float h) {
        height = h;
    }
    
    public int getZOrder() {
        return zOrder;
    }
    
    public void setZOrder(int z) {
        zOrder = z;
    }
    
    public int getColor() {
        return color;
    }
    
    public void setColor(int c) {
        color = c;
    }
    
    public int getStyle() {
        return borderWidth;
    }
    
    public void setStyle(int s) {
        borderWidth = s;
    }
    
    public void setOpacity(float t) {
        opacity = t;
    }
    public String getFontName() {
        return fontName;
    }
    
    public void setFontName(String n) {
        fontName = n != null ? n : "";
    }
    
    public String getFontPath() {
        return fontPath;
    }
    
    public void setFontPath(String p) {
        fontPath = p != null ? p : "";
    }
    
    /**
     * startTime and endTime are set independently, and nothing here keeps endTime at or after
     * startTime.
     */
    public long getStartTime() {
        return startTime;
    }
    
    public void setStartTime(long t) {
        startTime = t;
    }
    
    public void setLabel(String l) {
        label = l != null ? l : "";
    }
    
    public long getEndTime() {
        return endTime;
    }
    
    public void setEndTime(long t) {
        endTime = t;
    }
    
    public void setBorderWidth(int w) {
        borderWidth2 = w;
    }
    
    public void setBorderColor(int c) {
        borderColor = c;
    }
}
