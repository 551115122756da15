package com.melrolia.note.view.chips;

import android.net.Uri;

/**
 * A recipient as a chip holds it: the name shown and the address it stands for.
 */
public class RecipientEntry {

	private final int entryType;
	private final String displayName;
	private final String destination;
	private final int destinationType;
	private final String destinationLabel;
	private final long contactId;
	private final long dataId;
	private final Uri photoThumbnailUri;
	private final boolean valid;

	public RecipientEntry(int entryType, String displayName, String destination,
			int destinationType, String destinationLabel, long contactId, long dataId,
			Uri photoThumbnailUri, boolean valid) {
		this.entryType = entryType;
		this.displayName = displayName;
		this.destination = destination;
		this.destinationType = destinationType;
		this.destinationLabel = destinationLabel;
		this.contactId = contactId;
		this.dataId = dataId;
		this.photoThumbnailUri = photoThumbnailUri;
		this.valid = valid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDestination() {
		return destination;
	}
}
