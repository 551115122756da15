/*
 * Orders cursor rows for display without moving the rows themselves. load copies each row's sort
 * value, modified time and type into SortItems together with the original row index, then sorts
 * them; getOriginalIndex maps a display position back to a cursor row. Rows are grouped by type,
 * highest type first, then ordered by value in the chosen direction. One shared instance holds all
 * of this state, and each load replaces the items as well as the direction and collator that both
 * comparators read.
 */
package com.melrolia.note.util;

import android.database.Cursor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class NoteSorter {

    /**
     * value is a String or a Long depending on the sort key. modified is filled for every sort
     * key except modified.
     */
    public class SortItem {
        public Object modified;
        public Object value;
        public int    index;
        public int    type;
    }

    /**
     * Column to sort on; "modified" sorts numerically and every other key sorts as text.
     */
    private String sortKey;
    private boolean ascending = true;
    private Cursor cursor;
    /**
     * The sorted view, cleared and rebuilt by each load.
     */
    private ArrayList<SortItem> items = new ArrayList<SortItem>();
    /**
     * Locale-aware string ordering set by load and used by byTitle.
     */
    private Comparator collator;
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static NoteSorter instance = null;

    private NoteSorter() {

    }

    public static NoteSorter getInstance() {
        if (instance == null) {
            instance = new NoteSorter();
        }

        return instance;
    }

    /**
     * The cursor is walked from its first row and left positioned past its last row; a null or
     * empty cursor leaves no items.
     */
    public void load(Cursor cursor, String sortKey, Locale locale, boolean ascending) {

        this.cursor = cursor;
        this.sortKey = sortKey;
        this.ascending = ascending;

        this.collator = Collator.getInstance(locale);
        this.items.clear();

        sortItems();
    }

    private void sortItems() {

        boolean sortByModified = false;
        if (cursor != null && (cursor.getCount() > 0)) {
            // Throws if the cursor lacks the sort column; the branches for keys other than
            // "modified" also need the modified and type columns.
            int valueIndex = cursor.getColumnIndexOrThrow(sortKey);
            if (sortKey.equals("title")) {
                cursor.moveToFirst();
                for (int i = 0; !cursor.isAfterLast(); i ++) {
                    SortItem item = new SortItem();
                    item.value = cursor.getString(valueIndex);
                    item.modified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
                    item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    item.index = i;
                    items.add(item);
                    cursor.moveToNext();
                }
            } else if (sortKey.equals("modified")) {
                // Values here are Longs, matching the casts in byModified, while the other
                // branches store Strings for byTitle.
                sortByModified = true;
                cursor.moveToFirst();
                for (int i = 0; !cursor.isAfterLast(); i ++) {
                    SortItem item = new SortItem();
                    item.value = cursor.getLong(valueIndex);
                    item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    item.index = i;
                    items.add(item);
                    cursor.moveToNext();
                }
            } else {
                cursor.moveToFirst();
                for (int i = 0; !cursor.isAfterLast(); i ++) {
                    SortItem item = new SortItem();
                    item.value = cursor.getString(valueIndex);
                    item.modified = cursor.getLong(cursor.getColumnIndexOrThrow("modified"));
                    item.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
                    item.index = i;
                    items.add(item);
                    cursor.moveToNext();
                }
            }
        }

        if (!items.isEmpty()) {
            if (sortByModified) {
                Collections.sort(items, byModified);
            } else {
                Collections.sort(items, byTitle);
            }
        }
     }

    public Comparator<SortItem> byModified = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            SortItem l = (SortItem) lhs;
            SortItem r = (SortItem) rhs;

            int result = 0;
            if (l.type == r.type) {
                if (ascending) {
                    // Ascending with values 5 and 9 gives signum(-4) = -1, so the older row comes
                    // first; descending swaps the operands.
                    result = signum((Long)l.value - (Long)r.value);
                } else {
                    result = signum((Long)r.value - (Long)l.value);
                }
            } else {
                // Different types ignore the direction: left type 2 against right type 1 gives -1,
                // so the higher type sorts first.
                result = r.type - l.type;
            }

            return result;
        }
    };

    public Comparator<SortItem> byTitle = new Comparator() {
        public int compare(Object lhs, Object rhs) {

            SortItem l = (SortItem) lhs;
            SortItem r = (SortItem) rhs;

            int result = 0;
            if (l.type == r.type) {
                if (ascending) {
                    result = collator.compare((String)l.value, (String)r.value);
                    // Equal text falls back to the modified time in the same direction.
                    if (result == 0) {
                        result = signum((Long)l.modified - (Long)r.modified);
                    }
                    } else {
                        result = collator.compare((String)r.value, (String)l.value);
                        if (result == 0) {
                            result = signum((Long)r.modified - (Long)l.modified);
                        }
                    }
            } else {
                result = r.type - l.type;
            }

            return result;
        }
    };

    /**
     * Reduces a long difference to -1, 0 or 1 so it fits the int a Comparator returns.
     */
    private int signum(long val) {
        return (val > 0) ? 1 : (val < 0) ? -1 : 0;
    }

    /**
     * position must be below the number of loaded rows; the result is the cursor row position to
     * move to.
     */
    public int getOriginalIndex(int position) {
        return items.get(position).index;
    }
}
