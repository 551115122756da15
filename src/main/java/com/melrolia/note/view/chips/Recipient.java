/*
 * Pairs a display name with an email address; both are fixed by the constructor and only read
 * afterwards.
 */
package com.melrolia.note.view.chips;

/**
 * One contact address with its display name.
 */
class Recipient {

	private final String displayName;
	private final String email;

	public Recipient(String displayName, String email) {
		this.displayName = displayName;
		this.email = email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}
}
