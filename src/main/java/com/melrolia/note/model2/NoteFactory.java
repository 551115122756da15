/*
 * Static helpers that build NoteEditor instances from file paths and read note metadata from a
 * note directory. The open and create helpers split a path at its last separator into a directory
 * part, which keeps the trailing separator, and a file name. A note directory is recognised by the
 * presence of any one of its standard entries.
 */
package com.melrolia.note.model2;

import com.melrolia.odf.style2.MetaPart;
import com.melrolia.note.layout.NoteEditor;

import java.io.File;
import java.io.FileInputStream;

public class NoteFactory {

    public static Note2 openNote(String path, String displayName, int[] dims) {
        // For "/sd/notes/a.note" the anchor is "/sd/notes/" and the name is "a.note". With no
        // separator, i is -1, so the anchor is empty and the whole path becomes the name.
        int i = path.lastIndexOf(File.separator);
        String anchor = path.substring(0, i + 1);
        String fileName = path.substring(i + 1);

        NoteEditor note = new NoteEditor(anchor, fileName, displayName, dims);
        // An opened note is cleared with clearAll before it is returned.
        note.clearAll();
        return note;
    }

    public static Note2 createNoteFromPath(String path, int[] dims) {
        int i = path.lastIndexOf(File.separator);
        String anchor = path.substring(0, i + 1);
        String fileName = path.substring(i + 1);

        NoteEditor note = new NoteEditor(anchor, fileName, dims);
        return note;
    }

    public static Note2 createNote(String anchor, String fileName, int[] rect) {
        // The anchor is split here, and fileName goes into the third constructor slot, the one
        // openNote fills with displayName.
        int i = anchor.lastIndexOf(File.separator);
        String dir = anchor.substring(0, i + 1);
        String name = anchor.substring(i + 1);

        NoteEditor note = new NoteEditor(dir, name, fileName, rect);
        return note;
    }

    public static NoteElement createElement(Note2 note, NoteType type) {
        // The note must be a NoteEditor; any other Note2 implementation throws ClassCastException.
        NoteEditor editor = (NoteEditor) note;
        return editor.createItemFrom(type);
    }

    /**
     * Returns null when meta.xml is missing or cannot be opened. Otherwise MetaPart reads the
     * stream, and its properties are returned.
     */
    public static NoteInfo loadNoteInfo(String dir) {

        File metaFile = new File(dir + File.separator + "meta.xml");

        if (!metaFile.exists())
            return null;

        FileInputStream fin = null;
        try {
            fin = new FileInputStream(metaFile);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        MetaPart meta = new MetaPart(fin);

        meta.load();

        return meta.getProperties();
    }

    public static boolean isNoteDirectory(String path) {
        File meta = new File(path + File.separator + "meta.xml");
        File mani = new File(path + File.separator + "manifest.xml");
        File settings = new File(path + File.separator + "settings.xml");
        File styles = new File(path + File.separator + "styles.xml");
        File attfiles = new File(path + File.separator + "Attachfiles");
        File pictures = new File(path + File.separator + "Pictures");
        File thumbnails = new File(path + File.separator + "Thumbnails");
        // True when any one of the seven entries exists.
        return meta.exists() || mani.exists() || settings.exists() ||
                styles.exists() || attfiles.exists() || pictures.exists() || thumbnails.exists();
    }
}
