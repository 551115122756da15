/*
 * Provides static queries on the note content provider that turn a notebook or tag id into the
 * folder paths of its notes, and test those folders for an encrypt.ml marker. Notebook lookups
 * take two steps. getChildNoteIds lists the rows whose parent equals the id, then getNotePath
 * fetches each row's note column with one query per child. Tag lookups read the note column
 * straight from the tag's notes URI. Query errors are printed and yield empty lists or null, so a
 * failed lookup reads as having no encrypted notes.
 */
package com.melrolia.note.note3.store;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melrolia.note.provider.NoteContract;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class NoteLookup
{

    /**
     * True when a file or directory named encrypt.ml exists in the folder. The contents are not
     * read.
     */
    public static boolean isEncryptedFolder(final String notePath)
    {
        File file = new File( notePath+ File.separator+ "encrypt.ml");
        return file.exists() ? true : false;
    }

    /**
     * Stops at the first encrypted child. This costs one query for the ids plus one path query per
     * child, and it returns false for no children or a failed lookup.
     */
    public static boolean hasEncryptedNote(final Context context, final long id)
    {
        List<String> notes = getChildNotePaths( context, id );
        for ( String notePath : notes )
        {
            if ( isEncryptedFolder(notePath) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Children whose path lookup returns null are skipped, so the result can be shorter than the
     * id list. Order follows the provider's cursor.
     */
    public static List<String> getChildNotePaths( final Context context, final long id )
    {
        List<Long> children = getChildNoteIds(context, id);
        List<String> paths = new LinkedList<String>();
        for ( Long childId : children )
        {
            String path = getNotePath( context, childId );
            if ( path != null )
            {
                paths.add(path);
            }
        }

        return paths;
    }

    public static List<Long> getChildNoteIds( final Context context, final long id )
    {
        Cursor cursor = null;
        List<Long> noteIds = new LinkedList<Long>();
        try
        {
            // The id is bound as a text argument, so 42 is passed as "42".
            String[] params = new String[] { "" + id };
            cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, "parent = ?", params, null);
            if (cursor != null && cursor.moveToFirst())
            {
                // An empty cursor fails moveToFirst and skips the loop, giving an empty list.
                while (!cursor.isAfterLast())
                {
                    long childId = cursor.getLong( cursor.getColumnIndex("_id"));
                    noteIds.add( childId );
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }

        return noteIds;
    }

    /**
     * Appends the id to the notes URI to query one row and returns its note column. The result is
     * null when no row matches, when the query fails, or when that column is null.
     */
    public static String getNotePath( final Context context, final long id )
    {
        Uri noteUri = ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, id);
        String path = null;
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(noteUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                path = cursor.getString( cursor.getColumnIndex("note"));
                // Returning inside try still runs the finally block, so the cursor is closed on
                // this path too.
                return path;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }

        return null;
    }

    public static List<String> getTagNotePaths( final Context context,
                                                      final long id )
    {
        List<String> paths = new LinkedList<String>();
        Cursor cursor = null;
        try
        {
            // Appends the tag id and then a notes segment. NoteQueries.countTagNotes counts rows
            // on the same URI.
            Uri uri = ContentUris.withAppendedId(
                    Uri.parse("content://com.melrolia.provider.Note/tag/#"), id);
            uri = Uri.withAppendedPath(uri, "notes");
            cursor = context.getContentResolver().query(uri,
                                                        null, null, null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                while (!cursor.isAfterLast())
                {
                    String path = cursor.getString(cursor.getColumnIndex("note"));
                    // Drops both null and empty paths, while getChildNotePaths drops only null.
                    if ( path != null && !path.isEmpty() )
                    {
                        paths.add( path);
                    }
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if ( cursor != null )
            {
                cursor.close();
            }
        }

        return paths;
    }

    /**
     * Uses the same early-exit scan as hasEncryptedNote, but over a tag's notes, which takes a
     * single query.
     */
    public static boolean hasEncryptedTagNote(final Context context, final long id)
    {
        List<String> notePaths = getTagNotePaths( context, id );
        for ( String notePath : notePaths )
        {
            if ( isEncryptedFolder(notePath) )
            {
                return true;
            }
        }

        return false;
    }

}
