/*
 * Fills the note list's context menu, using enum ordinals as the group ID, item ID and sort order,
 * so a selected item's ID maps back to its MENU_ITEM constant by ordinal.
 */
package com.melrolia.note.utility;

import android.view.Menu;

import com.melrolia.note.R;

public class ContextMenuHelper {
    
    public static enum MENU_GROUP {
        MENU_GROUP_COMMON
    }
    
    public static enum MENU_ITEM {
        MENU_RENAME,
        MENU_COPY,
        MENU_DELETE,
        MENU_FAVORITE
    }
    
    public static void setupContextMenuForNoteList(Menu menu, boolean isFolder) {
        // The ordinal serves as both ID and order, so rename (0) is listed before delete (2).
        // Folders and notes get the same two items.
        menu.add(
            MENU_GROUP.MENU_GROUP_COMMON.ordinal(), 
            MENU_ITEM.MENU_RENAME.ordinal(), 
            MENU_ITEM.MENU_RENAME.ordinal(), 
            R.string.fih_notepad_menu_rename);
        menu.add( 
            MENU_GROUP.MENU_GROUP_COMMON.ordinal(), 
            MENU_ITEM.MENU_DELETE.ordinal(), 
            MENU_ITEM.MENU_DELETE.ordinal(),
            R.string.fih_notepad_menu_delete);
    }
}
