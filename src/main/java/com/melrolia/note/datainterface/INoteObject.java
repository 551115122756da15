/*
 * Declares one item placed on a note screen, whose kind is given by NoteObjectType. One interface
 * carries the accessors for every kind, so image, text-box, shape and geometry members sit side by
 * side and an object uses those its type needs. Instances come from
 * NoteDataFactory.createNoteObject and are listed by INoteScreen.getObject.
 */
package com.melrolia.note.datainterface;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

public interface INoteObject {
	public NoteObjectType getObjectType();

	public Bitmap getImage();

	public void setImage(String fullPath);

	public void setImage(Bitmap image);

	public void setIsTmplate(boolean isTemplate);

	public boolean isTemplate();

	/**
	 * Get fit screen image.
	 */
	public Bitmap getImage(boolean isMemCache, float screenW, float screenH);

    /**
     * Get fit screen image.
     */
	public Bitmap getImage(float screenW, float screenH);

	/**
	 * get image from mem cache
	 */
	public Bitmap getImage(boolean isMemCache);

	public String getHint();

	public void setHint(String hint);

	public SpannableStringBuilder getText();

	public void setText(SpannableStringBuilder text);

	public int getTextBoxColor();

	public void setTextBoxColor(int color);

	public int getTextBoxFontColor();

	public void setTextBoxFontColor(int fontColor);

	public int getTextBoxFontSize();

	public int getDefaultComponentFontSize();

	public void setTextBoxFontSize(int fontSize);

	public Bitmap getTextBoxBackground();

	public void setTextBoxBackground(Bitmap background);

	public float[] getArea();

	/**
	 * setArea takes the four edges as left, top, right and bottom.
	 */
	public void setArea(float left, float top, float right, float bottom);

	public float getRotate();

	public void setRotate(float rotate);

	public String getShapeName();

	public int getShapeFillColor();

	public void setShapeFillColor(int fill);

	public float getShapeStrokeWidth();

	public void setShapeStrokeWidth(float strokeWidth);

	public int getShapeStrokeColor();

	public void setShapeStrokeColor(int strokeColor);

	public String getShapeStroke();

	public void setShapeStroke(String stroke);

	public void setShapeName(String name);

	/**
	 * move and reSize take offsets in x and y rather than absolute edges as setArea does.
	 */
	public void move(float dx, float dy);

	public void reSize(float dx, float dy);
}
