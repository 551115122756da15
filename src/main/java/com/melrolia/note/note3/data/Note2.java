/*
 * Holds one note row read from a cursor, plus display state set by whoever shows the list, and
 * formats its modification time. NoteQueries.buildNote fills the row fields through the setters.
 * buildDateSpan puts a tinted short date in front of the content, and formatModifiedDate gives a
 * long day, month and year string. isEncrypted checks the file system on each call rather than
 * trusting a stored value.
 */
package com.melrolia.note.note3.data;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.melrolia.note.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A note row read from the provider, plus display state such as selection, group-start flag and
 * joined tag names.
 */
public class Note2
{
    /**
     * Taken from the note_id column when the cursor has one, otherwise from _id.
     */
    private long id;

    private int type;

    private String folderPath;

    private long parentId;

    private String title;

    private String content;

    /**
     * Epoch milliseconds, formatted directly by SimpleDateFormat in both date methods.
     */
    private long modified;

    private String notebookName;

    /**
     * Comma-joined tag names with empty names skipped, or an empty string when there are none or
     * the lookup failed.
     */
    private String tags;

    /**
     * Holds the folder path when NoteFactory treats it as a note directory, otherwise the
     * screen_short_cut column.
     */
    private String noteText;

    private boolean selected;

    private boolean groupStart;

    private boolean encrypted;

    /**
     * Recomputed on every call by testing for an encrypt.ml entry inside folderPath, and the field
     * is overwritten each time.
     */
    public boolean isEncrypted() {
        File file = new File(folderPath+ "//encrypt.ml");
        encrypted = file.exists()? true : false;
        return encrypted;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String p) {
        folderPath = p;
    }

    public String getNotebookName()
    {
        return notebookName;
    }

    public void setNotebookName(String notebookName)
    {
        this.notebookName = notebookName;
    }

    public boolean isGroupStart()
    {
        return groupStart;
    }
    
    public void setGroupStart( boolean groupStart )
    {
        this.groupStart = groupStart;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getParentId()
    {
        return this.parentId;
    }

    public void setParentId(long parentId)
    {
        this.parentId = parentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public void setNoteText( String noteText)
    {
        this.noteText = noteText;
    }


    public String getNoteText()
    {
        return this.noteText;
    }

    public void setModified(long modified)
    {
        this.modified = modified;
    }

    public void setTags( String tags )
    {
        this.tags = tags;
    }

    public String getTags()
    {
        return tags;
    }

    /**
     * The date part is yyyy-MM-dd, which is 10 characters for a four-digit year, so only positions
     * 0 to 9 are coloured. The space and the content stay in the default colour.
     * Exclusive-exclusive means text inserted at the span edges does not take the colour.
     */
    public SpannableStringBuilder buildDateSpan(Context context)
    {
        Locale current = context.getResources().getConfiguration().locale;
        String date = new SimpleDateFormat("yyyy-MM-dd", current).format(modified);

        String full = date + " " + content;

        SpannableStringBuilder builder = new SpannableStringBuilder(full);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                R.color.note_date_color)), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }
    
    public String formatModifiedDate(Context context)
    {
       // Spells out the month name in the default locale, for example day, then the full month,
       // then the year.
       return new SimpleDateFormat( "dd MMMM yyyy" , Locale.getDefault()).format(modified);
    }
}
