/*
 * Checks the note provider's uris for notes, tags and the links between them through a plain
 * ContentResolver, with no other app code in between. insertTag and insertNote add rows, a note's
 * tag_id value holding a comma-separated list of tag ids that the provider turns into link rows,
 * and count returns how many rows a uri and selection yield. The tests follow links from a tag to
 * its notes and from a note to its tags, check that deleting a tag or a note removes its links and
 * that renaming keeps them, and read the notebook-sorted and tag-sorted views.
 */
package com.melrolia.note.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotePadProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The provider authority; the tests append sub-paths such as notes/tag and tags_sort to it.
     */
    private final Uri base = Uri.parse("content://com.melrolia.provider.Note");

    private long insertTag(String name) {
        ContentValues v = new ContentValues();
        v.put("tag_name", name);
        return ContentUris.parseId(resolver.insert(Uri.withAppendedPath(base, "notes/tag"), v));
    }

    private long insertNote(String title, long parent, String tagIds) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("parent", parent);
        // Null leaves tag_id out of the values entirely, giving an untagged note.
        if (tagIds != null) v.put("tag_id", tagIds);
        return ContentUris.parseId(resolver.insert(NoteContract.NOTES_CONTENT_URI, v));
    }

    private int count(Uri uri, String selection) {
        try (Cursor c = resolver.query(uri, null, selection, null, null)) {
            // try-with-resources closes the cursor once the count is read.
            return c.getCount();
        }
    }

    @Test
    public void notesTagsAndTheirLinks() {
        long work = insertTag("work");
        long home = insertTag("home");
        // Links plan to both tags; with tag ids 1 and 2 the value passed is "1,2".
        long note = insertNote("plan", 0, work + "," + home);
        insertNote("other", 0, null);

        // type=0 matches both notes though neither insert set a type, so notes get type 0 by
        // default.
        assertEquals(2, count(NoteContract.NOTES_CONTENT_URI, "type=0"));
        try (Cursor c = resolver.query(Uri.withAppendedPath(
                ContentUris.withAppendedId(Uri.parse(base + "/tag/#"), work), "notes"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("plan", c.getString(c.getColumnIndex("title")));
            assertEquals(1, c.getCount());
        }
        // The note's tags uri, built the same way as note/#/<id>/tags, lists both linked tags.
        assertEquals(2, count(Uri.withAppendedPath(
                ContentUris.withAppendedId(Uri.parse(base + "/note/#"), note), "tags"), null));

        // Deleting a tag also deletes its links.
        resolver.delete(ContentUris.withAppendedId(NoteContract.TAGS_CONTENT_URI, work), null, null);
        // Only the home tag row is left.
        assertEquals(1, count(Uri.withAppendedPath(base, "notes/tag"), null));
        // Only the link between plan and home remains.
        assertEquals(1, count(Uri.withAppendedPath(base, "notes/tag_and_note"), null));
        // Deleting a note by its uri, as the editor does when its files are gone, deletes its links too.
        resolver.delete(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, note), null, null);
        // The plan-home link went with the note, so no links are left.
        assertEquals(0, count(Uri.withAppendedPath(base, "notes/tag_and_note"), null));
    }

    @Test
    public void renamingANoteKeepsItsTags() {
        long work = insertTag("work");
        long note = insertNote("plan", 0, String.valueOf(work));
        ContentValues title = new ContentValues();
        title.put("title", "plan B");
        // The update carries only the title, no tag_id, and the single link must still be there
        // afterwards.
        resolver.update(ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, note), title, null, null);
        assertEquals(1, count(Uri.withAppendedPath(
                ContentUris.withAppendedId(Uri.parse(base + "/note/#"), note), "tags"), null));
    }

    @Test
    public void sortedViewsByNotebookAndByTag() {
        ContentValues book = new ContentValues();
        book.put("title", "Travel");
        // Type 1 makes this row a notebook, which the two notes below name as their parent.
        book.put("type", 1);
        long bookId = ContentUris.parseId(resolver.insert(NoteContract.NOTES_CONTENT_URI, book));
        long tag = insertTag("trip");
        long tagged = insertNote("tagged", bookId, String.valueOf(tag));
        insertNote("untagged", bookId, null);

        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "notebook_sort"), null, null, null, null)) {
            // The notebook view gives a row per note in the notebook, two here, each carrying the
            // notebook's title as bookname.
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Travel", c.getString(c.getColumnIndex("bookname")));
        }
        // The tag view lists tagged notes, then the untagged ones.
        try (Cursor c = resolver.query(Uri.withAppendedPath(base, "tags_sort"), null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // The tagged note comes first, and its _id column is the note's own id.
            assertEquals("tagged", c.getString(c.getColumnIndex("title")));
            assertEquals(tagged, c.getLong(c.getColumnIndex("_id")));
        }
    }
}
