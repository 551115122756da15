/*
 * Binds notebook rows from a cursor into item_folder views that show a title and subtitle. Each
 * NoteSummary is built with NoteQueries.readListItem as a notebook and cached by position. The
 * cache is cleared whenever the adapter's data is reported changed or invalidated, so the next
 * bind rebuilds items from the current cursor instead of reusing old ones.
 */
package com.melrolia.note.note3.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.note3.data.FilterType;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.note3.store.NoteQueries;

import java.util.ArrayList;
import java.util.List;

public class NotebookListAdapter extends CursorAdapter {

    private List<NoteSummary> items;
    /**
     * Static, so every instance shares it; it is the folder type passed to readListItem for each
     * row.
     */
    private static FilterType folderType = FilterType.NOTEBOOKS;

    public NotebookListAdapter(Context context, Cursor c) {
        super(context, c, Integer.MIN_VALUE);
        items = new ArrayList<NoteSummary>();
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        NoteSummary folder = getFolderItem(context, cursor, position);

        NotebookViewHolder holder;
        if (v != null && v.getTag() != null) {
            holder = (NotebookViewHolder) v.getTag();
        } else {
            holder = new NotebookViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.tv_note_name);
            holder.countView = (TextView) v.findViewById(R.id.tv_note_num);
            v.setTag(holder);
        }

        holder.titleView.setText(folder.getTitle());
        holder.countView.setText(folder.getSubtitle());

    }

    @Override
    public Object getItem(int position) {
        if (items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        items.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        items.clear();
        super.notifyDataSetInvalidated();
    }

    private NoteSummary getFolderItem(Context context, Cursor cursor, int position) {
        NoteSummary folder;
        if (items.size() > position) {
            folder = items.get(position);
        } else {
            folder = NoteQueries.readListItem(context, cursor, folderType);
            // Appending only at the end keeps index equal to cursor position. A row bound past the
            // end is built but not cached, so it is rebuilt each time.
            if (items.size() == position) {
                items.add(folder);
            }
        }
        return folder;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with the adapter's own context and no parent view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_folder,
                null);
        return v;
    }

    private class NotebookViewHolder {
        TextView titleView;
        TextView countView;
    }
}
