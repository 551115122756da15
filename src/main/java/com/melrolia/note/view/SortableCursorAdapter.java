/*
 * A cursor adapter that lets a drag-sort list reorder and remove rows without touching the cursor,
 * by keeping a map from displayed position to cursor position. getItem, getItemId, getView and
 * getDropDownView translate their position through this map, where a missing key means the
 * position is unchanged. drop and remove rewrite the map and then notify the list. Swapping or
 * changing the cursor discards both the map and the removed rows.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class SortableCursorAdapter extends CursorAdapter implements
        DragSortListView.DragSortListener {

    /**
     * Displayed position to cursor position; only entries that differ are kept, because
     * removeIdentityMappings deletes the rest.
     */
    private SparseIntArray positions = new SparseIntArray();
    /**
     * Cursor positions hidden by remove; their number is taken off the cursor count in getCount.
     */
    private ArrayList<Integer> removedPositions = new ArrayList<Integer>();

    public SortableCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }
    
    @Override
    public Cursor swapCursor(Cursor c) {
        Cursor ret = super.swapCursor(c);
        // A new cursor has its own row order, so the old map would point at the wrong rows.
        clearMappings();
        return ret;
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        clearMappings();
    }

    private void clearMappings() {
        positions.clear();
        removedPositions.clear();
    }

    @Override
    public Object getItem(int i) {
        return super.getItem(positions.get(i, i));
    }
    
    @Override
    public long getItemId(int i) {
        return super.getItemId(positions.get(i, i));
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(positions.get(position, position), convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(positions.get(position, position), convertView, parent);
    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            // Example: moving 1 to 3 with no earlier moves gives entries 1 and 2 cursor rows 2 and
            // 3, and entry 3 gets row 1, so the display order is 0, 2, 3, 1.
            int origFrom = positions.get(from, from);
            if (from > to) {
                for (int i = from; i > to; --i) {
                    positions.put(i, positions.get(i - 1, i - 1));
                }
            } else {
                for (int i = from; i < to; ++i) {
                    positions.put(i, positions.get(i + 1, i + 1));
                }
            }

            positions.put(to, origFrom);
            removeIdentityMappings();
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(int which) {
        // The row is recorded as removed before getCount is read, so count is already the new,
        // smaller total. Example: removing display 1 of 4 rows gives a count of 3, and entries 1
        // and 2 take rows 2 and 3.
        int origPos = positions.get(which, which);
        
        // Add this to the list of "removed" positions
        if (!removedPositions.contains(origPos)) {
            removedPositions.add(origPos);
        }

        int count = getCount();
        for (int i = which; i < count; ++i) {
            positions.put(i, positions.get(i + 1, i + 1));
        }
        positions.delete(count);
        removeIdentityMappings();
        notifyDataSetChanged();
    }

    @Override
    public void drag(int from, int to) {
    }

    private void removeIdentityMappings() {
        // Keys are collected first and deleted afterwards, because deleting during the scan would
        // shift the indexes that keyAt and valueAt use.
        ArrayList<Integer> keysToRemove = new ArrayList<Integer>();
        int size = positions.size();
        for (int i = 0; i < size; ++i) {
            if (positions.keyAt(i) == positions.valueAt(i)) {
                keysToRemove.add(positions.keyAt(i));
            }
        }
        for (int i = 0, keysCount = keysToRemove.size(); i < keysCount; ++i) {
            positions.delete(keysToRemove.get(i));
        }
    }

    @Override
    public int getCount() {
        return super.getCount() - removedPositions.size();
    }
}
