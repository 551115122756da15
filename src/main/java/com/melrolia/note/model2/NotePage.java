package com.melrolia.note.model2;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

/**
 * ExportTask exports pages as images or text using the background name, previews, backgrounds,
 * title and elements.
 */
public interface NotePage {

    String getHint();

    float[] getTextArea();

    /**
     * ExportTask.pageText iterates this list directly, so return an empty list rather than null.
     */
    ArrayList<NoteElement> getElements();

    void setPageText(SpannableStringBuilder content);

    PageHit updateTextAndTrackCursor(SpannableStringBuilder text, int cursorPosition, String layoutKey);

    void moveElementUp(NoteElement element);

    void moveElementToBottom(NoteElement element);

    SpannableStringBuilder getContentText();

    SpannableStringBuilder getTitleText();

    /**
     * ExportTask treats a background name starting with "R.drawable." as a resource name to draw
     * beneath the page preview.
     */
    String getBackgroundName();

    boolean isTextVisible();

    void addElement(NoteElement element);

    boolean applyBullet(int bulletType, int cursorPosition, boolean isRemove, String layoutKey);

    String saveBackground(Bitmap m);

    Bitmap getPreview(boolean isBackground);

    Bitmap getScaledPreview(boolean isBackground, int thumbnailsSize);

    void setThumbnail(Bitmap bkg);

    boolean hasThumbnail();

    boolean hasPreviousSegment();

    void addElementAt(NoteElement element, int index);

    boolean hasNextSegment();

    void removeElement(NoteElement element);

    void moveElementDown(NoteElement element);

    void setThumbnailName(String name);

    void clear();
    
    void setTopElement(NoteElement element);

    Bitmap getBackground(boolean isBackground, int thumbnailsSize);
    
    void setTextFromOldVersion(String name);
    
    String setBackgroundName(String filename);
}
