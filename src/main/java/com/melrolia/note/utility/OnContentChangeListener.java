/*
 * Callback interface whose single no-argument method signals that some content changed.
 */
package com.melrolia.note.utility;

public interface OnContentChangeListener {
	public void onContentChange();
}
