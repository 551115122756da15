/*
 * Commands the undo system can build, grouped by what they change, each given an undoable and a
 * persistent flag by the constructor. All are marked undoable; only NOTE_DATA_ADDNEWSCREEN and
 * NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR are marked persistent.
 */
package com.melrolia.note.undo;

public enum ActionType {
	// command for note data
    NOTE_DATA_ADDNEWSCREEN(true, true),
    NOTE_DATA_REMOVESCREEN(true,false),
    NOTE_DATA_MOVESCREEN(true,false),
	NOTE_DATA_COPYSCREEN(true,false),
	// command for screen
	NOTE_SCREEN_ADDOBJECT(true,false),
	NOTE_SCREEN_REMOVEOBJECT(true,false),
	NOTE_SCREEN_MOVEOBJECTTOP(true,false),
	NOTE_SCREEN_MOVEOBJECTBOTTOM(true,false),
	NOTE_SCREEN_MOVEOBJECTUP(true,false),
	NOTE_SCREEN_MOVEOBJECTDOWN(true,false),
	NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR(true, true),
	NOTE_SCREEN_SETBACKGROUND(true,false),
	// text symbol
	SET_TEXT_SYMBLE(true, false),
    // command for note object
	NOTE_OBJECT_MOVE(true,false),
	NOTE_OBJECT_RESIZE(true,false),
	NOTE_OBJECT_SETROTATE(true,false),
	NOTE_OBJECT_SETTEXT(true,false),
	NOTE_OBJECT_SETIMAGE(true,false),
	NOTE_OBJECT_SETSHAPECONTENTEDIT(true, false),
	NOTE_OBJECT_SETTEXTBOXBACKGROUND(true,false),
	// command for drawpanel
    NOTE_BRUSH_DRAW(true,false),
    NOTE_BRUSH_CLEAR(true,false);

    private boolean undoable = false;
    private boolean persistent = false;

    ActionType(boolean undoable, boolean persistent) {
        this.undoable = undoable;
        this.persistent = persistent;
    }
}
