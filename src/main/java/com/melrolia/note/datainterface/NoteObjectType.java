/*
 * Lists the kinds of note object, each tied to the string that marks it in XML, and maps a kind to
 * one of three border-drawing styles.
 */
package com.melrolia.note.datainterface;

import android.util.Log;

public enum NoteObjectType {
	NOTE_TEXT_BOX("note-text-box"),
	NOTE_TEXT_BOX_SINGLE_LINE("note-text-box-single-line"),
	NOTE_EDIT_TEXT("note-edit-text"),
	NOTE_TEXT_TITLE("note-text-title"),
	NOTE_TIME("note-time"),
	NOTE_DATE("note-date"),
	NOTE_LOCATION("note-location"),
	NOTE_CONTACT("note-contact"), 
	NOTE_WEATHER("note-weather"), 
	NOTE_WEATHER_COMPLEX("note-weather-complex"),
	NOTE_IMAGE("note-image"), 
	NOTE_IMAGE_CLIPARTS("note-image-cliparts"),
	NOTE_MAP("note-map"),
	NOTE_SCRAWL("note-scrawl"), 
	NOTE_CONTINUS("note-continus"),
	NOTE_SHAPE("note-shape"), 
	NOTE_RECROD("note-recrod"),
	NOTE_REMINDER("note-reminder"),
	NOTE_UNKONOWN("note-unknown");

	// Frame type, draw different paint border for object
	public static final int FRAME_TYPE_TEXT = 0;// Text object owns one
												// textview,such as date/time
												// button
	public static final int FRAME_TYPE_IMAGE = 1;// image object, such as image
													// record/shanpshot/etc
	public static final int FRAME_TYPE_SHAPE = 2;// shape object

	// flag in xml
	public String mValue;
	private static final String TAG = "NoteObjectType";

	private NoteObjectType(String value) {
		this.mValue = value;
	}

	public static NoteObjectType getType(String str) {
		NoteObjectType[] values = NoteObjectType.values();
		for (NoteObjectType value : values) {
			// Linear scan in declaration order with case-sensitive matching; an unmatched or null
			// string gives null rather than NOTE_UNKONOWN, so callers must handle null.
			if (value.mValue.equals(str))
				return value;
		}
		Log.d(TAG, "Undefine type " + str);
		return null;
	}

	public static int getDrawFrameType(NoteObjectType type) {
		// Image-like kinds give FRAME_TYPE_IMAGE and NOTE_SHAPE gives FRAME_TYPE_SHAPE; all
		// others, NOTE_RECROD and NOTE_UNKONOWN included, fall to FRAME_TYPE_TEXT, and a null type
		// throws NullPointerException.
		switch (type) {
		case NOTE_IMAGE:
		case NOTE_IMAGE_CLIPARTS:
		case NOTE_MAP:
		case NOTE_SCRAWL:
		case NOTE_CONTINUS:
		case NOTE_REMINDER:
			return FRAME_TYPE_IMAGE;
		case NOTE_SHAPE:
			return FRAME_TYPE_SHAPE;
		default:
			return FRAME_TYPE_TEXT;
		}

	}

}
