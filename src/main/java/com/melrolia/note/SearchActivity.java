/*
 * Searches notes either by title through the notes content provider or by name and body text,
 * scanning note folders on mounted storage volumes, and lists the matches with thumbnails. A
 * SearchTask started from the keyboard's search action runs the query off the main thread and
 * hands each batch of rows to NoteAdapter, which shares the activity's noteItems list. Thumbnails
 * are decoded on a shared background HandlerThread through thumbnailHandler and drawn on the main
 * thread through updateHandler, and decoding is queued only while the list is not scrolling.
 * Tapping a row opens the note editor, first asking for a password when the note folder holds an
 * encrypt.ml file.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.note.list.NoteConstants;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteInfo;
import com.melrolia.note.model.BitmapCache;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.adapter.MenuAdapter;
import com.melrolia.storage.StorageManager;
import com.melrolia.storage.StorageVolume;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * State shared across threads: noteItems is read on decodeThread, and searchView and sortMode are
 * read by SearchTask in the background, while all of them are written on the main thread.
 */
public class SearchActivity extends ListActivity {

    /**
     * Static, so every SearchActivity instance queues its decodes on this one thread. The static
     * initializer starts it before any instance exists, so the thumbnailHandler field initializer
     * can take its looper.
     */
    private static final HandlerThread decodeThread = new HandlerThread("searchlistDecodeThread");

    /**
     * One result row, copied out of a provider cursor so the list no longer depends on the cursor
     * once it is closed. It does not override equals, so removal by MSG_REFRESH_DATA works by
     * object identity.
     */
    private class NoteItem {
        private int type = 0;
        private long id = 0l;
        private int favorite = 0;
        private String shortcut = "";
        private String title = "";
        private long modified = 0l;
        private long memory = 0l;
        private String notePath = "";

