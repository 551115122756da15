/*
 * Describes one element placed on a note page: its type, stacking layer, position, size, style,
 * rotation, scale, background and text colors, text size and fonts, text or file content with its
 * absolute path, a template flag and a hint. Values are stored as given, and no setter checks
 * ranges or relations between fields.
 */
package com.melrolia.note.model;

/**
 * A new layer starts with -1 in every numeric field and empty strings. Hint, content, content
 * path and baseline setters turn null into an empty string, so those getters never return null.
 */
public class NoteLayer {
    private int type;
    private int layer;
    private float x;
    private float y;
    private int width;
    private int height;
    private int style;
    private int rotation;
    private float scale;
    private long backgroundColor;
    /**
     * The baseline is kept as a string, not a number, and like the other strings it defaults to
     * empty.
     */
    private String baseline;
    private long textColor;
    private int textSize;
    private int textFonts;
    private String content;
    /**
     * contentAbsPath is kept apart from content, so setting one leaves the other unchanged.
     */
    private String contentAbsPath;
    private boolean template;
    private String hint;
    
    public NoteLayer() {
        type = -1;
        layer = -1;
        x = -1;
        y = -1;
        width = -1;
        height = -1;
        style = -1;
        rotation = -1;
        scale = -1;
        // Both colors are long fields, so their -1 default is the long value -1.
        backgroundColor = -1;
        baseline = "";
        textColor = -1;
        textSize = -1;
        textFonts = -1;
        content = "";
        contentAbsPath = "";
        // A new layer is not a template until setTemplate(true) is called.
        template = false;
        hint = "";
    }
    
    public boolean isTemplate() {
        return template;
    }
    
    public void setTemplate(boolean t) {
        template = t;
    }
    
    public String getHint() {
        return hint;
    }
    
    public void setHint(String h) {
        hint = h != null ? h : "";
    }
    
    public int getType() {
        return type;
    }
    
    public void setType(int t) {
        // Any int is accepted, and nothing here limits type to a known set of values.
        type = t;
    }
    
    public void setLayer(int l) {
        layer = l;
    }
    
    public float getX() {
        return x;
    }
    
    public void setX(float v) {
        x = v;
    }
    
    public float getY() {
        return y;
    }
    
    public void setY(float v) {
        y = v;
    }
    
    public int getWidth() {
        return width;
    }
    
    public void setWidth(int w) {
        width = w;
    }
    
    public int getHeight() {
        return height;
    }
    
    public void setHeight(int h) {
        height = h;
    }
    
    public int getRotation() {
        return rotation;
    }
    
    public void setRotation(int r) {
        // The rotation is stored exactly as passed, with no wrapping into a range.
        rotation = r;
    }
    
    public void setScale(float s) {
        scale = s;
    }
    public String getContent() {
        return content;
    }
    
    public void setContent(String c) {
        content = c != null ? c : "";
    }
    
    public String getContentAbsPath() {
        return contentAbsPath;
    }
    
    public void setContentAbsPath(String p) {
        contentAbsPath = p != null ? p : "";
    }
    
    public long getBackgroundColor() {
        return backgroundColor;
    }
    
    public void setBackgroundColor(long c) {
        backgroundColor = c;
    }
    
    public void setBaseline(String b) {
        baseline = b != null ? b : "";
    }
    
    public long getTextColor() {
        return textColor;
    }
    
    public void setTextColor(long c) {
        textColor = c;
    }
    
    public void setTextSize(int s) {
        textSize = s;
    }
    
    public void setTextFonts(int f) {
        textFonts = f;
    }
}
