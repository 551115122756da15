/*
 * Identifies each tutorial; TutorialManager picks layouts by it, and its name serves as a
 * preference key.
 */
package com.melrolia.note.tutorial;

public enum TutorialType {
    NOTE_LIST, TEMPLATE_PAGE, EDIT_TOOL, TOUCH_SCALE, SHOW_ALL_TUTORIAL, BRUSH_SWITCH
}
