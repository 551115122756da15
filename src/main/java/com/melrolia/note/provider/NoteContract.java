/*
 * Holds the content URIs for the provider's notes, tags and note–tag link tables, each matching a
 * path registered in NotePadProvider's URI matcher.
 */
package com.melrolia.note.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NoteContract implements BaseColumns{
        public static final Uri    NOTES_CONTENT_URI    = Uri.parse("content://com.melrolia.provider.Note/notes");
        public static final Uri    TAGS_CONTENT_URI    = Uri.parse("content://com.melrolia.provider.Note/tags");
        public static final Uri    NOTES_TAGS_CONTENT_URI    = Uri.parse("content://com.melrolia.provider.Note/notes_tags");

}
