package com.melrolia.note.model;

public class NoteBlock {
    private int index;
    private String pageFile;
    
    public NoteBlock() {
        index = 0;
        pageFile = "";
    }
    
    /**
     * Stores f as given, so getPageFile can return null here, unlike after the no-argument
     * constructor.
     */
    public NoteBlock(int i, String f) {
        index = i;
        pageFile = f;
    }
    
    public String getPageFile() {
        return pageFile;
    }

}
