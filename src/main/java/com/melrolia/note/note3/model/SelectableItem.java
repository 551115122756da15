/*
 * Pairs an int id and a name with a checked flag for one selectable entry. The constructor and
 * setter take primitives, so they only ever store non-null values in the boxed Boolean.
 */
package com.melrolia.note.note3.model;

public class SelectableItem
{
    public int id;
    public String name;
    public Boolean checked;

    public SelectableItem( int id, String name, boolean checked )
    {
        this.id = id;
        this.name =  name;
        this.checked = checked;
    }

    public String getName()
    {
        return this.name;
    }

    public Boolean getChecked()
    {
        return this.checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }
}
