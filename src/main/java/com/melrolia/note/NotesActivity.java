/*
 * Runs the main note list screen. An action bar spinner switches it between all notes, notebooks
 * and tags, and menus and long-press dialogs let the user open, rename, delete, create folders or
 * tags, sort, search and toggle a floating quick-note button. refreshList is the central step: it
 * closes the previous cursor, queries the note content provider for the current mViewMode (for all
 * notes, also the sort order saved in preferences), and installs a fresh adapter and listeners on
 * the ListView. Reloads arrive from the spinner listener, a local refresh broadcast, a
 * scan-complete broadcast, listHandler messages sent by dialogs and batch operations, and a
 * content observer that only flags mDataChanged for onResume. Long presses carry the row position
 * through a dialog Bundle into mLongpressSelection, which the rename and delete helpers then read.
 */
package com.melrolia.note;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.melrolia.note.everwell.AboutPageActivity;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.note3.Note3SearchActivity;
import com.melrolia.note.note3.Note3UpdateGuide;
import com.melrolia.note.note3.NotesFileListActivity;
import com.melrolia.note.note3.NotesFileManagerActivity;
import com.melrolia.note.note3.TagCreateDialog;
import com.melrolia.note.note3.adapter.FolderListAdapter;
import com.melrolia.note.note3.adapter.NoteListAdapter;
import com.melrolia.note.note3.data.FilterType;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.note3.data.SortOrder;
import com.melrolia.note.note3.store.NoteBatchOperator;
import com.melrolia.note.note3.store.NoteQueries;
import com.melrolia.note.note3.view.adapter.ViewModeSpinnerAdapter;
import com.melrolia.note.service.NoteScanService;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.tutorial.TutorialType;
import com.melrolia.note.tutorial.popup.NoteListTutorial;
import com.melrolia.note.tutorial.popup.TutorialManager;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.PhoneUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.TextInputDialog;
import com.melrolia.quicknote.QuickNotePermissionActivity;
import com.melrolia.quicknote.QuickNoteService;
import com.melrolia.quicknote.QuickNoteSettings;
import com.melrolia.storage.StorageManager;
import com.melrolia.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mContext and privacyAccepted are inherited fields. The receivers and observer registered in
 * onCreate are released again in onDestroy.
 */
public class NotesActivity extends BaseNoteActivity {

    private static final String TAG = NotesActivity.class.getSimpleName();

    /**
     * Message codes handled by listHandler. MSG_CREATE_FOLDER is also handed to TextInputDialog,
     * so the name the user enters comes back under this code.
     */
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_RENAME = 9;
    private static final int MSG_CREATE_FOLDER = 258;
    /**
     * Ids for showDialog. onCreateDialog here builds only the three long-press menus and passes
     * these two ids on to super.
     */
    private static final int DIALOG_SDCARD_FULL = 66;
    private static final int DIALOG_GUIDE_QUICKNOTE = 68;
    /**
     * Request codes checked in onActivityResult. In each case the permission is re-checked
     * directly and resultCode is not consulted.
     */
    private static final int REQUEST_OVERLAY_PERMISSION = 296;
    private static final int REQUEST_EXTERNAL_STORAGE_PERMISSION = 297;
    /**
     * Passed to startActivityForResult in addNote. onActivityResult has no case for it, so it only
     * reaches super.
     */
    private static final int REQUEST_ADD_NOTE = 1023;
    /**
     * One long-press menu id per FilterType. itemLongClickListener picks one of these from
     * mViewMode.
     */
    private static final int MENU_NOTE_LIST = 10010;
    private static final int MENU_NOTEBOOK_LIST = 10011;
    private static final int MENU_TAG_LIST = 10012;

    /**
     * Static, so one background thread serves every instance. It is started in the static block
     * below, so its looper exists before any instance builds workerHandler.
     */
    private static final HandlerThread workerThread = new HandlerThread("subThread");

    private ListView mListView;
    /**
     * Set by itemClickListener and cast in openSelectedItem to Note2 for all notes or to
     * NoteSummary for notebooks and tags. A mismatched cast ends in the not-exist toast.
     */
    private Object mSelectedItem = null;
    /**
     * Static, so the last chosen mode outlives the activity within the process, and
     * getInitialSpinnerPosition restores the spinner from it.
     */
    private static FilterType mViewMode = FilterType.ALLNOTES;
    /**
     * Chooses the menu resource in onCreateOptionsMenu and the items toggled in
     * onPrepareOptionsMenu. scanCompleteReceiver reloads only while this is OPTION_NORMAL.
     */
    private MenuMode mOptionMenuMode = MenuMode.OPTION_NORMAL;
    /**
     * Overwritten from preferences by queryNotes on every all-notes refresh, so the saved value,
     * not this field, decides the list order.
     */
    private SortOrder mSortOrder = SortOrder.TIME;
    /**
     * mNoteAdapter backs the all-notes view and mListAdapter backs notebooks and tags. refreshList
     * replaces whichever one the current mode uses.
     */
    private NoteListAdapter mNoteAdapter;
    private FolderListAdapter mListAdapter;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mRefreshReceiver;
    private NoteChangeObserver mNoteObserver;
    /**
     * Cursor behind the current adapter. closeCursor closes it before refreshList queries a new
     * one.
     */
    private Cursor mCursor;
    /**
     * Read once in onCreate from the update-guide preference. While true, a spinner selection runs
     * UpdateContentTask instead of a plain refresh.
     */
    private boolean mIsUpdateDB = false;
    /**
     * 0 means the top level. It is passed as folder_id to new notes and hides the add-folder item
     * when it is nonzero.
     */
    private long mParentId = 0L;
    /**
     * Row position of the last long press, with -1 meaning none. onPrepareDialog sets it from the
     * dialog Bundle.
     */
    private int mLongpressSelection = -1;
    /**
     * Replaced with an empty map each time listHandler handles MSG_REFRESH_LIST.
     */
    private HashMap<Long, String> mIdNameMap = new HashMap<Long, String>();
    /**
     * Created lazily by showProgress and reused for every later reload.
     */
    ProgressDialog progressDialog;


    static {
        // Starting the thread here makes getLooper return a live looper when workerHandler is
        // built during instance construction.
        workerThread.start();
    }
    /**
     * There are three view state : view all notes， or view notebooks, view tags.
     * They are designed to be the same as Spinner list array sequence.
     * */
    private enum ViewOption {
        OPTION_VIEW_ALL_NOTES,
        OPTION_VIEW_NOTES,
        OPTION_VIEW_TAGS,
    }

    private Spinner spinner;
    private ViewModeSpinnerAdapter spinnerAdapter;
    private RelativeLayout mSpinnerSelectLayout;
    /**
     * Decides whether onPrepareOptionsMenu shows the add-notebook or the add-tag item. Only the
     * spinner listener changes it, always together with mViewMode.
     */
    private ViewOption mOptionViewState = ViewOption.OPTION_VIEW_ALL_NOTES;

