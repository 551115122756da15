/*
 * Declares one item on a note page: its type, bounds, rotation, stroke, fill, font and text-box
 * colors, alpha, text, and images including a scaled copy and a thumbnail. Setters move, resize,
 * rotate and restyle it and change its content. ExportTask calls only getType and getText, copying
 * the text of title and text-box elements into exported text files.
 */
package com.melrolia.note.model2;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

public interface NoteElement {
    String getData();

    float[] getBounds();

    float getRotation();

    boolean isTemplate();

    String getUrl();

    int getFontSize();

    int getDefaultFontSize();

    int getFontColor();

    int getStrokeColor();

    int getAlpha();

    Bitmap getImage(boolean flag);

    java.lang.String getTag();

    void moveBy(float x, float y);

    void setBounds(float l, float t, float w, float h);

    float getStrokeWidth();

    void setStroke(java.lang.String tag);

    void setFileName(java.lang.String tag);

    void setFillColor(int textColor);

    void setText(SpannableStringBuilder sb);

    int getTextBoxColor();

    void setSize(float width, float height);

    Bitmap getScaledImage(boolean isRect, float widthRate, float heightRate);

    int getFillColor();

    Bitmap getImageAt(float x, float y);

    Bitmap getTextBoxBackground();

    void setImage(Bitmap bmp);

    NoteType getType();

    String getStroke();

    void setStrokeColor(int textColor);

    void setTextBoxBackground(Bitmap thumbnail);

    void setContent(String content);

    void setTextBoxColor(int alpha);

    void setHint(String hint);

    void setRotation(float angle);

    void setStrokeWidth(float height);

    void setTemplate(boolean isTemplate);

    Bitmap getThumbnail();

    public SpannableStringBuilder getText();
}
