/*
 * Mutable holder for one note's display data: type, time, title, content, path, a checked flag and
 * a locked flag, with zero, empty-string and false defaults from the constructor.
 */
package com.melrolia.note;

public class NoteViewHolder {
    private int type;
    private long time;
    private String title;
    private String content;
    private String path;
    public boolean checked;
    private boolean locked;
    
    public NoteViewHolder(){
        type = 0;
        time = 0;
        title = "";
        content = "";
        path = "";
        checked = false;
        locked = false;
    }

    @Override
    public Object clone() {
        // Delegates to copy instead of Object.clone, so no CloneNotSupportedException arises even
        // though the class does not implement Cloneable.
        return copy();
    }
    
    public void setChecked(boolean checked){
        this.checked = checked;
    }
    
    public boolean isChecked(){
        return checked;
    }
    
    public void setType(int type){
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
     
    public void setTitle(String title){
        this.title = title;
    }
    
    public String getTitle(){
        return title;
    }
    
    public void setTime(long time){
        this.time = time;
    }
    
    public long getTime(){
        return time;
    }
    
    public void setContent(String content){
        this.content = content;
    }
    
    public String getContent(){
        return content;
    }
    
    public void setPath(String path){
        this.path = path;
    }
    
    public String getPath(){
        return path;
    }
    
    public NoteViewHolder copy(){
        // Builds a new holder and assigns checked, time, path, content, title and type; the
        // strings are shared references, and String values cannot change.
        NoteViewHolder copy = new NoteViewHolder();
        copy.checked = checked;
        copy.time = time;
        copy.path = path;
        copy.content = content;
        copy.title = title;
        copy.type = type;
        return copy;
    }
}
