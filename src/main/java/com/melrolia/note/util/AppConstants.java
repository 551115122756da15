/*
 * Holds fixed analytics label tables indexed by position: one shared by events and stat keys, one
 * shared by pages and activity stats. Each alias field refers to the same array as its source, so
 * a change to an element through either name shows under both.
 */
package com.melrolia.note.util;

/**
 * Analytics labels passed to StatsReporter. Event labels are the same names the callers report
 * with onDataEvent; events and editor keys share one list, and pages share another.
 */
public class AppConstants {

    private AppConstants() {
    }

    /**
     * Callers pick a label by index, so the position of each entry, noted at the end of its line,
     * must not shift; new labels belong at the end.
     */
    public static final String[] EVENT_NAMES = {
        "event_0",                        // 0
        "event_1",                        // 1
        "sorting_date_btn",               // 2
        "sorting_title_btn",              // 3
        "sorting_book_btn",               // 4
        "sorting_tag_btn",                // 5
        "event_6",                        // 6
        "add_note_button",                // 7
        "select_btn",                     // 8
        "new_folder_btn",                 // 9
        "search_btn",                     // 10
        "copy_btn",                       // 11
        "move_btn",                       // 12
        "delete_btn",                     // 13
        "tutorial_btn",                   // 14
        "refresh_btn",                    // 15
        "about_btn",                      // 16
        "search_title_btn",               // 17
        "search_all_btn",                 // 18
        "event_19",                       // 19
        "event_20",                       // 20
        "event_21",                       // 21
        "edit_mode_add_page_btn",         // 22
        "edit_mode_add_voice_note_btn",   // 23
        "voice_tage_btn",                 // 24
        "edit_mode_text_btn",             // 25
        "edit_mode_drawing_btn",          // 26
        "edit_mode_handwriting_btn",      // 27
        "edit_mode_object_btn",           // 28
        "object_image",                   // 29
        "edit_mode_undo_btn",             // 30
        "edit_mode_redo_btn",             // 31
        "edit_mode_save_btn",             // 32
        "edit_mode_rename_btn",           // 33
        "edit_mode_delete_page_btn",      // 34
        "edit_mode_share_btn",            // 35
        "edit_mode_export_btn",           // 36
        "edit_mode_background_btn",       // 37
        "edit_mode_encryption_btn",       // 38
    };

    /**
     * Same array object as EVENT_NAMES, not a copy, so index n gives the same label through both
     * names.
     */
    public static final String[] STAT_KEYS = EVENT_NAMES;

    /**
     * Indexed by position like EVENT_NAMES; the trailing ids are only comments and are read by no
     * code here.
     */
    public static final String[] PAGE_NAMES = {
        "about",                // 0, id 435
        "note_list",            // 1, id 431
        "file_list",            // 2
        "select_mode",          // 3, id 432
        "search",               // 4
        "template_select",      // 5, id 436
        "note_edit_tools",      // 6, id 437
        "note_view",            // 7, id 438
        "about_page",           // 8, id 4315
    };

    /**
     * Both aliases below refer to the PAGE_NAMES array itself, so statKeys[1] and
     * STAT_ACTIVITY_NAMES[1] both read "note_list".
     */
    public static final String[] statKeys = PAGE_NAMES;

    public static final String[] STAT_ACTIVITY_NAMES = PAGE_NAMES;
}
