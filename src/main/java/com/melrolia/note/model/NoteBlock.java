package com.melrolia.note.model;

public class NoteBlock {
    private int order;
    private String text;
    
    public NoteBlock() {
        order = 0;
        text = "";
    }
    
    /**
     * Stores t as given, so getText can return null here, unlike after the no-argument
     * constructor.
     */
    public NoteBlock(int o, String t) {
        order = o;
        text = t;
    }
    
    public String getText() {
        return text;
    }

}
