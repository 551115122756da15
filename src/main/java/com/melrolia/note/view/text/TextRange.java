/*
 * Mutable holder for a start and an end offset.
 */
package com.melrolia.note.view.text;

public class TextRange {
	public int start;
	public int end;
}
