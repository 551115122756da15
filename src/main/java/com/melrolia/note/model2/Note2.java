package com.melrolia.note.model2;

import com.melrolia.note.model.NoteInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * NoteFactory.createElement casts any Note2 it gets to NoteEditor, so notes passed there must be
 * NoteEditor instances or the cast throws ClassCastException.
 */
public interface Note2 {

    void setListener(NoteListener listener);

    void setPath(String path);

    void setModified(boolean dirty);

    void setLocked(boolean b);

    int getPageCount();

    void setCurrentPage(int current);

    int getPageIndex();

    NotePage getPage(int page);

    void setPaths(String[] paths);

    String[] getPaths();

    void setTitle(String title);

    void setAttachments(ArrayList<String> attachments);

    /**
     * ExportTask sets the progress maximum from getPageCount and steps once per entry of getPages,
     * so the two should agree.
     */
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

    String getPath();

    String getName();

    String getFileName();

    int getFormat();

    LinkedHashMap<String, String> getProperties();

    void setProperties(LinkedHashMap<String, String> properties);

    NotePage findPage(int pos, String uid);

    void setPage(int pos, NotePage page);

    void setNoteInfo(NoteInfo noteinfo);

    void rename(String fileName);
}
