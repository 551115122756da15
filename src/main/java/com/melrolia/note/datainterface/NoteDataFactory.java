/*
 * Builds or opens note data from a complete note path, and reads or rewrites the note's meta.xml.
 * Each building method splits the path at the last separator into a directory, keeping the
 * trailing separator, and a name for NoteData. toOdfData also clears the new note's data.
 * createNoteData uses a fixed 1080 by 1311 display size. The meta.xml helpers treat the path as a
 * directory holding that file.
 */
package com.melrolia.note.datainterface;

import com.melrolia.note.data.NoteData;
import com.melrolia.odf.doc.file.MetaXML;

import java.io.File;
import java.io.FileInputStream;

public class NoteDataFactory {
    private static final String META = "meta.xml";

    public static INoteData createNewNoteData(String completeNotePath, String bkgdID, int displaySize[]) {
        // Example: notes/a gives dirPath notes/ and name a; with no separator lastIndexOf returns
        // -1, so dirPath is empty and name is the whole path.
        int lastPostion = completeNotePath.lastIndexOf(File.separator);
        String dirPath = completeNotePath.substring(0, lastPostion + 1);
        String name = completeNotePath.substring(lastPostion + 1);
        return new NoteData(dirPath, name, bkgdID, displaySize);
    }

    public static INoteData openNoteData(String completeNotePath, int displaySize[]) {
        int lastPostion = completeNotePath.lastIndexOf(File.separator);
        String dirPath = completeNotePath.substring(0, lastPostion + 1);
        String name = completeNotePath.substring(lastPostion + 1);
        return new NoteData(dirPath, name, displaySize);
    }

    public static INoteData toOdfData(String completeNotePath, String bkgdID, int displaySize[]) {
        int lastPostion = completeNotePath.lastIndexOf(File.separator);
        String dirPath = completeNotePath.substring(0, lastPostion + 1);
        String name = completeNotePath.substring(lastPostion + 1);
        NoteData noteData = new NoteData(dirPath, name, bkgdID, displaySize);
        noteData.clearNoteData();
        return noteData;
    }

    public static INoteData createNoteData(String completeNotePath) {
        int lastPostion = completeNotePath.lastIndexOf(File.separator);
        String dirPath = completeNotePath.substring(0, lastPostion + 1);
        String name = completeNotePath.substring(lastPostion + 1);
        int[] defaultDisplaySize = {1080, 1311};
        return new NoteData(dirPath, name, defaultDisplaySize);
    }

    public static INoteObject createNoteObject(INoteData data, NoteObjectType type) {
        // The cast requires data to be a NoteData; any other INoteData implementation throws
        // ClassCastException here.
        return ((NoteData) data).createNewObject(type);
    }

    public static NoteInfor getNoteInfo(String completeNotePath) {
        NoteInfor info = null;
        // Here the complete path is the note directory itself, so meta.xml is looked up inside it,
        // not beside it.
        String noteInfoPath = completeNotePath + File.separator + META;
        FileInputStream fis = null;
        File file = new File(noteInfoPath);
        // A missing meta.xml yields null, so callers must check the result.
        if (!file.exists()) {
            return null;
        }
        try {
            fis = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If opening the stream throws, the exception is printed and fis reaches MetaXML as null.
        MetaXML mml = new MetaXML(fis);
        mml.parse();
        info = mml.getNoteInfor();
        return info;
    }
    public static void setNoteInforName(String completeNotePath,String name) {
        FileInputStream fis = null;
        String noteInfoPath = completeNotePath + File.separator + META;
        File file = new File(noteInfoPath);
        if (file.exists()) {
            try {
                fis = new FileInputStream(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            MetaXML mml = new MetaXML(fis);
            mml.parse();
            // The name is changed in the parsed document and written back to the same meta.xml
            // path; when the file is absent nothing is written.
            mml.setNoteName(name);
            mml.saveSelf(noteInfoPath);
        }else{
            return;
        }

    }
    
    /**
     * judge if it is new version note.
     * @return: true if it is new version note.
     */
    public static boolean isNewVersion(String completeNotePath){
        File meta= new File(completeNotePath + File.separator + META);
        File manifest=new File(completeNotePath + File.separator + "manifest.xml");
        File settings=new File(completeNotePath + File.separator + "settings.xml");
        File stylesXML=new File(completeNotePath + File.separator + "styles.xml");
        File attachf=new File(completeNotePath + File.separator + "Attachfiles");
        File picF=new File(completeNotePath + File.separator + "Pictures");
        File thuF=new File(completeNotePath + File.separator + "Thumbnails");
        // Any one of these seven entries marks the note as new; a directory holding none of them,
        // or a missing directory, gives false.
        if(meta.exists()||manifest.exists()||settings.exists()||stylesXML.exists()||attachf.exists()||picF.exists()||thuF.exists()){
            return true;
        }
        return false;
    }
}
