/*
 * Feeds three view-mode titles to a spinner and tints the drop-down rows so the entry at
 * selectedPosition stands out. The closed spinner view is inflated from the parent's context,
 * while drop-down rows use the inflater built from the constructor's context. setSelectedPosition
 * must be called whenever the selection changes, or the colors keep marking the old row.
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
 * Action bar spinner of the note list: 0 all notes, 1 notebooks, 2 tags (the order of
 * NotesActivity's ViewOption). The selected entry is highlighted in the drop-down.
 */
public class ViewModeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private static final int[] TITLES = {
            R.string.note3_view_all_notes,
            R.string.note3_view_notebooks,
            R.string.note3_view_tags };

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Starts at 0, the first entry, all notes.
     */
    private int selectedPosition = 0;

    public ViewModeSpinnerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Makes the open drop-down rebind its rows so the highlight moves at once.
        notifyDataSetChanged();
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

    /** Inflated in the action bar's (dark) theme, so the title is readable on the bar. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        ((TextView) v.findViewById(android.R.id.text1)).setText(TITLES[position]);
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        TextView title = (TextView) v.findViewById(android.R.id.text1);
        title.setText(TITLES[position]);
        // Set on every bind, since a recycled row may carry the other color; with selectedPosition
        // 1, row 1 (notebooks) gets selected_notebook and rows 0 and 2 get unselected_notebook.
        title.setTextColor(context.getResources().getColor(position == selectedPosition
                ? R.color.selected_notebook : R.color.unselected_notebook));
        return v;
    }
}
