package com.melrolia.note;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.analytics.UsageTracker;
import com.melrolia.note.export.NoteExporter.ExportType;
import com.melrolia.note.model.NoteDocument;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.component.WeatherBox;
import com.melrolia.note.view.PasswordDialog;
import java.util.ArrayList;

public class NoteViewEditorActivity extends BaseActivity
        implements
            TextWatcher,
            View.OnClickListener,
            View.OnLongClickListener,
            View.OnTouchListener,
            PopupMenu.OnMenuItemClickListener,
            ActionListener,
            NoteListener,
            DragSortGridView.DragListener,
            EditLayout.OnStateChangedListener,
            EditorToolView.ItemClickListener,
            EditorToolView.ToolViewClickListener,
            PageZoomView.OnDragZoomListener,
            ViewModeTopView.OnPlayTypeChangeListener,
            ZoomPanelLayout.OnZoomChangeListener {
    // Log
    private static final String TAG = NoteViewEditorActivity.class.getSimpleName();

    // Dialog
    private final static int DLG_INSERT_IMAGE = 1;
    /**
     * Dialog ids passed to showDialog; the values only need to be unique within this activity.
     */
    private final static int DLG_SELECT_BACKGROUND = 2;
    private final static int DLG_SET_BACKGROUND = 3;
    private final static int DLG_SHARE = 4;
    private final static int DLG_EXPORT = 5;
    private final static int DLG_EXIT = 6;
    private final static int DLG_INSERT_TEXTBOX = 7;

    private final static int DLG_INSERT_WEATHER = 8;
    private final static int DLG_BGIMG_MENU = 9;
    private final static int DLG_RENAME = 10;

    private final static int DLG_LIMIT_WARNING = 11;
    private final static int DLG_CREATE_PASSWORD = 12;
    private final static int DLG_REMOVE_PASSWORD = 13;

    // Request code
    private static final int REQUEST_CODE_BACKGROUND_SELECT = 1238;
    /**
     * Kept distinct from REQUEST_CODE_BACKGROUND_SELECT so the two returned results can be told
     * apart.
     */
    private static final int REQUEST_CODE_BACKGROUND_GALLERY = 1239;

    private static final int[] FONT_SIZES = {3, 5, 8, 10, 12};

    // Action Manager
    private ActionManager actionDispatcher;

    private NoteDocument noteDocument;
    private NotePage currentNotePage;

    // Views
    private EditLayout editLayout;
    private EditorToolView toolView;
    private ObjectLayout objectLayout;

    private TextView titleView;
    private TextView dateText;
    private TextView bookNameText;

    private ImageView backImage;
    private ImageView playIcon;
    private ImageView deleteIcon;
    private ImageView fromCutIcon;

    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> selectedPaths = null;

    private boolean dirty = false;

    private String noteName;
    private String notePath;

    /**
     * Static, so the value is shared by every instance of this activity and lasts as long as the
     * process, not just one screen. The remove-password dialog compares typed text against it and
     * clears it to null on a match.
     */
    private static String sharedPath;

    // Current page
    private int currentPage = 1;

    // export format;
    private ExportType exportFormat = ExportType.EXP_PDF;

    private boolean enabled = true;

    private int backgroundId = -1;
    private int backgroundType = -1;

    private Bitmap backgroundBitmap;

    private boolean backgroundChanging = false;

    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    /**
     * Builds each dialog the first time its id is shown. List dialogs map the tapped row index to
     * an action, so row order in each items table or string array is part of the contract.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // All dialogs here use CustomDialogTheme instead of the activity's own theme.
        ContextThemeWrapper c = new ContextThemeWrapper(this,
                R.style.CustomDialogTheme);
        Dialog result = null;
        // Each DLG_ id must stay distinct, since this switch picks the dialog by it. Unknown ids
        // fall through to super.
        switch (id) {
            case DLG_INSERT_IMAGE : {
                com.melrolia.note.IconTextAdapter adapter = new com.melrolia.note.IconTextAdapter(this);
                int[][] items = {
                        {R.drawable.note_picture_icon, R.string.fih_notepad_insert_picture},
                        {R.drawable.note_camera_icon, R.string.fih_notepad_insert_capture}
                };
                adapter.addAll(items);
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.fih_notepad_insert_image)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // which is the row of items above: 0 is the gallery row, 1 the
                                // camera row. Reordering the rows means reordering these branches.
                                if (which == 0) {
                                    pickPictureFromGallery();
                                } else if (which == 1) {
                                    takePicture();
                                } else {
                                    Log.e(TAG, "select image: unknown type");
                                }
                            }
                        }).create();
            }
            break;
            case DLG_SELECT_BACKGROUND : {
                com.melrolia.note.IconTextAdapter adapter = new com.melrolia.note.IconTextAdapter(this);
                int[][] items = {
                        {R.drawable.note_default_icon, R.string.fih_note_background_default},
                        {R.drawable.note_picture_icon, R.string.fih_note_background_gallery}
                };
                adapter.addAll(items);
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.fih_note_select_background)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    Intent intent = new Intent(NoteViewEditorActivity.this,
                                            BackgroundSelectActivity.class);
                                    startActivityForResult(intent, REQUEST_CODE_BACKGROUND_SELECT);
                                } else if (which == 1) {
                                    // The gallery is opened only when external storage is mounted.
                                    // Otherwise the tap does nothing and gives no feedback.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        Intent intent = createGalleryIntent();
                                        startActivityForResult(intent, REQUEST_CODE_BACKGROUND_GALLERY);
                                    }
                                } else {
                                    Log.e(TAG, "select background: unknown type");
                                }
                            }
                        }).create();
            }
            break;
            case DLG_SET_BACKGROUND : {
                com.melrolia.note.IconTextAdapter adapter = new com.melrolia.note.IconTextAdapter(this);
                int[][] items = {
                        {R.drawable.note_curpage_icon, R.string.fih_note_set_to_currentpage},
                        {R.drawable.note_allpage_icon, R.string.fih_note_set_to_allpage}
                };
                adapter.addAll(items);
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.fih_note_set_background)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The row index goes straight to LoadBackgroundTask: 0 for the
                                // current-page row, 1 for the all-pages row. Any other value
                                // starts no task.
                                switch (which) {
                                    case 0 :
                                        new LoadBackgroundTask().execute(new Integer[] {0});
                                        break;
                                    case 1 :
                                        new LoadBackgroundTask().execute(new Integer[] {1});
                                        break;
                                }
                            }
                        }).create();
            }
            break;
            case DLG_SHARE : {
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.fih_notepad_edit_menu_share)
                        .setItems(R.array.share_note_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Indices follow the order of R.array.share_note_dialog. Changing
                                // that array's order changes which shareNote code runs.
                                if (which == 0) {
                                    shareNote(3);
                                } else if (which == 1) {
                                    shareNote(4);
                                } else {
                                    Log.e(TAG, "share note: unknown type");
                                }
                            }
                        }).create();
            }
            break;
            case DLG_EXPORT : {
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.fih_notepad_menu_export)
                        .setItems(R.array.export_note_dialog, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Indices follow the order of R.array.export_note_dialog: 0
                                // exports as image, 1 as text.
                                if (which == 0) {
                                    UsageTracker.trackEvent(NoteViewEditorActivity.this,
                                            "export_image", "export_image", 1);
                                    UsageTracker.reportEvent(NoteViewEditorActivity.this,
                                            437, 4291, "export_image");
                                    // The field is set before exportNote() is called and keeps the
                                    // last choice afterwards. Until a choice is made it stays
                                    // EXP_PDF.
                                    exportFormat = ExportType.EXP_IMAGE;
                                    exportNote();
                                } else if (which == 1) {
                                    UsageTracker.trackEvent(NoteViewEditorActivity.this,
                                            "export_text", "export_text", 1);
                                    UsageTracker.reportEvent(NoteViewEditorActivity.this,
                                            437, 4292, "export_text");
                                    exportFormat = ExportType.EXP_TEXT;
                                    exportNote();
                                } else {
                                    Log.e(TAG, "export note: unknown type");
                                }
                            }
                        }).create();
            }
            break;
            case DLG_EXIT : {
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.note_exit_note_title)
                        .setMessage(R.string.note_exit_note_message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // OK ends the activity. Cancel has no listener and only closes the
                                // dialog.
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
            }
            break;
            case DLG_INSERT_TEXTBOX : {
                com.melrolia.note.IconTextAdapter adapter = new com.melrolia.note.IconTextAdapter(this);
                int[][] items = {
                        {R.drawable.note_text_singleline_icon, R.string.note_object_text_singleline},
                        {R.drawable.note_text_multipleline_icon, R.string.note_object_text_multipleline}
                };
                adapter.addAll(items);
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.note_insert_texbox)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                editLayout.setState(1);
                                NoteType type = NoteType.NOTE_TEXT_BOX;
                                // Row 0 gives a single-line box; any other row keeps the
                                // multi-line default.
                                if (which == 0) {
                                    type = NoteType.NOTE_TEXT_BOX_SINGLE_LINE;
                                }

                                NoteElement element = NoteFactory
                                        .createElement(noteDocument, type);
                                TextBox textBox = new TextBox(NoteViewEditorActivity.this,
                                        objectLayout, element);
                                textBox.setOptionMenu(toolView);
                                objectLayout.addObject(textBox, true);
                            }
                        }).create();
            }
            break;
            case DLG_INSERT_WEATHER : {
                com.melrolia.note.IconTextAdapter adapter = new com.melrolia.note.IconTextAdapter(this);
                int[][] items = {
                        {R.drawable.note_weather_image_icon, R.string.note_weather_image_only},
                        {R.drawable.note_weather_text_icon, R.string.note_weather_image_text}
                };
                adapter.addAll(items);
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.note_insert_weather)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                NoteType type = NoteType.NOTE_WEATHER;
                                // Row 1 gives the complex weather element; any other row keeps the
                                // plain one.
                                if (which == 1) {
                                    type = NoteType.NOTE_WEATHER_COMPLEX;
                                }

                                NoteElement element = NoteFactory
                                        .createElement(noteDocument, type);
                                WeatherBox weatherBox = new WeatherBox(NoteViewEditorActivity.this,
                                        objectLayout, element);
                                weatherBox.setOptionMenu(toolView);
                                // Views are initialised before the box is handed to the layout.
                                weatherBox.initViews();
                                objectLayout.addObject(weatherBox, true);
                                editLayout.setState(1);
                            }
                        }).create();
            }

            break;
            case DLG_BGIMG_MENU : {
                final com.melrolia.note.IconTextAdapter adapter = new com.melrolia.note.IconTextAdapter(this);
                final int[][] items = {
                        {R.drawable.note_none_icon, R.string.textbox_back_none},
                        {R.drawable.note_color_icon, R.string.textbox_back_color},
                        {R.drawable.note_default_icon, R.string.textbox_back_paper},
                        {R.drawable.note_picture_icon, R.string.textbox_back_gallery}
                };
                adapter.addAll(items);
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.textbox_back_set)
                        .setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                NoteObjectView objectView = objectLayout
                                        .getCurrentObject();
                                // Every choice acts only on a TextBox. With any other object, or
                                // none, the dialog just closes.
                                if (objectView instanceof TextBox) {
                                    TextBox box = (TextBox) objectView;
                                    switch (which) {
                                        case 0 :
                                            box.setBackground(0);
                                            int index = getCurrentIndex();
                                            ActionManager aDispatcher = NotesApplication.getInstance()
                                                    .getActionManager(false, null, null);
                                            // This goes through an ActionManager obtained from the
                                            // application, not actionDispatcher, with
                                            // getCurrentIndex() as the last argument.
                                            aDispatcher.perform(ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND, box.getNoteObject(),
                                                    null, 0, true, index);
                                            break;
                                        case 1 :
                                            box.initViews();
                                            break;
                                        case 2 :
                                            box.refreshPopup();
                                            break;
                                        case 3 :
                                            box.buildPopupMenu();
                                            break;
                                    }
                                }
                                // Dismissed explicitly after every choice, whether or not a
                                // TextBox was selected.
                                dialog.dismiss();
                            }
                        }).create();
            }
            break;
            case DLG_RENAME : {
                View renameDlgView = LayoutInflater.from(c).inflate(
                        R.layout.common_input_dialog, null);
                final EditText editText = (EditText) renameDlgView
                        .findViewById(R.id.common_input_dlg_edit_text);

                // Runs once per dialog instance, when it is first created, not each time the
                // dialog is shown.
                editText.setText(titleView.getText());
                // The whole title starts selected, so typing replaces it.
                editText.setSelection(0, editText.getText().length());
                editText.requestFocus();
                final AlertDialog alertDialog = new AlertDialog.Builder(c)
                        .setTitle(R.string.fih_notepad_menu_rename)
                        .setView(renameDlgView)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        String title = editText.getText().toString();

                                        renameNote(title);
                                        // Reselects the whole text so the next showing of this
                                        // reused dialog starts with it selected.
                                        editText.setSelection(0, editText.getText().length());
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // Dialogs built here are kept and reused by showDialog, so
                                        // text set at creation would go stale. Cancel reloads the
                                        // current title and reselects it for the next showing.
                                        editText.setText(titleView.getText());
                                        editText.setSelection(0, editText.getText().length());
                                    }
                                }
                        ).create();

                // The keyboard opens together with the dialog.
                alertDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                // Enable the positive button only for a non-blank title
                editText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    // Runs only on edits made after the dialog is built. The initial setText above
                    // happens before this watcher is attached, so the starting button state is not
                    // decided here. An all-space title such as "   " trims to empty and disables
                    // OK.
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s == null) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else if (s.toString().length() == 0 || s.toString().trim().length() == 0) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                        // trim(), if input it full by " ", it can't be accept!
                        String inputTile = editText.getText().toString().trim();
                        if (inputTile.length() == 0) {
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        }

                        int max = NoteViewEditorActivity.this.getResources().getInteger(
                                R.integer.note_title_max_length);
                        // The check is equality, not greater-than. With a limit of 40, the toast
                        // shows when the text is exactly 40 characters long.
                        if (editText.length() == max) {
                            ToastUtil.showToast(NoteViewEditorActivity.this,
                                    getString(R.string.fih_notepad_max_title_length));
                        }
                    }
                });

                result = alertDialog;
            }
            break;

            case DLG_LIMIT_WARNING : {
                // Informational only: the single OK button has no listener.
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.contacts_limit_warning)
                        .setMessage(R.string.contacts_limit_too_much_contacts)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            }

            break;

            case DLG_CREATE_PASSWORD : {
                // PasswordDialog receives the current sharedPath and uiHandler and supplies the
                // dialog itself.
                result = new PasswordDialog(
                    this.wrapDialogContext(NoteViewEditorActivity.this), uiHandler, sharedPath).getDialog();
            }
            break;
            case DLG_REMOVE_PASSWORD : {
                LayoutInflater inflater = (LayoutInflater) wrapDialogContext(this)
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.remove_password, null);
                final EditText mOldPassWord = (EditText) layout.findViewById(R.id.password);

                CheckBox check = (CheckBox) layout.findViewById(R.id.show_password);
                check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked shows the typed text in plain form; unchecked masks it again.
                        if (isChecked) {
                            mOldPassWord.setTransformationMethod(
                                HideReturnsTransformationMethod.getInstance());
                        } else {
                            mOldPassWord.setTransformationMethod(
                                PasswordTransformationMethod.getInstance());
                        }
                    }
                });

                result = new AlertDialog.Builder(c)
                    .setTitle(R.string.note_remove_password)
                    .setView(layout)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CommonUtils.setDialogShowing(dialog);

                            String sessionPassword = mOldPassWord.getText().toString();
                            // Empty input is rejected before any comparison with sharedPath.
                            if (null == sessionPassword || sessionPassword.isEmpty()) {
                                ToastUtil.showToastRes(context, R.string.note_old_password_not_input);
                                CommonUtils.setDialogNotShowing(dialog);
                            } else {
                                // The typed text must equal sharedPath exactly, case included.
                                // Only then is sharedPath cleared and AppFlags enabled. Both
                                // failure paths show a toast and call setDialogNotShowing; the
                                // success path does not.
                                if (!sessionPassword.equals(sharedPath)) {
                                    ToastUtil.showToastRes(context, R.string.note_password_wrong);
                                    CommonUtils.setDialogNotShowing(dialog);
                                } else {
                                    sharedPath = null;
                                    AppFlags.setEnabled(true);
                                    CommonUtils.hideSoftInput(NoteViewEditorActivity.this, layout);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel hides the keyboard and leaves sharedPath unchanged.
                            CommonUtils.setDialogShowing(dialog);
                            CommonUtils.hideSoftInput(NoteViewEditorActivity.this, layout);
                        }
                    })
                    .create();

                // Applied to the built dialog before it is returned.
                CommonUtils.setDialogSoftInputHidden(result);
            }
            break;

            default :
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    private void renameNote(String name) {
        String oldName = titleView.getText().toString();

        // Only a non-blank name that differs from the current title is applied
        if (!name.trim().isEmpty() && !name.equalsIgnoreCase(oldName)) {
            AppFlags.setEnabled(true);
            titleView.setText(name);
        } else {
            Log.i(TAG, "rename: empty name");
        }
    }

    /**
     * Sets backgroundChanging and applies the chosen background to every page of the document in
     * one action, passing currentPage along.
     */
    private void applyBackgroundToAllPages() {
        backgroundChanging = true;
        ArrayList<NotePage> pages = noteDocument.getPages();

        // A picked bitmap takes precedence; only without one is backgroundId mapped to a key.
        Object background;
        if (backgroundBitmap != null)
            background = backgroundBitmap;
        else
            background = ResourceUtil.getBackgroundKey(backgroundId);

        AppFlags.setEnabled(true);
        // The result is cast to String, so perform must return a String or null for this action.
        // notePath is overwritten even when perform returns null.
        this.notePath = (String) actionDispatcher.perform(ActionType.NOTE_SCREEN_SETBACKGROUND,
                pages, background, this.currentPage);
    }

    /**
     * Clears backgroundChanging and applies backgroundBitmap to the current page only, not to
     * every page.
     */
    private void restoreBackground() {
        backgroundChanging = false;
        if (backgroundBitmap != null) {
            this.notePath = (String) actionDispatcher.perform(ActionType.NOTE_SCREEN_SETBACKGROUND,
                    currentNotePage, backgroundBitmap, this.currentPage);
        } else {
            this.notePath = (String) actionDispatcher.perform(ActionType.NOTE_SCREEN_SETBACKGROUND,
                    currentNotePage, backgroundBitmap, this.currentPage);
        }
    }
}
