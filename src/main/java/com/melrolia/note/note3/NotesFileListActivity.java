/*
 * Lists notes from the note content provider and lets the user open, rename, delete, move or copy
 * them. The rows are either the children of one parent id (the ID extra) or the notes under one
 * tag (TAG_ID), newest modified first. Tapping a row opens the editor, first asking for a password
 * when an encrypt.ml file sits in the note's folder. Rename and delete go through the long-press
 * dialog; in file-operation mode a save menu item moves or copies the FILE_IDS selection into this
 * list's parent id. Batch work is started with the shared handler and a message code: 1 re-queries
 * the list, 4 also leaves file-operation mode.
 */
package com.melrolia.note.note3;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.note3.adapter.NoteListAdapter;
import com.melrolia.note.note3.data.Note2;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.note3.data.SortOrder;
import com.melrolia.note.note3.store.NoteBatchOperator;
import com.melrolia.note.note3.store.NoteQueries;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.provider.NoteContract;

import java.io.File;
import java.util.HashMap;

public class NotesFileListActivity extends Activity {
    private static final String logTag = NotesFileListActivity.class
            .getSimpleName();

    /**
     * Each refreshList() replaces the cursor and adapter, closing or releasing the old ones first,
     * and onDestroy() does the same for the last pair.
     */
    private ListView listView;
    private NoteListAdapter adapter;
    private Cursor cursor;

    /**
     * Read from the intent in initViews(); queryNotes() needs it, so initViews() must run before
     * the first refreshList().
     */
    private boolean isTagMode = false;
    private boolean isFileOperation = false;
    /**
     * Set only when a tapped note is encrypted, because the password dialog's OK listener runs
     * later and reads it for the folder_id extra.
     */
    private long folderId = 0;
    private long notebookId;

    /**
     * Note id to title for the notes being moved or copied; handler message 4 resets it to an
     * empty map.
     */
    private HashMap<Long, String> fileIds = new HashMap<Long, String>();

    /**
     * Row index of the last long press, -1 until one happens; rename and delete read the adapter
     * row at this index.
     */
    private int longPressPosition = -1;

    private NoteChangeObserver noteObserver;

    /**
     * Runs on the thread that created the activity, so list and menu updates from batch work
     * happen on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                refreshList();
                break;
            // Ends file-operation mode: invalidateOptionsMenu() makes onCreateOptionsMenu() run
            // again, which no longer inflates the save item.
            case 4:
                // clear
                fileIds = new HashMap<Long, String>();
                isFileOperation = false;
                invalidateOptionsMenu();
                refreshList();
                break;
            }
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any move out of idle, whether a drag or a fling, makes the adapter release its
            // loader.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                releaseAdapter();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Object item = parent.getItemAtPosition(position);
            // Any failure here, including a row that is not a Note2, ends in the file-not-exist
            // toast rather than a crash.
            try {
                Note2 note = (Note2) item;
                long currentId = note.getId();
                int fileTextIndex = cursor.getColumnIndex("note");
                String filePath = note.getFolderPath();
                String encryptPath = filePath + "//" + "encrypt.ml";
                File encryptFile = new File(encryptPath);

                // A note whose folder holds encrypt.ml is opened only after the password is
                // checked; other notes open straight away.
                if (encryptFile.exists()) {
                    folderId = note.getParentId();
                    showPasswordDialog(filePath, encryptPath, currentId);
                } else {
                    Uri uri = ContentUris.withAppendedId(
                            NoteContract.NOTES_CONTENT_URI,
                            note.getId());
                    // The editor gets the note row as a NOTES_CONTENT_URI with the id appended,
                    // plus the parent id as folder_id.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("folder_id", note.getParentId());
                    intent.setData(uri);
                    intent.setClass(NotesFileListActivity.this,
                            NoteViewEditorActivity.class);
                    NotesFileListActivity.this.startActivity(intent);
                }
            } catch (Exception e) {
                ToastUtil.showToast(NotesFileListActivity.this,
                        R.string.fih_waring_file_not_exist);
            }
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The position travels in the Bundle so onPrepareDialog() can store it before the
            // reused dialog is shown.
            Bundle bundle = new Bundle();
            bundle.putInt(CURRENT_LONGPRESS_SELECTION, position);
            showDialog(LONG_PRESS_DLG, bundle);

            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    private static final int LONG_PRESS_DLG = 10010;
    private static final String CURRENT_LONGPRESS_SELECTION = "CURRENT_LONGPRESS_SELECTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_list);
        initViews();
        refreshList();
    }

    private void initViews() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("TITLE");
        if (!TextUtils.isEmpty(title))
            actionBar.setTitle(title);

        listView = (ListView) findViewById(R.id.list);
        isTagMode = getIntent().getBooleanExtra("IS_TAG", false);
        isFileOperation = getIntent()
                .getBooleanExtra("IS_FILE_OPERATION", false);
        // Replaces the field with the FILE_IDS extra, which is null when the intent carries none.
        fileIds = (HashMap<Long, String>) getIntent().getSerializableExtra(
                "FILE_IDS");
        // Only browse mode watches the provider; in file-operation mode the up button is hidden
        // and the save item is the way out.
        if (!isFileOperation) {
            registerObserver();
        } else {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFileOperation) {
            getMenuInflater().inflate(R.menu.note3_fileoperation_complete, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.file_save:
            dispatchOperation();
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no OPERATION extra, message 4 is sent directly, which leaves file-operation mode
     * without moving or copying; any value other than move or copy does nothing.
     */
    private void dispatchOperation() {
        String operation = getIntent().getStringExtra("OPERATION");
        if (operation == null) {
            handler.sendEmptyMessage(4);
            return;
        }
        if (operation.equals("move")) {
            moveNotes();
        } else if (operation.equals("copy")) {
            copyNotes();
        }
    }

