package com.melrolia.note.model2;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

/**
 * ExportTask exports pages as images or text using getUid, previews, thumbnails, title and
 * elements.
 */
public interface NotePage {

    String getKind();

    float[] getTransform();

    /**
     * ExportTask.pageText iterates this list directly, so return an empty list rather than null.
     */
    ArrayList<NoteElement> getElements();

    void setPageText(SpannableStringBuilder content);

    PageHit hitTest(SpannableStringBuilder text, int position, String anchor);

    void moveElementUp(NoteElement element);

    void moveElementToBottom(NoteElement element);

    SpannableStringBuilder getContentText();

    SpannableStringBuilder getTitleText();

    /**
     * ExportTask treats a uid starting with "R.drawable." as a resource name to draw beneath the
     * page preview.
     */
    String getUid();

    boolean isVisible();

    void addElement(NoteElement element);

    boolean applyBullet(int bulletType, int cursorPosition, boolean isRemove, String layoutKey);

    String saveBitmap(Bitmap m);

    Bitmap getPreview(boolean isBackground);

    Bitmap getScaledPreview(boolean isBackground, int thumbnailsSize);

    void setBackground(Bitmap bkg);

    boolean isEmpty();

    boolean isDirty();

    void addElementAt(NoteElement element, int index);

    boolean isSelected();

    void removeElement(NoteElement element);

    void moveElementDown(NoteElement element);

    void setTitle(String text);

    void clear();
    
    void setTopElement(NoteElement element);

    Bitmap getThumbnail(boolean isBackground, int thumbnailsSize);
    
    void setName(String name);
    
    String resolveName(String filename);
}
