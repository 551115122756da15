package com.melrolia.note.model2;

import android.util.Log;

/**
 * Each constant carries the string used as its type name, and fromTypeName maps that string back.
 */
public enum NoteType {

    /* common note object types.*/

    /** Text box object. */
    NOTE_TEXT_BOX("note-text-box"),

    /** Text box that contains a single line. */
    NOTE_TEXT_BOX_SINGLE_LINE("note-text-box-single-line"),

    /** Edit text area. */
    NOTE_EDIT_TEXT("note-edit-text"),

    /** Title area. */
    NOTE_TEXT_TITLE("note-text-title"),

    /** Time area. */
    NOTE_TIME("note-time"),

    /** Date area. */
    NOTE_DATE("note-date"),

    /** Location note object. */
    NOTE_LOCATION("note-location"),

    /** Contact object. */
    NOTE_CONTACT("note-contact"),

    /** Weather object. */
    NOTE_WEATHER("note-weather"),

    /** Weather object. */
    NOTE_WEATHER_COMPLEX("note-weather-complex"),

    /** Image object note object. */
    NOTE_IMAGE("note-image"),

    /** Cliparts object. */
    NOTE_IMAGE_CLIPARTS("note-image-cliparts"),

    /** Map note object. */
    NOTE_MAP("note-map"),

    /** scrawl pictures note object. */
    NOTE_SCRAWL("note-scrawl"),

    /** Continuous screenshot object. */
    NOTE_CONTINUS("note-continus"),

    /** Shape note object. */
    NOTE_SHAPE("note-shape"),

    /** Record note object */
    NOTE_RECROD("note-recrod"),

    /** Reminder note object */
    NOTE_REMINDER("note-reminder"),

    /* undefine types. */
    /** Undefined/undetermined note type. */
    NOTE_UNKONOWN("note-unknown");

    public String typeName;

    NoteType(String name) {
        typeName = name;
    }

    /**
     * Matches exactly and case-sensitively. An unknown name returns null, not NOTE_UNKONOWN, so
     * callers must check for null.
     */
    public static NoteType fromTypeName(String name) {
        NoteType[] elements = NoteType.values();
        for (NoteType e : elements) {
            if (e.typeName.equals(name))
                return e;
        }

        Log.d("NoteObjectType", "Undefine type " + name);
        return null;
    }

    /**
     * Image-like types return 1, NOTE_SHAPE returns 2, and every other type returns 0. A null type
     * throws NullPointerException at the switch.
     */
    public static int getLevel(NoteType type) {
        int level = 0;

        switch (type) {
            case NOTE_IMAGE:
            case NOTE_IMAGE_CLIPARTS:
            case NOTE_MAP:
            case NOTE_SCRAWL:
            case NOTE_CONTINUS:
            case NOTE_REMINDER:
                level = 1;
                break;

            case NOTE_SHAPE:
                level = 2;
                break;
        }

        return level;
    }
}
