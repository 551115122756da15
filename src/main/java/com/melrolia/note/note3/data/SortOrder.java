package com.melrolia.note.note3.data;

/**
 * 
 * Represents the various ways in which a list of notes can be sorted.
 * 
 */
public enum SortOrder
{
    /**
     * Reordering these constants changes their ordinal() values and compareTo results.
     */
    TIME, TITLE, NOTEBOOK, TAG;
}
