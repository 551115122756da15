/*
 * Provides static helpers that turn provider cursor rows into Note2 and NoteSummary objects and
 * count notes for list subtitles. buildNote reads the current row of a cursor the caller owns and
 * runs one more tag query per note. readListItem reads a notebook or tag row and fills its
 * subtitle with a count from another query. When these secondary queries fail, the result falls
 * back to empty tag text or a count of zero.
 */
package com.melrolia.note.note3.store;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melrolia.note.R;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.note3.data.FilterType;
import com.melrolia.note.note3.data.Note2;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.provider.NoteContract;

public class NoteQueries
{

    /**
     * Reads only the cursor's current row and neither moves nor closes it. note_id is used as the
     * id when that column exists, otherwise _id.
     */
    public static Note2 buildNote(Context context, Cursor result)
    {
        Note2 note2 = new Note2();

        int idIndex = result.getColumnIndex("note_id");
        if ( idIndex > -1 )
        {
            note2.setId(result.getLong( idIndex ));
        }
        else
        {
            note2.setId(result.getLong( result.getColumnIndex("_id")));
        }

        note2.setType(result.getInt(result.getColumnIndex("type")));
        note2.setParentId(result.getLong(result.getColumnIndex("parent")));
        note2.setTitle(result.getString(result.getColumnIndex("title")));
        note2.setContent(result.getString(result.getColumnIndex("content")));
        note2.setModified(result.getLong(result.getColumnIndex("modified")));
        note2.setFolderPath(result.getString(result.getColumnIndex("note")));

        // Tags are fetched for the id chosen above, so a cursor with note_id looks them up by that
        // value.
        String tags = getTagNames(context, note2.getId());
        note2.setNoteText(getNoteText(result));
        note2.setTags(tags);

        return note2;
    }
    
    private static String getNoteText(Cursor cursor)
    {
        String noteText = cursor.getString(cursor.getColumnIndex("note"));

        if (!NoteFactory.isNoteDirectory(noteText))
        {
            noteText = cursor.getString(cursor.getColumnIndex("screen_short_cut"));
        }
        return noteText;
    }

    /**
     * Joins the first column of each row from the note's tags URI with commas and skips empty
     * names, so rows work, empty and home give "work,home". An exception returns whatever was
     * joined before it, often an empty string.
     */
    public static String getTagNames(final Context context, final long id)
    {
        String tagNames = "";

        try
        {
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.melrolia.provider.Note/note/#"), id);
            uri = Uri.withAppendedPath(uri, "tags");

            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                String tag = c.getString(0);
                if (!TextUtils.isEmpty(tag))
                {
                    if (!TextUtils.isEmpty(tagNames))
                    {
                        tagNames += ",";
                    }
                    tagNames += tag;
                }

                c.moveToNext();
            }

            c.close();
        }
        catch (Exception e)
        {

        }

        return tagNames;
    }

    /**
     * Only NOTEBOOKS and TAGS fill in text. Any other filter type, null included, gives an empty
     * title and subtitle around the _id.
     */
    public static NoteSummary readListItem(Context mContext, Cursor c, FilterType filterType)
    {
        long nbid = c.getLong(c.getColumnIndex("_id"));
        String title = "";
        String subtitle = "";
        if (filterType == FilterType.NOTEBOOKS)
        {
            title = c.getString(c.getColumnIndex("title"));
            subtitle = NoteQueries.countNotes(mContext, nbid);
        }
        else if (filterType == FilterType.TAGS)
        {
            title = c.getString(c.getColumnIndex("tag_name"));
            subtitle = NoteQueries.countTagNotes(mContext, nbid);
        }

        return new NoteSummary(nbid, title, subtitle);
    }

    /**
     * Counts the rows whose parent equals id and formats the count into the num_notes resource. A
     * failed query counts as zero.
     */
    public static String countNotes(Context context, long id)
    {
        int count = 0;
        try
        {
            Cursor c = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                    "parent= ?", new String[] {
                        "" + id
                    }, null);

            count = c.getCount();
            c.close();
        }
        catch (Exception e)
        {
            count = 0;
        }

        return String.format( context.getResources().getString(R.string.num_notes), count);
    }

    /**
     * Counts every row on the tag's notes URI, including rows with an empty path, which
     * NoteLookup.getTagNotePaths leaves out.
     */
    private static String countTagNotes(Context context, long id)
    {
        int count = 0;
        try
        {
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://com.melrolia.provider.Note/tag/#"), id);
            uri = Uri.withAppendedPath(uri, "notes");
            Cursor c = context.getContentResolver().query(uri, null, null, null, null);
            count = c.getCount();
            c.close();
        }
        catch (Exception e)
        {
            count = 0;
        }

        return String.format( context.getResources().getString(R.string.num_notes), count);
    }

    /**
     * Accepts null and swallows any exception from close, so it can be called unconditionally.
     */
    public static void closeCursor(Cursor cursor)
    {
        try
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        catch (Exception e)
        {

        }
    }

}
