/*
 * Declares a note as an ordered list of pages plus metadata: name, manual and automatic tags,
 * dates, favorite and record flags, and width and height. Pages are reached by position, created
 * from a template and background, inserted, replaced or removed, and found by position and uid,
 * and save persists the note. ExportTask reads only getPages, getPageCount and getNoteName.
 */
package com.melrolia.note.model2;

import com.melrolia.note.model.NoteInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface Note2 {

    void setListener(NoteListener listener);

    void setCreationDate(String creationDate);

    void setFavorite(boolean favorite);

    void setHasRecord(boolean hasRecord);

    int getPageCount();

    void setCurrentPage(int current);

    int getDefaultFontSize();

    NotePage getPage(int page);

    void setManualTags(String[] tags);

    String[] getManualTags();

    void setNoteName(String noteName);

    void setTags(ArrayList<String> tags);

    NotePage createPage(int template, String bkg);

    void replacePage(int pos, NotePage page);

    void addPage(NotePage page);

    void insertPage(int pos, NotePage page);

    ArrayList<NotePage> getPages();

    void removePage(int pos);

    void removeItem(NotePage page);

    float getWidth();

    float getHeight();

    void save();

    String getNoteName();

    String getRecordPath();

    String getContentName();

    int getTextLength();

    LinkedHashMap<String, String> getAutoTags();

    void setAutoTags(LinkedHashMap<String, String> tags);

    NotePage findPage(int pos, String uid);

    void setPage(int pos, NotePage page);

    void setNoteInfo(NoteInfo noteinfo);

    void setModifiedDate(String modifiedDate);
}
