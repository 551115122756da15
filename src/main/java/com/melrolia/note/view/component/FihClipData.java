/*
 * Holds a snapshot of a note object: its area, rotation, text, hint, shape styling, template flag
 * and box colour. It is built either from plain text or from an INoteObject, and read and changed
 * through plain accessors. The INoteObject constructor copies every value and also keeps the
 * object itself, which getImage uses to render at the snapshot's width and height.
 */
package com.melrolia.note.view.component;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.NoteObjectType;

public class FihClipData {
    /**
     * A value of -1 marks position and size as unset; the text-only constructor leaves all four
     * that way.
     */
    private float x = -1;
    private float y = -1;
    private float width = -1;
    private float height = -1;
    private float rotate = 0;
    private String hint;
    
    private String shapeName;
    private int shapeFillColor;
    private String shapeStroke;
    private int shapeStrokeColor;
    private float shapeStrokeWidth;    
    
    private boolean isTemplate;
    private SpannableStringBuilder text  ;
    private NoteObjectType objectType;
    
    /**
     * Stays 0 for clips built from text.
     */
    private int textBoxColor = 0;
    
    /**
     * Set only by the INoteObject constructor; getImage returns null while it is null.
     */
    private INoteObject mNoteObject;
    /**
     * Only the text is filled; the type and shape fields keep their Java defaults.
     */
    public FihClipData(String text) {
        this.text = new SpannableStringBuilder(text);
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public int getShapeFillColor() {
        return shapeFillColor;
    }

    public void setShapeFillColor(int shapeFillColor) {
        this.shapeFillColor = shapeFillColor;
    }

    public String getShapeStroke() {
        return shapeStroke;
    }

    public void setShapeStroke(String shapeStroke) {
        this.shapeStroke = shapeStroke;
    }

    public int getShapeStrokeColor() {
        return shapeStrokeColor;
    }

    public void setShapeStrokeColor(int shapeStrokeColor) {
        this.shapeStrokeColor = shapeStrokeColor;
    }

    public float getShapeStrokeWidth() {
        return shapeStrokeWidth;
    }

    public void setShapeStrokeWidth(float shapeStrokeWidth) {
        this.shapeStrokeWidth = shapeStrokeWidth;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public SpannableStringBuilder getText() {
        return text;
    }

    public void setText(SpannableStringBuilder text) {
        this.text = text;
    }

    public NoteObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(NoteObjectType objectType) {
        this.objectType = objectType;
    }
    

    public FihClipData(INoteObject no) {
        this.mNoteObject = no;
        objectType = no.getObjectType();
        // The area array is read as x, y, width, height at indices 0 to 3.
        float[] area = no.getArea();
        this.x = area[0];
        this.y = area[1];
        this.width = area[2];
        this.height = area[3];
        this.rotate = no.getRotate();
        // Stores the builder returned by getText as it is, without wrapping it in a new one.
        this.text = no.getText();
        this.hint = no.getHint();
        this.shapeName = no.getShapeName();
        this.shapeFillColor = no.getShapeFillColor();
        this.shapeStroke = no.getShapeStroke();
        this.shapeStrokeColor = no.getShapeStrokeColor();
        this.shapeStrokeWidth = no.getShapeStrokeWidth();
        this.isTemplate= no.isTemplate();
        this.textBoxColor= no.getTextBoxColor();
    }

    public int getTextBoxColor() {
        return textBoxColor;
    }

    public void setTextBoxColor(int textBoxColor) {
        this.textBoxColor = textBoxColor;
    }

    /**
     * Uses the stored width and height, so a setWidth or setHeight call changes the rendered size;
     * clips built from text always return null.
     */
    public Bitmap getImage() {
      return  mNoteObject!=null?mNoteObject.getImage(false,width, height):null; 
    }

    

}
