package com.melrolia.note.view.chips;

/**
 * A recipient field that shows its committed addresses as chips.
 */
public interface ChipsEditable {

	/** Turns every committed address that is not a chip yet into one. */
	void refreshChips();

	/** Removes the chip spans and leaves their plain text. */
	void clearChips();

	/** The delete icon of a chip's entry was tapped: the selected chip is removed. */
	void onImageClick();
}
