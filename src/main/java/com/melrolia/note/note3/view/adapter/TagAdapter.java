/*
 * Binds a list of SelectableItem to multiple-choice rows, one row per item, each showing the
 * item's name and a check mark taken from its checked flag at bind time.
 */
package com.melrolia.note.note3.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.melrolia.note.note3.model.SelectableItem;

import java.util.List;

/**
 * Tag rows of Note3TagDialogActivity: the tag name with a check mark bound to the item's checked
 * state.
 */
public class TagAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held by reference, not copied; it must not be null, since getCount reads its size.
     */
    private List<SelectableItem> items;

    public TagAdapter(Context context, List<SelectableItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Only swaps the reference; the rows change once notifyDataSetChanged is called.
     */
    public void setItems(List<SelectableItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the items themselves, so an id stays with its item when the list order
        // changes.
        return items.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        CheckedTextView row = (CheckedTextView) v.findViewById(android.R.id.text1);
        SelectableItem item = items.get(position);
        row.setText(item.name);
        row.setChecked(item.checked);
        return v;
    }
}
