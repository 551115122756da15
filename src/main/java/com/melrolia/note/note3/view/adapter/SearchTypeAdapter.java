/*
 * Supplies the three search-mode entries to a spinner from one string-resource table, and maps a
 * chosen position back to a MenuId constant. Position serves as the index into TITLES, as the item
 * id and as the ordinal into MenuId, so the three stay aligned only while their orders match.
 */
package com.melrolia.note.note3.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melrolia.note.R;

/**
 * Search mode spinner of Note3SearchActivity: 0 title, 1 tag, 2 all (names and contents).
 */
public class SearchTypeAdapter extends BaseAdapter implements SpinnerAdapter {

    /**
     * Declared in the same order as TITLES; getMenuId looks constants up by ordinal, so reordering
     * either one changes which mode a position selects.
     */
    public enum MenuId {
        ACTIONBAR_SORTBY_TITLE,
        ACTIONBAR_SORTBY_TAG,
        ACTIONBAR_SORTBY_ALL
    }

    private static final int[] TITLES = {
            R.string.note3_search_by_title,
            R.string.note3_search_by_tag,
            R.string.note3_search_all };

    private final Context context;
    private final LayoutInflater inflater;

    public SearchTypeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public MenuId getMenuId(int position) {
        // Position 2 gives ACTIONBAR_SORTBY_ALL; a position outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return MenuId.values()[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, since only its text changes per position.
        View v = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(TITLES[position]);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(TITLES[position]);
        return v;
    }
}
