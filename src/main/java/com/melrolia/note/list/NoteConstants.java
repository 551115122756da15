/*
 * Runs the notes list screen. It queries the notes content provider for rows whose parent equals
 * the current folder id, passes them to a sorting loader, and shows them in either a grid or a
 * drag-sort list, chosen from saved preferences. A ListMode field decides which options menu is
 * inflated, what a tap does and what the action bar title area shows. Normal mode opens notes or
 * enters folders, select mode collects ids into a map, and copy/move modes let the user browse to
 * a target folder before pasting. onCreate must find the views and build the adapter before
 * binding the list, and each resume prunes missing note files in the background and then reloads
 * the cursor.
 */
package com.melrolia.note.list;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.note.AboutActivity;
import com.melrolia.note.BaseNoteActivity;
import com.melrolia.note.NoteListAdapter;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.NoteViewHolder;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.NotesListUtils;
import com.melrolia.note.R;
import com.melrolia.note.SearchActivity;
import com.melrolia.note.TemplateSelectActivity;
import com.melrolia.note.ThumbnailLoader;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.everwell.AboutPageActivity;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.service.NoteScanService;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ContextMenuHelper;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.NoteSorter;
import com.melrolia.note.util.PhoneUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.DragSortListView;
import com.melrolia.note.view.TextInputDialog;
import com.melrolia.note.view.adapter.NoteSpinnerAdapter;
import com.melrolia.note.view.component.ClipboardCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Serves as the item click listener for whichever list view is active, so every tap in grid or
 * list mode arrives at onItemClick and is handled according to the current mode.
 */
public class NoteConstants extends BaseNoteActivity implements AdapterView.OnItemClickListener {
    private static final String TUTORIAL_ALL_SHOWING_TAG = "tutorial_all_showing";
    /**
     * Bundle key for currentFolderId, so the folder being browsed survives recreation; it is read
     * back in onRestoreInstanceState before onResume reloads the list.
     */
    private static final String KEY_CUR_PARENT_ID = "KEY_CUR_PARENT_ID";
    private static final HandlerThread DECODE_THREAD = new HandlerThread(
			"notelistDecodeThread");
    /**
     * Dialog id used with showDialog, onCreateDialog, onPrepareDialog and removeDialog; the
     * framework caches the dialog under this id after it is first built.
     */
    private static final int DIALOG_VERIFY_PASSWORD = 17;
    /**
     * Request code for the template chooser started when the user adds a note.
     */
    private static final int REQUEST_CODE_INSERT_NOTE = 1023;
    static {
    	// Started in the static initializer, so the thread runs as soon as the class loads and is
    	// shared by every instance rather than tied to one activity.
    	DECODE_THREAD.start();
    }
    private View actionBarView;
    /** 排序 */
    public static int SORT_BY_MODIFIED = 0;
    public static int SORT_BY_MODIFIED_TIME = 1;
    public static int SORT_BY_TITLE = 2;
    /**
     * Read from the "memo" preferences under "sortBy", default 0; values 0 and 1 sort by
     * "modified" and 2 and 3 by "title", with 0 and 3 descending and the rest ascending.
     */
    private int sortBy;
    private ProgressDialog progressDialog;

    /**
     * Starts in normal mode; setMode is the path that changes it, and it also updates tracking,
     * the action bar, the adapter and the menu.
     */
    private ListMode mode = ListMode.OPTION_NORMAL;
    /**
     * Comes from the "isGrid" preference, default true, and decides whether the grid or the
     * drag-sort list is bound as listView.
     */
    private boolean isGridMode;
    /**
     * Zero means the top-level list; any other value is the id of a type 1 entry whose children
     * are queried with "parent = id" and which is also the target for copy and move.
     */
    private long currentFolderId;
    // sortBy.
    private SharedPreferences prefs;
    private Context context;
    private ActionBar actionBar;
    private TextView spinnerText;
    private RelativeLayout spinnerSelectMode;
    private ImageView spinnerTriangle;
    private Spinner spinner;
    private NoteSpinnerAdapter spinnerAdapter;
    private AdapterView.OnItemSelectedListener spinnerListener;
    private GridView gridView;
    private DragSortListView dragListView;
    /**
     * Points at the active one of gridView or dragListView, so mode changes and context menus work
     * the same way in both layouts.
     */
    private AbsListView listView;
    private AbsListView.OnScrollListener scrollListener;
    private NotesApplication notesApp2;
    public Handler workHandler;
    private Handler mainHandler3;
    private NoteListAdapter noteAdapter;
    private NoteSorter listLoader;
    /**
     * Maps a selected row id to its type; the keys supply the ids to copy or delete, and the
     * values let hasSelectedFile spot type 1 entries.
     */
    private HashMap<Long, Integer> selectedItems = new HashMap<Long, Integer>();
    private NotesListUtils folderManager;
    private ThumbnailLoader eventHandler;
    /**
     * Copy of the holder last tapped or long-pressed; the password dialog and refreshNoteList read
     * it after the click that set it has returned.
     */
    private NoteViewHolder selectedItem;
    /**
     * Registered for the scan-complete broadcast in onCreate and unregistered in onDestroy only
     * when it is non-null.
     */
    BroadcastReceiver scanCompleteReceiver;
    private BroadcastReceiver changeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notesApp2 = (NotesApplication) getApplication();
        context = this;
        folderManager = new NotesListUtils(context, mainHandler3);
        eventHandler = new ThumbnailLoader(mainHandler3);
        // Runs before any view work; it clears the first-run "refresh" flag in the "pre"
        // preferences.
        resetRefreshFlag();
        // The layout must be set before initActionBar, because that method looks up the grid and
        // list views with findViewById.
        setContentView(R.layout.note_list);
        initActionBar();
        // Guarantees the launching intent carries a data URI, which later serves as the base for
        // each note URI opened from this screen.
        ensureDataUri();
        
