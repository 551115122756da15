/*
 * Chooses whether a list shows all notes, notebooks or tags.
 */
package com.melrolia.note.note3.data;

public enum FilterType
{
    ALLNOTES, NOTEBOOKS, TAGS;
}