    /**
     * onCreate does not call refreshList itself. The first list load comes from this listener when
     * the spinner reports its selection after layout. Positions 0, 1 and 2 map to all notes,
     * notebooks and tags, matching getInitialSpinnerPosition.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {

            // setupActionBar assigns spinnerAdapter before attaching this listener. Returning
            // early avoids setSelectedPosition on a null adapter.
            if (spinnerAdapter == null)
                return;

            switch (position) {
            case 0:
                mOptionViewState = ViewOption.OPTION_VIEW_ALL_NOTES;
                mViewMode = com.melrolia.note.note3.data.FilterType.ALLNOTES;
                StatsReporter.trackEvent(NotesActivity.this, "all_notes_view_spinner", "pass", 1);
                StatsReporter.onDataEvent(NotesActivity.this, 4318, 4318, "all_notes_view_spinner");
                break;
            case 1:
                mOptionViewState = ViewOption.OPTION_VIEW_NOTES;
                mViewMode = com.melrolia.note.note3.data.FilterType.NOTEBOOKS;
                StatsReporter.trackEvent(NotesActivity.this, "notebooks_view_spinner", "pass", 1);
                StatsReporter.onDataEvent(NotesActivity.this, 4317, 4317, "notebooks_view_spinner");
                break;
            case 2:
                mOptionViewState = ViewOption.OPTION_VIEW_TAGS;
                mViewMode = com.melrolia.note.note3.data.FilterType.TAGS;
                StatsReporter.trackEvent(NotesActivity.this, "tags_view_spinner", "pass", 1);
                StatsReporter.onDataEvent(NotesActivity.this, 4316, 4316, "tags_view_spinner");
                break;
            default:
                break;
            }

            Log.d("nsjnsjlog", "mOptionViewState0=" + mOptionViewState);
            // Tells the adapter which row to mark as current.
            spinnerAdapter.setSelectedPosition(position);
            Log.d(TAG, "===istene222=updateDB=" + mIsUpdateDB);
            // The preference is cleared before the task starts, so shouldShowUpdateGuide returns
            // false on the next onCreate and the full content reload does not repeat in a new
            // instance.
            if(mIsUpdateDB){
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putBoolean("note3_update_db_show_guide", false).commit();
                new UpdateContentTask().execute();
            }else{
                refreshList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }

    };

    /**
     * Installed only for the all-notes view. refreshList sets a null scroll listener for notebooks
     * and tags, which use no note adapter.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Every state other than SCROLL_STATE_IDLE releases the note adapter's loader while
            // the list moves.
            if (scrollState != SCROLL_STATE_IDLE) {
                closeNoteAdapter(mNoteAdapter);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * The position goes into a Bundle because showDialog with args calls onPrepareDialog, which
     * copies it into mLongpressSelection before the menu appears. Returning false for any other
     * filter leaves the press unhandled.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {

            Bundle args = new Bundle();
            args.putInt("CURRENT_LONGPRESS_SELECTION", position);

            boolean ret = true;

            switch (mViewMode) {
            case ALLNOTES:
                showDialog(MENU_NOTE_LIST, args);
                break;

            case NOTEBOOKS:
                showDialog(MENU_NOTEBOOK_LIST, args);
                break;

            case TAGS:
                showDialog(MENU_TAG_LIST, args);
                break;

            default:
                ret = false;
                break;
            }

            return ret;
        }
    };

    /**
     * Stores the clicked row object first, because openSelectedItem takes its target from
     * mSelectedItem rather than from a parameter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            mSelectedItem = parent.getItemAtPosition(position);
            openSelectedItem();
        }
    };

    // handler on the background thread; it handles no messages
    private Handler workerHandler = new Handler(workerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            default:
                return;
            }
        }
    };

    /**
     * setupActionBar attaches the spinner listener, and that listener consults mIsUpdateDB, so the
     * flag is read before the action bar is built. The content view is set first because
     * findViewById needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.note_list);
        mListView = (ListView) findViewById(R.id.list);
        mIsUpdateDB = shouldShowUpdateGuide();
        if (mIsUpdateDB) {
            // Opens the guide on top of this list; the list behind it still loads through the
            // spinner.
            openUpdateGuide();
        }
        setupActionBar();
        // The three registrations below are undone in onDestroy: the observer through
        // unregisterContentObserver, the scan receiver through unregisterScanReceiver, and the
        // refresh receiver on mLocalBroadcastManager.
        registerContentObserver();
        registerScanReceiver();
        registerRefreshReceiver();
        NoteInfoProvider.init(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_OVERLAY_PERMISSION:
                    // After the overlay settings screen returns, the permission is queried again.
                    // Only when it is granted does the quick-note start path continue.
                    boolean granted = com.melrolia.note.permission.PermissionChecker.canDrawOverlays(this);
                    if (!granted) {
                        ToastUtil.showToast(mContext, R.string.quick_note_draw_overlay_permission_denied);
                    } else {
                        startQuickNoteService();
                    }
                    break;

            case REQUEST_EXTERNAL_STORAGE_PERMISSION:
                // Without write access to external storage the activity finishes.
                granted = com.melrolia.note.permission.PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!granted) {
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this process with this action
     * reach the receiver.
     */
    private void registerRefreshReceiver(){
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrolia.note.quicknote.request.refresh");
        mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter already limits the action. The equals check is a second guard before
                // the list is reloaded.
                if (intent.getAction().equals(
                        "com.melrolia.note.quicknote.request.refresh")) {
                    refreshList();
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mRefreshReceiver, intentFilter);
    }

