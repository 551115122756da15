/*
 * Feeds a spinner with notebook titles read from the notes provider, rows of type 1 ordered by
 * most recently modified, and forces the quick note notebook name into first place so selection 0
 * picks it. The constructor runs the query, copies the title column into a list and closes the
 * cursor, then reorders it; the getters index that list by position.
 */
package com.melrolia.quicknote;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.provider.NoteContract;

import java.util.ArrayList;
import java.util.List;

public class NotebookSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private Context context;
    /**
     * Never empty after construction, since moveDefaultToTop always inserts the quick note name.
     */
    private List<String> titles;

    private LayoutInflater inflater;
    
    public NotebookSpinnerAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        Cursor notebooks = queryNotebooks();
        titles = readTitles(notebooks);
        
        moveDefaultToTop();
    }

    public int getCount() {
        return titles.size();
    }

    public Object getItem(int position) {
        return titles.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // makes sure the quick note notebook is at the top of the list so that it
    // is the default one
    private void moveDefaultToTop() {
        String quickNoteTitle = context.getResources().getString(
                R.string.note3_fih_notebook_name_quicknote);
        // find quicknote notebook index
        int qnIndex = -1;
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals(quickNoteTitle)) {
                qnIndex = i;
                break;
            }
        }
        
        // remove it and prepend to the beginning
        if (qnIndex != -1)
            titles.remove(qnIndex);
        // Prepending happens whether or not the name was found: [Work, Quick, Home] becomes
        // [Quick, Work, Home], and a list without the name grows by one.
        titles.add(0, quickNoteTitle);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View rowView = inflater.inflate(R.layout.quick_note_spinner_title, null);
        TextView title = (TextView) rowView.findViewById(R.id.enabled_title);
        String notebook = titles.get(position);
        // A null or empty title falls back to the generic spinner title string.
        if (!TextUtils.isEmpty(notebook)) {
            title.setText(notebook);
        } else {
            title.setText(R.string.fih_note_spinner_title);
        }
        return rowView;
    }
    
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.quick_note_dropdown_item,
                null);
        TextView title = (TextView) rowView
                .findViewById(R.id.book_title);
        title.setText(titles.get(position));
        
        return rowView;
    }

    private List<String> readTitles(Cursor notebooks) {
        List<String> titles = new ArrayList<String>(2);
        // A null or empty cursor yields a list holding only the quick note name; the cursor is
        // closed on both paths.
        if (notebooks != null && notebooks.getCount() != 0) {
            notebooks.moveToFirst();
            for (int i = 0; i < notebooks.getCount(); i++) {
                titles.add(notebooks.getString(notebooks
                        .getColumnIndex("title")));
                // moveToNext returning false after the last row ends the loop.
                if (!notebooks.moveToNext()) {
                    break;
                }
            }
            notebooks.close();
        } else {
            if (notebooks != null) {
                notebooks.close();
            }
            titles.add(context.getResources().getString(R.string.note3_fih_notebook_name_quicknote));
        }
        
        return titles;
    }
    
    private Cursor queryNotebooks() {
        Cursor cursor = null;
        // Selection type = 1 with modified DESC puts the most recently changed notebooks first; a
        // null result is handled by readTitles.
        cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                null, "type = 1", null, "modified DESC");
        
        return cursor;
    }

}
