/*
 * Offers two lists of notebooks, the type 1 rows ordered by most recent modification. The recent
 * list holds at most two distinct names; the full list highlights the notebook named in the
 * note_book_name extra. Each list gets its own cursor from queryNotebooks, which its build method
 * reads and closes. Picking a row, or creating a notebook through the add dialog, ends the
 * activity via returnNotebook with result code 2011 and the name in note_book_intent. With no
 * notebooks, both lists show the one shared default item.
 */
package com.melrolia.note.note3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.provider.NoteContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity for select a notebook.
 */
public class NotebookDialog extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private NotebookAdapter recentAdapter;
    private NotebookAdapter notebookAdapter;
    private ListView recentList;
    private ListView notebookList;

    // The default notebook is used only when no notebook is available
    private static final NotebookItem defaultNotebook = new NotebookItem("notebook");

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.note3_book_dialog_select_notes);

        findViewById(R.id.add_notebook).setOnClickListener(this);

        // queryNotebooks is called once per list because each build method closes the cursor it is
        // given.
        recentAdapter = new NotebookAdapter(this, buildRecentList(queryNotebooks()));
        recentList = (ListView) findViewById(R.id.recentlist);
        recentList.setAdapter(recentAdapter);
        recentList.setOnItemClickListener(this);

        notebookAdapter = new NotebookAdapter(this, buildNotebookList(queryNotebooks()));
        notebookList = (ListView) findViewById(R.id.notebook_list);
        notebookList.setAdapter(notebookAdapter);
        notebookList.setOnItemClickListener(this);
        notebookList.setEmptyView(findViewById(R.id.empty));
    }

    // Get the requested notebook name. If there is no requested notebook name, return the default
    // notebook name.
    private String getRequestedNotebookName() {
        final String requestedNotebookName = getIntent().getStringExtra("note_book_name");
        return (requestedNotebookName == null || requestedNotebookName.isEmpty()) ?
                defaultNotebook.name : requestedNotebookName;
    }

    // Query all notebooks
    private Cursor queryNotebooks() {
        // A null projection returns every column; sorting by modified DESC puts the most recently
        // changed notebooks first, which is what buildRecentList picks from.
        return getContentResolver().query(
                NoteContract.NOTES_CONTENT_URI,
                null,
                "type = 1",
                null,
                "modified DESC");
    }

    @Override
    public void onClick(View v) {
        // The activity itself is the click listener, so only the add_notebook id is acted on.
        if (R.id.add_notebook == v.getId()) {
            showCreateDialog();
        }
    }

    // Show a dialog for create new notebook
    private void showCreateDialog() {
        // The themed context styles both the inflated content and the AlertDialog built from it.
        final Context themedContext = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
        final View contentView = LayoutInflater.from(themedContext).inflate(R.layout.create_notebook_dialog, null);
        final EditText nameInput = (EditText) contentView.findViewById(R.id.notebook_name);

        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The same listener serves both buttons; only OK acts. A name that is empty after
                // trimming just lets the dialog close without creating anything.
                if (DialogInterface.BUTTON_POSITIVE == which) {
                    String notebookName = nameInput.getText().toString().trim();
                    if(notebookName == null || notebookName.isEmpty())
                        return;
                    createNotebook(notebookName);
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(themedContext)
                .setTitle(R.string.note3_notebook_dlg_title)
                .setView(contentView)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .create();
        dialog.show();
    }

    /**
     * A duplicate name is dropped without any message: the dialog has already closed and the
     * picker stays open. Otherwise the row is inserted, the full list is rebuilt, and then the new
     * name is returned and the activity finishes.
     */
    private void createNotebook(String name) {
        if (notebookExists(name))
            return;

        insertNotebook(name);
        refreshNotebookAdapter();
        returnNotebook(name);
    }

    // Whether a notebook named as the given name exists
    private boolean notebookExists(String name) {
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        boolean exists = false;
        try {
            cursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
                    null,
                    "type = 1 AND title = ?",
                    new String[]{name},
                    null);
            // A null cursor also counts as existing, so when the query fails createNotebook
            // inserts nothing.
            exists = (cursor == null) || (cursor.getCount() != 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exists;
    }

    // Insert a notebook to database
    private void insertNotebook(String name) {
        ContentResolver resolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", name);
        // Type 1 is the value every notebook query in this class filters on, so the new row shows
        // up in both lists.
        values.put("type", 1);

        resolver.insert(NoteContract.NOTES_CONTENT_URI, values);
    }

    // Refresh the adapter for notebook list
    private void refreshNotebookAdapter() {
        // The list is rebuilt from a fresh query rather than appended to, so the modified-time
        // order and the selected flags are recomputed.
        notebookAdapter.clear();
        notebookAdapter.addAll(buildNotebookList(queryNotebooks()));
        notebookAdapter.notifyDataSetChanged();
    }

    // Return a notebook
    private void returnNotebook(String notebookName) {
        Intent intent = new Intent();
        intent.putExtra("note_book_intent", notebookName);
        setResult(2011, intent);

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's own adapter, so one handler serves both the recent
        // list and the full list.
        final NotebookItem book = (NotebookItem) parent.getAdapter().getItem(position);
        returnNotebook(book.name);
    }

    // Just select the first 2 notebooks accessed
    private List<NotebookItem> buildRecentList(Cursor cursor) {
        List<NotebookItem> notebooks = new ArrayList<NotebookItem>(2);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            notebooks.add(defaultNotebook);
            return notebooks;
        }

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String name = cursor.getString(cursor.getColumnIndex("title"));
            NotebookItem notebook = new NotebookItem(name);
            if (!containsNotebook(notebooks, name)) {
                notebooks.add(notebook);
            }

            // Stops once two names are held or the rows run out. For rows Work, work, Home, Misc:
            // Work is added; work matches it ignoring case and is skipped; Home makes two, and the
            // loop breaks before Misc.
            if (notebooks.size() > 1 || !cursor.moveToNext()) { // size == 2 or moveToNext() returns false
                break;
            }
        }

        cursor.close();
        return notebooks;
    }

    // Whether the notebook list contains a notebook
    private boolean containsNotebook(List<NotebookItem> notebooks, String item) {
        // The comparison ignores case, so names that differ only in case count as one notebook.
        for (NotebookItem notebook : notebooks) {
            if (notebook.name.equalsIgnoreCase(item)) {
                return true;
            }
        }

        return false;
    }

    private List<NotebookItem> buildNotebookList(Cursor cursor) {
        List<NotebookItem> notebooks = new ArrayList<NotebookItem>(2);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            notebooks.add(defaultNotebook);
            return notebooks;
        }

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            String name = cursor.getString(cursor.getColumnIndex("title"));
            NotebookItem notebook = new NotebookItem(name);
            // Every row whose title equals the requested name, ignoring case, is marked selected,
            // so several rows can be highlighted; the intent extra is read again for each row.
            notebook.selected = isDefaultNotebook(name);
            notebooks.add(notebook);

            // Unlike buildRecentList, there is no limit and no duplicate check: every row is
            // listed.
            if (!cursor.moveToNext()) {
                break;
            }
        }

        cursor.close();
        return notebooks;
    }

    private boolean isDefaultNotebook(String notebookName) {
        return getRequestedNotebookName().equalsIgnoreCase(notebookName);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes the picker whenever this callback is delivered, such as on rotation, rather than
        // rebuilding its lists.
        finish();
    }

    /**
     * One row of either list: the notebook's title and whether to draw it in the selected color.
     */
    private static class NotebookItem {
        public String name;
        public boolean selected = false;

        public NotebookItem(String name) {
            this.name = name;
        }
    }

    private static class NotebookAdapter extends ArrayAdapter<NotebookItem> {
        private final Context context;

        public NotebookAdapter(Context context, List<NotebookItem> objects) {
            super(context, 0, objects);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Reuses a recycled row view when one is given; otherwise it inflates the item layout
            // without attaching it, leaving that to the ListView.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.note3_tag_dialog_list_item, parent, false);
            }

            NotebookItem notebook = getItem(position);

            TextView nameView = (TextView) view.findViewById(R.id.notebook_name);
            nameView.setText(notebook.name);

            // Both branches set a color, because a recycled view may still carry the previous
            // row's color.
            if (notebook.selected) {
                nameView.setTextColor(context.getResources().getColor(R.color.selected_notebook));
            } else {
                nameView.setTextColor(context.getResources().getColor(R.color.unselected_notebook));
            }

            return view;
        }
    }
}
