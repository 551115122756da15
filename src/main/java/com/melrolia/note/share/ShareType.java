package com.melrolia.note.share;

/**
 * Kinds of share that the page picker echoes back in its "type" extra.
 */
public final class ShareType {

	/** Selected pages are shared as PNG images through ShareNoteTask. */
	public static final int DEFAULT_TYPE = 0;

	private ShareType() {
	}
}
