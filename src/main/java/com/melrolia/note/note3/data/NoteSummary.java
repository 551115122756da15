/*
 * Carries the id, title and subtitle of one notebook or tag list row, plus a mutable selection
 * flag. NoteQueries.readListItem fills the subtitle with a formatted note count.
 */
package com.melrolia.note.note3.data;

public class NoteSummary
{
    private long id;

    private String title;

    private String subtitle;

    private boolean selected;

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Leaves the id at 0 and the title and subtitle null.
     */
    public NoteSummary()
    {
    
    }

    public NoteSummary(long id, String title, String subtitle)
    {
        this.id =  id;
        this.title =  title;
        this.subtitle =  subtitle;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public long getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }
}