    /**
     * notebookId is the parent id this list was queried with, so it serves as the destination.
     * Only the non-tag query sets it, so in tag mode it stays 0.
     */
    private void moveNotes() {
        new NoteBatchOperator(this, handler).startMove(fileIds,
                Long.valueOf(notebookId), 4);
    }

    private void copyNotes() {
        // The destination is the same notebookId used for moves, and the handler receives code 4
        // to leave file-operation mode.
        new NoteBatchOperator(this, handler).startCopy(fileIds, notebookId, 4);
    }

    /**
     * The old cursor is closed and the adapter released before querying; a new adapter and the
     * listeners are installed only when the query returned a cursor.
     */
    private void refreshList() {
        NoteQueries.closeCursor(cursor);
        releaseAdapter();
        queryNotes();
        if (cursor != null) {
            adapter = new NoteListAdapter(NotesFileListActivity.this, cursor,
                    SortOrder.TIME);
            listView.setAdapter(adapter);
            listView.setEmptyView(findViewById(R.id.empty));
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Either query fills the cursor field; an exception is swallowed and leaves the field as it
     * was.
     */
    private void queryNotes() {
        if (isTagMode) {
            try {
                // The tag id is appended to the tag URI and then the notes segment is added, so
                // the provider returns that tag's notes.
                long tagId = getIntent().getLongExtra("TAG_ID", 0l);
                Uri baseUri = Uri
                        .parse("content://com.melrolia.provider.Note/tag/#");
                Uri tagNotesUri = ContentUris.withAppendedId(baseUri, tagId);
                Uri contentUri = Uri.withAppendedPath(tagNotesUri, "notes");
                cursor = getContentResolver().query(contentUri, null, null,
                        null, "modified desc");
            } catch (Exception e) {
            }
        } else {
            try {
                // A missing ID extra gives 0, so the selection becomes parent = 0.
                notebookId = getIntent().getLongExtra("ID", 0L);
                String[] selectionArgs = { notebookId + "" };
                cursor = getContentResolver().query(
                        NoteContract.NOTES_CONTENT_URI, null,
                        "parent= ?", selectionArgs, "modified desc");
            } catch (Exception e) {
            }
        }
    }

    private void renameNote() {
        Note2 note2 = (Note2) adapter.getItem(longPressPosition);
        final NoteSummary oldNote = new NoteSummary(note2.getId(),
                note2.getTitle(), note2.getContent());
        String title = oldNote.getTitle();
        showRenameDialog(title, new ResultCallback<String>() {
            @Override
            public void onResult(String newTitle) {
                // The note captured when the rename was chosen is used, so a list refresh
                // meanwhile does not change which row is renamed.
                String oldTitle = oldNote.getTitle();
                if (oldTitle.equals(newTitle)) {
                    Log.e(logTag, "same note name");
                } else {
                    // Code 1 matches the handler case that re-queries the list.
                    new NoteBatchOperator(NotesFileListActivity.this, handler)
                            .startRename(oldNote.getId(), 0, oldTitle,
                                    newTitle, 1);
                }
            }
        });
    }

    private void deleteNote() {
        // The row is read when delete is chosen, so a list refresh meanwhile does not change it.
        final Note2 pressed = longPressPosition != -1
                ? (Note2) adapter.getItem(longPressPosition) : null;
        showDeleteConfirm(new Runnable() {
            @Override
            public void run() {
                if (longPressPosition != -1) {
                    Note2 note2 = pressed;
                    NoteSummary note = new NoteSummary(note2.getId(),
                            note2.getTitle(), note2.getContent());
                    // A local map shadows the fileIds field, so deleting one note leaves a move or
                    // copy selection untouched.
                    HashMap<Long, String> fileIds = new HashMap<Long, String>();
                    fileIds.put(note.getId(), note.getTitle());
                    // The single note id and its title go in one batch with code 1, so the list
                    // re-queries.
                    new NoteBatchOperator(NotesFileListActivity.this, handler)
                            .startBatch(fileIds, 0, 1);
                } else {
                    Log.e(logTag,
                            "invalid longpress selection, abort deleting tag");
                }
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showRenameDialog(String title, final ResultCallback<String> callback) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this,
                R.style.CustomDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(ctw);
        View content = inflater.inflate(R.layout.common_input_dialog, null);
        final EditText editText = (EditText) content
                .findViewById(R.id.common_input_dlg_edit_text);
        // The whole old title starts selected, so typing replaces it.
        editText.setText(title);
        editText.setSelection(0, title.length());
        editText.requestFocus();
        final AlertDialog dlg = new AlertDialog.Builder(ctw)
                .setTitle(R.string.fih_notepad_menu_rename).setView(content)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                String str = editText.getText().toString();
                                // A blank or whitespace-only name is logged and dropped, so the
                                // callback only ever sees non-blank text.
                                if (!str.trim().isEmpty()) {
                                    callback.onResult(str);
                                } else {
                                    Log.i(logTag, "rename: empty name");
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .create();
        // Keeps the keyboard open as soon as the dialog appears, since the text field already has
        // focus.
        dlg.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dlg.show();
        // Attached after show(), because getButton() returns the dialog's buttons only once it is
        // shown. The watcher runs only on edits, so OK stays enabled for the initial title.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // OK is disabled for empty or whitespace-only text, for example three spaces, and
                // enabled otherwise.
                if (s == null) {
                    dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else if (s.toString().length() == 0
                        || s.toString().trim().length() == 0) {
                    dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
                if (editText.getText().toString().trim().length() == 0) {
                    dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }

                int max = getResources().getInteger(
                        R.integer.note_title_max_length);
                // The toast fires only when the length equals the max exactly, for example on the
                // keystroke that reaches it.
                if (editText.length() == max) {
                    ToastUtil.showToast(
                            NotesFileListActivity.this,
                            getString(R.string.fih_notepad_max_title_length));
                }
            }
        });
    }

    /**
     * The action runs only when OK is tapped; cancel just closes the dialog.
     */
    private void showDeleteConfirm(final Runnable action) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this,
                R.style.CustomDialogTheme);
        new AlertDialog.Builder(ctw)
                .setTitle(R.string.fih_notepad_menu_delete)
                .setMessage(R.string.fih_notepad_delete_message_txt)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                action.run();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null).create()
                .show();
    }

    /**
     * Managed dialogs are created once per id but prepared on every show, so the pressed row is
     * stored here and not in onCreateDialog().
     */
    @Deprecated
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // With no arguments the previous position is kept.
        if (args != null) {
            longPressPosition = args.getInt(CURRENT_LONGPRESS_SELECTION);
        }
        Log.i(logTag, "current longpress selection: " + longPressPosition);
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(this,
                R.style.CustomDialogTheme);
        switch (id) {
        case LONG_PRESS_DLG:
            return new AlertDialog.Builder(ctw)
                    .setTitle(R.string.note3_operate)
                    .setItems(R.array.dlg_rename_delete_note, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Item 0 of the rename/delete array renames and item 1
                                    // deletes, both acting on longPressPosition.
                                    if (which == 0) {
                                        renameNote();
                                    } else if (which == 1) {
                                        deleteNote();
                                    }
                                }
                            }).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Provider changes only set a flag, so the list is re-queried on the next resume; changes
        // made while visible wait until then unless a batch message refreshes it.
        if (needsRefresh) {
            handler.sendEmptyMessage(1);
            needsRefresh = false;
        }
        // Runs on every resume, even when no re-query was posted.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoteQueries.closeCursor(cursor);
        releaseAdapter();
        unregisterObserver();
    }

