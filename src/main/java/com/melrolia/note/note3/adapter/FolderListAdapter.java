/*
 * Backs a list of notebooks or tags with a cursor. Each row becomes a NoteSummary through
 * NoteQueries.readListItem and is cached by position, so later binds and getItem reuse the same
 * object. bindView shows one of two controls: a checkbox tied to the item's selected flag, or,
 * inside NotesActivity, a settings icon whose click opens the notebook or tag menu. selectAll sets
 * selectMode, marks every cached item and gathers ids for all cursor rows into selectedIds,
 * reading rows not yet bound straight from the cursor. Items built after a select-all start out
 * selected.
 */
package com.melrolia.note.note3.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;
import com.melrolia.note.note3.data.FilterType;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.note3.store.NoteQueries;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderListAdapter extends CursorAdapter {

    /**
     * Items cached by cursor position. Index i holds row i because getFolderItem only ever appends
     * at the end of the list.
     */
    private List<NoteSummary> items;
    private FilterType folderType;
    /**
     * Set by selectAll; while true, items built for rows bound later start out selected.
     */
    private boolean selectMode;
    /**
     * Accumulates id-to-name entries for select-all, and this same map object is handed back to
     * callers. Names are tag titles for tag folders and empty strings otherwise.
     */
    private HashMap<Long, String> selectedIds;
    private boolean showCheckBox;
    private Cursor dataCursor;
    private Context hostContext;

    public FolderListAdapter(Context context, Cursor c, 
            FilterType folderType, boolean checkBox) {
        super(context, c, Integer.MIN_VALUE);
        items = new ArrayList<NoteSummary>();
        this.folderType = FilterType.NOTEBOOKS;
        selectMode = false;
        selectedIds = new HashMap<Long, String>();
        this.showCheckBox = checkBox;
        dataCursor = c;
        this.folderType = folderType;
        hostContext = context;
    }
    public FolderListAdapter(Context context, Cursor c, FilterType folderType) {
        this(context, c, folderType, false);
    }

    @Override
    public Object getItem(int position) {
        // Rows not yet bound have no cached item, so this returns null for them instead of reading
        // the cursor.
        if (items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        NoteSummary folder = getFolderItem(context, cursor, position);
        
        FolderViewHolder holder;
        // Views are recycled, so the holder is created once per inflated view and kept as its tag.
        if (v != null && v.getTag() != null) {
            holder = (FolderViewHolder) v.getTag();
        } else {
            holder = new FolderViewHolder();
            holder.titleView = (TextView) v.findViewById(R.id.tv_note_name);
            holder.countView = (TextView) v.findViewById(R.id.tv_note_num);
            holder.clickArea = (FrameLayout) v.findViewById(R.id.set_click);
            holder.settingView = (ImageView) v.findViewById(R.id.iv_setting);
            holder.checkBox = (CheckBox) v.findViewById(R.id.iv_check_btn);
            v.setTag(holder);
        }

        if (showCheckBox) {
            holder.settingView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(folder.isSelected());
        } else {
            // The settings icon is made visible only when the host is NotesActivity, the only host
            // whose menus bindMenuClick can open.
            if(this.hostContext instanceof NotesActivity) {
                holder.settingView.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setVisibility(View.GONE);
            bindMenuClick(holder, folder, position);
        }
        
        holder.titleView.setText(folder.getTitle());
        holder.countView.setText(folder.getSubtitle());

    }
    
    /**
     * The listener is set again on every bind so it captures the item and position now shown in
     * this recycled view. NOTEBOOKS opens the notebook menu, and any other folder type opens the
     * tag menu.
     */
    private void bindMenuClick(FolderViewHolder holder, final NoteSummary item, final int position) {
        holder.settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hostContext instanceof NotesActivity) {
                    NotesActivity noteActivity = (NotesActivity)hostContext;
                    if(folderType == FilterType.NOTEBOOKS) {
                        noteActivity.showNotebookMenu(item, position);
                    } else {
                        noteActivity.showTagMenu(item, position);
                    }
                }
            }
        });
    }

    public HashMap<Long, String> selectAll(boolean isSelected) {
        HashMap<Long, String> list = new HashMap<Long, String>();
        selectMode = isSelected;
        // Only selecting gathers ids; deselecting returns a new empty map.
        if (selectMode) {
            list = collectSelectedIds();
        }

        NoteSummary folder;
        for (int i = 0; i < items.size(); i++) {
            folder = items.get(i);
            if (isSelected) {
                folder.setSelected(true);
            } else {
                folder.setSelected(false);
            }
        }
        // Rebinding redraws each visible checkbox from the updated selected flags.
        notifyDataSetChanged();
        return list;
    }

    private HashMap<Long, String> collectSelectedIds() {
        long id;
        String nameKey = "";
        String tagName = "";
        boolean isTagFolder = false;
        if (folderType == FilterType.TAGS) {
            isTagFolder = true;
        }
        // If the map already holds one entry per cursor row, it is returned unchanged. Otherwise
        // every row is added: rows below items.size() come from cached items and the rest from the
        // cursor. With 5 rows and 2 cached, rows 0 and 1 use cached ids, and rows 2 to 4 are read
        // by moving the cursor, which leaves it on the last row.
        if (selectedIds.size() != dataCursor.getCount()) {
            for (int i = 0; i < dataCursor.getCount(); i++) {
                if (i < items.size()) {
                    if (isTagFolder)
                      nameKey = items.get(i).getTitle();
                    selectedIds.put(items.get(i).getId(), nameKey);
                } else {
                    dataCursor.moveToPosition(i);
                    id = dataCursor.getLong(dataCursor.getColumnIndex("_id"));
                    if (isTagFolder)
                        tagName = dataCursor.getString(
                                dataCursor.getColumnIndex("tag_name"));
                    selectedIds.put(id, tagName);
                }
            }
        }
        return selectedIds;
    }

    private NoteSummary getFolderItem(Context context, Cursor cursor, int position) {
        NoteSummary folder;
        if (items.size() > position) {
            folder = items.get(position);
        } else {
            folder = NoteQueries.readListItem(context, cursor, folderType);
            if (selectMode) {
                folder.setSelected(true);
            }
            // Appending only when position equals the cache size keeps list index and cursor
            // position equal. Take position 7 with 3 cached items: that row is built but not
            // stored, and it is rebuilt on its next bind.
            if(items.size() == position) {
                items.add(folder);
            }
        }
        return folder;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = LayoutInflater.from(hostContext).inflate(R.layout.item_folder,
                null);
        return v;
    }
    
    private class FolderViewHolder {
        TextView titleView;
        TextView countView;
        FrameLayout clickArea;
        ImageView settingView;
        CheckBox checkBox;
    }

}