        /**
         * Reads every column by name, so the cursor must be positioned on a row that carries all
         * of these columns.
         */
        private NoteItem(Cursor cursor) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
            // The _id is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException, which the search loops in searchNotes catch.
            id = Long.parseLong(cursor.getString(cursor
                    .getColumnIndex("_id")));
            favorite = cursor.getInt(cursor.getColumnIndex("favorite"));
            shortcut = cursor.getString(cursor
                    .getColumnIndex("screen_short_cut"));
            title = cursor.getString(cursor.getColumnIndex("title"));
            modified = cursor.getLong(cursor.getColumnIndex("modified"));
            memory = cursor.getLong(cursor.getColumnIndex("memory"));
            notePath = cursor.getString(cursor.getColumnIndex("note"));
            // shortcut becomes the thumbnail source. For a note directory it is the folder path
            // that NoteFactory loads; otherwise it is the screen_short_cut column, which
            // loadCachedBitmap decodes as an image file.
            if (!NoteFactory.isNoteDirectory(notePath)) {
                shortcut = cursor.getString(cursor
                        .getColumnIndex("screen_short_cut"));
            } else {
                shortcut = notePath;
            }
        }
    };

    /**
     * Adapter over the activity's noteItems list. Every change to that list happens on the main
     * thread: addItems from onProgressUpdate, clearItems from startSearch, and removals from
     * updateHandler.
     */
    public class NoteAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public NoteAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The list belongs to the activity and is created here, so noteItems stays null until
            // onCreate builds this adapter. The null checks in onListItemClick and in both
            // handlers cover that window.
            SearchActivity.this.noteItems = new ArrayList<NoteItem>();
        }

        public void addItems(ArrayList<NoteItem> newItems) {
            // Null or empty batches are ignored, so they never trigger a redundant refresh.
            if (null != newItems && newItems.size() > 0) {
                SearchActivity.this.noteItems.addAll(newItems);
                NoteAdapter.this.notifyDataSetChanged();
            }
        }

        public void clearItems() {
            SearchActivity.this.noteItems.clear();
            NoteAdapter.this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return SearchActivity.this.noteItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.listview_item_new, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.tv_note_name);
            TextView time = (TextView) convertView.findViewById(R.id.tv_note_time);
            TextView size = (TextView) convertView.findViewById(R.id.tv_note_size);
            TextView count = (TextView) convertView.findViewById(R.id.tv_count);
            ImageView favoriteImage = (ImageView) convertView.findViewById(R.id.favovite_icon_l);
            ImageView thumbImage = (ImageView) convertView.findViewById(R.id.file_icon_l);
            ImageView folderIcon = (ImageView) convertView.findViewById(R.id.folder_icon_l);
            NoteItem item;
            // A position past the end of the list yields a null view instead of an exception.
            try {
                item = SearchActivity.this.noteItems.get(position);
            } catch (Exception e) {
                convertView = null;
                return convertView;
            }

            int type = item.type;
            long id = item.id;
            // type 1 is a folder
            if (type == 1) {
                folderIcon.setVisibility(View.VISIBLE);
                count.setVisibility(View.VISIBLE);
                count.setText(Integer.toString(countChildren(id, getContentResolver())));
            } else {
                folderIcon.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
            }
            // The holder stays attached to the recycled view and is rewritten for each new item.
            // updateItemThumbnail can therefore locate the row later with findViewWithTag, using
            // the same object that was sent to the decode thread.
            NoteViewHolder tag = (NoteViewHolder) convertView.getTag();
            if (null == tag) {
                tag = new NoteViewHolder();
                convertView.setTag(tag);
            }
            // The holder's time field carries the note id. onListItemClick and the password dialog
            // build the note URI from getTime.
            tag.setTime(id);
            tag.setType(type);
            if (item.favorite > 0) {
                favoriteImage.setVisibility(View.VISIBLE);
            } else {
                favoriteImage.setVisibility(View.GONE);
            }
            ImageView fileIconThumb = (ImageView) convertView.findViewById(R.id.file_icon_thumb);
            thumbImage.setVisibility(View.VISIBLE);
            fileIconThumb.setVisibility(View.GONE);
            tag.setContent(item.shortcut);
            tag.setPath(item.notePath);
            // An encrypt.ml file inside the note folder marks the note as encrypted. The checked
            // flag then selects the password dialog on click and the lock image as thumbnail.
            // Example: "/x/a.note" gives "/x/a.note//encrypt.ml", and File collapses the doubled
            // separator to the same location.
            String path = item.notePath + "//encrypt.ml";
            File f = new File(path);
            if (f.exists()) {
                tag.setChecked(true);
            } else {
                tag.setChecked(false);
            }

            // While the list is dragged or flung, no decode is queued here. When scrolling stops,
            // the scroll listener queues the visible rows instead.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                Message msg = new Message();
                msg.what = MSG_QUEUE_THUMBNAIL;
                msg.obj = tag;
                thumbnailHandler.sendMessage(msg);
            }

            title.setText(item.title);
            long showTime;
            // A folder shows its newest child's modified time. A result of 0 means the folder has
            // no child rows, so the folder's own time is used.
            if (type == 1) {
                showTime = getLastModifiedChild(id, getContentResolver());
                if (showTime == 0) {
                    showTime = item.modified;
                }
            } else {
                showTime = item.modified;
            }
            time.setText(CommonUtils.formatDate(showTime));
            long sizeValue;
            // A folder's size comes from NoteConstants.getFolderMemory rather than the row's
            // memory column.
            if (type == 1) {
                sizeValue = NoteConstants.getFolderMemory(id, getContentResolver());
            } else {
                sizeValue = item.memory;
            }
            size.setText(CommonUtils.formatFileSize(sizeValue, context));
            return convertView;
        }
    }

    /**
     * Runs one search in the background and streams results to the adapter through
     * publishProgress. The params are unused, and each progress value is a batch of rows.
     */
    private class SearchTask extends AsyncTask<Void, ArrayList<NoteItem>, Void> {
        private Cursor cursor;

        @Override
        protected Void doInBackground(Void... params) {
            return searchNotes(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishSearch(result);
        }

        @Override
        protected void onProgressUpdate(ArrayList<NoteItem>... values) {
            publishResults(values);
        }

        /**
         * Runs on the main thread, so adding to the adapter here is allowed.
         */
        protected void publishResults(ArrayList<NoteItem>... values) {
            super.onProgressUpdate(values);
            ArrayList<NoteItem> noteItems = values[0];
            if (noteItems != null) {
                noteAdapter.addItems(noteItems);
            }
        }

        /**
         * Reads the query text and sortMode. Mode 0 queries the provider for matching titles. Any
         * other mode scans each mounted volume's .notes folder, checks the name in meta.xml and
         * then the text in content.xml, and publishes every matching note as its own batch so rows
         * appear one at a time. Matching uses String.contains, which is case sensitive. Example:
         * the query "shop" does not match the name "Shopping", but the note still matches if its
         * body holds "shop".
         */
        protected Void searchNotes(Void... params) {
            boolean bool = false;
            SearchActivity.this.actionBar.getSelectedNavigationIndex();
            Editable editable = SearchActivity.this.searchView.getEditableText();
            String condition = editable.toString();
            if (condition != null) {
                if (SearchActivity.this.sortMode == 0) {
                    StatsReporter.trackEvent(SearchActivity.this, AppConstants.EVENT_NAMES[17], "pass", 1);
                    StatsReporter.onDataEvent(SearchActivity.this, 433, 404, "search_title_btn");

                    ArrayList<NoteItem> bufNoteItems = new ArrayList<NoteItem>();
                    try {
                        cursor = queryNotes(condition);
                        // An empty result publishes nothing, so finishSearch finds an empty
                        // adapter and shows the empty view.
                        if ((cursor != null) && (cursor.getCount() > 0)) {
                            cursor.moveToFirst();
                            do {
                                bufNoteItems.add(new NoteItem(cursor));
                            } while (cursor.moveToNext());
                            publishProgress(new ArrayList[] {
                                bufNoteItems
                            });
                        }
                    } catch (Exception ex) {
                        return null;
                    } finally {
                        if (null != cursor) {
                            cursor.close();
                            // Clearing the field stops finishSearch from closing the same cursor a
                            // second time.
                            cursor = null;
                        }
                    }

                } else {
                    StatsReporter.trackEvent(SearchActivity.this, AppConstants.EVENT_NAMES[18], "pass", 1);
                    StatsReporter.onDataEvent(SearchActivity.this, 433, 405, "search_all_btn");
                    StorageManager storageManager = StorageManager
                            .getInstance(SearchActivity.this);
                    for (StorageVolume volume : storageManager.getVolumes()) {
                        if (volume != null) {

                            // Only volumes whose state string is exactly "mounted" are scanned.
                            // Unmounted or read-only states are skipped.
                            String volState = storageManager.getVolumeState(volume.getPath());
                            if ("mounted".equals(volState)) {
                                File noteFolder = new File(volume.getPath() + File.separator
                                        + ".notes");
                                // A volume without a .notes folder is skipped, and the scan moves
                                // on to the next volume.
                                if (!noteFolder.exists()) {
                                    continue;
                                }
                                File[] notes = noteFolder.listFiles();
                                for (File note : notes) {
                                    // A fresh list per note, so each published batch holds only
                                    // the rows of one note folder.
                                    ArrayList<NoteItem> bufNoteItems = new ArrayList<NoteItem>();
                                    // Only readable directories whose name ends with ".note" count
                                    // as notes. Loose files in .notes are ignored.
                                    if (note.exists() && note.canRead() && note.isDirectory()
                                            && note.getName().endsWith(".note")) {
                                        bool = false;
                                        // readNoteName returns null when meta.xml has no name
                                        // element. In that case bool stays false and the body is
                                        // checked.
                                        String metaFileName = note.getAbsolutePath()
                                                + File.separator + "meta.xml";
                                        String noteName = readNoteName(metaFileName);
                                        if (noteName != null) {
                                            bool = noteName.contains(condition);
                                        }
                                        String xmlFileName;
                                        // The body is read only when the name did not match, so a
                                        // name hit skips parsing content.xml.
                                        if (!bool) {
                                            xmlFileName = note.getAbsolutePath() + File.separator
                                                    + "content.xml";
                                            String noteText = readNoteText(xmlFileName);
                                            if (noteText != null) {
                                                if (bool || noteText.contains(condition)) {
                                                    bool = true;
                                                } else {
                                                    bool = false;
                                                }
                                            }
                                        }
                                        if (bool) {
                                            Cursor tmpCursor = null;
                                            try {
                                                // xmlFileName is reused as the selection string, and
                                                // the note's absolute path is bound as its argument.
                                                // A scanned folder therefore shows up only if the
                                                // provider has a row whose note column equals that
                                                // exact path.
                                                xmlFileName = "note=?";
                                                tmpCursor = SearchActivity.this
                                                        .getContentResolver().query(
                                                                NoteContract.NOTES_CONTENT_URI, null,
                                                                xmlFileName, new String[] {
                                                                    note.getAbsolutePath()
                                                                }, null);
                                                if ((tmpCursor != null)
                                                        && (tmpCursor.getCount() > 0)) {
                                                    tmpCursor.moveToFirst();
                                                    do {
                                                        bufNoteItems.add(new NoteItem(tmpCursor));
                                                    } while (tmpCursor.moveToNext());
                                                    publishProgress(new ArrayList[] {
                                                        bufNoteItems
                                                    });
                                                }
                                            } catch (Exception ex) {
                                            } finally {
                                                if (tmpCursor != null) {
                                                    tmpCursor.close();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground returns, including after a caught error.
         * AsyncTask does not call it for a cancelled task.
         */
        protected void finishSearch(Void result) {
            // The empty view appears only if no batch added a row.
            if ((noteAdapter != null) && (noteAdapter.getCount() == 0)) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                cursor = null;
            }
        }
    }

    private String searchTag = "NoteSearchActivity";
    private ActionBar actionBar;
    private EditText searchView;
    private SearchTask searchTask;
    private TextView emptyView;
    private long lastSearchTime = 0l;
    private long currentTime = 0l;
    private NoteAdapter noteAdapter;
    private ArrayList<NoteItem> noteItems;
    private ListView listView;
    private View actionBarView;

    /**
     * Set by onListItemClick just before showing dialog 17, and read by that dialog's OK button.
     */
    private NoteViewHolder selectedItem = null;
    private Spinner spinner;

    /**
     * 0 searches titles through the provider, and 1 scans note folders. It is set by the spinner
     * and read in the background by searchNotes.
     */
    private int sortMode = 0;
    MenuAdapter adapter;

    /**
     * Maps the spinner choice to sortMode: 0 for title search and 1 for full scan. Other menu
     * actions leave the mode unchanged. The mode is only read when the next search starts, so
     * changing it does not rerun the current search.
     */
    private AdapterView.OnItemSelectedListener sortSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            Log.d("nsjnsjlog", "arg2=" + arg2);
            if (adapter == null) {
                return;
            }
            MenuAdapter.MenuAction menuAction = adapter.getMenuAction(arg2);
            Log.d("nsjnsjlog", "menuId=" + menuAction);
            switch (menuAction) {
                case ACTIONBAR_SORTBY_TITLE:
                    Log.d("nsjnsjlog", "=====ACTIONBAR_SORTBY_TITLE======");
                    sortMode = 0;
                    break;
                case ACTIONBAR_SORTBY_ALL:
                    Log.d("nsjnsjlog", "=====ACTIONBAR_SORTBY_ALL======");
                    sortMode = 1;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Mirrors the list's scroll state so getView knows whether to queue thumbnail decodes.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            SearchActivity.this.scrollState = scrollState;
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (null != listView) {
                        int min = 0;
                        int max = 0;
                        int startIndex = listView.getFirstVisiblePosition();
                        int endIndex = listView.getLastVisiblePosition();
                        // Both positions must be valid list positions. getFirstVisiblePosition
                        // returns -1 (INVALID_POSITION) when nothing is laid out yet.
                        if ((startIndex >= 0) && (endIndex >= 0)
                                && (startIndex < listView.getCount())
                                && (endIndex < listView.getCount())) {
                            if (startIndex < endIndex) {
                                min = startIndex;
                                max = endIndex;
                            } else {
                                min = endIndex;
                                max = startIndex;
                            }
                            // getChildAt takes an index among the attached children, so max -
                            // index runs from 0 to max - min. Example: first 3 and last 7 visit
                            // children 0 to 4, one per visible row.
                            for (int index = max; index >= min; index--) {
                                View cview = listView.getChildAt(max - index);
                                if (null != cview) {
                                    NoteViewHolder holder = (NoteViewHolder) cview.getTag();
                                    if ((null != holder)
                                            && (null == BitmapCache.loadBitmap(holder.getContent()))) {
                                        Message msg = new Message();
                                        msg.what = MSG_QUEUE_THUMBNAIL;
                                        msg.obj = holder;
                                        thumbnailHandler.sendMessage(msg);
                                    }
                                }
                            }
                        }
                    }
                    break;
                default:
                    thumbnailHandler.removeMessages(MSG_QUEUE_THUMBNAIL);
                    break;
            }
        }
    };

    static {

        decodeThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBarView = getLayoutInflater().inflate(R.layout.note_search_actionbar, null);
        actionBar.setCustomView(R.layout.note_search_actionbar);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBarView = actionBar.getCustomView();
        spinner =(Spinner) actionBarView.findViewById(R.id.spinner_list);
        adapter = new MenuAdapter(this);
        spinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        spinner.setOnItemSelectedListener(sortSelectedListener);
        emptyView = (TextView) findViewById(R.id.empty);

        searchView = (EditText) actionBarView.findViewById(R.id.search);

        // Limits the query to the same maximum length as a note title.
        searchView.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(getResources().getInteger(R.integer.note_title_max_length))
        });

        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL is the actionId delivered for the Enter key, so both the keyboard
                // search button and Enter start a search.
                if ((v.getId() == R.id.search)
                        && ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_NULL))) {
                    currentTime = System.currentTimeMillis();
                    // Events less than 200 ms after the last accepted search are swallowed without
                    // searching, but still reported as handled. Example: a search action at t=1000
                    // and an Enter event at t=1100 start only one search, and lastSearchTime stays
                    // 1000.
                    if ((currentTime - lastSearchTime) > 200) {
                        lastSearchTime = currentTime;
                        startSearch();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        listView = getListView();
        noteAdapter = new NoteAdapter(this);
        listView.setAdapter(noteAdapter);
        listView.setOnScrollListener(scrollListener);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if ((null != noteItems) && (null != noteItems.get(position))) {
            if (!new File(noteItems.get(position).notePath).exists()) {
                ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
                return;
            }
        }
        NoteViewHolder holder = (NoteViewHolder) v.getTag();

        if (holder.isChecked()) {
            selectedItem = holder;
            this.showDialog(17);
        } else {
            String noteId = String.valueOf(holder.getTime());
            Uri uri = Uri.parse(NoteContract.NOTES_CONTENT_URI + "/" + noteId);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.setClass(SearchActivity.this, NoteViewEditorActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Clears the old rows and the empty view before starting, so the new results begin from an
     * empty list. A task that has not been cancelled is cancelled first, then a fresh one runs and
     * the soft keyboard is hidden.
     */
    private void startSearch() {
        noteAdapter.clearItems();
        emptyView.setVisibility(View.GONE);
        if ((searchTask != null)
                && (!searchTask.isCancelled())) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask();
        searchTask.execute();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Matches titles containing the text anywhere, among rows of type 0 only, which leaves out
     * folders (type 1). Example: "plan" binds "%plan%" and matches "Travel plans". A % or _ typed
     * by the user acts as a LIKE wildcard. Returns null if the query throws.
     */
    private Cursor queryNotes(String condition) {
        String[] selectionArgs = {
                "%" + condition + "%", Integer.toString(0)
        };
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                    "title like ? AND type=?",
                    selectionArgs, null);
        } catch (Exception e) {
        }
        return cursor;
    }

    /**
     * Returns the joined text of every meta:fih-note-name element, with image tags removed. It
     * returns null when the file has no such element and "" when the file cannot be opened or
     * parsed. An element without a child node throws on getNodeValue, and that element is skipped.
     */
    public String readNoteName(String filename) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        String noteName = "";
        InputStream inputStream = null;
        NodeList nameNodes;
        Document document;
        try {
        	inputStream = new FileInputStream(filename);
        	document = factory.newDocumentBuilder().parse(inputStream);
            nameNodes = document.getElementsByTagName("meta:fih-note-name");
            int length = nameNodes.getLength();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    try {
                        Node nameNodeItem = nameNodes.item(i);
                        Node firstChild = nameNodeItem.getFirstChild();
                        String nodeValue = firstChild.getNodeValue();
                        noteName += nodeValue;
                    } catch (Exception ex) {
                    }
                }
            } else {
                noteName = null;
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        noteName = stripImageTags(noteName);
        return noteName;
    }

    /**
     * Joins the text of every text:span inside draw:frame elements whose melrolia:note-type is
     * missing or one of the two text-box types; other frames contribute nothing. It returns null
     * when the document has no draw:frame and "" when the file cannot be read.
     */
    public String readNoteText(String filename) {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        String noteText = "";
        InputStream inputStream = null;
        NodeList nameNodes;
        Document document;
        try {
        	inputStream = new FileInputStream(filename);
            document = factory.newDocumentBuilder().parse(inputStream);
            nameNodes = document.getElementsByTagName("draw:frame");

            int length = nameNodes.getLength();
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    try {
                        Element frame = (Element) nameNodes.item(i);
                        // DOM getAttribute returns "" for an absent attribute, so a frame without
                        // a type is treated as text.
                        String type = frame.getAttribute("melrolia:note-type");
                        if ((type.isEmpty()) || (type.equals("note-text-box"))
                                || (type.equals("note-text-box-single-line"))) {
                            NodeList list = frame.getElementsByTagName("text:span");
                            int listLength = list.getLength();
                            if (listLength > 0) {
                                for (int c = 0; c < listLength; c++) {
                                    // Only each span's first child is read. A failure in one span
                                    // abandons the rest of that frame, and the catch moves on to
                                    // the next frame.
                                    Element e = (Element) list.item(c);
                                    String v = e.getFirstChild().getNodeValue();
                                    noteText += v;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            } else {
                noteText = null;
            }
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        noteText = stripImageTags(noteText);
        return noteText;
    }

    /**
     * Removes every "[img...png]" tag and keeps all other text. Null or empty input is returned as
     * is.
     */
    private String stripImageTags(String noteText) {
        if ((noteText == null) || (noteText.length() == 0))
            return noteText;

        // The reluctant .*? makes each match end at the nearest "png]". For
        // "[img1.png] hi [img2.png]" only the two tags are removed, leaving " hi ".
        String patternString = "\\[img(.*?)png\\]";
        Pattern imageTagPattern = Pattern.compile(patternString);
        Matcher imageTagMatcher = imageTagPattern.matcher(noteText);

        StringBuilder sb = new StringBuilder();

        // Each pass appends the text from the end of the previous tag up to the start of the next
        // one. The final append adds the tail after the last tag, or the whole string when nothing
        // matched.
        int nextStartIndex = 0;
        while (imageTagMatcher.find()) {
            sb.append(noteText.subSequence(nextStartIndex, imageTagMatcher.start()));
            nextStartIndex = imageTagMatcher.end();
        }

        sb.append(noteText.subSequence(nextStartIndex, noteText.length()));
        return sb.toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                SearchActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Message codes. Queue and init are handled by thumbnailHandler, and update and refresh by
     * updateHandler. MSG_QUEUE_THUMBNAIL messages are removed in bulk when scrolling starts.
     */
    protected static final int MSG_QUEUE_THUMBNAIL = 272;
    protected static final int MSG_UPDATE_ITEM = 273;
    protected static final int MSG_INIT_DECORDER = 274;
    protected static final int MSG_REFRESH_DATA = 275;

    /**
     * Runs on decodeThread, so decoding and file checks stay off the UI thread. Because
     * decodeThread is static, requests from every instance are served one at a time, in order.
     */
    private Handler thumbnailHandler = new Handler(decodeThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUEUE_THUMBNAIL:
                    queueThumbnail((NoteViewHolder) msg.obj);
                    break;
                case MSG_INIT_DECORDER:
                    if (noteItems != null) {
                        int length = noteItems.size();
                        ArrayList<NoteItem> tmpItems = null;
                        // The size is checked again on each pass in case the list shrank on the
                        // main thread after length was taken.
                        for (int i = 0; i < length; i++) {
                            if (i < noteItems.size()) {
                                if ((null != noteItems.get(i))
                                        && !new File(noteItems.get(i).notePath).exists()) {
                                    if (null == tmpItems) {
                                        tmpItems = new ArrayList<NoteItem>();
                                    }
                                    tmpItems.add(noteItems.get(i));
                                }
                            }
                        }

                        // Missing items are removed only after the scan, so the indices used
                        // during the loop stay valid. The removal and refresh run on the main
                        // thread through updateHandler.
                        if (null != tmpItems) {
                            NoteUtils.removeMissingNoteFiles(SearchActivity.this);
                            updateHandler.obtainMessage(MSG_REFRESH_DATA, tmpItems).sendToTarget();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Created on the thread that constructs the activity, the main thread, so row updates and list
     * removals touch views and the adapter on the UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_ITEM:
                    updateItemThumbnail((NoteViewHolder) msg.obj);
                    break;
                case MSG_REFRESH_DATA:
                    if ((msg.obj != null) && (noteItems != null)) {
                        // Because NoteItem uses identity equality, removeAll drops exactly the
                        // instances collected by MSG_INIT_DECORDER.
                        noteItems.removeAll((ArrayList<NoteItem>) msg.obj);
                    }
                    if (noteAdapter != null) {
                        noteAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on decodeThread. Note folders are decoded through NoteInfo; other content is decoded as
     * an image file at quarter scale and cached. An update is posted when a bitmap was produced or
     * the note is encrypted, since the lock image needs no decode.
     */
    private void queueThumbnail(NoteViewHolder holder) {
        if (holder == null) {
            return;
        }
        Bitmap bitmap = null;
        if (NoteFactory.isNoteDirectory(holder.getPath())) {
            bitmap = loadThumbnail(holder);
        } else {
            bitmap = loadCachedBitmap(holder.getContent(), false);
        }
        if ((bitmap != null) || (holder.isChecked())) {
            Message msg = new Message();
            msg.what = MSG_UPDATE_ITEM;
            msg.obj = holder;
            updateHandler.sendMessage(msg);
        }
    }

    /**
     * Returns only the small thumbnail, or null for an empty content path. A note whose image name
     * starts with "R.drawable." gets no full preview, because updateItemThumbnail draws that
     * drawable instead.
     */
    private Bitmap loadThumbnail(NoteViewHolder holder) {
        Bitmap bitmap = null;
        String contentId = holder.getContent();
        if (!TextUtils.isEmpty(contentId)) {
            bitmap = decodeThumbnail(contentId, false);
            String thumbType = getThumbnailType(contentId);
            if (!(TextUtils.isEmpty(thumbType))) {
                if (!(thumbType.startsWith("R.drawable."))) {
                    // decoded only to warm the cache
                    decodeFullPreview(contentId, false);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null when NoteFactory finds no note info for the path. The fixed view type 4 and the
     * onlyCached flag are passed straight to NoteInfo.loadImage.
     */
    private Bitmap decodeThumbnail(String path, boolean onlyCached) {
        Bitmap bitmap = null;
        int viewType = 4;
        NoteInfo t = NoteFactory.loadNoteInfo(path);
        if (null != t) {
            bitmap = t.loadImage(path, viewType, onlyCached);
        }
        return bitmap;
    }

    /**
     * Looks up the image cache under the key (uri, 4); a recycled bitmap counts as a miss. On a
     * miss, and only when onlyCached is false, it decodes the file with inSampleSize 4, so each
     * side shrinks to a quarter (2000×1600 becomes 500×400), and stores the result. Returns null
     * when nothing is cached or the file cannot be decoded.
     */
    private Bitmap loadCachedBitmap(String uri, boolean onlyCached) {
        Bitmap bitmap = NotesApplication.getInstance().getImageCache().getScaled(uri, 4);
        if (bitmap == null || bitmap.isRecycled()) {
            if (!onlyCached) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 4;
                bitmap = BitmapFactory.decodeFile(uri, opts);
                if (bitmap != null) {
                    NotesApplication.getInstance().getImageCache().putScaled(uri, 4, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns the note's image file name, or "" when there is no note info. updateItemThumbnail
     * resolves names starting with "R.drawable." through getDrawableId.
     */
    private String getThumbnailType(String path) {
        String imgName = "";
        NoteInfo t = NoteFactory.loadNoteInfo(path);
        if (null != t) {
            imgName = t.getImageFile();
        }
        return imgName;
    }

    /**
     * Same lookup as decodeThumbnail, but calls NoteInfo.loadImageFile, with the same view type
     * and onlyCached handling.
     */
    private Bitmap decodeFullPreview(String path, boolean onlyCached) {
        Bitmap bitmap = null;
        int viewType = 4;
        NoteInfo t = NoteFactory.loadNoteInfo(path);
        if (null != t) {
            bitmap = t.loadImageFile(path, viewType, onlyCached);
        }
        return bitmap;
    }

    /**
     * Runs on the main thread and asks only for cached bitmaps, so the one decode here is the lock
     * drawable. Order: a plain image row shows its cached scaled bitmap; otherwise an encrypted
     * note shows the lock image; otherwise the thumbnail is drawn over either the drawable named
     * by the note or the cached full preview. When neither is available, the row stays as getView
     * left it.
     */
    private void updateItemThumbnail(NoteViewHolder holder) {
        if ((null == holder) || (listView == null)) {
            return;
        }
        // Returns when no attached row holds this holder, for example after the row scrolled off.
        View view = listView.findViewWithTag(holder);
        if (null == view) {
            return;
        }
        ImageView thumbnailView = (ImageView) view.findViewById(R.id.file_icon_thumb);
        ImageView noThumbnailView = (ImageView) view.findViewById(R.id.file_icon_l);
        if (null == thumbnailView || null == noThumbnailView) {
            return;
        }

        // For image rows, a cache miss falls through to the encrypted and note branches below.
        if (!NoteFactory.isNoteDirectory(holder.getPath())) {
            Bitmap thumb = loadCachedBitmap(holder.getContent(), true);
            if (thumb != null) {
                noThumbnailView.setVisibility(View.GONE);
                thumbnailView.setVisibility(View.VISIBLE);
                // Color 0 is fully transparent, which clears any background left by an earlier
                // item on this recycled row.
                thumbnailView.setBackgroundColor(0);
                thumbnailView.setImageBitmap(thumb);
                return;
            }
        }
        if (holder.isChecked()) {
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.note_list_encrypt_paper);
            thumbnailView.setVisibility(View.VISIBLE);
            thumbnailView.setBackgroundColor(0);
            thumbnailView.setImageBitmap(bitmap);
        } else {
            Bitmap preview = decodeThumbnail(holder.getContent(), true);
            if (preview != null) {
                String imgName = getThumbnailType(holder.getContent());
                // A drawable name means the note uses an app background, so the thumbnail is laid
                // over that resource. Any other name uses the cached full preview as background.
                if (!(TextUtils.isEmpty(imgName)) && imgName.startsWith("R.drawable.")) {
                    noThumbnailView.setVisibility(View.GONE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView.setBackgroundResource(NotesApplication.getInstance()
                            .getDrawableId(imgName));
                    thumbnailView.setImageBitmap(preview);
                } else {
                    Bitmap image = decodeFullPreview(holder.getContent(), true);
                    if (image != null) {
                        noThumbnailView.setVisibility(View.GONE);
                        thumbnailView.setVisibility(View.VISIBLE);
                        thumbnailView.setBackground(new BitmapDrawable(image));
                        thumbnailView.setImageBitmap(preview);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        StatsReporter.trackPageStart(SearchActivity.this, AppConstants.PAGE_NAMES[4]);
        StatsReporter.onDataResume(SearchActivity.this, 433);
        thumbnailHandler.sendEmptyMessage(MSG_INIT_DECORDER);

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.trackPageEnd(SearchActivity.this, AppConstants.PAGE_NAMES[4]);
        StatsReporter.onDataPause(SearchActivity.this, 433);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch (id) {
            case 17:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.verify_password, null);
                final EditText passwordField = (EditText) dialogView.findViewById(R.id.password);
                CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.show_password);
                // Switches the password field between plain and masked display.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            passwordField.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                        } else {
                            passwordField.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        }
                    }
                });
                builder.setTitle(R.string.note_password_verification)
                        .setView(dialogView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String passwd = passwordField.getText().toString();
                                // selectedItem is read when OK is tapped, so it refers to the row
                                // clicked most recently.
                                String path = selectedItem.getPath() + "//encrypt.ml";
                                if (!FileEncryptor.verifyPassword(path, selectedItem.getPath(),
                                        passwd)) {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.note_password_wrong, Toast.LENGTH_SHORT)
                                            .show();
                                } else {

                                    CommonUtils.hideSoftInput(SearchActivity.this,
                                            passwordField);
                                    Uri uri = ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI,
                                            selectedItem.getTime());
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.putExtra("password", passwd);
                                    intent.setData(uri);
                                    intent.setClass(SearchActivity.this,
                                            NoteViewEditorActivity.class);
                                    SearchActivity.this.startActivity(intent);
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 17:
                EditText passwd = (EditText) dialog.findViewById(R.id.password);
                passwd.setText("");
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Counts rows whose parent column equals id. Returns 0 when the resolver is null, the cursor
     * is null or the query throws.
     */
    public static int countChildren(long id, ContentResolver resolver) {
        int count = 0;
        if (resolver == null) {
            return 0;
        }
        Cursor childCursor = null;
        try {
            if (null != resolver) {
                String query = "parent = " + id;
                childCursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
                        null, query, null, null);
                if (childCursor != null) {
                    count = childCursor.getCount();
                } else {
                    count = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != childCursor) {
                childCursor.close();
            }
        }
        return count;
    }

    /**
     * Sorting by modified, newest first, puts the latest child in the first row, so one
     * moveToFirst gives the answer. Returns 0 when the folder has no child rows or the query
     * fails, and getView then falls back to the folder's own time.
     */
    public static long getLastModifiedChild(long id, ContentResolver resolver) {
        long modified = 0;
        if (resolver == null) {
            return 0;
        }
        Cursor childCursor = null;
        try {
            if (null != resolver) {
                String query = "parent = " + id;
                String[] projection = {
                    "modified"
                };
                String sort = "modified DESC";
                childCursor = resolver.query(NoteContract.NOTES_CONTENT_URI,
                        projection, query, null, sort);
                if (childCursor != null && childCursor.moveToFirst()) {
                    modified = childCursor.getLong(childCursor.getColumnIndex(
                            "modified"));
                } else {
                    modified = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != childCursor) {
                childCursor.close();
            }
        }

        return modified;
    }
}
