package com.melrolia.note.constants;

/**
 * Kinds of selection the page picker (SelectPageActivity) is opened for; the picker echoes the
 * kind back in its "type" extra, which the editor compares with DEFAULT_TYPE.
 */
public final class NoteConstants {

	/** Pages picked to be shared as images (ShareNoteTask). */
	public static final int SELECT_TYPE_PAGES = 0;

	/** Pages picked to be shared as text. */
	public static final int SELECT_TYPE_NOTE = 1;

	/** The kind used when the caller names none. */
	public static final int DEFAULT_TYPE = SELECT_TYPE_PAGES;

	private NoteConstants() {
	}
}
