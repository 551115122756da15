/*
 * Declares the contract for a whole note: screens addressed by integer position that callers add,
 * copy, move and remove, plus note-level data such as name, type, favourite, picture and record
 * flags, create and modify times, record tags and display size. NoteDataFactory hands out NoteData
 * instances through this type, so callers reach screens with getScreen or getAllScreens and
 * persist changes with saveNote.
 */
package com.melrolia.note.datainterface;

import com.melrolia.note.data.old.IndexObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public interface INoteData {

    /**
     * addEmptyScreen and addNewScreen build a screen from a background string and return it, while
     * addScreen and copyScreen take an existing screen as the source.
     */
    public INoteScreen addEmptyScreen(int position, String backgroundID);
    public INoteScreen addNewScreen(int position, String fixBg);
    public void addScreen(int position, INoteScreen srcScreen);
    public void copyScreen(int position, INoteScreen source);
    public ArrayList<INoteScreen> getAllScreens();
    public String getNoteName();
    public String getNoteType();
    public INoteScreen getScreen(int position);
    public int getScreenCount();
    public void removeScreen(int position);
    public void removeScreen(INoteScreen screen);
    public void moveScreen(int position, INoteScreen source);
    public void saveNote();
    public void saveNoteName(String newName);
    public boolean isDataBroken();
    public float getDisplayWidth();
    public float getDisplayHeight();

    /**
     * Takes an IndexObject from the old data package as the source of the note information to
     * carry over.
     */
    public void syncInfoFromOldVer(IndexObject objectData);

    public void setOnScreenUpdateListener(OnScreenUpdateListener listener);
    
    public void setIsFav(boolean isFav);
    public void setHasPic(boolean hasPic);
    public void setHasRecord(boolean hasRecord);
    public String getNoteCreateTime();
    public void setNoteCreateTime(String time);
    public String getNoteModifyTime();
    public void setNoteModifyTime(String time);
    public String getRecordPath();
    public String[] getRecordManualTags();
    public LinkedHashMap<String, String> getRecordAutoTags();
    public void refreshRecordAutoTags(LinkedHashMap<String, String> autoTags);
    public void refreshRecordManualTags(String[] tags);
    public int getDefaultFontSize();
}
