package com.melrolia.note.view.chips;

import android.net.Uri;

/**
 * A recipient as a chip holds it; the chip shows its display name.
 */
public class RecipientEntry {

	private final String displayName;

	public RecipientEntry(int entryType, String displayName, String destination,
			int destinationType, String destinationLabel, long contactId, long dataId,
			Uri photoThumbnailUri, boolean valid) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