    /**
     * Written by NoteChangeObserver and consumed in onResume().
     */
    private boolean needsRefresh = false;

    private void registerObserver() {
        ContentResolver resolver = getContentResolver();
        // The null check keeps a second call from registering another observer.
        if (noteObserver == null && resolver != null) {
            noteObserver = new NoteChangeObserver(handler);
            // With notifyForDescendants true, a change at any URI under this authority, including
            // single notes and tags, is reported.
            resolver.registerContentObserver(
                    Uri.parse("content://com.melrolia.provider.Note"), true,
                    noteObserver);
        }
    }

    private void unregisterObserver() {
        ContentResolver resolver = getContentResolver();
        if (noteObserver != null && resolver != null) {
            resolver.unregisterContentObserver(noteObserver);
        }
    }

    /**
     * Gives the handler to the superclass so onChange() is delivered on the handler's thread; it
     * only raises needsRefresh and does not query.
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
            needsRefresh = true;
        }
    }

    private void releaseAdapter() {
        if (adapter != null)
            adapter.releaseLoader();
    }

    /**
     * One-method callback through which showRenameDialog() hands back the entered name.
     */
    interface ResultCallback<T> {
        public void onResult(T result);
    }

    /**
     * notePath is the note's path, encryptPath the encrypt.ml path beside it, and id is the note row
     * used to build the editor URI.
     */
    private void showPasswordDialog(final String notePath, final String encryptPath, final long id) {
        Context context = new ContextThemeWrapper(this,
                R.style.CustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View content = inflater.inflate(R.layout.verify_password, null);
        final EditText password = (EditText) content.findViewById(R.id.password);
        final CheckBox showPassword = (CheckBox) content.findViewById(R.id.show_password);
        // Checked shows the typed password in plain text; unchecked masks it again.
        showPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkboxView, boolean isChecked) {
                if (isChecked) {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        builder.setTitle(R.string.note_password_verification).setView(content)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Checks the typed password against the encrypt.ml file and the note's
                        // path; a wrong one shows a toast and the editor is not opened.
                        boolean result =  FileEncryptor.verifyPassword(encryptPath, notePath, password.getText().toString());
                        if (!result) {
                            Toast.makeText(getApplicationContext(),
                                    R.string.note_password_wrong, Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.hideSoftInput(NotesFileListActivity.this, password);
                            Uri uri = ContentUris.withAppendedId(
                                    NoteContract.NOTES_CONTENT_URI,
                                    id);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // folderId was stored by the click listener before this dialog was
                            // shown.
                            intent.putExtra("folder_id", folderId);
                            // The editor receives the verified password along with the note URI.
                            intent.putExtra("password", password.getText().toString());
                            intent.setData(uri);
                            intent.setClass(NotesFileListActivity.this,
                                    NoteViewEditorActivity.class);
                            NotesFileListActivity.this.startActivity(intent);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(logTag, "onRestoreInstanceState");
        // Without write access to external storage the activity finishes; the superclass restore
        // still runs.
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

}
