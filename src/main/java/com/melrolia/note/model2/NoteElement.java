package com.melrolia.note.model2;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

/**
 * ExportTask reads only getType and getText from elements, when it exports a page as plain text.
 */
public interface NoteElement {
    String getData();

    float[] getBounds();

    float getRotation();

    boolean isTemplate();

    String getUrl();

    int getX();

    int getY();

    int getZ();

    int getLayer();

    int getAlpha();

    Bitmap getImage(boolean flag);

    java.lang.String getTag();

    void moveBy(float x, float y);

    void setBounds(float l, float t, float w, float h);

    float getSize();

    void setSource(java.lang.String tag);

    void setFileName(java.lang.String tag);

    void setColor(int textColor);

    void setText(SpannableStringBuilder sb);

    int getOrder();

    void setSize(float width, float height);

    Bitmap getScaledImage(boolean isRect, float widthRate, float heightRate);

    int getLineCount();

    Bitmap getImageAt(float x, float y);

    Bitmap getBitmapCache();

    void setImage(Bitmap bmp);

    /**
     * For text-box, single-line and title types, ExportTask calls getText().toString() unguarded,
     * so those elements must return non-null text.
     */
    NoteType getType();

    String getTypeName();

    void setTextColor(int textColor);

    void setThumbnail(Bitmap thumbnail);

    void setContent(String content);

    void setAlpha(int alpha);

    void setHint(String hint);

    void setRotation(float angle);

    void setHeight(float height);

    void setTemplate(boolean isTemplate);

    Bitmap getThumbnail();

    public SpannableStringBuilder getText();
}