        // Binds the adapter to a view, so it has to follow initActionBar, which created the
        // adapter and found both views.
        savePrivacyAgreed();
        registerScanReceiver();
        NoteInfoProvider.init(this);

        super.onLegacyActivity(this);
    }

    @Override
    protected void onPause() {
        // Closes the page tracking opened in onResume, so each visible period is reported as one
        // start/end pair.
        StatsReporter.trackPageEnd(this, AppConstants.PAGE_NAMES[1]);
        StatsReporter.onDataPause(this, 431);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prunes records of missing note files off the main thread, then reloads the cursor, so
        // returning from the editor or the scan service shows current data.
        new LibraryRefreshTask().execute("");
        StatsReporter.trackPageStart(this, AppConstants.PAGE_NAMES[1]);
        StatsReporter.onDataResume(this, 431);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the cached password dialog so the next showDialog rebuilds it for the new
        // configuration.
        removeDialog(DIALOG_VERIFY_PASSWORD);
        spinnerAdapter = new NoteSpinnerAdapter(this);
        spinner.setAdapter(spinnerAdapter);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        // The framework calls this once per id and reuses the result, which is why per-show resets
        // live in onPrepareDialog.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_VERIFY_PASSWORD:
                setTheme(android.R.style.Theme_DeviceDefault_Light);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater factory = getLayoutInflater();
                final View view = factory.inflate(R.layout.verify_password, null);
                final EditText passwordInput = (EditText) view.findViewById(R.id.password);
                CheckBox showPassword = (CheckBox) view.findViewById(R.id.show_password);
                // Switches the field between plain and masked text as the checkbox changes.
                showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                        } else {
                            passwordInput.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        }
                    }
                });

                builder.setTitle(R.string.note_password_verification)
                        .setView(view)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String password = 
                                        passwordInput.getText().toString();
                        		// Checks the typed password against an "encrypt.ml" file inside
                        		// the note's directory; on a mismatch only a toast is shown and
                        		// the editor is not started.
                        		String encryptFile = selectedItem.getPath() + "//encrypt.ml";
                                if (!FileEncryptor.checkPassword(encryptFile, 
                                		selectedItem.getPath(), password)) {
                                    Toast.makeText(
                                        	getApplicationContext(), 
                                            R.string.note_password_wrong, 
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                CommonUtils.hideSoftInput(NoteConstants.this, passwordInput);
                                // The holder's time value is used as the row id here, the same
                                // value setAllSelected reads from the "_id" column.
                                Uri uri = ContentUris.withAppendedId(getIntent().getData(),
                                        selectedItem.getTime());
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.putExtra("folder_id", 
                                		currentFolderId);
                                // Hands the verified password to the editor along with the folder
                                // the note belongs to.
                                intent.putExtra("password", 
                                		password);
                                intent.setData(uri);
                                intent.setClass(NoteConstants.this, 
                                		NoteViewEditorActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(R.string.cancel, null);
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case DIALOG_VERIFY_PASSWORD:
                final EditText passwordInput = (EditText) dialog
                        .findViewById(R.id.password);
                // Cleared on every show, since the same cached dialog instance is reused each
                // time.
                passwordInput.setText("");
                break;
            default:
                break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * select menu.
     */
    private void showSelectMenu(int count) {
        // The count is captured when the title listener is built and compared with the adapter's
        // row count; for example, 3 of 5 selected offers only "select all", 5 of 5 offers only
        // "unselect all", and 0 of 0 also counts as all selected.
        final int selectedCount = count;
        final int leftCount = noteAdapter.getCount();
        PopupMenu popup = new PopupMenu(this, spinnerText);
        Menu menu = popup.getMenu();

        if(selectedCount != leftCount) {
            menu.add(0, 1, 0, R.string.fih_notepad_select_all_menu_txt);
        }
        if(selectedCount == leftCount) {
            menu.add(0, 2, 0, R.string.fih_notepad_unselect_all_menu_txt);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Item ids 1 and 2 match the ids given to menu.add above.
                switch (item.getItemId()) {
                    case 1:
                        setAllSelected(true);
                        break;
                    case 2:
                        setAllSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Updates the action bar title area for the current mode rather than registering anything.
     * Select mode shows the selected count and opens the select popup on tap, copy and move show a
     * fixed title with the control disabled, and other modes are left as they are.
     */
    private void registerStorageReceiver() {
        switch (mode) {
            case OPTION_SELECT:
                // Captured at this moment; every selection change calls this method again, so the
                // click listener always carries the latest count.
                final int selectedCount = selectedItems.size();
                spinnerText.setText(String.format(getString(R.string.fih_notepad_select_menu_text),
                        selectedCount));
                View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showSelectMenu(selectedCount);
                        }
                };
                spinnerSelectMode.setOnClickListener(listener);
                spinnerTriangle.setVisibility(View.VISIBLE);
                spinnerSelectMode.setEnabled(true);
                break;
            case OPTION_COPY:
                spinnerText.setText(R.string.fih_note_spinner_title_copy_to);
                spinnerTriangle.setVisibility(View.GONE);
                spinnerSelectMode.setEnabled(false);
                break;
            case OPTION_MOVE:
                spinnerText.setText(R.string.fih_note_spinner_title_move_to);
                spinnerTriangle.setVisibility(View.GONE);
                spinnerSelectMode.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation only when something is selected. The result goes to the main handler
     * as message 3 for OK and message 4 for cancel, whether by the button or by dismissing the
     * dialog.
     */
    private void unregisterStorageReceiver() {
        if (selectedItems.size() > 0) {
            new AlertDialog.Builder(NoteConstants.this)
                    .setTitle(R.string.fih_notepad_delete_title_txt)
                    .setMessage(R.string.fih_notepad_delete_message_txt)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialogInterface) {
                            mainHandler3.sendEmptyMessage(4);
                        }
                    })
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mainHandler3.sendEmptyMessage(3);
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mainHandler3.sendEmptyMessage(4);
                                }
                            }).show();
        }
    }

    /**
     * Detaches the adapter from the previously bound view before switching, so only one view holds
     * it. The chosen view is shown and the other hidden, and dragging stays disabled in list
     * layout.
     */
    private void savePrivacyAgreed() {
        // bind data.
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (isGridMode) {
            gridView.setVisibility(View.VISIBLE);
            dragListView.setVisibility(View.GONE);
            listView = gridView;
        } else {
            dragListView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            dragListView.setDragEnabled(false);
            listView = dragListView;
        }

        if (listView != null) {
            listView.setAdapter(noteAdapter);
            listView.setEmptyView(findViewById(R.id.empty));
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(scrollListener);
        }

        // The context menu is attached to whichever view is now active, so a long-press reaches
        // onCreateContextMenu.
        registerForContextMenu(listView);        
    }

    /**
     * Maps sortBy to the column name passed to the loader: 0 and 1 give "modified", 2 and 3 give
     * "title", and any other value falls back to "modified".
     */
    private String onPrivacyAccepted() {
    	String sortEnum = "modified";
        switch (sortBy) {
            case 0:
            case 1:
                sortEnum = "modified";
                break;
            case 2:
            case 3:
                sortEnum = "title";
                break;
            default:
                sortEnum = "modified";
                break;
        }
        return sortEnum;
    }

    /**
     * Returns the ascending flag for the loader: false for 0 and 3, true otherwise. For example,
     * sortBy 2 sorts titles A to Z, while 3 sorts them Z to A.
     */
    private boolean showPermissionRationale() {
    	boolean ascending = true;
        switch (sortBy) {
            case 0:
            case 3:
                ascending = false;
                break;
        }
        return ascending;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d("NotesActivity", "onPrepareOptionsMenu");
        switch (mode) {
            case OPTION_NORMAL:
            case OPTION_COPY:
            case OPTION_MOVE:
                MenuItem item = menu.findItem(R.id.menu_add_folder);
                // Adding folders is offered only at the top level, so folders are created only
                // with parent 0.
                if (currentFolderId != 0) {
                    item.setVisible(false);
                } else {
                    item.setVisible(true);
                }
                break;
            default:
                break;
        }
        if (mode == ListMode.OPTION_NORMAL) {
            MenuItem item = menu.findItem(R.id.menu_select_mode);
            Cursor cursor = noteAdapter.getCursor();
            // Select mode is hidden when there is nothing to select, either because no cursor has
            // been loaded yet or because it has no rows.
            if (cursor == null || cursor.getCount() == 0) {
                item.setVisible(false);
            } else {
                item.setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("NotesActivity", "onCreateOptionsMenu");
        // The menu resource depends on the mode; setMode calls invalidateOptionsMenu, so this
        // method runs again after every mode change.
        switch (mode) {
            case OPTION_NORMAL:
                getMenuInflater().inflate(R.menu.notelist_option_menu_normal, menu);
                break;
            case OPTION_SELECT:
                getMenuInflater().inflate(R.menu.notelist_option_menu_select, menu);
                break;
            case OPTION_COPY:
                getMenuInflater().inflate(R.menu.notelist_option_menu_copy, menu);
                break;
            case OPTION_MOVE:
                getMenuInflater().inflate(R.menu.notelist_option_menu_move, menu);
                break;
            case OPTION_DELETE:
                getMenuInflater().inflate(R.menu.notelist_option_menu_delete, menu);
                break;
            default:
                getMenuInflater().inflate(R.menu.notelist_option_menu_normal, menu);
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void openPermissionPage() {
        Intent intent = new Intent();
        // The current folder id travels with the insert request, so a new note is created in the
        // folder being viewed.
        intent.putExtra("folder_id", currentFolderId);
        intent.setAction(Intent.ACTION_INSERT);
        intent.setClass(this, TemplateSelectActivity.class);
        startActivityForResult(intent, REQUEST_CODE_INSERT_NOTE);
    }

    private void initAnalytics() {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Before Lollipop the home icon is shown, and outside normal mode it also gets the up
     * affordance, so tapping it reaches the android.R.id.home branch that cancels or backs out.
     * From Lollipop on, only the custom view is shown.
     */
    private void updateDisplayOptions() {
        if (mode == ListMode.OPTION_NORMAL) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_HOME);
                getActionBar().setHomeButtonEnabled(false);
            } else {
                getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                        | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
            } else {
                getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            }
        }
    }

    private void setMode(ListMode newMode) {
        // Runs before the assignment because it needs both the old and the new mode.
        trackModeChange(mode, newMode);
        mode = newMode;
        switch (mode) {
            case OPTION_NORMAL:
                // Leaving any other mode clears the selection, hides the select title and brings
                // back the folder spinner.
                setAllSelected(false);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                spinnerSelectMode.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                noteAdapter.setSelectMode(false);
                break;
            case OPTION_SELECT:
                spinner.setVisibility(View.GONE);
                spinnerSelectMode.setVisibility(View.VISIBLE);
                listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                noteAdapter.setSelectMode(true);
                // Entering select mode also starts from an empty selection.
                setAllSelected(false);
                break;
            case OPTION_COPY:
                // Copy and move keep selectedItems intact, since the later paste command reads
                // them after the user has navigated to the target folder.
                registerStorageReceiver();
                noteAdapter.setSelectMode(false);
                break;
            case OPTION_MOVE:
                registerStorageReceiver();
                noteAdapter.setSelectMode(false);
                break;
            default:
                break;
        }
        // After the mode-specific setup, the action bar options, the row drawing and the options
        // menu are refreshed to match the new mode.
        updateDisplayOptions();
        noteAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_note:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[7], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 42102,
                        "add_note_button");
                openPermissionPage();
                break;
            case R.id.menu_select_mode:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[8], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 42103, "select_btn");
                setMode(ListMode.OPTION_SELECT);
                break;
            case R.id.menu_search:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[10], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 42105, "search_btn");
                initAnalytics();
                break;
            case R.id.menu_refresh_library:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[15], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 42106, "refresh_btn");
                // Asks the scan service to rebuild the library; completion is announced by the
                // broadcast that scanCompleteReceiver listens for.
                Intent intent = new Intent(this, NoteScanService.class);
                intent.setAction("melrolia.intent.action.REFRESH_NOTE_LIBRARY");
                startService(intent);
                break;
            case R.id.menu_tutorial:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[14], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 42107, "tutorial_btn");
                break;
            case R.id.menu_about:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[16], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 421, "about_btn");
                // Chooses between the two about screens based on the device check.
                if (PhoneUtil.isVendorDevice(this)) {
                    Intent aboutIntent = new Intent();
                    aboutIntent.setClass(this, AboutActivity.class);
                    startActivity(aboutIntent);
                } else {
                    Intent aboutIntent = new Intent();
                    aboutIntent.setClass(this, AboutPageActivity.class);
                    startActivity(aboutIntent);
                }
                break;
            // cancel selection/go home
            case android.R.id.home: {
                // In copy or move mode, the home button first returns from a subfolder to the top
                // level; only at the top level does it cancel back to normal mode.
                if (mode == ListMode.OPTION_SELECT) {
                    setMode(ListMode.OPTION_NORMAL);
                } else if (mode == ListMode.OPTION_COPY || mode == ListMode.OPTION_MOVE) {
                    if (currentFolderId != 0) {
                        currentFolderId = 0;
                        refreshNoteList();
                    } else {
                        setMode(ListMode.OPTION_NORMAL);
                    }
                }
            	break;
            	}
            case R.id.menu_delete_all:
                // Shows the same confirmation as the delete command, applied to whatever
                // selectedItems holds at the moment.
                unregisterStorageReceiver();
                break;
            case R.id.menu_delete:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[13], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 403, "delete_btn");
                if (selectedItems.isEmpty()) {
                    ToastUtil.showToast(this, R.string.fih_note_list_operation_no_item_select);
                } else {
                    unregisterStorageReceiver();
                }
                break;
            case R.id.menu_copy:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[11], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 401, "copy_btn");
                if (selectedItems.isEmpty()) {
                    ToastUtil.showToast(this, R.string.fih_note_list_operation_no_item_select);
                } else {
                    // Switches to copy mode with the selection kept; the user then opens a target
                    // folder and chooses the copy-to command.
                    setMode(ListMode.OPTION_COPY);
                    ToastUtil.showToast(this, R.string.note_list_copy_tip);
                }
                break;
            case R.id.menu_move:
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[12], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 402, "move_btn");
                if (selectedItems.isEmpty()) {
                    ToastUtil.showToast(this, R.string.fih_note_list_operation_no_item_select);
                } else {
                    setMode(ListMode.OPTION_MOVE);
                    ToastUtil.showToast(this, R.string.note_list_move_tip);
                }
                break;
            case R.id.menu_add_folder: {
                StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[9], "pass", 1);
                StatsReporter.onDataEvent(this, 431, 42104, "new_folder_btn");
            	// Builds a title from the default folder name that is unique within the current
            	// folder, then lets the user edit it in a dialog that reports back through the
            	// handler with the two codes given.
            	String name = 
                    folderManager.generateUniqueTitle(
                    		getString(R.string.fih_note_list_default_folder_name), 
                            currentFolderId, 1);
            	new TextInputDialog(this, mainHandler3, name, 
                	getString(R.string.fih_notepad_menu_new_folder), 6, 7);
            	break;
            	}
            case R.id.menu_copy_to:
                // Copies the selected ids into currentFolderId, which by this point is the folder
                // the user browsed to.
                copyToFolder();
                break;
            case R.id.menu_move_to:
                moveToFolder();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
    		ContextMenu.ContextMenuInfo menuInfo) {
        // Long-press menus are offered only in normal mode; in the other modes a long-press does
        // nothing.
        if (mode != ListMode.OPTION_NORMAL) {
            return;
        }
        super.onCreateContextMenu(menu, v, menuInfo);
        Log.d("NotesActivity", "onCreateContextMenu");
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info == null) {
            return;
        }

        NoteViewHolder holder = (NoteViewHolder) info.targetView.getTag();
        if (holder == null) {
            return;
        }
        // Keeps a copy of the pressed row's holder, so later commands work from the values seen at
        // the long-press.
        selectedItem = holder.copy();
        ContextMenuHelper.buildContextMenu(menu, holder.isChecked());
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d("NotesActivity", "onContextItemSelected");
        // Ignores items outside the common group, such as menu entries added elsewhere.
        if (item.getGroupId() != ContextMenuHelper.MenuGroup.MENU_GROUP_COMMON.ordinal()) {
            return false;
        }
        int command = item.getItemId();
        final ContextMenuHelper.MenuCommand menuCommand;
        // The item id is treated as an index into MenuCommand; for example, with three commands,
        // ids 0 to 2 map and id 3 is rejected.
        if (command < ContextMenuHelper.MenuCommand.values().length) {
            menuCommand = ContextMenuHelper.MenuCommand.values()[command];
        } else {
        	return false;
        }

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (info == null) {
            return false;
        }
        View view = info.targetView;

        NoteViewHolder holder = (NoteViewHolder) view.getTag();
        if (holder == null) {
            return false;
        }

        switch (menuCommand) {
        case MENU_RENAME:
            // rename.
        	new TextInputDialog(this, mainHandler3, holder.getTitle(), 
            	getString(R.string.fih_notepad_menu_rename), 8, 9);
        	break;
        case MENU_DELETE:
            // delete
            int type = holder.getType();
            // Puts just this row into the selection and reuses the same delete confirmation as the
            // options menu.
            selectedItems.put(holder.getTime(), type);
            unregisterStorageReceiver();
            break;
        default:
        	return false;
        }
        return true;
    }

    /**
     * Rebuilds the selection from scratch. It clears the map, then, when selecting, reads the
     * "type" and "_id" columns at every adapter position; for example, 4 rows give 4 entries,
     * while deselecting leaves it empty.
     */
    private void setAllSelected(boolean selected) {
        int count = noteAdapter.getCount();
        selectedItems.clear();
        ArrayList<Long> checkedIds = new ArrayList<Long>();
        if (selected) {
            Cursor cursor;
            for (int index = 0; index < count; index++) {
                cursor = (Cursor) noteAdapter.getItem(index);
                if (cursor != null) {
                    int type = cursor.getInt(
                        	cursor.getColumnIndex("type"));
                    long time = cursor.getLong(
                        	cursor.getColumnIndex("_id"));
                    selectedItems.put(time, type);
                }
            }
        }
        // Tells the adapter the new all-or-nothing state, then refreshes the title count and
        // redraws the rows.
        noteAdapter.setCheckedIds(selected, checkedIds);
        registerStorageReceiver();
        noteAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Keeps a copy of the tapped row's holder for the password dialog and for the folder title
        // in refreshNoteList.
        selectedItem = ((NoteViewHolder) view.getTag()).copy();
        switch (mode) {
            case OPTION_NORMAL: {
            	// A type 1 entry is opened as a folder: its id becomes the parent used by the next
            	// query.
            	if (selectedItem.getType() 
            			== 1) {
            		currentFolderId = selectedItem.getTime();
                    refreshNoteList();
                    break;
            	}
                // Encrypted notes are opened only through the password dialog, which starts the
                // editor after the password checks out.
                if (selectedItem.encrypted) {
                    showDialog(DIALOG_VERIFY_PASSWORD);
                    break;
                }
            	Uri uri = ContentUris.withAppendedId(getIntent().getData(), 
                		selectedItem.getTime());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("folder_id", currentFolderId);
                intent.setData(uri);
                intent.setClass(NoteConstants.this, NoteViewEditorActivity.class);
                startActivity(intent);
            	break;
            }
            case OPTION_SELECT: {
            	int type = selectedItem.getType();
                toggleItemSelected(view, selectedItem.getTime(), type);
            	break;
            }
            case OPTION_COPY:
            case OPTION_MOVE:
            	// While pasting, only type 1 entries can be opened; tapping a note does nothing,
            	// and a toast warns when the selection itself contains type 1 entries.
            	if (selectedItem.getType() == 1) {
            		currentFolderId = selectedItem.getTime();
                    refreshNoteList();
                    if (hasSelectedFile()) {
                        ToastUtil.showToast(this, 
                        		R.string.fih_note_list_only_file_can_be_pasted);
                    }
            	}
            	break;
            default:
                break;
        }
    }

    private void toggleItemSelected(View view, long time, int type) {
        if (selectedItems.containsKey(time)) {
            // Flips membership, so a second tap on the same row removes it; the title count is
            // then refreshed and the row's check mark toggled in place.
            selectedItems.remove(Long.valueOf(time));
        } else {
            selectedItems.put(time, type);
        }
        registerStorageReceiver();
        noteAdapter.toggleChecked(time, view);
    }

    @Override
    public void onBackPressed() {
        // In copy/move mode, back returns from a subfolder to the top level, or to normal mode
        // when already at the top. In normal mode it leaves a subfolder first and finishes the
        // activity only from the top level.
        switch (mode) {
            case OPTION_SELECT:
                setMode(ListMode.OPTION_NORMAL);
                break;
            case OPTION_COPY:
            case OPTION_MOVE:
                if (currentFolderId != 0) {
                    currentFolderId = 0;
                    refreshNoteList();
                    break;
                }
                setMode(ListMode.OPTION_NORMAL);
                break;
            default:
            	if (currentFolderId != 0) {
                    currentFolderId = 0;
                    refreshNoteList();
                    break;
                }
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the progress dialog, closes the adapter's cursor, unregisters both receivers
        // and clears the clipboard cache before the activity goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (noteAdapter != null && noteAdapter.getCursor() != null 
        		&& !noteAdapter.getCursor().isClosed()) {
            noteAdapter.getCursor().close();
        }
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }
        unregisterScanReceiver();
        ClipboardCache.clear();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_CUR_PARENT_ID, currentFolderId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restored before onResume, so the reload started there queries the restored folder.
        currentFolderId = savedInstanceState.getLong(KEY_CUR_PARENT_ID);
        savedInstanceState.getBoolean(TUTORIAL_ALL_SHOWING_TAG, false);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void refreshNoteList() {
        Log.d("NotesActivity", "list notes :[" + currentFolderId + "]");
        // Sets the spinner title: empty at the top level, the tapped folder's own title when a
        // folder was just opened, and otherwise a title looked up by id, as after a restore.
        if (currentFolderId == 0) {
            spinnerAdapter.setTitle("");
        } else {
            if (selectedItem != null && selectedItem.getType() == 1) {
            	spinnerAdapter.setTitle(selectedItem.getTitle());
            } else {
                String title = 
                		folderManager.getNoteTitle(currentFolderId);
            	spinnerAdapter.setTitle(title);
            }
        }
        spinnerAdapter.notifyDataSetChanged();

        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            if (resolver != null) {
            	// Built from the numeric id, for example "parent = 12"; the top level uses "parent
            	// = 0".
            	String selection = "parent = " + currentFolderId;
            	cursor = resolver.query(
                    	NoteContract.NOTES_CONTENT_URI,
                        null, selection, null, null);
                if (listLoader != null) {
                    // The loader receives the cursor together with the sort column, the current
                    // locale and the ascending flag from the two sort helpers.
                    listLoader.load(cursor, onPrivacyAccepted(),
                    		getResources().getConfiguration().locale, showPermissionRationale());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // swapCursor hands back the previous cursor without closing it, so it is closed here. If
        // the query threw, a null cursor is swapped in and the list falls back to its empty view.
        synchronized (this) {
            Cursor oldCursor = noteAdapter.swapCursor(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
        noteAdapter.notifyDataSetChanged();
    	invalidateOptionsMenu();
    }

    /**
     * get the memory used by Folder.
     * 
     * @param parentId
     * @return folder used memory.
     */
    public static long getFolderMemory(long parentId, ContentResolver resolver) {
        // Adds up the "memory" column over the direct children of parentId; for example, rows of
        // 100 and 250 give 350. The result is 0 when the resolver is null, no rows match or the
        // query throws, and the cursor is closed in the finally block.
        long memory = 0;
        if (resolver != null) {
            String selection = "parent = " + parentId;
            String[] projection = new String[] {
                "memory"
            };

            Cursor cursor = null;
            try {
                cursor = resolver.query(NoteContract.NOTES_CONTENT_URI, projection,
                        selection, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        memory += cursor.getLong(cursor.getColumnIndex(
                                "memory"));
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return memory;
    }

    /**
     * Returns true as soon as any selected entry has type 1, and false for an empty selection.
     */
    private boolean hasSelectedFile() {
        boolean ret = false;
        if (!selectedItems.isEmpty()) {
            Iterator<Integer> itr = selectedItems.values().iterator();
            if (itr != null) {
                while (itr.hasNext()) {
                    int type = itr.next();
                    if (type == 1) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    private void copyToFolder() {
        // With nothing selected, the paste command simply returns to normal mode; otherwise the
        // selected ids are collected into a list and copied into the current folder.
        if (selectedItems.isEmpty()) {
            setMode(ListMode.OPTION_NORMAL);
            invalidateOptionsMenu();
        } else {
            ArrayList<Long> list = new ArrayList<Long>();
            Set<Long> set = selectedItems.keySet();
            for (long id : set) {
                list.add(id);
            }
            folderManager.copyNotes(list, currentFolderId);
        }
    }

    private void moveToFolder() {
        if (selectedItems.isEmpty()) {
            setMode(ListMode.OPTION_NORMAL);
            invalidateOptionsMenu();
        } else {
            // Move receives the whole id-to-type map, not only the ids, together with the folder
            // now being viewed.
            folderManager.moveNotes(selectedItems, Long.valueOf(currentFolderId));
        }
    }

    private enum ListMode {
        OPTION_NORMAL, OPTION_SELECT, OPTION_COPY, OPTION_MOVE, OPTION_DELETE
    }

    /**
     * Paired with unregisterScanReceiver in onDestroy, so the registration lasts for the
     * activity's lifetime.
     */
    private void registerScanReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrolia.intent.action.database_scan_complete");
        registerReceiver(scanCompleteReceiver, intentFilter);
    }

    private void unregisterScanReceiver() {
        if (scanCompleteReceiver != null) {
            unregisterReceiver(scanCompleteReceiver);
        }
    }

    /**
     * The four checks are independent. NORMAL to SELECT ends page 1 and starts page 3, SELECT to
     * NORMAL does the reverse, NORMAL to COPY only ends page 1, and a change to the same mode
     * reports nothing.
     */
    private void trackModeChange(ListMode oldMode, ListMode newMode) {
        if (oldMode != ListMode.OPTION_SELECT && newMode == ListMode.OPTION_SELECT) {
            StatsReporter.trackPageStart(this, AppConstants.PAGE_NAMES[3]);
            StatsReporter.onDataResume(this, 432);
        }
        if (oldMode == ListMode.OPTION_SELECT && newMode != ListMode.OPTION_SELECT) {
            StatsReporter.trackPageEnd(this, AppConstants.PAGE_NAMES[3]);
            StatsReporter.onDataPause(this, 432);
        }
        if (oldMode != ListMode.OPTION_NORMAL && newMode == ListMode.OPTION_NORMAL) {
            StatsReporter.trackPageStart(this, AppConstants.PAGE_NAMES[1]);
            StatsReporter.onDataResume(this, 431);
        }
        if (oldMode == ListMode.OPTION_NORMAL && newMode != ListMode.OPTION_NORMAL) {
            StatsReporter.trackPageEnd(this, AppConstants.PAGE_NAMES[1]);
            StatsReporter.onDataPause(this, 431);
        }
    }

    private void resetRefreshFlag() {
        SharedPreferences sPref =
                getSharedPreferences("pre", Context.MODE_PRIVATE);
        // The value defaults to true, so only the first run finds it set and writes false; later
        // runs skip the write.
        boolean isFirst = sPref.getBoolean("refresh", true);
        if (isFirst) {
            SharedPreferences.Editor editor = sPref.edit();
            editor.putBoolean("refresh", false);
            editor.commit();
        }
    }

	/**
	 * Sets up the custom action bar with the folder spinner and the hidden select-mode title,
	 * finds both list views, reads the sort and layout preferences, and creates the adapter
	 * without a cursor; refreshNoteList supplies one later.
	 */
	private void initActionBar() {
        actionBar = getActionBar();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_HOME);
        } else {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        actionBarView = getLayoutInflater().inflate(R.layout.notes_activity_action_bar, null);
        actionBar.setCustomView(actionBarView);
        spinnerText = (TextView) actionBarView.findViewById(R.id.spinner_text);
        spinnerTriangle = (ImageView) actionBarView.findViewById(R.id.spinner_triangle);
        spinner = (Spinner) actionBarView.findViewById(R.id.spinner_list);
        spinnerSelectMode = (RelativeLayout) actionBarView.findViewById(R.id.spinner_selectmodel);
        spinnerSelectMode.setVisibility(View.GONE);
        spinnerAdapter = new NoteSpinnerAdapter(this);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
        spinner.setOnItemSelectedListener(spinnerListener);

        // init notes list.
        gridView = (GridView) findViewById(R.id.grid_view);
        dragListView = (DragSortListView) findViewById(R.id.drag_sort_list);
        // sort by.
        prefs = getSharedPreferences("memo", Context.MODE_PRIVATE);
        sortBy = prefs.getInt("sortBy", 0);
        isGridMode = prefs.getBoolean("isGrid", true);
        noteAdapter = new NoteListAdapter(this, null, workHandler);
        noteAdapter.setGridLayout(isGridMode);

    }

	/**
	 * Falls back to the notes content URI when the screen is launched without data, because
	 * opening a note appends its id to this URI.
	 */
	private void ensureDataUri() {
		Intent intent = getIntent();
        if (intent.getData() == null) {
		    intent.setData(NoteContract.NOTES_CONTENT_URI);
		}
	}
	
    /**
     * Prunes notes whose files are gone, off the main thread, then reloads the list in
     * onPostExecute on the main thread, where the adapter may be touched.
     */
    class LibraryRefreshTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... prm) {
			NoteUtils.removeMissingNoteFiles(NoteConstants.this);
			return null;
		}
		@Override
		protected void onProgressUpdate(String... prm) {
		}
		@Override
		protected void onPostExecute(String txt) {
			refreshNoteList();
		}
    }
}