    /**
     * Defaults to false, so the update guide and content reload happen only when another part of
     * the app has set this flag.
     */
    private boolean shouldShowUpdateGuide() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("note3_update_db_show_guide", false);
    }

    private void openUpdateGuide(){
        Intent intent = new Intent();
        intent.setClass(this, Note3UpdateGuide.class);
        startActivity(intent);
    }

    /**
     * Maps the saved string back to a SortOrder. The default "ALLNOTES" and any unknown value both
     * fall through to TIME. showSortDialog saves mSortOrder.toString(), so these literals must
     * match what that returns.
     */
    private SortOrder loadSortOrder(){
        SortOrder sort = SortOrder.TIME;
        String sortOrder = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .getString("SortId_ShowNoteList", "ALLNOTES");
        if (sortOrder.equals("TITLE")){
            sort = SortOrder.TITLE;
        } else if (sortOrder.equals("NOTEBOOK")){
            sort =  SortOrder.NOTEBOOK;
        } else if (sortOrder.equals("TAG")){
            sort = SortOrder.TAG;
        }
        return sort;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        // Before Lollipop the home icon is shown next to the custom view; from Lollipop on only
        // the custom view is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }

        actionBar.setCustomView(R.layout.notes3_activity_action_bar);

        View customView = actionBar.getCustomView();
        spinner = (Spinner) customView.findViewById(R.id.spinner_list);
        mSpinnerSelectLayout = (RelativeLayout) customView.findViewById(R.id.spinner_selectmodel);
        // The select-mode layout inside the custom action bar starts hidden.
        mSpinnerSelectLayout.setVisibility(View.GONE);

        spinnerAdapter = new ViewModeSpinnerAdapter(this);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
        spinner.setOnItemSelectedListener(spinnerListener);
        // setSelection comes last, after the adapter and listener are attached, so the restored
        // position goes through spinnerListener like a user choice.
        spinner.setSelection(getInitialSpinnerPosition());
    }

    /**
     * The null check keeps a second call from registering a second observer. Passing listHandler
     * makes onChange run on the main thread. With notifyForDescendants set to true, a change to
     * any Uri under the provider authority counts.
     */
    private void registerContentObserver() {
        ContentResolver resolver = getContentResolver();
        if (mNoteObserver == null) {
            mNoteObserver = new NoteChangeObserver(listHandler);
            resolver.registerContentObserver(Uri.parse("content://com.melrolia.provider.Note"), true, mNoteObserver);
        }
    }

    /**
     * Both checks must pass before unregistering, so the call is skipped when no observer was
     * created.
     */
    private void unregisterContentObserver() {
        ContentResolver resolver = getContentResolver();
        if (mNoteObserver != null && resolver != null) {
            resolver.unregisterContentObserver(mNoteObserver);
        }
    }

    /**
     * Shows the note-list tutorial until the never-show-again preference is true.
     */
    @Override
    protected void onBeforePermissions() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (!pref.getBoolean("tutorial_note3_notelist_never_show_again", false)) {
            new NoteListTutorial(this).show();
        }
    }

    // reloads the stored content of every note folder found under ".notes" on the volumes
    public void reloadNoteContents() {
        StorageManager storage = StorageManager.getInstance(this);

        for (StorageVolume volume : storage.getVolumes()) {
            if (volume != null) {
                // "mounted" is the standard storage state string for a mounted volume. Null
                // volumes and volumes in any other state are skipped.
                if (!"mounted".equals(storage.getVolumeState(volume.getPath()))) {
                    continue;
                }
            } else {
                continue;
            }

            File folderFile = new File(volume.getPath() + File.separator
                    + ".notes");

            Log.d(TAG, "searchByName directory is:" + folderFile);
            if (!folderFile.exists()) {
                Log.d(TAG, "searchByName directory is not exist");
                continue;
            }

            // listFiles returns null when the path cannot be listed, so such a folder is skipped.
            File[] newFiles = folderFile.listFiles();
            if (newFiles == null) {
                continue;
            }
            int fileLength = newFiles.length;

            Log.d(TAG, "searchByName length " + fileLength);

            for (int j = 0; j < fileLength; j++) {
                File folder = newFiles[j];

                Log.d(TAG, "searchByName folder is:" + folder);

                // Only readable directories whose name ends in ".note" are treated as notes; plain
                // files are ignored.
                if (folder.exists() && folder.canRead() && folder.isDirectory()
                        && folder.getName().endsWith(".note")) {

                    boolean result = false;

                    Log.d(TAG, ">>>>>>result2=" + result);

                    String fileNamePath = folder.getAbsolutePath()
                            + File.separator + "content.xml";

                    String contentString = NoteUtils
                            .readDrawingText(fileNamePath);
                    long id = -1;
                    ContentResolver resolver = getContentResolver();

                    // Rows are matched by the absolute directory path stored in the note column.
                    // Each matching row gets the same content string.
                    Cursor cur = resolver.query(
                            com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI,
                            null, "note=?", new String[] { folder.getAbsolutePath() }, null);

                    // moveToFirst and then moveToNext until it returns false visit every matching
                    // row once.
                    if (cur != null && cur.getCount() > 0) {
                        cur.moveToFirst();
                        while (true) {
                            id = cur.getLong(cur
                                    .getColumnIndex("_id"));
                            Uri noteUri = Uri.withAppendedPath(
                                    com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, "" + id);

                            ContentValues values = new ContentValues();
                            values.put(
                                    "content",
                                    contentString);
                            resolver.update(noteUri, values, null, null);
                            Log.d(TAG, ">>>>>>noteid=" + id + ",uri="
                                    + noteUri);
                            if (!cur.moveToNext()) {
                                break;
                            }
                        }
                    }
                    cur.close();
                }
            }
        }
    }

    /**
     * Indeterminate and not cancelable, even by touching outside, so the user cannot close it
     * while the content reload runs.
     */
    private ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(getText(R.string.fih_notepad_wait_txt));
        return dialog;
    }

    /**
     * Reuses one dialog instance across reloads instead of building a new one each time.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * A failing dismiss, for example once the window is gone, only prints its stack trace and does
     * not crash the callback.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A boolean resource decides whether the quick-note menu items are managed at all.
     */
    private boolean isGroupQuickNoteEnabled() {
        return getResources().getBoolean(R.bool.show_group_quick_note);
    }

    private boolean isQuickNoteEnabled() {
        return com.melrolia.quicknote.FloatWindowManager.getInstance().isFloatButtonShowing();
    }

    /**
     * The OPTION_NORMAL case falls into the copy and move branch, so the add-folder rule applies
     * to all three modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (mOptionMenuMode) {
        case OPTION_NORMAL:
            if (isGroupQuickNoteEnabled()) {
                MenuItem enableQuickNote = menu.findItem(R.id.menu_enable_quicknote);
                MenuItem disableQuickNote = menu.findItem(R.id.menu_disable_quicknote);
                // The disable item shows only when the float button is showing and overlay drawing
                // is allowed. Otherwise enable is offered, and that path requests the permission.
                if (isQuickNoteEnabled() && com.melrolia.note.permission.PermissionChecker.canDrawOverlays(this)) {
                    enableQuickNote.setVisible(false);
                    disableQuickNote.setVisible(true);
                } else {
                    enableQuickNote.setVisible(true);
                    disableQuickNote.setVisible(false);
                }
            }
            // falls through: the add folder item is updated in normal mode too
        case OPTION_COPY:
        case OPTION_MOVE:
            if (mParentId != 0) { // add folder menu invisible inside a folder
                MenuItem item = menu.findItem(R.id.menu_add_folder);
                if (item != null) {
                    item.setVisible(false);
                }
            } else {
                MenuItem item = menu.findItem(R.id.menu_add_folder);
                if (item != null) {
                    item.setVisible(true);
                }
            }
            break;
        default:
            break;
        }
        MenuItem item = menu.findItem(R.id.menu_view_as);
        item.setVisible(false); // hidden in all cases
        MenuItem viewItem = menu.findItem(R.id.menu_sort_by);
        // Sort applies only to the all-notes view, because only queryNotes uses mSortOrder;
        // notebooks and tags are always ordered by title and tag_name.
        if (mViewMode == FilterType.ALLNOTES) {
            viewItem.setVisible(true);
        } else {
            viewItem.setVisible(false);
        }

        // These items are used without null checks, so they are touched only in OPTION_NORMAL,
        // whose menu is inflated from note3_notelist_option_menu_normal.
        if (mOptionMenuMode == MenuMode.OPTION_NORMAL) {
            MenuItem addBookItem = menu.findItem(R.id.menu_add_book);
            MenuItem addTagItem = menu.findItem(R.id.menu_add_tag);
            switch (mOptionViewState) {
            case OPTION_VIEW_ALL_NOTES:
                addBookItem.setVisible(false);
                addTagItem.setVisible(false);
                break;
            case OPTION_VIEW_NOTES:
                addBookItem.setVisible(true);
                addTagItem.setVisible(false);
                break;
            case OPTION_VIEW_TAGS:
                addBookItem.setVisible(false);
                addTagItem.setVisible(true);
                break;
            default:
                break;
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();

        // Each mode inflates its own menu resource. Any mode not listed falls back to the normal
        // menu.
        switch (mOptionMenuMode) {
        case OPTION_SELECT:
            menuInflater.inflate(R.menu.notelist_option_menu_select, menu);
            break;

        case OPTION_NORMAL:
            menuInflater.inflate(R.menu.note3_notelist_option_menu_normal, menu);
            break;

        case OPTION_COPY:
            menuInflater.inflate(R.menu.notelist_option_menu_copy, menu);
            break;

        case OPTION_MOVE:
            menuInflater.inflate(R.menu.notelist_option_menu_move, menu);
            break;

        case OPTION_DELETE:
            menuInflater.inflate(R.menu.notelist_option_menu_delete, menu);
            break;

        default:
            menuInflater.inflate(R.menu.note3_notelist_option_menu_normal, menu);
            break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch breaks out to super.onOptionsItemSelected, so the superclass sees each item
        // too.
        switch (item.getItemId()) {
        case android.R.id.home:
            // Leaving copy or move from inside a folder resets mParentId, which makes the
            // add-folder item visible again on the next prepare.
            if ((mOptionMenuMode == MenuMode.OPTION_COPY ||
                 mOptionMenuMode == MenuMode.OPTION_MOVE) && mParentId != 0l) { // from
                                                                              // Folder
                mParentId = 0; // back to NoteList
            }
            break;

        case R.id.menu_add_note:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[7],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    42102,
                    "add_note_button");
            addNote();
            break;

        case R.id.menu_select_mode:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[8],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    42103,
                    "select_btn");
            // NotesFileManagerActivity gets the current filter and sort as extras. Both are enums,
            // so they travel as Serializable values.
            Intent intent = new Intent();
            intent.putExtra("MENUID", mViewMode);
            intent.putExtra("SORTID", mSortOrder);
            intent.setClass(NotesActivity.this, NotesFileManagerActivity.class);
            startActivity(intent);

            break;

        case R.id.menu_add_book:
            StatsReporter.trackEvent(this, "add_folder", "pass", 1);
            StatsReporter.onDataEvent(this, 407,
                    42104,
                    "add_folder");

            // Produces a default name not yet used by a type-1 row under mParentId. For example,
            // "Folder" becomes "Folder_1" if "Folder" exists.
            String name = uniqueFolderName(this, getString(R.string.fih_note_list_default_folder_name), mParentId, 1);

            // listHandler receives MSG_CREATE_FOLDER with msg.obj as the entered name, and
            // createFolder handles it.
            new TextInputDialog(this, listHandler,
                    name,
                    getString(R.string.fih_notepad_menu_new_folder),
                    259,
                    MSG_CREATE_FOLDER);
            break;

        case R.id.menu_add_tag:
            StatsReporter.trackEvent(this, "add_tags", "pass", 1);
            StatsReporter.onDataEvent(this, 409,
                    409,
                    "add_tags");
            // The tag dialog reports back through listHandler like the other dialogs.
            TagCreateDialog dd = new TagCreateDialog(this, listHandler);
            dd.showCreateTagDialog();
            break;

        case R.id.menu_sort_by:
            showSortDialog();
            break;

        case R.id.menu_search:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[10],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    42105,
                    "search_btn");
            openSearch();
            break;

        case R.id.menu_refresh_library:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[15],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    42106,
                    "refresh_btn");
            refreshLibrary();
            break;

        case R.id.menu_tutorial:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[14],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    42107,
                    "tutorial_btn");
            openTutorial();
            break;

        case R.id.menu_enable_quicknote:
            enableQuickNote();
            break;

        case R.id.menu_disable_quicknote:
            // Clears the stored setting and stops the service, so the next onPrepareOptionsMenu
            // finds no float button and offers enable again.
            QuickNoteSettings.setFloatButtonEnabled(mContext, false);
            stopService(new Intent(mContext, QuickNoteService.class));
            break;

        case R.id.menu_about:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[16],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    421,
                    "about_btn");

            // The about screen depends on PhoneUtil.isVendorPhone.
            if (PhoneUtil.isVendorPhone(this)) {
                Intent fihintent = new Intent();
                fihintent.setClass(this, AboutActivity.class);
                startActivity(fihintent);
            } else {
                Intent comintent = new Intent();
                comintent.setClass(this, AboutPageActivity.class);
                startActivity(comintent);
            }
            break;

        // Delete, copy and move only report an event here; no list change happens in this method.
        case R.id.menu_delete:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[13],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    403,
                    "delete_btn");
            break;

        case R.id.menu_copy:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[11],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    401,
                    "copy_btn");
            break;

        case R.id.menu_move:
            StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.EVENT_NAMES[12],
                    "pass", 1);
            StatsReporter.onDataEvent(this, 431,
                    402,
                    "move_btn");
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    // first time shows the quick note guide, later opens the permission page when permissions are missing,
    // otherwise starts the float button service
    private void startQuickNoteService() {
        // The first time, only the guide dialog is shown and the flag is set. The permission check
        // and the service start run only on later calls.
        if (!QuickNoteSettings.hasShownFloatButton(mContext)) {
            showDialog(DIALOG_GUIDE_QUICKNOTE);
            QuickNoteSettings.markFloatButtonShown(mContext);
        } else {
            // When any required permission is missing, the permission activity is opened instead
            // of the service. It is started with FLAG_ACTIVITY_NEW_TASK.
            if (!com.melrolia.note.permission.PermissionChecker.hasAllPermissions(this)) {
                Intent intent = new Intent();
                intent.setClass(this, QuickNotePermissionActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                startService(new Intent(this, QuickNoteService.class));
            }
        }
    }

    /**
     * Overlay permission is checked first. When it is missing, the settings round trip ends in
     * onActivityResult, which calls startQuickNoteService if it was granted.
     */
    private void enableQuickNote() {
        if (!com.melrolia.note.permission.PermissionChecker.canDrawOverlays(this)) {
            requestOverlayPermission();
        } else {
            startQuickNoteService();
        }
    }

    /**
     * Starts NoteScanService with the refresh-library action and returns at once; no list refresh
     * happens in this method.
     */
    private void refreshLibrary() {
        Intent intent = new Intent(this, NoteScanService.class);
        intent.setAction("melrolia.intent.action.REFRESH_NOTE_LIBRARY");
        startService(intent);
    }

    /**
     * The checked row comes from getSortIndex. Each choice 0 to 3 sets mSortOrder in the same
     * order: time, title, notebook, tag.
     */
    private void showSortDialog() {

        String[] list = getResources().getStringArray(R.array.order_allnotes);
        // For example, with mSortOrder TAG, getSortIndex returns 3 and the fourth entry starts
        // checked.
        int checkedItem = getSortIndex();

        new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(
                                R.string.fih_notepad_spinner_sort_by))
                .setSingleChoiceItems(list, checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which == 0) {
                                    StatsReporter.trackEvent(NotesActivity.this, com.melrolia.note.util.AppConstants.EVENT_NAMES[2],
                                            "pass", 1);
                                    StatsReporter
                                            .onDataEvent(
                                                    NotesActivity.this,
                                                    431,
                                                    413,
                                                    "sorting_date_btn");
                                    mSortOrder = SortOrder.TIME;
                                } else if (which == 1) {
                                    StatsReporter.trackEvent(NotesActivity.this, com.melrolia.note.util.AppConstants.EVENT_NAMES[3],
                                            "pass", 1);
                                    StatsReporter
                                            .onDataEvent(
                                                    NotesActivity.this,
                                                    431,
                                                    414,
                                                    "sorting_title_btn");
                                    mSortOrder = SortOrder.TITLE;
                                } else if (which == 2) {
                                    StatsReporter.trackEvent(NotesActivity.this, com.melrolia.note.util.AppConstants.EVENT_NAMES[4],
                                            "pass", 1);
                                    StatsReporter
                                            .onDataEvent(
                                                    NotesActivity.this,
                                                    431,
                                                    415,
                                                    "sorting_book_btn");
                                    mSortOrder = SortOrder.NOTEBOOK;
                                } else if (which == 3) {
                                    StatsReporter.trackEvent(NotesActivity.this, com.melrolia.note.util.AppConstants.EVENT_NAMES[5],
                                            "pass", 1);
                                    StatsReporter
                                            .onDataEvent(
                                                    NotesActivity.this,
                                                    431,
                                                    416,
                                                    "sorting_tag_btn");
                                    mSortOrder = SortOrder.TAG;
                                }
                            
                                Log.d("nsjnsjllogj",
                                        "mState.toString()==="
                                                + mViewMode.toString());
                                    // The sort choice is saved before refreshList because
                                    // queryNotes reads it back from preferences through
                                    // loadSortOrder and overwrites mSortOrder. Saving after the
                                    // refresh would make the list come back in the old order.
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.putString("SortId_ShowNoteList", mSortOrder.toString());
                                    edit.commit();
                                refreshList();
                                // The dialog is dismissed explicitly, because a single-choice list
                                // does not close itself on selection.
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Inverse of the mapping in showSortDialog: TIME 0, TITLE 1, NOTEBOOK 2, TAG 3. Any other
     * value also yields 0.
     */
    private int getSortIndex() {
        int i = 0;
        if (mSortOrder == SortOrder.TITLE) {
            i = 1;
        } else if (mSortOrder == SortOrder.NOTEBOOK) {
            i = 2;
        } else if (mSortOrder == SortOrder.TAG) {
            i = 3;
        }
        return i;
    }

    private void addNote() {
        // On low storage only the storage-full dialog id is shown; onCreateDialog here defers that
        // id to super.
        if (NotesApplication.getInstance().isLowStorage()) {
            showDialog(DIALOG_SDCARD_FULL);
        } else {
            // The template picker receives the current folder as folder_id and is started with
            // REQUEST_ADD_NOTE.
            Intent intent = new Intent();
            intent.putExtra(
            		"folder_id", mParentId);
            intent.setAction(Intent.ACTION_INSERT);
            intent.setClass(this, TemplateSelectActivity.class);
            startActivityForResult(intent, REQUEST_ADD_NOTE);
        }
    }

    /**
     * Returns a folder title that is not used yet under the parent, appending
     * "_n" when the given name already exists.
     */
    private String uniqueFolderName(Context context, String name, long parentId,
            int type) {
        // Returns "" for a null context or empty name, and also when the second query fails.
        String result = "";

        if (context == null || TextUtils.isEmpty(name))
            return result;

        boolean exists = false;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;

        try {
            // type and parentId are numbers concatenated into the selection. Only the title is
            // bound as an argument.
            String selection = "title = ? AND type = " + type
                    + " AND parent = "
                    + parentId;
            String[] projection = { "_id" };
            cursor = resolver.query(com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, projection, selection,
                    new String[] { name }, null);
            if (cursor != null && cursor.getCount() > 0)
                exists = true;
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // With no row of that title, type and parent, the requested name is used as is.
        if (!exists)
            result = name;

        if (exists) { // find duplicated title, aquire "name_n"
            String prefix = name + "_";
            try {
                // LIKE with prefix% collects every title that starts with name_. Only exact
                // prefix+index strings are compared afterwards, so other matches do not affect the
                // number.
                String selection = "title LIKE ? AND type = " + type
                        + " AND parent = " + parentId;
                String[] projection = { "title" };
                cursor = resolver.query(com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, projection, selection,
                        new String[] { prefix + "%" }, "title"
                        + " ASC");
                List<String> titles = new ArrayList<String>();
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {

                        titles.add(cursor.getString(cursor
                                .getColumnIndex("title")));

                        if (!cursor.moveToNext())
                            break;
                    }
                }

                // Picks the smallest positive index not taken. For example, with Folder_1 and
                // Folder_3 present, index 1 is taken, 2 is free, and the result is Folder_2.
                if (!titles.isEmpty()) {
                    int index = 1;
                    while (titles.contains(prefix + index))
                        ++index;

                    result = prefix + index;
                } else {
                    // No suffixed titles exist yet, so the first duplicate becomes name_1.
                    result = prefix + "1";
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }
        }

        return result;
    }

    /**
     * True only when a type-1 row with exactly this title exists under parentId. A query failure
     * counts as not existing.
     */
    private boolean folderExists(Context context, String name, long parentId) {
        Cursor cursor = null;
        boolean exists = false;

        if (context == null || TextUtils.isEmpty(name))
            return exists;

        try {
            String selection = "title = ? AND type = 1 AND parent = "
                    + parentId;
            cursor = context.getContentResolver().query(com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, null, selection,
                    new String[] { name }, null);
            if (cursor != null && cursor.getCount() > 0) {
                exists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return exists;
    }

    /**
     * Returns -1 for a null context, an empty name or an existing folder of that name. Otherwise
     * it returns the id of the inserted row.
     */
    private long insertFolder(Context context, String name, long parentId) {
        long lastId = -1;
        if (context == null || TextUtils.isEmpty(name))
            return lastId;

        if (folderExists(context, name, parentId))
            return lastId;

        // created and modified share one timestamp, so a new folder starts unmodified.
        Long now = System.currentTimeMillis();
        Uri uri = null;
        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("created", now);
        values.put("modified", now);
        values.put("screen_short_cut", "");
        values.put("note", "");
        values.put("image", false);
        values.put("record", false);
        values.put("type", 1);
        values.put("parent", 0);
        values.put("favorite", false);
        uri = context.getContentResolver().insert(com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, values);
        // parseId reads the trailing numeric segment of the Uri returned by insert.
        lastId = ContentUris.parseId(uri);
        return lastId;
    }

    private void createFolder(String name) {
            // Every refusal from insertFolder comes back as -1, so each one shows the same
            // name-exists toast.
            long lastId = insertFolder(this, name, mParentId);
            if (-1 == lastId) {
                ToastUtil.showToast(this, R.string.fih_note_list_name_already_exists);
            } else {
                refreshList();
            }
    }

    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(NotesActivity.this, Note3SearchActivity.class);
        startActivity(intent);
    }

    private void openSelectedItem() {
        switch (mViewMode) {
        case ALLNOTES: {

            try {
                com.melrolia.note.note3.data.Note2 note = (com.melrolia.note.note3.data.Note2) mSelectedItem;
                long noteId = note.getId();
                Log.d(TAG, "noteId = " + noteId);

                String dir = note.getFolderPath();
                Log.d(TAG, "dir = " + dir);
                // java.io.File collapses the doubled slash, so this checks for encrypt.ml directly
                // inside the note's folder.
                String path = dir + "//encrypt.ml";
                File file = new File(path);
                if (file.exists()) {
                    // An encrypted note opens only through the password dialog. The break leaves
                    // the switch, so the plain viewer below is skipped.
                    showPasswordDialog(dir, path, noteId);
                    break;
                }

                // The viewer gets the note's provider Uri and its own parent as folder_id.
                Uri uri = ContentUris.withAppendedId(com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, noteId);
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra(
                		"folder_id", note.getParentId());
                intent.setData(uri);
                intent.setClass(this, NoteViewEditorActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
            }

            break;
        }

        case NOTEBOOKS: {
            try {
                com.melrolia.note.note3.data.NoteSummary item = (com.melrolia.note.note3.data.NoteSummary) mSelectedItem;
                final Intent intent = new Intent();
                // Notebooks open NotesFileListActivity with ID, TITLE and IS_TAG false. Tags use
                // TAG_ID and IS_TAG true instead.
                intent.putExtra(
                		"ID", item.getId());
                intent.putExtra(
                		"TITLE", item.getTitle());
                intent.putExtra(
                		"IS_TAG", false);
                intent.setClass(this, NotesFileListActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
            }

            break;
        }

        case TAGS: {
            try {
                com.melrolia.note.note3.data.NoteSummary item = (com.melrolia.note.note3.data.NoteSummary) mSelectedItem;
                Intent intent = new Intent();
                intent.putExtra(
                		"TAG_ID", item.getId());
                intent.putExtra(
                		"IS_TAG",
                        true);
                intent.setClass(this, NotesFileListActivity.class);
                startActivity(intent);
            } catch (Exception e) {
                ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
            }

            break;
        }

        default:
            break;
        }
    }

    /**
     * The field is set to null only when this call closed it. An already closed cursor stays
     * referenced.
     */
    private void closeCursor() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
    }

    /**
     * Static, because it needs no activity state. It releases the adapter's loader and ignores
     * null.
     */
    private static void closeNoteAdapter(NoteListAdapter adapter) {
        if (adapter != null) {
            adapter.releaseLoader();
        }
    }

    /**
     * closeCursor runs first for every mode, so the old cursor is closed before the new query
     * replaces mCursor.
     */
    private void refreshList() {
        closeCursor();
        switch (mViewMode) {
        case ALLNOTES: {
            // The old note adapter's loader is released before the adapter is replaced.
            closeNoteAdapter(mNoteAdapter);

            mCursor = queryNotes();
            mNoteAdapter = new NoteListAdapter(NotesActivity.this, mCursor, mSortOrder);

            mListView.setAdapter(mNoteAdapter);
            // The shared empty view shows whenever the new cursor has no rows.
            mListView.setEmptyView(findViewById(R.id.empty));
            mListView.setOnItemClickListener(itemClickListener);
            mListView.setOnItemLongClickListener(itemLongClickListener);
            mListView.setOnScrollListener(scrollListener);
            break;
        }

        case NOTEBOOKS: {
            String[] projection = { "_id", "title" };
            // type=1 rows are the folders, listed by title.
            String selection = "type=1";
            mCursor = getContentResolver().query(com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, projection, selection, null, "title");
            mListAdapter = new FolderListAdapter(this, mCursor, mViewMode);

            mListView.setAdapter(mListAdapter);
            mListView.setEmptyView(findViewById(R.id.empty));
            mListView.setOnItemClickListener(itemClickListener);
            mListView.setOnItemLongClickListener(itemLongClickListener);
            mListView.setOnScrollListener(null);
            break;
        }

        case TAGS: {
            // Tags come from their own provider table, ordered by tag_name.
            mCursor = getContentResolver().query(
                    com.melrolia.note.provider.NoteContract.TAGS_CONTENT_URI, null, null, null,
                    "tag_name");
            mListAdapter = new FolderListAdapter(this, mCursor, mViewMode);

            mListView.setAdapter(mListAdapter);
            mListView.setEmptyView(findViewById(R.id.empty));
            mListView.setOnItemClickListener(itemClickListener);
            mListView.setOnItemLongClickListener(itemLongClickListener);
            mListView.setOnScrollListener(null);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Set by NoteChangeObserver on the main thread and cleared in onResume after a refresh is
     * queued.
     */
    private boolean mDataChanged = false;
    

    @Override
    protected void onResume() {
        super.onResume();
        // The refresh goes through listHandler, so it runs after onResume returns, and
        // MSG_REFRESH_LIST also resets mIdNameMap.
        if (mDataChanged) {
            listHandler.sendEmptyMessage(MSG_REFRESH_LIST);
            mDataChanged = false;
        }
        
        // Runs even when no refresh is queued, so visible note rows redraw from the existing
        // cursor on every resume.
        if (mNoteAdapter != null) {
            mNoteAdapter.notifyDataSetChanged();
        }
        // Each resume and pause reports page start and end for this screen.
        StatsReporter.trackPageStart(this, com.melrolia.note.util.AppConstants.PAGE_NAMES[1]);
        StatsReporter.onDataResume(this, 431);
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        StatsReporter.trackPageEnd(this, com.melrolia.note.util.AppConstants.PAGE_NAMES[1]);
        StatsReporter.onDataPause(this, 431);
    }

    @Override
    protected void onDestroy() {
        // Releases the current cursor and note loader before the observer and receivers are
        // unregistered.
        NoteQueries.closeCursor(mCursor);
        closeNoteAdapter(mNoteAdapter);
        unregisterContentObserver();
        unregisterScanReceiver();
        // mLocalBroadcastManager is set by registerRefreshReceiver, which onCreate always calls, so it
        // is non-null here.
        mLocalBroadcastManager.unregisterReceiver(mRefreshReceiver);
        // Resets the inherited privacyAccepted flag as this activity goes away.
        privacyAccepted = false;
        super.onDestroy();
    }

    /**
     * Reads the sort order from preferences on every call and stores it in mSortOrder. For
     * example, TITLE gives "type == ?" with "0" and order "title". TIME gives the same filter with
     * "modified DESC". NOTEBOOK and TAG switch to dedicated provider paths with no selection,
     * still passing "modified DESC".
     */
    private Cursor queryNotes() {
        final String where;
        String sortOrder;
        final String[] whereArgs;
        Uri uri = com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI;
        sortOrder = "modified DESC";
        mSortOrder  = loadSortOrder();
        switch (mSortOrder) {
        case TIME:
            where = "type == ?";
            whereArgs = new String[] { "0" };
            sortOrder = "modified DESC";
            break;
        case TITLE:
            where = "type == ?";
            whereArgs = new String[] { "0" };
            sortOrder = "title";
            break;
        case NOTEBOOK:
            where = null;
            whereArgs = null;
            uri = Uri.parse("content://com.melrolia.provider.Note/notebook_sort");
            break;
        case TAG:
            where = null;
            whereArgs = null;
            uri = Uri.parse("content://com.melrolia.provider.Note/tags_sort");
            break;
        default:
            where = null;
            whereArgs = null;
            break;
        }
        Cursor cursor = getContentResolver().query(uri, 
                 null, where,whereArgs, sortOrder);
        return cursor;
    }

    /**
     * Public entry points that open the same long-press menus as itemLongClickListener. The
     * NoteSummary argument is not read; only the position is.
     */
    public void showNotebookMenu(com.melrolia.note.note3.data.NoteSummary n, int position) {
        Bundle args = new Bundle();
        args.putInt("CURRENT_LONGPRESS_SELECTION", position);
        showDialog(MENU_NOTEBOOK_LIST, args);
    }

    public void showTagMenu(com.melrolia.note.note3.data.NoteSummary n, int position) {
        Bundle args = new Bundle();
        args.putInt("CURRENT_LONGPRESS_SELECTION", position);
        showDialog(MENU_TAG_LIST, args);
    }

    private NoteSummary currentFolder = null;

    /**
     * Handles MSG_RENAME. No operation starts when the name is unchanged. The second startRename
     * argument is the view position, the same 0, 1, 2 codes the other rename helpers pass.
     */
    private void renameCurrentFolder(String newName) {
        String oldName = currentFolder.getTitle();
        if (!oldName.equals(newName)) {
            NoteBatchOperator op = new NoteBatchOperator(this,
                    listHandler);
            op.startRename(currentFolder.getId(), getViewPosition(), oldName, newName, 1);
        }
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages run on the main thread.
     */
    private Handler listHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH_LIST:
                // A fresh map is installed before the list reloads.
                mIdNameMap = new HashMap<Long, String>();
                refreshList();
                break;
            case MSG_RENAME:
                renameCurrentFolder((String) msg.obj);
                break;
            case MSG_CREATE_FOLDER:
                createFolder((String) msg.obj);
                break;
            default:
                break;
            }
        }

    };

    private BroadcastReceiver scanCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh the list only in normal mode
            if (mOptionMenuMode != MenuMode.OPTION_NORMAL){
                return ;
            }
            refreshList();
        }
    };

    /**
     * Registered on the context with a global filter, unlike the local refresh receiver. onDestroy
     * unregisters it.
     */
    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrolia.intent.action.database_scan_complete");
        registerReceiver(scanCompleteReceiver, filter);
    }

    private void unregisterScanReceiver() {
        unregisterReceiver(scanCompleteReceiver);
    }

    /**
     * Returns 0 for all notes, 1 for notebooks and 2 for tags, the same numbering as the spinner
     * positions.
     */
    private int getViewPosition() {
        int pos = 0;
        switch (mViewMode) {
        case NOTEBOOKS:
            pos = 1;
            break;
        case TAGS:
            pos = 2;
            break;
        default:
            break;
        }
        return pos;
    }

    /**
     * filePath is the note folder and encryptPath its encrypt.ml; FileEncryptor checks the typed
     * password against both. On success the keyboard is hidden and the viewer opens with the
     * password as an extra. A wrong password only shows a toast, and the dialog still closes
     * because AlertDialog buttons dismiss it.
     */
    private void showPasswordDialog(final String filePath, final String encryptPath, final long noteId) {
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) contextThemeWrapper
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        View checkEncrypt = inflater.inflate(R.layout.verify_password, null);
        final EditText passwordEdit = (EditText) checkEncrypt.findViewById(R.id.password);
        CheckBox showPassword = (CheckBox) checkEncrypt.findViewById(R.id.show_password);
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                // Checked shows the typed characters; unchecked masks them again.
                if(isChecked){
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        builder.setTitle(R.string.note_password_verification)
                .setView(checkEncrypt)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String password = passwordEdit.getText().toString();

                        if (!FileEncryptor.verifyPassword(
                                encryptPath, filePath, password)) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.note_password_wrong, Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.hideSoftInput(NotesActivity.this, passwordEdit);
                            Uri uri = ContentUris.withAppendedId(
                                    com.melrolia.note.provider.NoteContract.NOTES_CONTENT_URI, noteId);
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Unlike the plain open path, folder_id here is the activity's
                            // mParentId, not the note's own parent.
                            intent.putExtra(
                            		"folder_id", mParentId);
                            intent.putExtra("password", password);
                            intent.setData(uri);
                            intent.setClass(NotesActivity.this, NoteViewEditorActivity.class);
                            startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);
        builder.create();
        builder.show();
    }

    /**
     * Static because it reads only the static mViewMode. For example, TAGS gives 2, so a recreated
     * activity reopens on the tags view.
     */
    private static int getInitialSpinnerPosition() {
        int result = 0;

        switch (mViewMode) {
        case NOTEBOOKS:
            result = 1;
            break;
        case TAGS:
            result = 2;
            break;
        default:
            break;
        }

        return result;
    }

    /**
     * Runs on listHandler and only marks the list as stale; onResume does the reload.
     */
    private class NoteChangeObserver extends ContentObserver {
        private Handler handler;

        public NoteChangeObserver(Handler handler) {
            super(handler);
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Every change under the provider authority sets the flag, including changes this
            // activity makes itself; selfChange is not checked.
            mDataChanged = true;
        }
    }

    /**
     * Opens the tutorial covering every tutorial type.
     */
    private void openTutorial() {
        TutorialManager tutorialManager = new TutorialManager(this, TutorialType.SHOW_ALL_TUTORIAL);
        tutorialManager.show();
    }

    /**
     * showRenameDialog passes the accepted name to onResult; each rename helper supplies its own.
     */
    interface Callback<T> {
        void onResult(T result);
    }

    /**
     * The OK handler ignores whitespace-only names, and the watcher keeps OK disabled while the
     * text is blank. A toast appears when the length reaches note_title_max_length.
     */
    @SuppressLint("InflateParams")
    private void showRenameDialog(String oldName,
                                  final Callback<String> callback) {

        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);
        View layout = inflater.inflate(R.layout.common_input_dialog, null);

        final EditText m_edt = (EditText) layout.findViewById(R.id.common_input_dlg_edit_text);
        m_edt.setText(oldName);
        // Selecting the whole old name lets the first keystroke replace it.
        m_edt.setSelection(0, oldName.length());
        m_edt.requestFocus();

        final AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper)
            .setTitle(R.string.fih_notepad_menu_rename)
            .setView(layout)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String newname = m_edt.getText().toString();

                    if (newname.trim().isEmpty()) {
                        Log.i(TAG, "rename: empty name");
                    } else {
                        callback.onResult(newname);
                    }
                }
            }).setNegativeButton(android.R.string.cancel, null).create();

        // The soft keyboard is forced open as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();

        // The watcher is added after show() because getButton returns null until the dialog is
        // shown. The text set earlier therefore does not trigger it.
        m_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else if (s.toString().length() == 0 || s.toString().trim().length() == 0) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
                if (m_edt.getText().toString().trim().length() == 0)
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                int limit = getResources().getInteger(R.integer.note_title_max_length);
                if (m_edt.length() == limit) {
                    String msg =
                            NotesActivity.this.getString(R.string.fih_notepad_max_title_length);
                    ToastUtil.showToast(NotesActivity.this, msg);
                }
            }
        });

    }

    /**
     * clickCallback runs only on OK. Cancel just closes the dialog.
     */
    private void confirmDelete(final Runnable clickCallback) {
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
        new AlertDialog.Builder(contextThemeWrapper)
                .setTitle(R.string.fih_notepad_menu_delete)
                .setMessage(R.string.fih_notepad_delete_message_txt)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        clickCallback.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Encrypted notes are not deleted from this list; only this warning is shown.
     */
    private void showEncryptedDeleteWarning() {
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
        new AlertDialog.Builder(contextThemeWrapper)
                .setTitle(R.string.encrypt_note_delete_warning_title)
                .setMessage(R.string.encrypt_note_delete_warning_content)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    private void renameNote() {
        // Reads the long-pressed row from mNoteAdapter. A -1 selection is not checked here, unlike
        // in deleteNote.
        com.melrolia.note.note3.data.Note2 note = (com.melrolia.note.note3.data.Note2) mNoteAdapter
                .getItem(mLongpressSelection);
        final com.melrolia.note.note3.data.NoteSummary pressed = new com.melrolia.note.note3.data.NoteSummary(note.getId(), note.getTitle(),
                note.getContent());
        showRenameDialog(pressed.getTitle(), new Callback<String>() {
            @Override
            public void onResult(String newName) {
                // The row read when rename was chosen is used, so a list refresh meanwhile does not change it.
                com.melrolia.note.note3.data.NoteSummary summary = pressed;
                String oldName = summary.getTitle();
                if (oldName.equals(newName)) {
                    Log.e(TAG, "same note name");
                } else {
                    NoteBatchOperator op = new NoteBatchOperator(NotesActivity.this,
                            listHandler);
                    // Notes use view code 0, notebooks 1 and tags 2 when calling startRename.
                    op.startRename(summary.getId(), 0, oldName, newName, 1);
                }
            }
        });
    }

    /**
     * A selection of -1 is checked both before the dialog and again when OK is pressed. Deletion
     * goes through NoteBatchOperator with a one-entry id-to-title map and code 0.
     */
    private void deleteNote() {
        if (mLongpressSelection != -1) {
            final com.melrolia.note.note3.data.Note2 note = (com.melrolia.note.note3.data.Note2) mNoteAdapter
                    .getItem(mLongpressSelection);

            if (note.isEncrypted()) {
                showEncryptedDeleteWarning();
            } else {
                confirmDelete(new Runnable() {
                    public void run() {
                        if (mLongpressSelection != -1) {
                            // The row read when delete was chosen is used, so a list refresh meanwhile does not change it.
                            com.melrolia.note.note3.data.Note2 n = note;
                            com.melrolia.note.note3.data.NoteSummary summary = new com.melrolia.note.note3.data.NoteSummary(n.getId(),
                                    n.getTitle(), n.getContent());
                            final HashMap<Long, String> selection = new HashMap<Long, String>();
                            selection.put(summary.getId(), summary.getTitle());
                            NoteBatchOperator op = new NoteBatchOperator(NotesActivity.this,
                                                                            listHandler);
                            op.startBatch(selection,0,1);
                        } else {
                            Log.e(TAG,"invalid longpress selection, abort deleting tag");
                        }
                    }
                });
            }
        } else {
            Log.e(TAG, "BUG: mLongpressSelection == -1");
        }
    }

    private void renameNotebook() {
        // Notebooks and tags read their rows from mListAdapter as NoteSummary, not from the note
        // adapter.
        final NoteSummary summary = (NoteSummary) mListAdapter.getItem(mLongpressSelection);
        showRenameDialog(summary.getTitle(), new Callback<String>() {
            @Override
            public void onResult(String newName) {
                // The row read when rename was chosen is used, so a list refresh meanwhile does not change it.
                NoteSummary s = summary;
                String oldName = s.getTitle();
                if (oldName.equals(newName)) {
                    Log.e(TAG, "same note name");
                } else {
                    NoteBatchOperator op = new NoteBatchOperator(NotesActivity.this, listHandler);
                    op.startRename(s.getId(), 1, oldName, newName, 1);
                }
            }
        });
    }

    private void deleteNotebook() {
        // The row is read when delete is chosen, so a list refresh meanwhile does not change it.
        final NoteSummary pressed = mLongpressSelection != -1
                ? (NoteSummary) mListAdapter.getItem(mLongpressSelection) : null;
        confirmDelete(new Runnable() {
            public void run() {
                if (mLongpressSelection != -1) {
                    NoteSummary summary = pressed;
                    final HashMap<Long, String> selection = new HashMap<Long, String>();
                    selection.put(summary.getId(), summary.getTitle());
                    NoteBatchOperator op = new NoteBatchOperator(NotesActivity.this,
                            listHandler);
                    // Code 1 marks the batch as a notebook deletion.
                    op.startBatch(selection,1,1);
                } else {
                    Log.e(TAG,"invalid longpress selection, abort deleting tag");
                }
            }
        });
    }

    private void renameTag() {
        final NoteSummary summary = (NoteSummary) mListAdapter.getItem(mLongpressSelection);
        showRenameDialog(summary.getTitle(), new Callback<String>() {
            @Override
            public void onResult(String newName) {
                // The row read when rename was chosen is used, so a list refresh meanwhile does not change it.
                NoteSummary s = summary;
                String oldName = s.getTitle();
                if (oldName.equals(newName)) {
                    Log.e(TAG, "same note name");
                } else {
                    NoteBatchOperator op = new NoteBatchOperator(NotesActivity.this,
                            listHandler);
                    op.startRename(s.getId(), 2, oldName, newName, 1);
                }
            }
        });
    }

    private void deleteTag() {
        // The row is read when delete is chosen, so a list refresh meanwhile does not change it.
        final NoteSummary pressed = mLongpressSelection != -1
                ? (NoteSummary) mListAdapter.getItem(mLongpressSelection) : null;
        confirmDelete(new Runnable() {
            public void run() {
                if (mLongpressSelection != -1) {
                    NoteSummary summary = pressed;
                    final HashMap<Long, String> selection = new HashMap<Long, String>();
                    selection.put(summary.getId(), summary.getTitle());
                    NoteBatchOperator op = new NoteBatchOperator(NotesActivity.this,
                            listHandler);
                    // Code 2 marks the batch as a tag deletion.
                    op.startBatch(selection, 2, 1);
                } else {
                    Log.e(TAG,"invalid longpress selection, abort deleting tag");
                }
            }
        });
    }

    /**
     * Dispatches on mViewMode, not on which menu dialog was shown.
     */
    private void onRenameSelected() {
        switch (mViewMode) {
        case ALLNOTES:
            renameNote();
            break;
        case NOTEBOOKS:
            renameNotebook();
            break;
        case TAGS:
            renameTag();
            break;
        default:
            break;
        }
    }

    private void onDeleteSelected() {
        switch (mViewMode) {
        case ALLNOTES:
            deleteNote();
            break;
        case NOTEBOOKS:
            deleteNotebook();
            break;
        case TAGS:
            deleteTag();
            break;
        default:
            break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose close or settings. Settings opens
     * the overlay permission page for this package, and the result returns under
     * REQUEST_OVERLAY_PERMISSION.
     */
    private void requestOverlayPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name)
               .setMessage(R.string.permission_dialog_quick_note_setting)
               .setNegativeButton(R.string.permission_dialog_close, null)
               .setPositiveButton(R.string.permission_dialog_goto_setting, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                               Uri.parse("package:" + getPackageName()));
                       startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
                   }
               })
               .setCancelable(false)
               .show();
    }

    /**
     * An inner class holding the activity. onPreExecute and onPostExecute run on the main thread
     * and doInBackground on a worker thread.
     */
    class UpdateContentTask extends AsyncTask<Void, Void, Boolean>{

        protected void onPreExecute() {
        	// Dismissing first clears a dialog still showing from an earlier run before it is
        	// shown again.
        	dismissProgress();
            showProgress();
            Log.d(TAG, "UpdateContentAsyncTask onPreExecute");
            super.onPreExecute();
        };

        @Override
        protected Boolean doInBackground(Void... params) {
            reloadNoteContents();
            Log.d(TAG, "UpdateContentAsyncTask doInBackground");
            // Always returns true, so onPostExecute always reloads the list after the content
            // update.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	dismissProgress();
            Log.d(TAG, "UpdateContentAsyncTask onPostExecute result=" + result);
            if (result) {
                refreshList();
            }
            super.onPostExecute(result);
        }
    }
    /**
     * Selects the menu resource in onCreateOptionsMenu and the visibility rules in
     * onPrepareOptionsMenu.
     */
    private enum MenuMode {
        OPTION_NORMAL,
        OPTION_SELECT,
        OPTION_COPY,
        OPTION_MOVE,
        OPTION_DELETE
    }

    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Managed dialogs are created once per id and reused, but this runs on every showDialog.
        // Each long press therefore refreshes mLongpressSelection; for example, pressing row 4
        // sets it to 4 and rename then reads item 4. Calls without args keep the previous value.
        if (args != null) {
            mLongpressSelection = args.getInt("CURRENT_LONGPRESS_SELECTION");
        }
        Log.i(TAG, "current longpress selection: " + mLongpressSelection);
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The three menus differ only in their item array. Item 0 always renames and item 1 always
        // deletes, and both dispatch again on mViewMode.
        Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.CustomDialogTheme);
        switch (id) {
        case MENU_NOTE_LIST:
            return new AlertDialog.Builder(contextThemeWrapper)
                    .setTitle(R.string.note3_operate)
                    .setItems(R.array.dlg_rename_delete_note, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                onRenameSelected();
                            } else if (which == 1) {
                                onDeleteSelected();
                            }
                        }
                    })
                    .create();

        case MENU_NOTEBOOK_LIST:
            return new AlertDialog.Builder(contextThemeWrapper)
                    .setTitle(R.string.note3_operate)
                    .setItems(R.array.dlg_rename_delete_notebook, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                onRenameSelected();
                            } else if (which == 1) {
                                onDeleteSelected();
                            }
                        }
                    })
                    .create();

        case MENU_TAG_LIST:
            return new AlertDialog.Builder(contextThemeWrapper)
                    .setTitle(R.string.note3_operate)
                    .setItems(R.array.dlg_rename_delete_tag, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                onRenameSelected();
                            } else if (which == 1) {
                                onDeleteSelected();
                            }
                        }
                    })
                    .create();

        default:
            return super.onCreateDialog(id);
        }
    }

    /**
     * Only logs and delegates; no fields are restored here, and mViewMode survives through being
     * static.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        Log.d(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(state);
    }
}
