package com.melrolia.note;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.export.ExportTask;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteInfo;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.PageHit;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.tutorial.EditTutorial;
import com.melrolia.note.tutorial.popup.BrushSwitchPopup;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.BackgroundEditor;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.ClipboardView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ViewPositionCache;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.MyEditText;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.annotation.SuppressLint;
import android.os.Build;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ViewSwitcher;
import com.melrolia.note.tutorial.TutorialType;
import com.melrolia.note.tutorial.popup.TutorialManager;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.text.HandWriteSpanFactory;
import android.content.ContentUris;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.MotionEvent;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model.BitmapCache;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model.SaveUtils;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.template.TemplatePaths;
import com.melrolia.note.template.TemplateResources;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.component.TextBox;
import java.util.Calendar;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.ViewGroup;
import com.melrolia.note.constants.NoteConstants;
import com.melrolia.note.note3.NotebookDialog;
import com.melrolia.note.note3.Note3TagDialogActivity;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.view.AddPageStyleView;
import com.melrolia.note.view.component.ClipboardCache;
import com.melrolia.note.view.component.ImageCache;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.widget.EditText;
import com.melrolia.note.collage.CollageSelectActivity;
import com.melrolia.note.location.LocationUtils;
import com.melrolia.note.map.BaiduMapActivity;
import com.melrolia.note.map.GoogleMapActivity;
import com.melrolia.note.view.component.ContactBox;
import com.melrolia.note.view.component.TextDateBox;
import com.melrolia.note.view.component.LocationTextBox;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import com.melrolia.note.export.ExportTask.ExportType;
import com.melrolia.note.view.component.WeatherBox;
import com.melrolia.note.view.PasswordDialog;
import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import com.melrolia.note.share.ShareNoteTask;
import com.melrolia.note.view.component.ImageBox;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import com.melrolia.note.note3.store.BitmapLoader;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.NavigationBarUtils;
import com.melrolia.note.view.TagView;
import java.util.Iterator;
import android.animation.ObjectAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.graphics.Paint;
import com.melrolia.note.view.component.TimeDateBox;
import android.content.ContentValues;
import android.graphics.Point;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.view.Display;
import com.melrolia.note.util.StatusBarUtil;
import com.melrolia.note.view.text.style.CheckBoxClickableSpan;
import com.melrolia.note.view.text.style.CheckBoxImageSpan;
import android.Manifest;
import android.content.IntentFilter;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.permission.PermissionDialogs;
import com.melrolia.note.model.ParseUtils;
import com.melrolia.note.util.OdfExporter;

/**
 * Note view editor activity.
 * The activity supports multi-page note viewing and editing.
 * It handles its own toolbar, page grid, zoom, drag and slideshow callbacks, and uses
 * pendingAction to remember what should run after a save or page switch. User text edits go to
 * ActionManager, and onUndo and onRedo apply the resulting note events back to the page views,
 * switching to the page each event names first. Background tasks save, convert and load content
 * while the orientation is locked and a progress view is shown.
 */
public class NoteViewEditorActivity extends NoteBaseActivity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener,
        DragSortGridView.DragListener, EditLayout.OnStateChangedListener,
        EditorToolView.ItemClickListener, EditorToolView.ToolViewClickListener,
        PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
        ZoomPanelLayout.OnZoomChangeListener,
        MyEditText.SelectionListener {

    /**
     * Index of the slideshow transition, 0 to 5. It picks the icon and title from the expand
     * arrays and the case in playTransition. Because it is static, the chosen transition outlives
     * this activity instance and the next instance starts with it.
     */
    private static int animationType;

    /**
     * Password of the open note. A non-empty value makes SaveNoteTask write an encrypted copy and
     * makes hasPassword true. It also makes leaving view mode by the back key or the action bar
     * button remove the note files.
     */
    private static String notePassword;
    // Log
    private static final String TAG = NoteViewEditorActivity.class.getSimpleName();
    /**
     * Slideshow delays in seconds. The seek bar progress indexes this array, and slideshowRunnable
     * multiplies the chosen value by 1000 for postDelayed.
     */
    private static final int[] PLAY_INTERVALS = {3, 5, 8, 10, 12};
    /**
     * Display size in portrait order, filled by computeScreenSize: index 0 is the portrait width,
     * the short side, whatever the current rotation. It is static, so every instance shares it.
     */
    private static int[] pageSize = {0, 0};
    /**
     * Portrait height left for the page once the edit toolbar, bottom bar and status bar are taken
     * off. applyLayoutSize centres the content vertically inside this height.
     */
    private static int editableAreaHeight = 0;
    /**
	 * Indices 0 and 1 are the content width and height in portrait; indices 2 and 3 are the
	 * same for landscape.
	 */
    private static int[] contentSizes = {0, 0, 0, 0};

    /**
	 * A value of exactly 1.0 means no scale was set, so the pageSize height-to-width ratio is
	 * used instead.
	 */
    private static float pageScale = 1.0F;

    /**
     * Reference page proportion, width 1080 to height 1311. computeScreenSize scales the content
     * sizes by it, so the page keeps this ratio in both orientations.
     */
    private static final int[] defaultPageSize = {1080, 1311};
    private int orientation;

    /****************************************
     * ui
     ****************************************/
    private EditLayout editLayout;
    private RelativeLayout editContainer;
    private HandWriteView handWriteView;
    private AnchorPopupWindow pageStylePopup;
    private AnchorPopupWindow voicePanel;              // Voice recorder panel
    private BackgroundEditor backgroundEditor;
    private ZoomPanelLayout zoomPanel;
    private PageZoomView pageZoomView;
    private TextView titleView;
    private ImageView deleteButton;
    private MyEditText editText;// 编辑时的文字输入框
    private MyEditText titleEditText;
    private ObjectLayout objectLayout;
    private BrushView brushView;
    private View maskView;
    private DragSortGridView pageGrid;
    private ProgressDialog progressDialog;
    /**
     * Screenshot buffer of the content area for the page-turn animation. switchPage creates it at
     * the content area's size on its first run and reuses it afterwards; onDestroy recycles it.
     */
    private Bitmap snapshotBitmap;
    private Canvas snapshotCanvas;
    private ViewModeTopView viewModeTopView;

    /****************************************
     * model
     ****************************************/
    private Note2 noteDocument;
    /**
     * Pages of noteDocument as shown in the page grid. reloadNoteList replaces it with a fresh
     * getPages() result, but only when it is already set.
     */
    private ArrayList<NotePage> pageList;
    private NotePage selectedPage;
    private ArrayList<NoteElement> elementList;
    private ExportTask exportTask;
    private ImageView closeButton;
    private ImageTextView animationButton;
    private ImageTextView intervalButton;
    private ImageTextView playButton;
    private SeekBar zoomSeekBar;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView brushButton;
    private ImageView eraserButton;
    private ImageView textButton;
    private ImageView imageButton;
    private TextView pageIndexView;
    private TextView pageCountView;
    private ImageView previousPageButton;
    private ImageView nextPageButton;
    private ImageView addPageButton;
    private ImageView deletePageButton;
    private ImageView shareButton;
    private ImageView moreButton;
    private ClipboardView clipboardView;
    private TextSwitcher pageNumberSwitcher;
    private FrameLayout previewFrame;
    private RelativeLayout previewLayout;
    private EditorToolView toolView;
    private int screenWidth;
    private int screenHeight;

    // Action Manager
    private ActionManager actionDispatcher;
    private NoteElement selectedElement;
    private NoteElement copiedElement;
    private boolean isElementSelected;
    private NoteInfo noteInfo;
    private int noteBackgroundId;
    private PageHit pageHit;
    private Bitmap backgroundBitmap;
    private EditTutorial editTutorial;
    private ImageView previousSlideView;
    private ImageView nextSlideView;
    private ImageView slideOverlayView;
    private Bitmap nextSlideBitmap;
    private Bitmap previousSlideBitmap;
    private String nextSlideBackgroundName;
    private Bitmap nextSlideBackground;
    /**
     * Scroll position that is stored into ViewPositionCache when handler message 0 arrives with
     * true.
     */
    private int lastScrollX;
    private int lastScrollY;
    private boolean isZoomed;
    private BrushSwitchPopup brushSwitchPopup;
    private ArrayList<NoteElement> copiedElements;
    private String noteTitle;
    private String notePath;
    private String tempPath;
    private File tempFile;
    private String imagePath;

    /**
     * Tag ids checked for the note. They are read from the database in initNote or returned by the
     * tag dialog, and passed to NoteUtils.saveNoteFile. A non-null value also makes onNoteSaved
     * write the note row.
     */
    private ArrayList<Integer> checkedTagIds = null;// 选中的tagID集合
    /**
     * Tag names matching checkedTagIds. saveTags copies them into the document when there is at
     * least one.
     */
    private ArrayList<String> selectedPaths = null;
    private int editingPageIndex = -1;
    private int pendingPageIndex = -1;
    private int brushSize = 3;
    private int selectedColor = -1;
    private int selectedTool = -1;
    private boolean isModified = false;
    private boolean isNewNote = false;
    private boolean isReadOnly = false;
    /**
     * Page content width and height for the current orientation, copied from contentSizes by
     * computeScreenSize. The 1080 by 1311 default holds only until that runs. The value is passed
     * to NoteFactory as the page size and also scales backgrounds and the crop output.
     */
    private int[] pageContentSize = {1080, 1311};
    private int cursorStart = -1;
    private int cursorEnd = -1;

    /****************************************
     * runtime state
     ****************************************/
    private int currentPage = 1;
    private int pageCount = 0;
    private int selectedPosition = -1;
    private ExportTask.ExportType exportType = ExportTask.ExportType.EXP_PDF;
    /**
     * Step that handlePendingAction runs once saveHandwriting finishes: 0 next page, 1 previous
     * page, 2 add a page, 3 nothing more, 4 jump to dragIndex, 5 share, 6 export, 7 move to a page
     * just added by text overflow. -1 means none, and each case sets it back to -1. onKeyDown
     * ignores Back while it is 7.
     */
    private int pendingAction = -1;
    /**
     * Seconds between slides, taken from PLAY_INTERVALS by the seek bar listener.
     */
    private int playInterval = 3;
    private int playTypeIndex = 0;
    private long lastClickTime = 0L;
    private boolean isSaving = false;
    private boolean isLoading = false;
    private boolean isPaused = false;
    private boolean isExporting = false;
    private boolean isSharing = false;
    private boolean isDeleted = false;
    private boolean isFirstLoad = true;
    private boolean isPlaying = false;
    private boolean isScrollIdle = true;
    private boolean isFirstScroll = true;
    private boolean isKeyboardShown = false;
    private boolean isDragging = false;
    private boolean isZooming = false;
    private boolean isTextChanged = false;
    private boolean isHandwriteChanged = false;
    private boolean isBackgroundChanged = false;
    /**
     * Indexes of pages whose rendering must be rebuilt. markScreenRangeDirty adds indexes without
     * duplicates. flushDirtyScreens clears each listed page, queues a BackgroundEditor task for it
     * and empties the list.
     */
    private List<Integer> dirtyScreenIndexes = new ArrayList<>();

    /**
     * Set by slideshowRunnable when the next slide's background is a bundled drawable name.
     * applyBackground then resolves nextSlideBackgroundName instead of using the
     * nextSlideBackground bitmap.
     */
    private boolean nextSlideHasResourceBackground = false;
    /**
     * Wraps updateEditState so it can be posted to a Handler instead of being called in place.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            NoteViewEditorActivity.this.updateEditState();
        }
    };
    /**
     * Play-type icons used before Lollipop; expandIconsNormal is used from Lollipop on. Both are
     * indexed by animationType and keep the order of expandTitleIds and of the cases in
     * playTransition.
     */
    private Integer[] expandIconsSelected = {R.drawable.ic_note_tool_fadein_expand,
            R.drawable.ic_note_tool_rotate_expand,
            R.drawable.ic_note_tool_lefttocut_expand,
            R.drawable.ic_note_tool_rightocut_expand,
            R.drawable.ic_note_tool_fromthecut_expand,
            R.drawable.ic_note_tool_down_expand};
    private Integer[] expandIconsNormal = {R.drawable.ic_note_fadein_expand_normal,
            R.drawable.ic_note_rotate_expand_normal,
            R.drawable.ic_note_lefttocut_expand_normal,
            R.drawable.ic_note_rightocut_expand_normal,
            R.drawable.ic_note_fromthecut_expand_normal,
            R.drawable.ic_note_down_expand_normal};
    /**
     * Titles for the six play types, in the same order as the two icon arrays.
     */
    private Integer[] expandTitleIds = {R.string.note_play_type_fade_in,
            R.string.note_play_type_rotate, R.string.note_play_type_left_right,
            R.string.note_play_type_right_left, R.string.note_play_type_top_bottom,
            R.string.note_play_type_bottom_top};
    /**
     * Stats event names per play type, in the same order as the other play-type arrays.
     * animationCodes holds the matching numeric codes at the same index.
     */
    private String[] animationNames = {"animation_fade_in", "animation_rotate", "animation_from_left",
            "animation_from_right", "animation_from_top", "animation_from_bottom"};
    /**
     * Stats event names per interval, in PLAY_INTERVALS order.
     */
    private String[] intervalKeys = {"interval_3_sec", "interval_5_sec", "interval_8_sec", "interval_10_sec",
            "interval_12_sec"};
    private int[] animationCodes = {417, 418, 419, 4110, 4111, 4112};

    /**
	 * One code per interval, in the same order as PLAY_INTERVALS and intervalKeys.
	 */
    private int[] intervalCodes = {4113, 4114, 4115, 4116, 4117};

    private boolean isShareMode = false;
    private Uri shareUri = null;
    private boolean canEdit = true;
    private OrientationManager orientationManager = null;
    private boolean isZoomPending = false;
    private Uri imageUri = null;
    private boolean isImagePicked = false;
    private boolean isCameraCapture = false;
    private boolean isRecording = false;
    /**
     * Shows the keyboard for EditLayout's text field. The only case where it shows nothing is view
     * mode with EditLayout in state 0.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            if (!NoteViewEditorActivity.this.isNormalMode() || NoteViewEditorActivity.this.editLayout.getState() != 0) {
                CommonUtils.showSoftInput(NoteViewEditorActivity.this.editLayout.getEditText());
            }
        }
    };
    /**
     * A Handler made with no arguments runs on the thread that created the activity, so threads
     * and callbacks post here to touch views. Message codes: 0 result of opening the note, 1 share
     * failure, 2 finish, 3 corrupt note, 4 discard an empty new note, 5 and 6 repeated delete and
     * space keys, 7 save before moving to a page added by overflow, 8 undo and redo state, 10
     * title text, 11 tag result, 12 new password.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    {
                        NoteViewEditorActivity.this.isZoomPending = false;
                        // obj is the Boolean sent by sendStateMessage. A true value comes from a
                        // successful end of initNote, and only then is the last scroll position
                        // remembered.
                        if ((Boolean) message.obj) {
                            ViewPositionCache.getInstance()
                                    .setPosition(NoteViewEditorActivity.this.lastScrollX,
                                            NoteViewEditorActivity.this.lastScrollY);
                        }
                        break;
                    }
                case 1:
                    ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_share_fail);
                    break;
                case 2:
                    NoteViewEditorActivity.this.finish();
                    break;
                case 3:
                    ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_note_viewedit_note_corrupt);
                    NoteViewEditorActivity.this.finish();
                    break;
                case 4:
                    // Sent by saveOrDiscard when a new note has nothing worth keeping. The note's
                    // folder is removed before the activity finishes, so no empty folder is left
                    // behind.
                    if (!TextUtils.isEmpty(NoteViewEditorActivity.this.notePath)) {
                        CommonUtils.deleteFiles(new File(NoteViewEditorActivity.this.notePath), true);
                    }
                    NoteViewEditorActivity.this.finish();
                    break;
                case 5:
                    {
                        // Message 5 comes from the delete-key repeat thread started in
                        // onLongClick. Each message removes one character, as if the key had been
                        // pressed once.
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                        NoteViewEditorActivity.this.editText.dispatchKeyEvent(event);
                        break;
                    }
                case 6:
                    {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE);
                        NoteViewEditorActivity.this.editText.dispatchKeyEvent(event);
                        break;
                    }
                case 7:
                    {
                        // Sent by addBlankPage, which disabled editing first. saveHandwriting runs
                        // pendingAction 7 and moves to the next page, and only then are the layout
                        // and tool view enabled again.
                        NoteViewEditorActivity.this.saveHandwriting();
                        NoteViewEditorActivity.this.editLayout.setEditable(true);
                        NoteViewEditorActivity.this.toolView.setEnabled(true);
                        break;
                    }
                case 8:
                    {
                        // Sent by onTrackChanged, so the tool view is updated on this thread.
                        // updateUndoRedo takes the redo flag first and the undo flag second.
                        Bundle data = message.getData();
                        boolean canRedo = data.getBoolean("can_redo");
                        boolean canUndo = data.getBoolean("can_undo");
                        NoteViewEditorActivity.this.toolView.updateUndoRedo(canRedo, canUndo);
                        break;
                    }
                case 10:
                    NoteViewEditorActivity.this.titleView.setText((String) message.obj);
                    break;
                case 11:
                    {
                        // Uses the same keys as the tag dialog result handled in onActivityResult.
                        // The note is marked modified so that the next save stores the new tags.
                        Bundle data = message.getData();
                        if (data != null) {
                            AppFlags.setNoteModified(true);
                            NoteViewEditorActivity.this.checkedTagIds = data.getIntegerArrayList("checkTagsId");
                            NoteViewEditorActivity.this.selectedPaths = data.getStringArrayList("checkTagsNames");
                            NoteViewEditorActivity.this.updateTagCount(NoteViewEditorActivity.this.checkedTagIds.size());
                        }
                        break;
                    }
                case 12:
                    {
                        // notePassword is static, so this value is seen by every instance of the
                        // activity. It replaces the value read from the "password" extra.
                        NoteViewEditorActivity.notePassword = (String) message.obj;
                        break;
                    }
                default:
                    break;
            }
        }
    };
    public boolean isEditing = false;
    private boolean isRestored = false;
    private Uri pendingUri = null;
    /**
     * Loads grid thumbnails only when scrolling stops, so a fling does not decode bitmaps for
     * every cell it passes.
     */
    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            NoteViewEditorActivity.this.isFirstScroll = false;
            switch (scrollState) {
                case 0:
                    {
                        // Scrolling stopped: load thumbnails of visible pages not loaded yet
                        NoteViewEditorActivity.this.isScrollIdle = true;
                        int firstVisiblePosition = view.getFirstVisiblePosition();
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        ArrayList<Integer> list = new ArrayList<>();
                        for (; firstVisiblePosition <= lastVisiblePosition; firstVisiblePosition++) {
                            // loadPageThumbnail returns false when a page's preview or background
                            // is not ready yet. Those positions go to one BitmapLoadTask, which
                            // decodes off the main thread and fills each cell as it finishes.
                            if (!NoteViewEditorActivity.this.loadPageThumbnail(firstVisiblePosition)) {
                                list.add(Integer.valueOf(firstVisiblePosition));
                            }
                        }
                        if (list.size() > 0) {
                            Integer[] integers = list.toArray(new Integer[list.size()]);
                            new BitmapLoadTask().execute(integers);
                        }
                        break;
                    }
                default:
                    {
                        // Any other state, touch scrolling or a fling, only marks the grid as
                        // busy.
                        NoteViewEditorActivity.this.isScrollIdle = false;
                        break;
                    }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
    };
    // Slideshow step: shows the current page, animates in the next one and reschedules itself
    private Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            // Kept before currentPage moves. The outgoing page's preview and background go to
            // previousSlideView further down.
            int currentIndex = NoteViewEditorActivity.this.currentPage;
            if (NoteViewEditorActivity.this.noteDocument != null) {
                NoteViewEditorActivity.this.previousSlideBitmap = NoteViewEditorActivity.this.noteDocument
                        .getPage(currentIndex).getScaledPreview(false, 1);
            }
            // The last page wraps to page 0, so playback loops for as long as this runnable stays
            // posted. With pageCount 4, currentPage 3 becomes 0 and the next slide shown is the
            // first page.
            if (NoteViewEditorActivity.this.currentPage == NoteViewEditorActivity.this.pageCount - 1) {
                NoteViewEditorActivity.this.currentPage = 0;
            } else {
                // A currentPage outside 0 to pageCount - 2 ends playback here: the runnable
                // returns without posting itself again.
                if (NoteViewEditorActivity.this.currentPage >= NoteViewEditorActivity.this.pageCount - 1
                        || NoteViewEditorActivity.this.currentPage < 0) {
                    return;
                }
                NoteViewEditorActivity.this.currentPage++;
            }
            if (NoteViewEditorActivity.this.currentPage >= 0) {
                NoteViewEditorActivity.this.nextSlideBitmap = NoteViewEditorActivity.this.noteDocument
                        .getPage(NoteViewEditorActivity.this.currentPage).getScaledPreview(false, 1);
                NoteViewEditorActivity.this.nextSlideBackgroundName = NoteViewEditorActivity.this.noteDocument
                        .getPage(NoteViewEditorActivity.this.currentPage).getBackgroundName();
                // A name starting with R.drawable. is a bundled drawable resolved by name. Other
                // backgrounds are read with getBackground(true, 1) and read again with false when
                // that gives null or a recycled bitmap.
                if (!TextUtils.isEmpty(NoteViewEditorActivity.this.nextSlideBackgroundName)
                        && NoteViewEditorActivity.this.nextSlideBackgroundName.startsWith("R.drawable.")) {
                    NoteViewEditorActivity.this.nextSlideHasResourceBackground = true;
                } else {
                    NoteViewEditorActivity.this.nextSlideHasResourceBackground = false;
                    NoteViewEditorActivity.this.nextSlideBackground = NoteViewEditorActivity.this.noteDocument
                            .getPage(NoteViewEditorActivity.this.currentPage).getBackground(true, 1);
                    if (NoteViewEditorActivity.this.nextSlideBackground == null
                            || NoteViewEditorActivity.this.nextSlideBackground.isRecycled()) {
                        NoteViewEditorActivity.this.nextSlideBackground = NoteViewEditorActivity.this.noteDocument
                                .getPage(NoteViewEditorActivity.this.currentPage).getBackground(false, 1);
                    }
                }
            } else {
                NoteViewEditorActivity.this.nextSlideBitmap = NoteViewEditorActivity.this.noteDocument
                        .getPage(NoteViewEditorActivity.this.currentPage).getScaledPreview(false, 1);
                NoteViewEditorActivity.this.currentPage++;
            }
            NoteViewEditorActivity.this.previousSlideView.setVisibility(View.VISIBLE);
            NoteViewEditorActivity.this.previousSlideView.setAlpha(1.0F);
            NoteViewEditorActivity.this.previousSlideView.setImageBitmap(NoteViewEditorActivity.this.previousSlideBitmap);
            NoteViewEditorActivity.this.previousSlideView.setBackground(null);
            if (NoteViewEditorActivity.this.previousSlideView != null) {
                // The outgoing page's background follows the same resource-or-bitmap rule as the
                // incoming page above.
                String backgroundName = NoteViewEditorActivity.this.noteDocument.getPage(currentIndex).getBackgroundName();
                if (!TextUtils.isEmpty(backgroundName) && backgroundName.startsWith("R.drawable.")) {
                    NoteViewEditorActivity.this.previousSlideView
                            .setBackgroundResource(NotesApplication.getInstance().getDrawableId(backgroundName));
                } else {
                    Bitmap bitmap = NoteViewEditorActivity.this.noteDocument.getPage(currentIndex)
                            .getBackground(true, 1);
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = NoteViewEditorActivity.this.noteDocument.getPage(currentIndex)
                                .getBackground(false, 1);
                    }
                    if (bitmap != null) {
                        NoteViewEditorActivity.this.previousSlideView.setBackground(new BitmapDrawable(bitmap));
                    }
                }
            }
            // nextSlideView starts fully transparent on top of previousSlideView.
            // playTransition takes the incoming view first and the outgoing view second.
            NoteViewEditorActivity.this.slideOverlayView.setVisibility(View.VISIBLE);
            NoteViewEditorActivity.this.nextSlideView.setVisibility(View.VISIBLE);
            NoteViewEditorActivity.this.nextSlideView.setAlpha(0.0F);
            NoteViewEditorActivity.this.nextSlideView.setImageBitmap(NoteViewEditorActivity.this.nextSlideBitmap);
            // applyBackground reads the next-slide fields filled above, so it must run after them.
            NoteViewEditorActivity.this.applyBackground(NoteViewEditorActivity.this.nextSlideView);
            NoteViewEditorActivity.this.playTransition(NoteViewEditorActivity.this.nextSlideView,
                    NoteViewEditorActivity.this.previousSlideView, NoteViewEditorActivity.animationType);
            // These stats events are sent on every slide step.
            StatsReporter.trackEvent(NoteViewEditorActivity.this, "preview_mode_animation_btn", "pass", 1);
            StatsReporter.onDataEvent(NoteViewEditorActivity.this, 437, 42100, "preview_mode_animation_btn");
            StatsReporter.trackEvent(NoteViewEditorActivity.this, "preview_mode_interval_btn", "pass", 1);
            StatsReporter.onDataEvent(NoteViewEditorActivity.this, 437, 4299, "preview_mode_interval_btn");
            NoteViewEditorActivity.this.updatePageNav();
            // Re-posting keeps playback going: with playInterval 5 the next step runs 5000 ms
            // later. setPlayVisible(true) removes the pending post.
            NoteViewEditorActivity.this.handler.postDelayed(NoteViewEditorActivity.this.slideshowRunnable,
                    NoteViewEditorActivity.this.playInterval * 1000);
        }
    };
    /**
     * Saves the note whenever its broadcast arrives.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NoteViewEditorActivity.this.saveNote();
        }
    };
	private RelativeLayout pageContainer;
	private AnchorPopupWindow clipboardPopup;
	private ImageView actionBarButton;
	private View bottomBar;
	private NoteGridAdapter pageAdapter;
    /**
     * Page that openPage loaded into the editor views. Text updates, handwriting saves and
     * thumbnails all work on this page.
     */
    private NotePage currentNotePage; // 当前页
	private ImageView enterEditButton;
	private ImageTextView stopButton;
	private ImageTextView playTypeButton;
	private SeekBar seekBar;
	private ImageView prevIcon;
	private ImageView nextButton;
	private ImageView addButton;
	private ImageView playIcon;
	private ImageView selectNotebookButton;
	private ImageView addTagButton;
	private TextView tagCountText;
	private TextView bookNameText;
	private ImageView spaceButton;
	private ImageView enterButton;
	private ImageView dragIcon;
	private ImageView selectPanelButton;
	private VoiceRecordView attachmentPanel;
	private TextSwitcher pageIndicator;
	private FrameLayout overlayFrame;
    /*-------- 和布局相关的 --------*/
    private RelativeLayout bottomBarLayout;
	private int bTopShow;
	private int leftMargin;
	private int displayWidth;
	private int displayHeight;
	private String noteName;
	private ArrayList<Integer> mPageIndexList = null;
	private int mLastPosition = -1;
	private int mode = -1;
	private int pageColorIndex = -1;
	private boolean isRefreshList = false;
	private boolean mIsPlayIng = false;
	private boolean mIsNeedSave = false;
	private boolean mShowTutorialLater = false;
	private boolean mIsContinuePlay = true;
	private boolean mIsExit = false;
	private boolean mIsCapture = false;
	/**
	 * Runs initNote. It is posted 50 ms after EditLayout reports a new size, so the note is laid
	 * out against measured dimensions.
	 */
	private Runnable mLayoutChangedListener = new Runnable() {
		@Override
		public void run() {
			initNote();
		}
	};
	private boolean mSharePageInput = false;
	private boolean mIsPortraite = true;
	private boolean configChanged = false;
	private boolean isPausedState = false;
	/**
	 * Hides the keyboard in every case except edit mode with EditLayout in state 0. onResume posts
	 * it.
	 */
	private Runnable mHideSoftInputRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isSpecialMode() || editLayout.getState() != 0) {
				CommonUtils.hideSoftInput(NoteViewEditorActivity.this, editLayout.getEditText());
			}
		}
	};
	private ImageView shareIcon;
	private NoteElement dateObject;
	private NoteElement timeObject;
    /**
     * volatile because the repeat threads read the flag while the main thread writes it.
     */
    private volatile boolean stopKeyRepeat;// 为true时结束长按的重复输入线程
	/**
	 * Position used to restore the caret in openPage while pendingSelection is set. An index past
	 * the end of the text is clamped to the end.
	 */
	private PageHit hitPage;
	private int totalPageCount;
	/**
	 * Note metadata read from the folder. loadNote reads the favourite and recording flags from
	 * it, so it must be loaded before loadNote runs.
	 */
	private NoteInfo loadedNote;
	private boolean hasRecord;
	private ArrayList<NoteElement> contactObjects;
	private String bookName;
	private File backgroundImageFile;
	/**
	 * Background name that openPage forces onto each page it opens while autoTagOnReturn is set.
	 */
	private String pageListName;
    private int shareType = 3;
	private boolean pendingSelection = false;
    private int dragIndex = -1;
	private long noteId = 0;
	private boolean isFavorite = false;
	private boolean inEditMode = false;
	private boolean handWriteViewStateBeforeDrag = false;
    private boolean trackTextChanges = true;
	private boolean pendingRefresh = false;
	private boolean firstLaunch = true;
	/**
	 * Set by postRecordStart for the record shortcut. showVoicePanel then starts recording as soon
	 * as it opens, and openPage applies pageListName as the page background.
	 */
	private boolean autoTagOnReturn = false;
	private boolean addingPage = false;
	/**
	 * Set by onBackPressed so that onNoteSaved finishes the activity after the save instead of
	 * staying open.
	 */
	private boolean finishAfterSave = false;
	private boolean startInTemplateState = false;
	private String layoutKey = null;
	private boolean reopenSamePage = false;
	/**
	 * Content Uri of a new note after its first save. Once it is set, initNote takes the
	 * existing-note path and loads from this Uri instead of creating a second note.
	 */
	private Uri exportUri = null;
	private boolean isLoadingPage = false;
	public boolean isDateTimePage = false;
	/**
	 * Set when a picked or captured image arrives before objectLayout is measured. openPage then
	 * inserts the image held in cameraUri and clears the flag.
	 */
	private boolean isRotateCameraMode = false;
	private Uri cameraUri = null;

    private boolean hasSaved = false;

	// Set when a page delete is pending
	private boolean deletePending = false;
    private ClipboardView clipboardPanel;//粘贴板
    private NotePage notePage;
    private boolean animating = false;
    /**
     * Makes switchPage build an added page from the template asset path instead of the plain
     * default path; switchPage resets it after use.
     */
    private boolean useTemplateForNewPage = false;
    private boolean hintsEnabled = true;
    /**
     * Latest image save task. Each new insert replaces the reference.
     */
    private SaveInsertImageTask backgroundTask;
    private boolean pageModified = false;
    /**
     * Export or print task. A new one starts only when the previous one is not running.
     */
    private ExportTask exporter;
    // export format;
    private ExportTask.ExportType exportFormat = ExportTask.ExportType.EXP_PDF;

    private boolean slideshowPlaying = false;
    private boolean canShowBrushPopup = true;
	private ImageView previousButton;

    // Dialog
    private final static int DLG_INSERT_IMAGE = 1;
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
    private static final int REQUEST_CODE_BACKGROUND_GALLERY = 1239;

    private boolean dirty = false;

    private boolean enabled = true;

    private int backgroundId = -1;
    private int backgroundType = -1;

    private boolean backgroundChanging = false;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them.
     */
    private static final int PICK_IMAGE_REQUEST = 1234;
    private static final int CAPTURE_IMAGE_REQUEST = 1235;
    private static final int REQUEST_PICK_CONTACT_EMAILL = 1236;
    private static final int EXTERNL_IMAGE_EDITOR = 1237;
    /**
     * These two share 1238 and 1239 with REQUEST_CODE_BACKGROUND_SELECT and
     * REQUEST_CODE_BACKGROUND_GALLERY, so the background dialog's results are handled by these two
     * cases in onActivityResult.
     */
    private static final int PICK_BACKGROUND_REQUEST = 1238;
    private static final int PICK_IMAGE_BACKGROUND_REQUEST = 1239;

    private static final int REQUEST_MANAGE_PAGES = 1240;
    private static final int REQUEST_SELECT_MULTIPLE = 1241;
    private static final int REQUEST_PICK_BOX_IMAGE = 1242;
    private static final int REQUEST_PICK_LOCATION = 1243;
    private static final int REQUEST_ADD_CLIPART = 1244;
    private static final int REQUEST_GET_MAP = 1245;
    private static final int REQUEST_ADD_SHAPE = 1246;
    private static final int REQUEST_PICK_MULTIPLE_CONTACT_SMSS = 1247;
    private static final int REQUEST_PICK_TEXTBOX_BACKGROUND = 1248;
    private static final int REQUEST_PICK_TEXTBOX_IMAGE_BACKGROUND = 1249;
    private static final int REQUEST_IMAGE_EDIT_EDITOR = 1250;
    private static final int REQUEST_PICK_REMIND = 1251;
    private static final int REQUEST_PICK_TO_INSERT_CONTACT_SMSS = 2000;
    private static final int REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_SMSS = 2001;
    private static final int REQUEST_PICK_TO_INSERT_CONTACT_TEL = 2002;
    private static final int REQUEST_PICK_TO_INSERT_TEL = 2003;
    private static final int REQUEST_PICK_TO_INSERT_CONTACT_EMAIL = 2004;
    private static final int REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_EMAIL = 2005;
    private static final int REQUEST_PICK_TO_INSERT_IMAGE = 2006;
    private static final int REQUEST_SELECT_TAG_REQUEST = 2010;
    private static final int REQUEST_PICK_ANOTHER_NOTEBOOK = 2011;

    /**
     * Same value as DLG_LIMIT_WARNING, so showing this id opens the contact limit warning dialog.
     */
    private static final int DIALOG_OVER_SHARE_LIMIT = 11;
    private ImageView coverImage;
    private ImageView backIcon;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private ImageView menuIcon;
    private ImageView doneIcon;

    private Uri sharedUri = null; // a copy of picked URI

    /**
     * Set by a configuration change while the activity is paused. onActivityResult then passes
     * every result except share selection and image picks to super unhandled, and clears the flag.
     */
    private boolean isSlideshowRunning = false;

    /**
     * file: Uri string of the expected camera output. It is read back when CAPTURE_IMAGE_REQUEST
     * returns.
     */
    private String cameraUriString;
    /**
     * Overlay that holds the page screenshot during switchPage. It is removed when its animation
     * ends.
     */
    private ImageView snapshotView;
    /**
     * Set by onPageSelected. The next text sync in afterTextChanged moves the caret to the PageHit
     * index once and clears it.
     */
    private boolean moveCaretOnNextSync = false;
    /**
     * Caret position after the last insertText call. afterTextChanged uses it instead of the live
     * selection.
     */
    private int lastCursorPosition = -1;
    /**
     * Set by insertText, so the following afterTextChanged takes lastCursorPosition as the caret.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Gates the document write in SaveNoteTask and the note row update in onNoteSaved. saveNote
     * sets it and onNoteSaved clears it.
     */
    private boolean isPreviewMode = false;
    private boolean flagTwo = true;
    private int selectedIndex;
    private boolean hasSharePending = false;
    /**
     * PageHit from the last text update. It names the page and the offset where the edited text
     * ended up.
     */
    private PageHit textUpdateHit;
    private boolean isShowingTags = false;
    /**
     * Caret position taken in beforeTextChanged, so it holds the position from before the current
     * edit. Used as an offset in enforceContentLength and sent with every text update.
     */
    private int caretBeforeEdit = 0;
	private int editorMode;
	private Bitmap pageBitmap;
	private Canvas pageCanvas;
	private ArrayList<Integer> contactIds = null;
	private int defaultLevel = 3;
	private boolean modified = false;
	private boolean pending = false;
    private ImageView bgImage;
    private boolean g_check = false;
    private boolean stateFlag = false;
    /**
     * Switch for thumbnail loading, read by BitmapLoadTask and by the grid adapter.
     */
    private boolean loadEnabled = true;
    private BrushSwitchPopup brushPopupMenu;

    /**
     * Registered in onResume and unregistered in onPause. On each broadcast the editor text is
     * sent again to the undo manager, without reloading the view.
     */
    private final BroadcastReceiver checkboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshText(false);
        }
    };
    private Bitmap mPageBitmap;
    private ImageView mAddHarBtn;
    private FrameLayout mContentFrame;
    private RelativeLayout mRootLayout;
    private String mFromClass;
    private boolean mIsLoaded = false;
    private boolean mHasEverEdited = false;
    private boolean mActionBarHidden = false;
    private boolean mGridDragStarted = false;
    private boolean mShowHints = true;
    private boolean mEditable = true;

    private class ViewHolder {
        TextView title;
        ImageView icon;
        ImageView checkIcon;
    }

    public EditorToolView getEditorToolView() {
        return toolView;
    }

    /**
     * Dialogs are themed with CustomDialogTheme. A context that is not a ContextThemeWrapper is
     * rejected; an Activity is one.
     */
    private Context wrapDialogContext(Context context) {
        if (!(context instanceof ContextThemeWrapper)) {
            throw new IllegalArgumentException("context is not themed");
        }
        return new ContextThemeWrapper(context, R.style.CustomDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationManager = new OrientationManager(this);
        // computeScreenSize must run before initViews, which reads pageSize and pageScale to scale
        // the brush.
        computeScreenSize();
        initViews();
        // This runs last in onCreate and overwrites the static notePassword left by any earlier
        // instance. The value becomes null if the intent has no "password" extra.
        readPasswordExtra();
    }

    /**
     * Hook from the base class. It shows the edit tutorial unless the user chose never to show it
     * again.
     */
    @Override
    protected void onBeforePermissions() {
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("tutorial_notevieweditor_never_show_again", false)) {
            editTutorial = new EditTutorial(this);
            editTutorial.show();
        }
    }

    private void readPasswordExtra() {
        notePassword = getIntent().getStringExtra("password");
    }

	// -----------------------------------------------init method---------------------------------------

	private void initViews() {
		// initViews also runs after a configuration change, after a save with configChanged set,
		// and after a storage permission grant. Every lookup and listener below is therefore
		// redone on the new layout.
		setContentView(R.layout.activity_view_edit);
		zoomPanel = (ZoomPanelLayout) findViewById(R.id.page_layout);
		zoomPanel.setup(this, this);
		objectLayout = (ObjectLayout) findViewById(R.id.edit_object_layout);
		brushView = (BrushView) findViewById(R.id.edit_brush_layout);
		editText = (MyEditText) findViewById(R.id.edit_text_layout);
	    // Brush strokes follow the page scale: 1.0 in portrait, otherwise pageScale, the ratio of
	    // landscape to portrait content width from computeScreenSize.
	    if(mIsPortraite){
			brushView.setScale(1.0f);
		} else {
			if (pageScale == 1.0f) {
				// The division is in float, so a zero width gives infinity or NaN rather than an
				// exception. pageSize must be set before view mode reaches this point. Example:
				// {800, 1200} gives 1.5.
				float scale = (float) pageSize[1] / pageSize[0];
				brushView.setScale(scale);
			} else {
				brushView.setScale(pageScale);
			}
		}
		pageContainer = (RelativeLayout) findViewById(R.id.content_area);
		editLayout = (EditLayout) findViewById(R.id.edit_layout);
		overlayFrame = (FrameLayout) findViewById(R.id.topbar);
		toolView = (EditorToolView) findViewById(R.id.edit_topbar);
		toolView.setOnItemClickListener(this);
		toolView.setOnToolViewClickListener(this);
		toolView.setBrushView(brushView);
		editText.setOptionMenu(toolView);
		objectLayout.setOptionMenu(toolView);
		viewModeTopView = (ViewModeTopView) findViewById(R.id.viewmode_top_button);
		viewModeTopView.setOnPlayTypeClickListener(this);
		viewModeTopView.setOnMenuItemClickListener(this);
		enterEditButton = (ImageView) findViewById(R.id.enterEditBtn);
		enterEditButton.setOnClickListener(this);
		Intent mIntent = getIntent();
        // The edit toolbar shows only for an ACTION_EDIT launch before any configuration change.
        // Every other start shows the view-mode top bar.
        if (mIntent != null && mIntent.getAction() != null && mIntent.getAction().equals(Intent.ACTION_EDIT) && !configChanged) {
            toolView.setVisibility(View.VISIBLE);
            viewModeTopView.setVisibility(View.GONE);
        } else {
            toolView.setVisibility(View.GONE);
            viewModeTopView.setVisibility(View.VISIBLE);
        }	
		titleView = (TextView) findViewById(R.id.note_title);
		playButton = (ImageTextView) findViewById(R.id.bt_viewmode_play);
		playButton.setTextColor(getResources()
			.getColor(R.color.topbar_viewmode_time_color));
		playButton.setOnClickListener(this);
		stopButton = (ImageTextView) findViewById(R.id.bt_viewmode_stop);
		stopButton.setTextColor(getResources()
				.getColor(R.color.topbar_viewmode_time_color));
		stopButton.setOnClickListener(this);
		// Starts with the play button showing and any slideshow cancelled.
		setPlayVisible(true);
		seekBar = (SeekBar) findViewById(R.id.viewmode_playspeed);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The progress indexes PLAY_INTERVALS, intervalKeys and intervalCodes alike. The three
				// arrays must stay the same length and order, and the seek bar max must not exceed
				// 4.
				playInterval = PLAY_INTERVALS[progress];
				StatsReporter.trackEvent(NoteViewEditorActivity.this, intervalKeys[progress],
					intervalKeys[progress], 1);
				StatsReporter.onDataEvent(NoteViewEditorActivity.this, 437,
				intervalCodes[progress], intervalKeys[progress]);
			}
		});
		// Restores the seek bar from the current interval. If no entry matches, index ends at
		// PLAY_INTERVALS.length and the seek bar clamps it to its max. setProgress calls the listener
		// above only when the value changes, and that listener also reports the stats events.
		if(playInterval != PLAY_INTERVALS[0]) {
		    int index = 0;
		    while(index < PLAY_INTERVALS.length){
		    	if(playInterval == PLAY_INTERVALS[index]) {
		    		break;
		    	}
		    	index++;
			}
			seekBar.setProgress(index);
		} else {
			// While playInterval still has the first value, the seek bar's own progress decides
			// the interval instead.
			int progress = seekBar.getProgress();
			playInterval = PLAY_INTERVALS[progress];
		}
		bottomBarLayout = (RelativeLayout) findViewById(R.id.bottombar);
		// currentPage is zero-based, so the shown page is one higher. Example: currentPage 2 of 5
		// pages shows "3/5".
		String page_num_text = configChanged ? (currentPage + 1) + "/"
				+ pageCount : null;
		pageIndicator = (TextSwitcher) findViewById(R.id.page_num);
		pageIndicator.setOnClickListener(this);
		final String init_text = page_num_text;
		pageIndicator.setFactory(new ViewSwitcher.ViewFactory() {
			@SuppressLint("NewApi")
			@Override
			public View makeView() {
				TextView mTextView = new TextView(NoteViewEditorActivity.this);
				mTextView.setGravity(Gravity.CENTER);
				mTextView.setTextColor(getResources().getColor(
					R.color.tool_bar_pageIndex_Color));
				if (init_text != null) {
					mTextView.setText(init_text);
				}
				if (Build.VERSION.SDK_INT >= 17 ) {
				   mTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				}
				mTextView.setLayoutParams(new TextSwitcher.LayoutParams(
						TextSwitcher.LayoutParams.WRAP_CONTENT, TextSwitcher.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER));
				mTextView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, 
					getResources().getDimensionPixelSize(R.dimen.page_index_num_text_size));
				return mTextView;
			}
		});
		Animation anim_in = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		Animation anim_out = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		pageIndicator.setInAnimation(anim_in);
		pageIndicator.setOutAnimation(anim_out);
		prevIcon = (ImageView) findViewById(R.id.previous);
		prevIcon.setOnClickListener(this);
		nextButton = (ImageView) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		playIcon = (ImageView) findViewById(R.id.record);
		playIcon.setOnClickListener(this);
		selectNotebookButton = (ImageView) findViewById(R.id.select_notes);
		selectNotebookButton.setOnClickListener(this);
		bookNameText = (TextView) findViewById(R.id.notes_name);
		addTagButton = (ImageView) findViewById(R.id.add_tag);
		addTagButton.setOnClickListener(this);
		tagCountText = (TextView) findViewById(R.id.tag_number);
		// The voice panel is built in code, not from the layout. showVoicePanel wraps it in a
		// popup.
		attachmentPanel = new VoiceRecordView(this);
		pageZoomView = (PageZoomView) findViewById(R.id.page_zoom);
		// Zoom is only available in portrait.
		if(!mIsPortraite){
			zoomPanel.disable();
		}
		previousSlideView = (ImageView) findViewById(R.id.page_image_above);
		slideOverlayView = (ImageView) findViewById(R.id.autoplay_bg);
		playTypeButton = (ImageTextView) findViewById(R.id.tr_insertimage);
		nextSlideView = (ImageView) findViewById(R.id.playout_image);
		// This needs playTypeButton, so it must stay below the lookup above.
		initPlayTypeButton(animationType);
		bottomBar = findViewById(R.id.page_select);
		pageGrid = (DragSortGridView) findViewById(R.id.select_panel_grid);
		dragIcon = (ImageView) findViewById(R.id.select_panel_hide);
		dragIcon.setOnClickListener(this);
		selectPanelButton = (ImageView) findViewById(R.id.select_panel_select);
		selectPanelButton.setOnClickListener(this);

		handWriteView = (HandWriteView) findViewById(R.id.edit_handwrite);
		// Handwriting becomes text: each finished set of strokes is turned into a styled span and
		// inserted at the caret.
		handWriteView.setListener(new HandWriteView.DoodleListener() {

			@Override
			public void onStrokeFinished() {
				// After a stroke the text field takes focus for the span that follows, while the
				// keyboard stays hidden.
				editLayout.getEditText().requestFocus();
				CommonUtils.hideSoftInput(NoteViewEditorActivity.this, editLayout.getEditText());
			}

			@Override
			public void onPathsChanged(List<HandWriteView.StrokePath> paths) {
				// The strokes are wrapped with the content size and the current pen colour, size
				// and styles before conversion.
				HandWriteView.DoodleData mData = new HandWriteView.DoodleData(paths, editLayout.getContentWidth(), editLayout.getContentHeight());
				mData.setColor(handWriteView.getPaintColor());
				mData.setFontSize(handWriteView.getHWriteFontSize());
				mData.setBold(handWriteView.getBold());
				mData.setUnderline(handWriteView
						.getUnderline());
				mData.setItalic(handWriteView.getItalic());
				// editText is read when the callback runs. It is only assigned further down,
				// after editLayout.initViews().
				Spanned text = HandWriteSpanFactory.createHandWriteText(mData, editText);
				insertText(editLayout.getEditText(), text);
			}
		});
		toolView.setHandWriteView(handWriteView);

		// EditLayout states, as set by the tool handlers in onItemClick: 0 keyboard text, 1
		// objects, 2 drawing, 3 handwriting. The editor starts in text state.
		editLayout.initViews();
		editLayout.setOnStateChangedListener(this);
		editLayout.setState(0);

		actionBarButton = (ImageView) findViewById(R.id.action_bar_button);
		actionBarButton.setOnClickListener(this);
		// From here on editText is the field owned by EditLayout, and the selection and text
		// watchers are attached to it.
		editText = editLayout.getEditText();
		toolView.setEditText(editText);
		toolView.setObjectLayout(objectLayout);
		editText.addSelectionListener(this);
		editText.addTextWatcher(this);

		spaceButton = (ImageView) findViewById(R.id.space);
		enterButton = (ImageView) findViewById(R.id.enter);
		deleteButton = (ImageView) findViewById(R.id.delete);
		spaceButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		// A long press starts a key-repeat thread, and onTouch stops it on release or cancel.
		spaceButton.setOnLongClickListener(this);
		deleteButton.setOnLongClickListener(this);
		spaceButton.setOnTouchListener(this);
		deleteButton.setOnTouchListener(this);
		// The on-screen space, enter and delete keys are shown only in handwriting state;
		// onStateChanged and updateEditState toggle them.
		spaceButton.setVisibility(View.GONE);
		enterButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		editLayout.setOnDisplayListener(new EditLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int displayWidth,
					int displayHeight) {
				NoteViewEditorActivity.this.displayHeight = displayHeight;
				NoteViewEditorActivity.this.displayWidth = displayWidth;
				// The background renderer lays out later pages at this size.
				BackgroundEditor.getInstance().saveSize(displayWidth, displayHeight);
				handler.postDelayed(mLayoutChangedListener, 50);
			}
		});
		// This listener is removed in onPause and set again in onResume.
		if(pageZoomView != null) {
			pageZoomView.setOnDragZoomListener(this);
		}
	}

	/**
	 * Posts message 0 with the outcome of opening the note. The handler remembers the scroll
	 * position only when it is true.
	 */
	private void sendStateMessage(boolean state) {
		Message mMessage = new Message();
		mMessage.what = 0;
		mMessage.obj = state;
		handler.sendMessage(mMessage);
	}

	/**
	 * index must be 0 to 5. It picks the icon set for the platform version and the title.
	 */
	private void initPlayTypeButton(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			playTypeButton.setImageResource(expandIconsNormal[index]);
		} else {
			playTypeButton.setImageResource(expandIconsSelected[index]);
		}
		playTypeButton.setText(expandTitleIds[index]);
		playTypeButton.setTextColor(getResources().getColor(R.color.topbar_viewmode_time_color));
	}

	/**
	 * Applies contentSizes for the current orientation to the edit layout, the page container and
	 * every layer view. Text, brush, objects and slide images then share one coordinate space.
	 */
	private void applyLayoutSize() {
		int contentWidth, contentHeight;
		if (mIsPortraite) {
			contentWidth = contentSizes[0];
			contentHeight = contentSizes[1];
		} else {
			contentWidth = contentSizes[2];
			contentHeight = contentSizes[3];
		}
		if (mIsPortraite) {
			// Centers the content. Example: a paint view height of 1000 with a content height of
			// 800 gives a top margin of 100. The left margin is worked out the same way from
			// pageSize[0].
			bTopShow = (editableAreaHeight - contentSizes[1]) / 2;
			leftMargin = (pageSize[0] - contentSizes[0]) / 2;
		} else {
			// In landscape the content starts at the top-left corner, with no margins.
			bTopShow = 0;
			leftMargin = 0;
		}
		RelativeLayout.LayoutParams elp = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
		elp.width = contentWidth;
		// The edit layout is one pixel taller than the views inside it.
		elp.height = contentHeight + 1;
		elp.topMargin = bTopShow > 0 ? bTopShow : 0;
		elp.leftMargin = leftMargin > 0 ? leftMargin : 0;
		editLayout.setLayoutParams(elp);

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)pageContainer.getLayoutParams();
		flp.width = contentWidth;
		flp.height = contentHeight;
		pageContainer.setLayoutParams(flp);

		RelativeLayout.LayoutParams mrlp = (RelativeLayout.LayoutParams) editText
			.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		editText.setLayoutParams(mrlp);
		mrlp = (RelativeLayout.LayoutParams) handWriteView.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		handWriteView.setLayoutParams(mrlp);
		mrlp = (RelativeLayout.LayoutParams) brushView.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		brushView.setLayoutParams(mrlp);
		mrlp = (RelativeLayout.LayoutParams) objectLayout.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		objectLayout.setLayoutParams(mrlp);
		if(previousSlideView != null) {
			mrlp = (RelativeLayout.LayoutParams) previousSlideView.getLayoutParams();
			mrlp.width = contentWidth;
			mrlp.height = contentHeight;
			previousSlideView.setLayoutParams(mrlp);
		}
		if(nextSlideView != null) {
			mrlp = (RelativeLayout.LayoutParams) nextSlideView.getLayoutParams();
			mrlp.width = contentWidth;
			mrlp.height = contentHeight;
			nextSlideView.setLayoutParams(mrlp);
		}
		if(slideOverlayView != null) {
			mrlp = (RelativeLayout.LayoutParams) slideOverlayView.getLayoutParams();
			mrlp.width = contentWidth;
			mrlp.height = contentHeight;
			slideOverlayView.setLayoutParams(mrlp);
		}
		// CommonUtils gets the same scale that initViews gave the brush view.
		if (!mIsPortraite) {
			if (pageScale == 1.0) {
				float scale = (float) pageSize[1] / pageSize[0];
				CommonUtils.setScale(scale);
			} else {
				CommonUtils.setScale(pageScale);
			}
		} else {
			CommonUtils.setScale(1.0f);
		}
	}

	/**
	 * Backs the page grid with pageList. A tap opens that page unless a refresh is in progress,
	 * and drag events reach this activity through DragListener.
	 */
	private void setupPageGrid() {
		pageAdapter = new NoteGridAdapter(pageList);
		pageGrid.setDragHideViewIds(R.id.page_indicator);
		pageGrid.setAdapter(pageAdapter);
		pageGrid.setOnScrollListener(gridScrollListener);
		pageGrid.setOnItemLongClickListener(pageGrid
				.getItemLongClickListenerInstance());
		pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The turn direction follows the target: a later position animates forward.
				if (!isRefreshList)
					turnPage(position > currentPage, position);
			}
		});
		pageGrid.setDragListener(this);
	}

	/**
	 * true shows play, cancels the pending slideshow task and hides the slide views, and refreshes the
	 * list if mSharePageInput is set. false only swaps which button is visible.
	 */
	private void setPlayVisible(boolean flag) {
		if (playButton == null || stopButton == null) {
			return;
		}
		if (flag) {
			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			if (handler != null) {
				handler.removeCallbacks(slideshowRunnable);
			}
			hideSlideViews();
		    if(mSharePageInput){
		    	refreshGrid();
		    }
		} else {
			stopButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		}
	}

    /**
     * Shows the number of tags, and switches to the coloured icon when there is at least one.
     */
    private void updateTagCount(int count) {
		tagCountText.setText(count + "");
		if (count > 0) {
			addTagButton.setImageDrawable(getResources().getDrawable(R.drawable.note3_tag_color));
		} else {
			addTagButton.setImageDrawable(getResources().getDrawable(R.drawable.note3_icon_tag));
		}
	}

	// -----------------------------------------------Activity Life Cycle-------------------------------------------------

	@Override
	protected void onResume() {
		// The fullscreen flag follows the current rotation and is applied before super.onResume.
		updateFullscreenFlag();
		isPausedState = false;
		super.onResume();

		// Unless the edit-tool tutorial was dismissed for good, the keyboard is hidden 200 ms
		// after resuming.
		if (!TutorialManager.isNeverShowAgain(this, TutorialType.EDIT_TOOL)) {
			if (mShowTutorialLater) {
				handler
						.postDelayed(
							mHideSoftInputRunnable, 
							200);
			} else {
				handler
						.postDelayed(
							mHideSoftInputRunnable, 
							200);
			}
		}

		if(pageZoomView != null) {
			pageZoomView.setOnDragZoomListener(this);
		}
		StatsReporter.trackPageStart(this,
			AppConstants.STAT_ACTIVITY_NAMES[7]);
		StatsReporter.onDataResume(this, 438);
		// Paired with unregisterCheckboxReceiver in onPause.
		registerCheckboxReceiver();
		// The location permission state is stored again on every resume.
		saveLocationPermissionState();
	}

	@Override
	protected void onPause() {
		// Popups, the progress dialog and the slideshow are stopped before the activity pauses.
		isPausedState = true;
		if(pageZoomView != null) {
			pageZoomView.setOnDragZoomListener(null);
		}
		hidePopups();
		dismissProgress();
		setPlayVisible(true);
		if (pageStylePopup != null && pageStylePopup.isShowing()) {
			pageStylePopup.dismiss();
		}
		if (clipboardPopup != null && clipboardPopup.isShowing()) {
			clipboardPopup.dismiss();
			clipboardPopup = null;
		}
		// A page that still has no thumbnail gets a screenshot, and the document is saved right
		// away on this thread.
		if (currentNotePage != null && !currentNotePage.hasThumbnail()) {
			currentNotePage.setThumbnail(editLayout.getScreenShot());
			noteDocument.save();
		}
		super.onPause();
		StatsReporter.trackPageEnd(this, AppConstants.STAT_ACTIVITY_NAMES[7]);
		StatsReporter.onDataPause(this, 438);
		unregisterCheckboxReceiver();
	}

	@Override
	protected void onDestroy() {
		// The stats page for the current mode is ended. The listeners are then detached so that
		// the undo manager and the document stop calling back into this activity.
		super.onDestroy();
		endStatsPage(getMode());
		orientationManager.release();
		notePath = null;
		playIcon.clearAnimation();
		if (attachmentPanel != null) {
			attachmentPanel.release();
		}
		if (voicePanel != null) {
			voicePanel.dismiss();
		}
		if (toolView != null) {
			toolView.setOnItemClickListener(null);
			toolView.setOnToolViewClickListener(null);
		}
		if (pageZoomView != null) {
			pageZoomView.stopHideTimer();
		}
		editLayout.clearBrushes();
		if (snapshotBitmap != null) {
			snapshotBitmap.recycle();
			snapshotBitmap = null;
		}
		// The note cache is released only when one was created.
		if (actionDispatcher != null) {
			actionDispatcher.setListener(null);
			NotesApplication.getInstance().clearNoteCache();
		}
		if(noteDocument != null) {
			noteDocument.setListener((NoteListener)null);
		}
	}

	/**
	 * For the camera shortcut this launches the camera at most once per instance, then clears the
	 * template and colour choice.
	 */
	public void resetState() {
		if (!mIsCapture) {
			captureImageFromCamera();
		}
		mIsCapture = true;
		mode = -1;
		pageColorIndex = -1;
	}

	private void initNote() {
		Intent i = getIntent();
		// New-note path: an ACTION_EDIT or ACTION_SEND intent before the first save. Once a save
		// sets exportUri, later calls load that saved note instead.
		if (i != null
				&& i.getAction() != null
				&& (i.getAction().equals(Intent.ACTION_EDIT) || i.getAction()
						.equals(Intent.ACTION_SEND)) && exportUri == null) {
			startStatsPage(getMode());
			setSpecialMode();

			// Each note lives in its own folder under <storage>/.notes/, named by NoteUtils.
			String path = NotesApplication.getInstance().getStoragePath()
			+ File.separator + ".notes" + File.separator;
			notePath = path + NoteUtils.generateNoteFileName();
			File root = new File(notePath + File.separator);
			if (!root.exists()) {
				root.mkdirs();
			}

			// Launcher shortcut types are a blank note, a camera capture and a voice recording.
			// Other intents carry TEMPLATE and STYLE extras, each -1 when missing.
			if (i != null && i.getType() != null
					&& i.getType().equals("shortcut_new")) {
				mode = -1;
				pageColorIndex = -1;
			} else if (i != null && i.getType() != null
					&& i.getType().equals("shortcut_camera")) {
				resetState();
			} else if (i != null && i.getType() != null
					&& i.getType().equals("shortcut_record")) {
				mode = -1;
				pageColorIndex = -1;
				isRecording = true;
			} else {
				mode = i.getIntExtra("TEMPLATE", -1);
				pageColorIndex = i.getIntExtra("STYLE", -1);
			}

			// A template index names the book. Otherwise the book comes from the note Uri, and
			// falls back to the title of template 2.
			if (mode >= 0) {
				bookName = getResources().getString(
						TemplateResources.templateTitleIds[mode]);
			} else {
				Uri uri = i.getData();

				if (uri != null) {
					int id = (int) ContentUris.parseId(uri);
					int bookId = NoteUtils.getBookIdByNoteId(this, id);
					bookName = NoteUtils.getBookNameById(this, bookId);
				}
				if (bookName == null || TextUtils.isEmpty(bookName)) {
					bookName = getResources().getString(
							TemplateResources.templateTitleIds[2]);
				}
			}
			bookNameText.setText(bookName);
			Log.d(TAG, "*********" + "Uri=" + i.getData());
			Log.d(TAG, "*********" + "1mBookName=" + bookName);
			// The template and colour indexes select the asset path the new note is built from.
			String templatePath = TemplatePaths.getAssetPath(mode,
					pageColorIndex);
			noteDocument = NoteFactory.createNote(notePath, templatePath,
					pageContentSize);

			noteDocument.setCreationDate(NoteInfoProvider
					.getCreationStamp(NoteViewEditorActivity.this));
			noteDocument.setCreationDate(String.valueOf(System.currentTimeMillis()));

			noteDocument.setModifiedDate(String.valueOf(System.currentTimeMillis()));
			// The ActionManager is created with this activity as its listener, so undo and redo
			// reach onUndo and onRedo.
			actionDispatcher = NotesApplication.getInstance()
					.createNoteCache(true, noteDocument,
							NoteViewEditorActivity.this);
			applyLayoutSize();
			attachmentPanel.setName(noteDocument.getRecordPath());
			// Refreshes pageCount and pageList, then opens page 0: currentPage goes from 1 to 0.
			goToPreviousPage(false);
			pendingRefresh = true;

			if (isRecording) {
				// For the record shortcut, recording starts through the permission check for code
				// 670.
				postRecordStart(670);
			}

		} else {
			startStatsPage(getMode());

			// Shared text opens straight into edit mode and counts as a modification, so it is
			// saved.
			boolean isText = i.getBooleanExtra("share_text", false);
			if (isText) {
				setSpecialMode();
				AppFlags.setNoteModified(true);
			} else {
				setNormalMode();
			}

			Uri uri = i.getData();
			// After a new note's first save, its own Uri replaces the intent data.
			if (exportUri != null) {
				uri = exportUri;
			}
			if (uri == null) {
				ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
				finish();
				sendStateMessage(false);
				return;
			}

			// The note row gives the folder path in column note and the row id in _id.
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			try {
				if (cursor == null || !cursor.moveToFirst()) {
					ToastUtil.showToast(this,
							R.string.fih_waring_file_not_exist);
					finish();
					sendStateMessage(false);
					return;
				}
				notePath = cursor.getString(cursor
						.getColumnIndexOrThrow("note"));
				noteId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				// A row whose folder is gone is deleted before finishing.
				if (notePath == null || !new File(notePath).exists()) {
					getContentResolver().delete(uri, null, null);
					ToastUtil.showToast(this,
							R.string.fih_waring_file_not_exist);
					finish();
					sendStateMessage(false);
					return;
				}

				bookName = NoteUtils.getBookNameById(this, NoteUtils
						.getBookIdByNoteId(this, (int) noteId));
				bookNameText.setText(bookName);
				Log.d(TAG, "*********" + "2mBookName=" + bookName);

				// A path that is not a note folder is converted in ConvertToOdfTask, and
				// onOdfConverted finishes the setup. The editor stays hidden until then.
				if (needsOdfConversion(notePath)) {
					editLayout.setVisibility(View.INVISIBLE);
					ConvertToOdfTask task = new ConvertToOdfTask();
					task.execute(new Void[0]);
					sendStateMessage(true);
					return;
				}

				loadedNote = NoteFactory.loadNoteInfo(notePath);
				noteDocument = NoteFactory.createNoteFromPath(notePath,
						pageContentSize);
				noteDocument.setCreationDate(NoteInfoProvider
						.getCreationStamp(NoteViewEditorActivity.this));
				actionDispatcher = NotesApplication.getInstance()
						.createNoteCache(true, noteDocument,
								NoteViewEditorActivity.this);
				// reopenSamePage reloads currentPage as it is; otherwise the pre-decrement opens
				// page 0. Missing data or a failed open shows the corrupt-note toast and finishes.
				if (reopenSamePage) {
					if ((loadedNote == null
							|| noteDocument == null || !loadNote(currentPage))) {
						handler.sendEmptyMessage(3);
						sendStateMessage(false);
						return;
					}
				} else {
					if ((loadedNote == null
							|| noteDocument == null || !loadNote(--currentPage))) {
						handler.sendEmptyMessage(3);
						sendStateMessage(false);
						return;
					}
				}
				attachmentPanel.setName(noteDocument.getRecordPath());
			} catch (IllegalArgumentException e) {
				// These two exceptions are only logged, and setup continues with the shared tail
				// below.
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Shared tail for both paths: register the document, build the grid and navigation, apply
		// the edit state and load the tag ids.
		NotesApplication.getInstance().setCollageStore(noteDocument);
		noteDocument.setListener(this);
		setupPageGrid();
		updatePageNav();
		updateEditState();
		loadNoteIds(getApplicationContext(), noteId);
		updateTagCount(checkedTagIds.size());
		sendStateMessage(true);
	}

	/**
	 * True when the path is not a note folder, which means the note must be converted before it
	 * can be opened.
	 */
	private boolean needsOdfConversion(String filePath) {
		return !NoteFactory.isNoteDirectory(filePath);
	}

	/**
	 * Example: currentPage 0 of 3 shows 1/3, with previous disabled and next enabled; on the last
	 * page next is disabled. Add is re-enabled every time.
	 */
	private void updatePageNav() {
		pageIndicator.setText((currentPage + 1) + "/"
				+ pageCount);
		if (currentPage <= 0) {
			prevIcon.setEnabled(false);
		} else {
			prevIcon.setEnabled(true);
		}
		if (currentPage >= pageCount - 1) {
			nextButton.setEnabled(false);
		} else {
			nextButton.setEnabled(true);
		}
		addButton.setEnabled(true);
	}

	private void loadNoteIds(Context ctx, long currentNoteId) {
		checkedTagIds = NoteUtils.getTagIdsByNoteId(ctx, currentNoteId);
	}

	/**
	 * rect holds the left, top, width and height of the page's text area. The right margin is the
	 * page width minus left and width: with page width 1080, left 60 and width 900 it is 120.
	 */
	private void layoutEditor(float[] rect, MyEditText textView,
			HandWriteView hw) {
		int i = noteDocument.getDefaultFontSize();
		toolView.setDefaultMyEditTextSize(i);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
		.getLayoutParams();
		// Sets the text size range and the matching handwriting size from the document's default
		// font size.
		textView.setFontSizeRange(0, i);
		int fontSize;
		fontSize = i;

		hw.setHWriteFontSize(fontSize);
		textView.applyLineSpacing(0.0f, 1.3662f);

		params.setMargins((int) rect[0], (int) rect[1], (int) (pageContentSize[0]
		                                                                 - rect[0] - rect[2]), 0);
		params.width = (int) rect[2];
		params.height = (int) rect[3];
		textView.setLayoutParams(params);
	}

	/**
	 * Refreshes the page count and page list, marks a page load in progress, and opens the page
	 * before currentPage.
	 */
	private void goToPreviousPage(boolean a) {
		pageCount = noteDocument.getPageCount();
		pageList = noteDocument.getPages();
		isLoadingPage = true;
		openPage(--currentPage, false);
	}

	/**
	 * Adds a page after the current one through the undo manager, so the add can be undone, then
	 * opens it. The argument is the asset path the new page is built from.
	 */
	private void addNewPage(String title) {

		actionDispatcher.perform(ActionType.NOTE_DATA_ADDNEWSCREEN, Integer.valueOf(++currentPage), title);
		isLoadingPage = true;
		openPage(currentPage, false);
		pageCount = noteDocument.getPageCount();
	}

	/**
	 * Reads the note's flags from loadedNote and restores the recording panel when the note has a
	 * recording, then opens the page. loadedNote must be set first.
	 */
	private boolean loadNote(int page) {
		Log.e(TAG, "openNote");
		applyLayoutSize();

		this.totalPageCount = noteDocument.getPageCount();
		this.pageCount = totalPageCount;
		this.pageList = noteDocument.getPages();
		titleView.setText(this.noteDocument.getNoteName());
		isFavorite = Boolean.valueOf(loadedNote.getFavorite());
		hasRecord = Boolean.valueOf(loadedNote.getHasRecord());
		if (hasRecord) {
			attachmentPanel.setFilePath(noteDocument.getRecordPath());
			attachmentPanel.setAutoTags(noteDocument.getAutoTags());
			attachmentPanel.setManualTags(noteDocument.getManualTags());
		}
		isLoadingPage = false;
		return openPage(page, false);

	}

	/**
	 * Loads page idx into the editor: background, text area and text, then objects.
	 * updatePreviewThumb picks getContentText over getTitleText and keeps text tracking on during
	 * setText. Returns false only when the document has no page at idx.
	 */
	private boolean openPage(int idx, boolean updatePreviewThumb) {
		Log.e(TAG, "openPage");
		// The loading flag is on while a page is loading and is switched off just before a
		// successful return.
		AppFlags.setLoading(true);
		// A negative index, as left by a decrement past 0, opens the first page.
		if (idx < 0) {
			currentPage = 0;
			idx = 0;
		}
		this.currentNotePage = noteDocument.getPage(idx);
		if (currentNotePage != null) {
			if (this.autoTagOnReturn) {
				currentNotePage.setBackgroundName(pageListName);
			}
			String backgroundUid = currentNotePage.getBackgroundName();

			if ((null != backgroundUid) && (!backgroundUid.isEmpty())) {
				// Image backgrounds are files under <notePath>/Pictures. Names starting with
				// "R.drawable." are resolved to resources and scaled to pageContentSize.
				if (backgroundUid.endsWith(".png")
						|| backgroundUid.endsWith(".jpg")) {
					backgroundImageFile = new File(notePath + File.separator
					+ "Pictures" + File.separator + backgroundUid);
					Bitmap bitmap = BitmapCache
					.loadBitmap(backgroundImageFile.getAbsolutePath());
					if (bitmap != null)
						pageContainer.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					else {
						BitmapDrawable bgDrawable = decodeSelectedImage();
						if (backgroundUid != null) {
							pageContainer.setBackgroundDrawable(bgDrawable);
						}
					}

				} else if (backgroundUid.startsWith("R.drawable.")) {
					int backgroundResId = ResourceUtil
					.getBackgroundResId(backgroundUid);
					Bitmap bitmap = ResourceUtil
					.drawableToBitmap(this.getResources(),
							backgroundResId, pageContentSize[0],
							pageContentSize[1]);
					if (bitmap != null)
						pageContainer.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					else
						if (backgroundResId > 0) {
							pageContainer
							.setBackgroundResource(backgroundResId);
						}

				}

			}
			// Content names have the form <template>_<colour>. A two-part name gives the template
			// index of its first part and the parsed colour; any other shape falls back to mode 2
			// and colour 8.
			String[] nt = noteDocument.getContentName().split("_");
			if (nt.length != 2) {
				mode = 2;
				pageColorIndex = 8;
			} else {
				mode = TemplateResources.indexOfTemplate(nt[0]);
				pageColorIndex = SaveUtils.parseInt(nt[1]);
			}
			layoutKey = TemplatePaths.getTemplateDirPath(mode,
					pageColorIndex);
			boolean visible = noteDocument.getPage(currentPage)
			.isTextVisible();
			// The first colour of template 1 is the date and time page. Its template date and time
			// elements are remembered further down.
			if (noteDocument.getContentName().equals(
					TemplateResources.templateNames[1] + "_0")) {
				isDateTimePage = true;
			} else {
				isDateTimePage = false;
			}

			// Pages without a text area disable the text tool. Mode 5 starts in drawing state, and
			// mode 4, or mode 3 with colour 0, starts in object state.
			if (!visible) {
				editText.setVisibility(View.GONE);
				toolView.setEditTextEnable(false);
				if (mode == 5) {
					editLayout.setState(2);
				} else if (mode == 4 || (mode == 3 && pageColorIndex == 0)) {
					editLayout.setState(1);
				}

			} else {
				layoutEditor(noteDocument.getPage(currentPage)
						.getTextArea(), this.editText,
						this.handWriteView);
				editText.setVisibility(View.VISIBLE);
				String hint = noteDocument.getPage(currentPage)
				.getHint();
				if (hint != null) {
					editText.setHint(hint);
				} else {
					editText.setHint("");
				}

				SpannableStringBuilder ssb;
				if (updatePreviewThumb) {
					ssb = noteDocument.getPage(currentPage)
					.getContentText();
				} else {
					ssb = noteDocument.getPage(currentPage)
					.getTitleText();
				}
				// While setText runs, trackTextChanges takes the value of updatePreviewThumb. It
				// is set back to true once the text and selection are in place.
				this.trackTextChanges = updatePreviewThumb;

				if (ssb != null && ssb.length() > 0) {
					editText.setText(ssb);
				} else {
					editText.setText("");
				}

				if (pendingSelection && editText.getText() != null
						&& hitPage != null) {
					if (hitPage.index < editText.getText().length()) {
						editText.setSelection(hitPage.index);
					} else {
						editText.setSelection(editText.getText().length());
					}
					pendingSelection = false;

				}

				if (noteDocument
						.getContentName()
						.equals(
								TemplateResources.templateNames[1]
								                                + "_0")
						&& ssb != null && ssb.length() > 0
						&& noteDocument.getPage(idx).getPreview(
								false) == null) {
					editText.setSelection(1);
				}
				this.trackTextChanges = true;
				toolView.setEditTextEnable(true);
				if (isSpecialMode()) {
					editLayout.setState(0);
				}
			}

			this.elementList = currentNotePage.getElements();
			contactObjects = new ArrayList<NoteElement>();

			// Scrawl elements hold the drawing and go into brushView, not objectLayout. Contact
			// elements are collected and added only after every other object.
			if ((elementList != null) && elementList.size() > 0) {
				for (NoteElement element : elementList) {

					if (element.getType() == NoteType.NOTE_SCRAWL) {

						Bitmap bitmap = element.getScaledImage(false,
								pageContentSize[0], pageContentSize[1]);

						if (bitmap != null) {
							brushView.setSourceBitmap(bitmap);
							toolView.updateEraseAllState();
						}

						continue;
					}
					if (isDateTimePage && element.isTemplate()
							&& element.getType() == NoteType.NOTE_DATE) {
						dateObject = element;
					} else if (isDateTimePage && element.isTemplate()
							&& element.getType() == NoteType.NOTE_TIME) {
						timeObject = element;
					}

					if (element.getType() == NoteType.NOTE_CONTACT) {
						contactObjects.add(element);
					} else {
						objectLayout.loadNoteObject(element,
								isLoadingPage, false);
					}
				}

				if (contactObjects.size() > 0) {
					for (NoteElement object : contactObjects) {
						objectLayout.addNoteObject(object,
								isLoadingPage, false);
					}
				}

				// In edit mode the loaded objects leave view mode.
				if (isSpecialMode()) {
					objectLayout.setObjectsViewMode(false);
				}
			}

			if (isRotateCameraMode) {
				Log.e(TAG, "rotateCameraMode: " + isRotateCameraMode);
				isRotateCameraMode = false;
				if (cameraUri != null) {
					Log.e(TAG,
							"rotateCameraUri: " + (cameraUri != null));
					insertPendingImage();
				}
			}

			// The page load is done: isTouchBlocked lets touches through again and the loading
			// flag drops.
			isLoadingPage = false;

			AppFlags.setLoading(false);
			if (startInTemplateState) {
				editLayout.setState(1);
			}
			toolView.updateFromEditor();
			return true;
		}
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		// A share-text intent that arrives while the activity is open saves this note, finishes,
		// and restarts the activity with the new intent.
		if (isShareTextIntent()) {
			saveNote();
			finish();
			startActivity(intent);
		}
	}

	private boolean isShareTextIntent() {
		Intent i = getIntent();
		return i != null ? i.getBooleanExtra("share_text", false) : false;
	}

	/**
	 * The time element's text holds epoch milliseconds. Returns null when there is no element, no
	 * text or text that does not parse; a stored value of -1 also counts as none.
	 */
	public Calendar getTimeValue() {
		if (timeObject != null && timeObject.getText() != null) {
			long time = -1;
			try {
				time = Long.parseLong(timeObject.getText().toString());

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (time != -1) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(time);
				return c;
			}

		}

		return null;
	}

	/**
	 * Follows the same rules as getTimeValue, for the template date element.
	 */
	public Calendar getDateValue() {
		if (dateObject != null && dateObject.getText() != null) {
			long time = -1;
			try {
				time = Long.parseLong(dateObject.getText().toString());

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (time != -1) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(time);
				return c;
			}

		}

		return null;
	}

	/**
	 * Applies the mode. Edit mode unlocks the title and layers and shows the handwriting keys in
	 * state 3. View mode locks them, fills an empty title with the note name or a generated
	 * default, and hides handwriting. Both then refresh the play icon, tool bars and grid.
	 */
	private void updateEditState() {
		if (isSpecialMode()) {
			titleView.setEnabled(true);
			editLayout.setEditable(true);
			handWriteView.setEditable(true);

			if (editLayout.getState() == 3) {
				handWriteView.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				spaceButton.setVisibility(View.VISIBLE);
				enterButton.setVisibility(View.VISIBLE);
			}
		} else {
			titleView.setEnabled(false);
			editLayout.setEditable(false);
			if ("".equals(titleView.getText().toString())) {
				final String name = noteDocument.getNoteName();
				titleView.setText(((name != null) && !"".equals(name)) ? name
						: generateDefaultTitle());
			}
			handWriteView.setEditable(false);
			handWriteView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			spaceButton.setVisibility(View.GONE);
			enterButton.setVisibility(View.GONE);
		}

		updatePlayIcon();
		updateToolVisibility();
		refreshGrid();
	}

	/**
	 * Edit mode shows the record icon, and sets its image only when no recording is running. View
	 * mode shows play only when the recording file exists.
	 */
	private void updatePlayIcon() {
		if (isSpecialMode()) {
			playIcon.setVisibility(View.VISIBLE);
			if (!attachmentPanel.isRecording()) {
				playIcon.setImageResource(R.drawable.note_record);
			}
		}
		// 播放键
		else {
			File file = null;
			String str = attachmentPanel.getFilePath();
			if (str != null && !str.isEmpty()) {
				file = new File(str);
			}
			if ((file != null) && (file.isFile()) && (file.exists())) {
				playIcon.setVisibility(View.VISIBLE);
				playIcon.setImageResource(R.drawable.note_play);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Edit mode shows the edit toolbar and the book and tag controls. View mode shows the top bar
	 * and hides those controls with INVISIBLE, so they keep their space.
	 */
	private void updateToolVisibility() {
		if (isSpecialMode()) {
			if (toolView.getVisibility() != View.VISIBLE) {
				toolView.setVisibility(View.VISIBLE);
				toolView.startAnimation(AnimationUtils.loadAnimation(
						NoteViewEditorActivity.this, android.R.anim.fade_in));
			}
			setPlayVisible(true);
			viewModeTopView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			selectNotebookButton.setVisibility(View.VISIBLE);
			bookNameText.setVisibility(View.VISIBLE);
			addTagButton.setVisibility(View.VISIBLE);
			tagCountText.setVisibility(View.VISIBLE);
		} else {
			toolView.setVisibility(View.GONE);
			if (viewModeTopView.getVisibility() != View.VISIBLE) {
				viewModeTopView.setVisibility(View.VISIBLE);
				viewModeTopView.startAnimation(AnimationUtils.loadAnimation(
						NoteViewEditorActivity.this, android.R.anim.fade_in));
			}
			addButton.setVisibility(View.INVISIBLE);
			selectNotebookButton.setVisibility(View.INVISIBLE);
			bookNameText.setVisibility(View.INVISIBLE);
			addTagButton.setVisibility(View.INVISIBLE);
			tagCountText.setVisibility(View.INVISIBLE);
		}
	}

	public void setObjectEditMode(boolean enable) {
		NoteObjectView objectView = objectLayout.getCurrentObject();

		// Shapes map to layer 12 and text boxes to layer 11. Turning the mode off commits a shape's
		// pending edit and sets the layer to -1.
		if (enable) {
			if (objectView instanceof ShapeComponent) {
				toolView.updateLayerVisibility(12);
			} else if (objectView instanceof TextBox) {
				toolView.updateLayerVisibility(11);
			}
		} else {
			if (objectView instanceof ShapeComponent) {
				((ShapeComponent) objectView).commitShapeEdit();
			}
			toolView.updateLayerVisibility(-1);
		}
	}

	/**
	 * Blocks navigation while a page turn runs. updatePageNav re-enables the buttons when the
	 * animation ends.
	 */
	private void disableNavButtons() {
		nextButton.setEnabled(false);
		prevIcon.setEnabled(false);
		addButton.setEnabled(false);
	}

	private void turnPage(boolean forward, int idx) {
		if (isSpecialMode()) {
			// An index of -1 means a relative step. In view mode, true forward steps forward and
			// false goes back. In edit mode it only saves handwriting.
			if (idx == -1) {
				saveHandwriting();
			} else if (currentPage != idx && idx <= this.pageCount) {
				// Remember the target page, then save before moving there
				dragIndex = idx;
				pendingAction = 4;
				toolView.dismissPopups();
				saveHandwriting();
			}
		} else if (isNormalMode()) {
			// View mode moves at once, since there is no handwriting to save.
			if (idx == -1) {
				if (forward) {
					currentPage++;
				} else {
					currentPage--;
				}
			} else {
				if (currentPage == idx)
					return;
				// An index past pageCount is ignored; an index equal to pageCount is let through.
				if (idx > this.pageCount) {
					return;
				}
				currentPage = idx;
			}
			pageGrid.setCurrentPage(currentPage);
			pendingAction = -1;
			switchPage(forward, false, false);
		}
	}

	/**
	 * Enters edit mode from outside, with the same steps as the enter-edit button except its stats
	 * event and panel toggle.
	 */
	public void enterEditMode() {
		if (!this.isSpecialMode()) {
			switchStatsPage(getMode(), 1);
			setSpecialMode();
			updateEditState();
			invalidateOptionsMenu();
			setPlayVisible(true);
		}
	}

	public boolean isZoomed() {
		return zoomPanel != null ? zoomPanel.getZoomStatus() : false;
	}

	/**
	 * Ends the key-repeat thread on release or cancel and drops any queued delete message. It
	 * returns false so that click and long-click handling go on.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.delete:
		case R.id.space:
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				stopKeyRepeat = true;
				if (handler.hasMessages(5)) {
					handler.removeMessages(5);
				}
			}
			break;
		default:
			break;
		}

		return false;
	}

    /**
     * Holds a grid cell's views: page image, page number and selection mark.
     */
    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    /***************************************
     * Touch, Long Click and Click handling. * 触摸，长按和单击处理 *
     **************************************/

    @Override
    public boolean onLongClick(View v) {
    	switch (v.getId()) {
    		case R.id.delete:
    			// Repeats the delete key for as long as the long press lasts. Every 200 ms it
    			// posts message 5 to handler until stopKeyRepeat turns true. The thread then
    			// resets the flag to false and exits. The flag is cleared before the thread starts,
    			// so a true left by an earlier tap does not end the repeat at once.
    			stopKeyRepeat = false;
    			new Thread() {
    				@Override
    				public void run() {
    					while (true) {
    						try {
    							sleep(200);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    						if (stopKeyRepeat) {
    							stopKeyRepeat = false;
    							break;
    						} 
    						handler.sendEmptyMessage(5);
    					}
    				}
    			}.start();
    			break;
    		case R.id.space:
    			stopKeyRepeat = false;
    			new Thread() {
    				@Override
    				public void run() {
    					while (true) {

    						try {
    							sleep(200);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}

    						if (stopKeyRepeat) {
    							stopKeyRepeat = false;
    							break;
    						}
    						handler.sendEmptyMessage(6);
    					}
    				}
    			}.start();
    				break;
    		default:
    			break;
    		}
    	    return false;
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setbg:
		    showDialog(DLG_SELECT_BACKGROUND);
		    break;
		case R.id.previous:// 上一页
		    setPlayVisible(true);
		    // Navigation stays disabled until the page animation ends. In edit mode turnPage saves
		    // the handwriting and handlePendingAction moves back (pendingAction 1); in view mode
		    // turnPage steps back by itself.
		    disableNavButtons();
		    if (currentPage > 0) {
			toolView.dismissPopups();
			pendingAction = 1;
			turnPage(false, -1);
		    }
		    break;
		case R.id.space:// 输入空格
		    KeyEvent spacebar = new KeyEvent(KeyEvent.ACTION_DOWN,
			    KeyEvent.KEYCODE_SPACE);
		    // The on-screen space, delete and enter keys inject key events into the text field.
		    editText.dispatchKeyEvent(spacebar);
		    break;
		case R.id.delete:// 删除
		    KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN,
			    KeyEvent.KEYCODE_DEL);
		    editText.dispatchKeyEvent(delete);
		    break;
		case R.id.enter: // 输入回车
		    KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN,
			    KeyEvent.KEYCODE_ENTER);
		    editText.dispatchKeyEvent(enter);
		    break;
		case R.id.select_notes:// 选择笔记本
		    StatsReporter.trackEvent(this, "select_book", "pass", 1); 
		    StatsReporter.onDataEvent(this, 406, 406, "select_book"); 
		    // The notebook picker returns its choice under REQUEST_PICK_ANOTHER_NOTEBOOK.
		    Intent intent = new Intent();
		    intent.setClass(this, NotebookDialog.class);
		    intent.putExtra("note_book_name", bookName);
		    startActivityForResult(intent, REQUEST_PICK_ANOTHER_NOTEBOOK);
		    break;
		case R.id.export:// 导出
		    setPlayVisible(true);
		    showDialog(DLG_EXPORT);
		    break;
		case R.id.select_panel_select:// 跳转到页面管理界面
		    // Opens page management for this note folder; its edits come back under
		    // REQUEST_MANAGE_PAGES.
		    if (pageCount > 0) {
			if (bottomBar.getVisibility() == View.VISIBLE) {
			    toggleToolPanel();
			}
			Intent selectPagesIntent = new Intent(this,
				SelectPageActivity.class);
			selectPagesIntent.putExtra("act_type", 1);
			selectPagesIntent.putExtra("default_page", -1);
			selectPagesIntent.putExtra("note_name", notePath);
			startActivityForResult(selectPagesIntent, REQUEST_MANAGE_PAGES);
		    }
		    break;
		case R.id.add_tag: // 笔记本标签选择
		    StatsReporter.trackEvent(this, "select_tags", "pass", 1); 
		    StatsReporter.onDataEvent(this, 408, 408, "select_tags");
		    // The tag dialog gets the note row id and returns under REQUEST_SELECT_TAG_REQUEST.
		    Intent tagIntent = new Intent(this, Note3TagDialogActivity.class);
		    tagIntent.putExtra("note_id", (int) noteId);
		    startActivityForResult(tagIntent, REQUEST_SELECT_TAG_REQUEST);
		    break;
		case R.id.page_num: // 显示或隐藏页面面板
		case R.id.select_panel_hide:
		    // The first tap after a page delete only clears deletePending.
		    if (deletePending) {
		    	deletePending = false;
		    } else {
				setPlayVisible(true);
				if (isNormalMode()) {
				    toggleToolPanel();
				} else if (isSpecialMode()) {
				    // Opening the panel in edit mode first saves the page with pendingAction 3,
				    // which does nothing more, so the page's thumbnail is current.
				    if (bottomBar.getVisibility() != View.VISIBLE) {
					pendingAction = 3;
					saveHandwriting();
				    }
				    toggleToolPanel();
				}
				refreshGrid();
		    }
		    break;
		case R.id.next:// 下一页
		    setPlayVisible(true);
		    disableNavButtons();
		    // Next acts only while currentPage < pageCount.
		    if (currentPage < pageCount) {
			toolView.dismissPopups();
			pendingAction = 0;
			turnPage(true, -1);
		    }
		    break;
		case R.id.share:// 分享
		    setPlayVisible(true);
		    showDialog(DLG_SHARE);
		    break;
		case R.id.add:// 增加页面
		    StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[22], "pass", 1);
		    StatsReporter.onDataEvent(this, 437, 4231, "edit_mode_add_page_btn");
		    // As with the page number, the first tap after a delete only clears the flag.
		    if (deletePending) {
		    	deletePending = false;
		    } else {
				if (bottomBar.getVisibility() == View.VISIBLE) {
				    toggleToolPanel();
				}
				// Editable modes first ask for a page style. Otherwise a page is added at once,
				// with useTemplateForNewPage on.
				if (isModeEditable()) {
				    showPageStylePicker();
				} else {
				    useTemplateForNewPage = true;
				    requestAddPage();
				}
		    }
		    break;
		case R.id.record: // 语音按钮
		    if (isSpecialMode()) {
			StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[23],
				"pass", 1); 
			StatsReporter.onDataEvent(this, 437, 4232, "edit_mode_add_voice_note_btn");
		    } else {
			StatsReporter.trackEvent(this, AppConstants.EVENT_NAMES[24],
				"pass", 1); 
			StatsReporter.onDataEvent(this, 437, 4293, "voice_tage_btn");
		    }
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			toggleToolPanel();
		    }
		    // Edit mode records, so the microphone permission is checked with code 670. View mode
		    // only plays.
		    if (isSpecialMode()) {
				dispatchPermissionRequest(670);
		    } else {
				showVoicePanel();
		    }
		    break;
		case R.id.action_bar_button:// 返回按钮
		    // The note files are cleaned up only when leaving view mode with a non-empty
		    // notePassword.
		    if (isNormalMode() && notePassword != null
			    && !notePassword.isEmpty()) {
			FileEncryptor.cleanUp(notePath);
		    }
		    finish();
		    break;
		case R.id.enterEditBtn:// 进入编辑
		    StatsReporter.trackEvent(this, "preview_mode_edit_btn", "preview_mode_edit_btn", 1); 
		    StatsReporter.onDataEvent(this, 437, 4294, "preview_mode_edit_btn");
		    setPlayVisible(true);
		    // The stats page is switched from the current mode to 1 before entering edit mode. The
		    // options menu is rebuilt afterwards to match the new mode.
		    switchStatsPage(getMode(), 1);
		    setSpecialMode();
		    updateEditState();
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			toggleToolPanel();
		    }
		    invalidateOptionsMenu();
		    break;
		case R.id.bt_viewmode_play:// 播放
		    StatsReporter.trackEvent(this, "preview_mode_slideshow_btn", "preview_mode_slideshow_btn", 1); 
		    StatsReporter.onDataEvent(this, 437, 4298, "preview_mode_slideshow_btn");
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.setVisibility(View.GONE);
		    }
		    // The first slide step runs right away, and later steps post themselves.
		    handler.post(slideshowRunnable);
		    slideshowPlaying = true;
		    setPlayVisible(false);
		    break;
		case R.id.bt_viewmode_stop:// 停止播放
		    setPlayVisible(true);
		    // Only the flag and the buttons change here; nothing removes slideshowRunnable from
		    // handler.
		    slideshowPlaying = false;
		    break;
		default:
		    break;
		}
	}

    private void hideSlideViews() {
		if (previousSlideView != null && previousSlideView.getVisibility() == View.VISIBLE) {
		    previousSlideView.setVisibility(View.GONE);
		    // slideOverlayView is hidden only together with a visible previousSlideView.
		    slideOverlayView.setVisibility(View.GONE);
		}
    }

    /**
     * animating blocks a second add until the page animation ends. pendingAction 2 makes
     * handlePendingAction call switchPage with addPage set.
     */
    private void requestAddPage() {
		disableNavButtons();
		if (!animating) {
		    animating = true;
		    toolView.dismissPopups();
		    pendingAction = 2;
		    turnPage(true, -1);
		}
    }

	/**
	 * Lists clipboard items in a popup above the bottom bar. Picking one builds a new element from
	 * the cached copy and loads it into the object layer in object state.
	 */
	private void pasteFromClipboard() {
	    if (ClipboardCache.size() <= 0) {
	    	ToastUtil.showToast(this, R.string.noting_to_paste);
	    } else {
		List<Bitmap> list = ClipboardCache.getBitmaps();
		int height = bottomBarLayout.getHeight();
		// The popup is built once and reused; later calls only refresh its items.
		if (clipboardPopup == null) {
		    clipboardPanel = new ClipboardView(this, list);
		    clipboardPanel
			    .setClipboardClick(new ClipboardView.OnClipboardClickListener() {
				@Override
				public void onClipboardClick(int position) {
				    clipboardPopup.dismiss();
				    final ImageCache cache = ClipboardCache
					    .getItem(position);
				    if (cache == null) {
					ToastUtil.showToast(NoteViewEditorActivity.this,
						R.string.noting_to_paste);
				    } else {
					NoteType type = cache.getType();
					final NoteElement element = NoteFactory
						.createElement(noteDocument, type);
					element.setBounds(cache.getX(),
						cache.getY(),
						cache.getWidth(),
						cache.getHeight());
					element.setRotation(cache.getRotation());
					switch (type) {
					// For shapes the cache fields are reused: layer as stroke colour, size as
					// stroke width, and line count as fill colour.
					case NOTE_SHAPE:
					    element.setFileName(cache.getUrl());
					    element.setStrokeColor(cache.getLayer());
					    element.setStrokeWidth(cache.getSize());
					    element.setFillColor(cache.getLineCount());
					    break;
					case NOTE_TEXT_BOX:
					case NOTE_TEXT_TITLE:
					case NOTE_TEXT_BOX_SINGLE_LINE:
					case NOTE_CONTACT:
					case NOTE_LOCATION:
					case NOTE_WEATHER:
					case NOTE_WEATHER_COMPLEX:
					case NOTE_TIME:
					case NOTE_DATE:
					    SpannableStringBuilder text = cache.getText();
					    if (text != null && text.length() > 0) {
						element.setText(cache.getText());
					    }
					    // Text-type elements take the cached order as text box colour and the
					    // layer as stroke colour.
					    element.setTextBoxColor(cache.getOrder());
					    element.setStrokeColor(cache.getLayer());
					    break;
					case NOTE_CONTINUS:
					case NOTE_IMAGE:
					case NOTE_IMAGE_CLIPARTS:
					case NOTE_MAP:
					    // run() is called directly, so the bitmap loads on the current thread
					    // before loadNoteObject below.
					    new Thread(new Runnable() {
						@Override
						public void run() {
						    Log.d("nsjnsjllog",
							    ">>>>>>>>>a==="
								    + System.currentTimeMillis());
						    if (cache.loadBitmap() == null) {
								ToastUtil.showToast(NoteViewEditorActivity.this,
								    R.string.noting_to_paste);
						    } else {
								element.setImage(cache
								    .loadBitmap());
							Log.d("nsjnsjllog",
							    ">>>>>>>>>b==="
								    + System.currentTimeMillis());
						    }
						}
					    }).run();
					    break;
					default:
					    break;
					}
				    objectLayout.loadNoteObject( element, false,
					    true);
				    editLayout.setState(1);
				}
			    }
			});
		    // The popup height is half the edit layout height.
		    int top = editLayout.getHeight();
		    clipboardPopup = new AnchorPopupWindow(clipboardPanel,
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    top / 2);
		}
		// The y offset of bottomBarLayout's height places the popup just above the bottom bar.
		clipboardPopup.showAtLocation(addButton, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, height);
		if (null != clipboardPanel) {
			clipboardPanel.updateItems(list);
		}
	    }
    }

    /**
     * The picker shows the cover image for the current template and colour.
     */
    private void showPageStylePicker() {
		int height = bottomBarLayout.getHeight();
		final int source = TemplateResources.getCoverResource(mode, pageColorIndex);
		AddPageStyleView picker = new AddPageStyleView(this);
		picker.setViewClick(new AddPageStyleView.OnStyleSelectedListener() {
		    @Override
		    public void onStyleSelected(int style) {
		        pageStylePopup.dismiss();
		        // Style 0 adds the page with useTemplateForNewPage off; any other style turns it on.
		        if (style == 0) {
		            useTemplateForNewPage = false;
		            requestAddPage();
		        } else {
		            useTemplateForNewPage = true;
		            requestAddPage();
		        }
		    }
		});
		pageStylePopup = new AnchorPopupWindow(
			picker, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		picker.setImageSourceId(source);

		CommonUtils.hideSoftInput(this, editLayout.getEditText());
		pageStylePopup.showAtLocation(addButton, Gravity.BOTTOM
    			| Gravity.CENTER_HORIZONTAL, 0, height);
    }

  
    /**
     * Page dragging in the grid is enabled only in edit mode.
     */
    private void toggleToolPanel() {
	if (bottomBar.getVisibility() == View.VISIBLE) {
	    bottomBar.setVisibility(View.GONE);
	    final Animation left_out = AnimationUtils.loadAnimation(this,
		    R.anim.left_out);
	    bottomBar.startAnimation(left_out);
	} else {
	    bottomBar.setVisibility(View.VISIBLE);
	    if (isNormalMode()) {
		dragIcon.setVisibility(View.GONE);
		pageGrid.setDragEnable(false);
	    } else {
		dragIcon.setVisibility(View.VISIBLE);
		pageGrid.setDragEnable(true);
	    }
	    final Animation right_in = AnimationUtils.loadAnimation(this,
		    R.anim.right_in);
	    bottomBar.startAnimation(right_in);
	}
    }

    /*********************************************
     * IO operations * 文件读写 *
     *********************************************/
    private void printNote() {
	// Only one export or print task runs at a time.
	if (exporter != null
		&& exporter.getStatus() == AsyncTask.Status.RUNNING) {
	    ToastUtil.showToast(this, R.string.fih_warning_already_running);
	} else {
	    exporter = new ExportTask(this, notePath, noteDocument,
		    ExportTask.ExportType.PRINT_PDF);
	    exporter.execute();
	}
    }

    /**
     * Edit mode saves the page first, and handlePendingAction case 6 starts the export.
     */
    private void exportNote() {
	if (exporter != null
		&& exporter.getStatus() == AsyncTask.Status.RUNNING) {
	    ToastUtil.showToast(this, R.string.fih_warning_already_running);
	} else if (isNormalMode()) {
	    exporter = new ExportTask(this, notePath, noteDocument,
		    exportFormat);
	    exporter.execute();
	} else {
	    pendingAction = 6;
	    saveHandwriting();
	}
    }

    /**
     * Edit mode saves first and shares from handlePendingAction case 5. shareType 3 asks which
     * pages to share; any other value shares through shareSelectedNote.
     */
    private void shareNote(int shareType) {
		if (isSpecialMode()) {
		    pendingAction = 5;
		    this.shareType = shareType;
		    saveHandwriting();
		} else if (shareType == 3) {
		    if (!selectPagesForShare()) {
		    	ToastUtil.showToast(this, R.string.fih_notepad_share_empty_note);
		    }
		} else {
		    if (!shareSelectedNote()) {
		    	ToastUtil.showToast(this, R.string.fih_notepad_share_empty_note);
		    }
		}
    }

    private boolean selectPagesForShare() {
		boolean flag;
		// Returns false only when the note has no pages. The selection result comes back with
		// REQUEST_SELECT_MULTIPLE.
		if (pageCount <= 0) {
		    flag = false;
		} else {
		    Intent intent = new Intent(this, SelectPageActivity.class);
		    intent.putExtra("type", NoteConstants.SELECT_TYPE_PAGES);
		    intent.putStringArrayListExtra("pages", new ArrayList<String>());
		    intent.putExtra("default_page", currentPage);
		    intent.putExtra("note_name", notePath);
		    startActivityForResult(intent, REQUEST_SELECT_MULTIPLE);
		    flag = true;
		}
		return flag;
    }

    /**
     * Text for one page: its title, a newline, then each text box's text followed by a newline.
     * Returns null for a null page or an empty title, so such pages add nothing.
     */
    private SpannableStringBuilder buildPageText(NotePage notePage) {
		SpannableStringBuilder spannableStringBuilder;
		if (null == notePage) {
		    spannableStringBuilder = null;
		} else {
			// page title
		    SpannableStringBuilder title = notePage.getTitleText();
		    if (title == null || title.length() == 0) {
				spannableStringBuilder = null;
		    } else {
				spannableStringBuilder = title;
				spannableStringBuilder.append("\n");
				// iterate elements, append text
				for (NoteElement noteElement : notePage.getElements()) {
				    NoteType type = noteElement.getType();
				    if (NoteType.NOTE_TEXT_BOX_SINGLE_LINE.equals(type)
					    || NoteType.NOTE_TEXT_BOX.equals(type)
					    || NoteType.NOTE_TEXT_TITLE.equals(type)) {
						spannableStringBuilder.append(noteElement.getText());
						spannableStringBuilder.append("\n");
				    }
				}
		    }
		}
		return spannableStringBuilder;
    }

    /**
     * Empty or null text only shows a toast.
     */
    private void shareText(SpannableStringBuilder text) {
		if (text != null && text.length() > 0) {
		    Intent intent = new Intent();
		    intent.setType("text/*");
		    intent.setAction(Intent.ACTION_SEND);
		    startActivity(createShareChooser(intent, text));
		} else {
		    ToastUtil.showToast(this, R.string.fih_notepad_share_empty_note);
		}
    }

    /**
     * Builds one explicit ACTION_SEND text/plain intent per handler of the given intent, leaving
     * out packages whose name contains this app's package name. Each carries the text with bracket
     * tags removed, and the chooser lists them as initial intents.
     */
    private Intent createShareChooser(Intent intent,
	    SpannableStringBuilder title) {
	    Intent result;
	
	    PackageManager pm = getPackageManager();
	    List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	    List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    if (!list.isEmpty()) {
			for (ResolveInfo info : list) {
			    Intent targetedShare = new Intent(Intent.ACTION_SEND);
			    targetedShare.setType("text/plain");
			    ActivityInfo activityInfo = info.activityInfo;
			    if (!activityInfo.packageName.contains(getPackageName())) {
					targetedShare.putExtra(Intent.EXTRA_TEXT,
						stripTags(title.toString()));
					targetedShare.setPackage(activityInfo.packageName);
					targetedShare.setClassName(activityInfo.packageName,
						activityInfo.name);
					targetedShareIntents.add(targetedShare);
			    }
			}
	    }
	    Intent chooserIntent = Intent.createChooser(new Intent(),
		    getString(R.string.fih_notepad_share_via));
	    if (chooserIntent == null) {
			result = null;
	    } else {
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				targetedShareIntents.toArray(new Parcelable[] {}));
			result = chooserIntent;
	    }
	    return result;
    }

    /**
     * Joins the text of the chosen pages in list order and shares it.
     */
    private void shareSelectedPages(ArrayList<Integer> pages) {
	if (null != pages && pages.size() >= 1) {
	    SpannableStringBuilder text = new SpannableStringBuilder();
	    for (int page : pages) {
    		SpannableStringBuilder pageText = buildPageText(
    			noteDocument.getPage(page));
    		if (pageText != null) {
    			text.append(pageText);
    		}
	    }
	    shareText(text);
	}
    }

    /**
     * One page shares its text directly and fails when it has none. More pages open the selection
     * screen. No pages returns false.
     */
    private boolean shareSelectedNote() {
		boolean result = false;
		if (pageCount == 1) {
		    // 只有一页则直接分享
			result = true;
		    SpannableStringBuilder text = buildPageText(currentNotePage);
		    if (text != null) {
		    	shareText(text);
		    } else {
		    	result = false;
		    }
		} else if (pageCount > 0) {
		    Intent intent = new Intent(this, SelectPageActivity.class);
		    intent.putExtra("type", NoteConstants.SELECT_TYPE_NOTE);
		    intent.putExtra("default_page", currentPage);
		    startActivityForResult(intent, REQUEST_SELECT_MULTIPLE);
		    result = true;
		}
		return result;
    }

    // 去掉方括号标记
    private String stripTags(String title) {
    	String result = title;
    	// Removes every bracketed run with no nested brackets: a[x]b[y] becomes ab.
    	String regex = "\\[[^\\[\\]]+\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(title);
		while (matcher.find()) {
		    String mathstr = matcher.group();
		    result = result.replace(mathstr, "");
		}
	    return result;
    }

    // 创建新的背景文件
    private File createBackgroundFile(String suffix) {
		File result;
		// Creates <note folder>/background/bg<millis><suffix>. Returns null when the folder can't
		// be made or the file can't be created.
		File backgroundFold = new File(notePath, "background");
		if (backgroundFold == null || backgroundFold.exists() || backgroundFold.mkdirs()) {
		    try {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("bg");
			long curTime = System.currentTimeMillis();
			strBuilder.append(curTime);
			strBuilder.append(suffix);
			String strFile = strBuilder.toString();
			File file = new File(backgroundFold, strFile);

			file.createNewFile();
			result = file;
		    } catch (IOException e) {
			Log.e(TAG, "io exception happens e=" + e);
			result = null;
		    }
		} else {
			result = null;
		}
		return result;
    }
    
    /***************************************
     * Handling user actions from composes.* * 子模块对话框点击事件的响应* *
     ***************************************/

    @Override
    public void onToolViewClick(int resId) {
	int state = editLayout.getState();
	// The brush popup serves the brush and eraser tools in states 3 or 0, and the handwriting and
	// keyboard tools in state 2.
	boolean isbrush = (state == 3 || state == 0)
		&& (resId == R.id.brush_style || resId == R.id.eraser_size || resId == R.id.scrawl_brush);
	boolean isKeybord = (state == 2)
		&& (resId == R.id.text_handwrite || resId == R.id.text_keyboard);
	if (canShowBrushPopup && (isbrush || isKeybord)) {
	    showBrushPopup(findViewById(resId));
	    // Blocks further popups from this method until canShowBrushPopup is set back to true.
	    canShowBrushPopup = false;
	}
	if (bottomBar.getVisibility() == View.VISIBLE) {
	    toggleToolPanel();
	}

    }

	/**
	 * The reminder screen needs the note title; with no title a toast is shown.
	 */
	private void openReminderSetting() {
		if (("").equals(titleView.getText().toString())) {
			ToastUtil.showToast(this, R.string.no_reminder_name);
		} else {
			Intent intent = new Intent(NoteViewEditorActivity.this, SetReminderActivity.class);
			intent.putExtra("note_name", titleView.getText().toString());
			startActivityForResult(intent, REQUEST_PICK_REMIND);
		}
	}

	private void pickContacts() {
		Intent i = null;
		try {
			// Tries three contact pickers in turn, each with its own request code, so the result
			// handler can tell which picker answered and how to read its data. Only when all three
			// are missing does the user see a toast.
			i = new Intent("android.intent.action.contacts.list.PICKMULTIPHONES");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.setType("vnd.android.cursor.item/phone_v2");
			startActivityForResult(i, REQUEST_PICK_TO_INSERT_CONTACT_SMSS);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// Fall back to the other known contact pickers
			try {
				i = new Intent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "evenwell.intent.action.MULTI_PICKER_PHONE"
						: "android.intent.action.MULTI_PICKER_PHONE");
				startActivityForResult(i, REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_SMSS);
			} catch (ActivityNotFoundException ee) {

				try {
					i = new Intent(Intent.ACTION_GET_CONTENT);
					i.setType("vnd.android.cursor.item/phone_v2");
					startActivityForResult(i, REQUEST_PICK_TO_INSERT_CONTACT_TEL);
				} catch (ActivityNotFoundException e3) {
					ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_ap_not_available);
					e3.printStackTrace();
				}
			}
		}
	}

	/**
	 * New contact, location, time and date boxes are added straight to the object layer and switch
	 * EditLayout to object state.
	 */
	private void insertContactObject() {
		NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_CONTACT);
		ContactBox object = new ContactBox(this, objectLayout, elem, true);

		objectLayout.addObject(object, true);
		object.requestFocus();
		editLayout.setState(1);
	}

	private void insertLocationObject() {

		NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_LOCATION);
		LocationTextBox object = new LocationTextBox(this, objectLayout, elem, true);
		object.setOptionMenu(toolView);

		objectLayout.addObject(object, true);
		editLayout.setState(1);
	}

	private void insertMapObject() {
		com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_map", "object_map", 1);
		com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4282, "object_map");
		Intent i = null;
		// Without Google Play services the Baidu map is used; both screens answer on
		// REQUEST_GET_MAP.
		if (LocationUtils.isGooglePlayServicesAvailable(getApplicationContext())) {
			i = new Intent(this, GoogleMapActivity.class);
		} else {
			i = new Intent(this, BaiduMapActivity.class);
		}
		startActivityForResult(i, REQUEST_GET_MAP);

	}

	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DLG_EXPORT:
			// rebuild the export dialog so it shows the latest content
			removeDialog(id);
			onCreateDialog(id);
			break;
		// The remove-password field is cleared each time the dialog is shown.
		case DLG_REMOVE_PASSWORD: {
			((EditText) dialog.findViewById(R.id.password)).setText("");
			break;
		}
		default:
			break;
		}

		super.onPrepareDialog(id, dialog);
	};

	@Override
	public void onItemClick(int itemId, int position) {
		// Handles the edit toolbar; most cases log a stats event first.
		switch (itemId) {
		case R.id.save:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[32], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4224, "edit_mode_save_btn");

			// The stats page is switched back to 0 and editing is finished before saving,
			// and the tool panel is closed only if it is showing.
			int state = getMode();
			switchStatsPage(state, 0);
			setNormalMode();
			if ((bottomBar.getVisibility() == View.VISIBLE)) {
				toggleToolPanel();

			}
			if (AppFlags.isPageModified()) {
				AppFlags.setNoteModified(true);
			}
			saveNote();
			break;
		case R.id.insert:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[28], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4221, "edit_mode_object_btn");
			// Insert reactivates the last object when there are any. Otherwise it opens the insert
			// layer when position is non-negative.
			toolView.updateLayerVisibility(-1);
			if (objectLayout.getChildCount() > 0) {
				editLayout.setState(1);
				objectLayout.activateLastObject();
			} else {
				if (toolView != null && position >= 0) {
					toolView.updateLayerVisibility(1);
					editLayout.setState(1);
				}
			}
			break;
		case R.id.text_handwrite:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[27], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4219, "edit_mode_handwriting_btn");
			// Handwriting state hides the text highlight tool, and keyboard state shows it again.
			editLayout.setState(3);
			toolView.textHighlightButton.setVisibility(View.GONE);
			break;
		case R.id.text_keyboard:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[25], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4218, "edit_mode_text_btn");
			editLayout.setState(0);
			toolView.textHighlightButton.setVisibility(View.VISIBLE);
			break;
		case R.id.undo:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[30], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4222, "edit_mode_undo_btn");
			// Undo and redo go through ActionManager, which calls back onUndo and onRedo to update
			// the views.
			actionDispatcher.undo();
			break;
		case R.id.redo:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[31], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4223, "edit_mode_redo_btn");
			actionDispatcher.redo();
			break;
		case R.id.scrawl_brush:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[26], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4220, "edit_mode_drawing_btn");
			editLayout.setState(2);
			break;
		case R.id.setbg:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[37], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4228, "edit_mode_background_btn");

			showDialog(DLG_SELECT_BACKGROUND);
			break;
		case R.id.share:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[35], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4225, "edit_mode_share_btn");

			setPlayVisible(true);
			showDialog(DLG_SHARE);
			break;
		case R.id.export:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[36], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4229, "edit_mode_export_btn");

			setPlayVisible(true);
			showDialog(DLG_EXPORT);
			break;
		case R.id.note_edit_print: {
			printNote();
			break;
		}

		case R.id.note_edit_cancel_encrypt: {
			showDialog(DLG_REMOVE_PASSWORD);
			break;
		}
		case R.id.note_edit_encrypt: {
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[38], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4230, "edit_mode_encryption_btn");

			removeDialog(DLG_CREATE_PASSWORD);
			showDialog(DLG_CREATE_PASSWORD);
			break;
		}
		case R.id.rename:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[33], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4226, "edit_mode_rename_btn");

			showDialog(DLG_RENAME);
			break;
		case R.id.delete_page:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[34], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4227, "edit_mode_delete_page_btn");

			// deletePending swallows the next add or page-number tap. Add stays disabled until
			// deletePage finishes.
			deletePending = true;
			addButton.setEnabled(false);
			deletePage();
			break;
		case R.id.insert_textbox:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_textbox", "object_textbox", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4271, "object_textbox");

			showDialog(DLG_INSERT_TEXTBOX);
			break;
		case R.id.insert_collage_image:
			Intent i = new Intent();
			i.setClass(this, CollageSelectActivity.class);
			startActivityForResult(i, REQUEST_PICK_TO_INSERT_IMAGE);
			// The lock is taken right after the collage picker starts; its result returns under
			// REQUEST_PICK_TO_INSERT_IMAGE.
			orientationManager.lock();
			break;
		case R.id.insert_image:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, com.melrolia.note.util.AppConstants.STAT_KEYS[29], "pass", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4272, "object_image");

			showDialog(DLG_INSERT_IMAGE);
			break;
		case R.id.insert_contact:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_contact", "object_contact", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4273, "object_contact");

			// Request codes 674, 676, 666 and 668 are routed through dispatchPermissionRequest.
			dispatchPermissionRequest(674);
			break;
		case R.id.insert_clip_art: {
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_clip_art", "object_clip_art", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4274, "object_clip_art");
			Intent intent = new Intent(this, SelectClipArtActivity.class);
			startActivityForResult(intent, REQUEST_ADD_CLIPART);
			break;
		}
		case R.id.insert_shape: {
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_sharp", "object_sharp", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4275, "object_sharp");
			Intent intent = new Intent(this, SelectShapePathActivity.class);
			startActivityForResult(intent, REQUEST_ADD_SHAPE);
			break;
		}
		case R.id.insert_clipboard:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_clipboard", "object_clipboard", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4276, "object_clipboard");
			pasteFromClipboard();
			break;
		case R.id.insert_time: {
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_time", "object_time", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4277, "object_time");

			NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_TIME);
			TextDateBox object = new TextDateBox(this, objectLayout, elem);
			// Type 0 makes a time box and type 1 a date box.
			object.setType(0, true);
			object.setOptionMenu(toolView);
			objectLayout.addObject(object, true);
			editLayout.setState(1);
			break;
		}
		case R.id.insert_date: {
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_date", "object_date", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4278, "object_date");
			NoteElement elem = NoteFactory.createElement(this.noteDocument, NoteType.NOTE_DATE);
			TextDateBox object = new TextDateBox(this, objectLayout, elem);
			object.setType(1, true);
			objectLayout.addObject(object, true);
			editLayout.setState(1);
			break;
		}
		case R.id.insert_reminder:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_reminder", "object_reminder", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4279, "object_reminder");
			dispatchPermissionRequest(676);
			break;
		case R.id.insert_weather:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_weather", "object_weather", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4280, "object_weather");
			showDialog(DLG_INSERT_WEATHER);
			break;
		case R.id.insert_location:
			com.melrolia.note.analysis.StatsReporter.trackEvent(this, "object_location", "object_location", 1);
			com.melrolia.note.analysis.StatsReporter.onDataEvent(this, 437, 4281, "object_location");

			dispatchPermissionRequest(666);
			break;
		case R.id.insert_map:
			dispatchPermissionRequest(668);
			break;
		case R.id.textbox_bg:
			showDialog(DLG_BGIMG_MENU);
			break;
		default:
			break;
		}

	}

    @Override
    protected Dialog onCreateDialog(int id) {
        // Every dialog here uses CustomDialogTheme.
        ContextThemeWrapper c = new ContextThemeWrapper(this,
                R.style.CustomDialogTheme);
        Dialog result = null;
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
                                // Row 0 picks from the gallery and row 1 takes a photo.
                                if (which == 0) {
                                    pickImageFromGallery();
                                } else if (which == 1) {
                                    captureImageFromCamera();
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
                                    // The crop picker opens only while external storage is
                                    // mounted; otherwise nothing happens.
                                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        Intent intent = createCropIntent();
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
                                switch (which) {
                                    case 0 :
                                        // 0 applies the background to the current page and 1 to
                                        // every page.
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
                                // Row 0 shares chosen pages (type 3) and row 1 the note text (type
                                // 4).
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
                                if (which == 0) {
                                    StatsReporter.trackEvent(NoteViewEditorActivity.this,
                                            "export_image", "export_image", 1);
                                    StatsReporter.onDataEvent(NoteViewEditorActivity.this,
                                            437, 4291, "export_image");
                                    exportFormat = ExportType.EXP_IMAGE;
                                    exportNote();
                                } else if (which == 1) {
                                    StatsReporter.trackEvent(NoteViewEditorActivity.this,
                                            "export_text", "export_text", 1);
                                    StatsReporter.onDataEvent(NoteViewEditorActivity.this,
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
                                // Object state is set before the box is added. Row 0 makes a
                                // single-line box.
                                editLayout.setState(1);
                                NoteType type = NoteType.NOTE_TEXT_BOX;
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
                                // Row 1 makes the combined weather element.
                                if (which == 1) {
                                    type = NoteType.NOTE_WEATHER_COMPLEX;
                                }

                                NoteElement element = NoteFactory
                                        .createElement(noteDocument, type);
                                WeatherBox weatherBox = new WeatherBox(NoteViewEditorActivity.this,
                                        objectLayout, element);
                                weatherBox.setOptionMenu(toolView);
                                weatherBox.showDefaultCityWeather();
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
                                // Only a focused TextBox is changed. Row 0 clears its background
                                // and records the change for undo; the other rows open the colour,
                                // paper or gallery choosers.
                                if (objectView instanceof TextBox) {
                                    TextBox box = (TextBox) objectView;
                                    switch (which) {
                                        case 0 :
                                            box.setBackground(0);
                                            int index = getCurrentIndex();
                                            ActionManager aDispatcher = NotesApplication.getInstance()
                                                    .createNoteCache(false, null, null);
                                            aDispatcher.perform(ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND, box.getNoteObject(),
                                                    null, 0, true, index);
                                            break;
                                        case 1 :
                                            box.showColorPopup();
                                            break;
                                        case 2 :
                                            box.openBackgroundEditor();
                                            break;
                                        case 3 :
                                            box.pickBackgroundImage();
                                            break;
                                    }
                                }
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

                // The field starts with the current title, fully selected.
                editText.setText(titleView.getText());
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
                                        editText.setSelection(0, editText.getText().length());
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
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

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The positive button is enabled only for a title with non-space text, and
                        // reaching the maximum length shows a toast.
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
                result = new AlertDialog.Builder(c)
                        .setTitle(R.string.contacts_limit_warning)
                        .setMessage(R.string.contacts_limit_too_much_contacts)
                        .setPositiveButton(R.string.ok, null)
                        .create();
            }

            break;

            case DLG_CREATE_PASSWORD : {
                // PasswordDialog receives the current notePassword and handler and supplies the
                // dialog itself.
                result = new PasswordDialog(
                    this.wrapDialogContext(NoteViewEditorActivity.this), handler, notePassword).getDialog();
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
                            // Empty input is rejected before any comparison with notePassword.
                            if (null == sessionPassword || sessionPassword.isEmpty()) {
                                ToastUtil.showToast(NoteViewEditorActivity.this, R.string.note_old_password_not_input);
                                CommonUtils.setDialogNotShowing(dialog);
                            } else {
                                // The typed text must equal notePassword exactly, case included.
                                // Only then is notePassword cleared and AppFlags enabled. Both
                                // failure paths show a toast and call setDialogNotShowing; the
                                // success path does not.
                                if (!sessionPassword.equals(notePassword)) {
                                    ToastUtil.showToast(NoteViewEditorActivity.this, R.string.note_password_wrong);
                                    CommonUtils.setDialogNotShowing(dialog);
                                } else {
                                    notePassword = null;
                                    AppFlags.setNoteModified(true);
                                    CommonUtils.hideSoftInput(NoteViewEditorActivity.this, layout);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel hides the keyboard and leaves notePassword unchanged.
                            CommonUtils.setDialogShowing(dialog);
                            CommonUtils.hideSoftInput(NoteViewEditorActivity.this, layout);
                        }
                    })
                    .create();

                CommonUtils.setDialogSoftInputVisible(result);
            }
            break;

            default :
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Example: with the title Notes, typing notes is ignored, because the comparison ignores case.
     */
    private void renameNote(String name) {
        String oldName = titleView.getText().toString();

        // Only a non-blank name that differs from the current title is applied
        if (!name.trim().isEmpty() && !name.equalsIgnoreCase(oldName)) {
            AppFlags.setNoteModified(true);
            titleView.setText(name);
        } else {
            Log.i(TAG, "rename: empty name");
        }
    }

    /**
     * backgroundChanging stays true here, while the single-page version clears it. Uses the
     * decoded bitmap when there is one, else the resource key of backgroundId.
     */
    private void applyBackgroundToAllPages() {
        backgroundChanging = true;
        ArrayList<NotePage> pages = noteDocument.getPages();

        Object background;
        if (backgroundBitmap != null)
            background = backgroundBitmap;
        else
            background = ResourceUtil.getBackgroundKey(backgroundId);

        AppFlags.setNoteModified(true);
        // perform returns the saved background's file name; notePath must keep the note folder.
        actionDispatcher.perform(ActionType.NOTE_SCREEN_SETBACKGROUND,
                pages, background, this.currentPage);
    }

    /**
     * Clears backgroundChanging and applies backgroundBitmap (or, without one, the key of
     * backgroundId) to the current page only, not to every page.
     */
    private void applyBackgroundToCurrentPage() {
        backgroundChanging = false;
        if (backgroundBitmap != null) {
            actionDispatcher.perform(ActionType.NOTE_SCREEN_SETBACKGROUND,
                    currentNotePage, backgroundBitmap, this.currentPage);
        } else {
            actionDispatcher.perform(ActionType.NOTE_SCREEN_SETBACKGROUND,
                    currentNotePage, ResourceUtil.getBackgroundKey(backgroundId), this.currentPage);
        }
    }

    /**
     * Runs on LoadBackgroundTask's worker thread. It reads bounds from backgroundImageFile and
     * falls back to sharedUri, then decodes, fits the image to pageContentSize, caches it under
     * the file path and returns a drawable. Any exception returns null.
     */
    private BitmapDrawable decodeSelectedImage() {
        ContentResolver resolver = this.getContentResolver();

        ParcelFileDescriptor fileDescriptor = null;
        BitmapDrawable drawable = null;
        try {
            fileDescriptor = resolver.openFileDescriptor(
                    Uri.fromFile(backgroundImageFile), "r");

            BitmapFactory.Options rhead = new BitmapFactory.Options();
            rhead.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, rhead);
            if (rhead.outWidth < 1 || rhead.outHeight < 1) {
                fileDescriptor.close();
                fileDescriptor = resolver.openFileDescriptor(sharedUri, "r");

                BitmapFactory.decodeFileDescriptor(
                        fileDescriptor.getFileDescriptor(), null, rhead);
                if (rhead.outWidth < 1 || rhead.outHeight < 1) {
                    // This runs in LoadBackgroundTask's worker thread; a toast needs the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ToastUtil.showToast(NoteViewEditorActivity.this, R.string.image_is_invalid);
                        }
                    });
                    fileDescriptor.close();
                    return null;
                }
            }

            // Decoded at full size, then forced to exactly pageContentSize if either side is larger. For
            // example, 2160x2622 becomes 1080x1311, and 1200x900 also becomes 1080x1311 because
            // its width exceeds 1080. Images within both limits keep their size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = 1;
            options.inSampleSize = scale;
            options.inPreferQualityOverSpeed = false;
            options.inPurgeable = true;
            backgroundBitmap = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, options);
            if (backgroundBitmap.getWidth() > pageContentSize[0]
                    || backgroundBitmap.getHeight() > pageContentSize[1]) {
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                        pageContentSize[0], pageContentSize[1], false);
            }

            fileDescriptor.close();
            NotesApplication.getInstance().getImageCache().put(
                    backgroundImageFile.getAbsolutePath(), backgroundBitmap);
            drawable = new BitmapDrawable(backgroundBitmap);
        } catch (Exception e) {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }

        return drawable;
    }

    /**
     * Each call replaces backgroundImageFile. The picker is asked to crop to the pageContentSize ratio and
     * size and to write JPEG output into that file.
     */
    private Intent createCropIntent() {
        backgroundImageFile = createBackgroundFile(".jpg");

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", pageContentSize[0]);
        intent.putExtra("aspectY", pageContentSize[1]);
        intent.putExtra("outputX", pageContentSize[0]);
        intent.putExtra("outputY", pageContentSize[1]);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(backgroundImageFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        return intent;
    }

    /**
     * Orientation is locked while the picker is open, and the result handler unlocks it.
     */
    private void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.startActivityForResult(intent, PICK_IMAGE_REQUEST);
            orientationManager.lock();
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, R.string.fih_notepad_ap_not_available);
        }
    }

    /**
     * Only when a camera app exists: the photo is written to DCIM/Camera through the app's
     * FileProvider authority, and orientation is locked until the result arrives.
     */
    private void captureImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File imageFile = createCameraImageFile();
            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(this,
                        "com.melrolia.note.provider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
                orientationManager.lock();
            }
        }
    }

    /**
     * The file is only named here, not created. cameraUriString keeps its file: Uri for
     * CAPTURE_IMAGE_REQUEST.
     */
    private File createCameraImageFile() {
        String name = buildCameraFileName();
        File picturDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(picturDir, "Camera");
        File imageFile = new File(cameraDir, name);
        cameraUriString = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Names look like IMG_yyyyMMdd_HHmmss.jpg. Locale.US keeps the digits in ASCII.
     */
    private String buildCameraFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Inserts an image that arrived before layout. loadImageFromUri returns 0 on success, and the
     * save task then adds the box; cameraUri is cleared either way.
     */
    private void insertPendingImage() {
        NoteElement element = NoteFactory.createElement(noteDocument,
                NoteType.NOTE_IMAGE);
        ImageBox insertImage = new ImageBox(this, objectLayout, element, true);

        if (insertImage.loadImageFromUri(cameraUri) == 0) {
            backgroundTask = new SaveInsertImageTask();
            backgroundTask.setTarget(insertImage, false);
            backgroundTask.execute(cameraUri);
        }
        cameraUri = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a configuration change while paused, results other than share selection and image
        // picks go to super unhandled.
        if (isSlideshowRunning && requestCode != REQUEST_SELECT_MULTIPLE
                && requestCode != PICK_IMAGE_REQUEST
                && requestCode != CAPTURE_IMAGE_REQUEST
                && requestCode != REQUEST_PICK_TO_INSERT_IMAGE) {
            super.onActivityResult(requestCode, resultCode, data);
            isSlideshowRunning = false;
            return;
        }

        isSlideshowRunning = false;
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
            case CAPTURE_IMAGE_REQUEST: {
                if (resultCode == RESULT_OK && objectLayout != null) {
                    // Images need a measured object layer to size the box. Before that, the Uri is
                    // kept for openPage.
                    if (objectLayout.getWidth() > 0
                            && objectLayout.getHeight() > 0) {
                        // No data and no camera path means nothing was picked, so orientation
                        // unlocks and the last object regains focus.
                        if (data == null && cameraUriString == null) {
                            if (orientationManager != null) {
                                orientationManager.unlock();
                            }
                            if (objectLayout.getObjectCount() > 0) {
                                objectLayout.activateLastObject();
                            }
                        } else {
                            Uri imageUri = null;
                            switch (requestCode) {
                                case PICK_IMAGE_REQUEST:
                                    imageUri = data.getData();
                                    break;
                                case CAPTURE_IMAGE_REQUEST:
                                    imageUri = Uri.parse(cameraUriString);
                                    break;
                            }
                            if (imageUri != null) {
                                insertImageFromUri(imageUri);
                            } else if (orientationManager != null) {
                                orientationManager.unlock();
                            }
                        }
                    } else {
                        if (data == null && cameraUriString == null) {
                            return;
                        }

                        // layout not measured yet: keep the URI to insert it later
                        Uri imageUri = null;
                        switch (requestCode) {
                            case PICK_IMAGE_REQUEST:
                                imageUri = data.getData();
                                break;
                            case CAPTURE_IMAGE_REQUEST:
                                imageUri = Uri.parse(cameraUriString);
                                break;
                        }
                        // isRotateCameraMode marks that a pending image is waiting in cameraUri.
                        isRotateCameraMode = true;
                        cameraUri = imageUri;
                        return;
                    }
                } else {
                    if (orientationManager != null) {
                        orientationManager.unlock();
                    }
                    return;
                }
                break;
            }
            // E-mail recipient pick: the cursor's display_name and data1 columns become a
            // recipient of the focused contact box.
            case REQUEST_PICK_CONTACT_EMAILL: {
                ContactBox reference = objectLayout.getCurrentContactBox();
                if (reference == null) {
                    return;
                }
                reference.clearPickingContacts();

                if (resultCode == RESULT_OK && data != null) {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null,
                            null, null, null);
                    try {
                        if (c != null && c.moveToFirst()) {
                            String name = c.getString(c.getColumnIndexOrThrow("display_name"));
                            String address = c.getString(c.getColumnIndexOrThrow("data1"));
                            reference.addRecipient(name, address);
                            reference.requestFocus();
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    break;
                }
                return;
            }
            // The external editor leaves its bitmap in the application thumbnail. It is shown at
            // once and saved through the undo manager.
            case EXTERNL_IMAGE_EDITOR: {
                if (resultCode == RESULT_OK && data != null) {
                    if (data != null) {
                        final ImageBox component = objectLayout
                                .getCurrentImageBox();
                        Bitmap bitmap = NotesApplication.getInstance().getThumbnail();
                        component.showBitmap(bitmap);
                        backgroundTask = new SaveInsertImageTask();
                        backgroundTask.setTarget(component, true);
                        backgroundTask.execute(bitmap);
                    }
                    break;
                }
                return;
            }
            // Bundled background: type 1 carries the resource id in res. backgroundType 1 later
            // decodes a resource, and 2 the cropped file.
            case PICK_BACKGROUND_REQUEST: {
                if (resultCode == RESULT_OK && data != null) {
                    backgroundType = 1;
                    Bundle bundle = data.getExtras();
                    if (bundle.getInt("type") == 1) {
                        backgroundId = bundle.getInt("res");
                    }
                    showDialog(DLG_SET_BACKGROUND);
                    break;
                }
                return;
            }
            case PICK_IMAGE_BACKGROUND_REQUEST: {
                // backgroundImageFile is set by createCropIntent, and the crop output is written
                // there. sharedUri is kept only as the fallback that decodeSelectedImage reads
                // when that file does not decode.
                if (resultCode == RESULT_OK && backgroundImageFile != null) {
                    if (data != null) {
                        sharedUri = data.getData();
                    }
                    backgroundType = 2;
                    showDialog(DLG_SET_BACKGROUND);
                    break;
                }
                return;
            }
            // Page management returns edit ops for the voice tags and may change the pages, so the
            // pages are reloaded.
            case REQUEST_MANAGE_PAGES:
            {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("is_edit", false) == true) {
                        ArrayList<String> tags = data
                                .getStringArrayListExtra("tag_track");

                        attachmentPanel.applyEncodedOps(tags);

                        reloadPages();
                    }
                    break;
                }
                return;
            }
            case REQUEST_SELECT_MULTIPLE: // Menu--Share
            {
                // DEFAULT_TYPE sends the checked page ids to ShareNoteTask; any other type shares
                // the text of those pages.
                if (resultCode == RESULT_OK && data != null) {
                    Integer[] selectedIds;
                    ArrayList<Integer> checkedIds = data
                            .getIntegerArrayListExtra("checked_list");

                    int flag = data.getIntExtra("type", NoteConstants.DEFAULT_TYPE);

                    if (checkedIds != null && checkedIds.size() > 0) {

                        if (flag == NoteConstants.DEFAULT_TYPE) {
                            selectedIds = new Integer[checkedIds.size()];
                            for (int i = 0; i < checkedIds.size(); i++) {
                                selectedIds[i] = checkedIds.get(i);
                            }

                            new ShareNoteTask(this, noteDocument)
                                    .execute(selectedIds);
                        } else {
                            shareSelectedPages(checkedIds);
                        }
                        break;
                    }
                }
                return;
            }
            // Replacing a box's image goes through the save task with existingBox true, so the
            // change is undoable. A return of -1 from loadImageFromUri skips it.
            case REQUEST_PICK_BOX_IMAGE: {
                ImageBox imageBox = objectLayout.getCurrentImageBox();
                if (imageBox == null) {
                    return;
                }
                imageBox.clearGrabbing();
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri imageUri = data.getData();
                        AppFlags.setNoteModified(true);
                        if (imageBox.loadImageFromUri(imageUri) != -1) {
                            backgroundTask = new SaveInsertImageTask();
                            backgroundTask.setTarget(imageBox, true);
                            backgroundTask.execute(imageUri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_LOCATION: {
                LocationTextBox box = (LocationTextBox) objectLayout
                        .getCurrentObject();
                if (box != null) {
                    if (resultCode == RESULT_OK) {
                        if (data != null && box != null) {
                            box.setLocationText(data.getStringExtra("location"));
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_ADD_CLIPART: {
                // Clip art: type 0 is a clip art image, 2 a NOTE_CONTINUS image, and 1 a shape
                // added directly.
                if (resultCode == RESULT_OK && data != null) {

                    int id = R.drawable.stamp1;
                    NoteType cate = NoteType.NOTE_IMAGE_CLIPARTS;
                    Bundle bundle = data.getExtras();
                    int type = bundle.getInt("type");
                    if (type == 0 || type == 2) {
                        id = bundle.getInt("res");
                        cate = type == 0 ? NoteType.NOTE_IMAGE_CLIPARTS
                                : NoteType.NOTE_CONTINUS;

                    } else if (type == 1) {
                        id = bundle.getInt("res");
                        NoteElement element = NoteFactory.createElement(
                                this.noteDocument, NoteType.NOTE_SHAPE);
                        ShapeComponent shapeComponent = new ShapeComponent(
                                this, objectLayout, element, id, true);
                        objectLayout.addObject(shapeComponent, true);

                        editLayout.setState(1);
                        return;
                    }

                    NoteElement element = NoteFactory.createElement(
                            noteDocument, cate);
                    ImageBox insertImage = new ImageBox(this, objectLayout,
                            element, true);
                    insertImage.setImageResource(id);
                    backgroundTask = new SaveInsertImageTask();
                    backgroundTask.setTarget(insertImage, false);
                    backgroundTask.execute(Integer.valueOf(id));
                    break;
                }
                return;
            }
            case REQUEST_GET_MAP: {
                if (resultCode == RESULT_OK) {
                    NoteElement element = NoteFactory.createElement(
                            noteDocument, NoteType.NOTE_MAP);
                    ImageBox insertImage = new ImageBox(this, objectLayout,
                            element, true);

                    // The map screen leaves its snapshot in the application wallpaper bitmap.
                    Bitmap bitmap = NotesApplication.getInstance().getWallpaperBitmap();
                    insertImage.setImageBitmap(bitmap);
                    backgroundTask = new SaveInsertImageTask();
                    backgroundTask.setTarget(insertImage, false);
                    backgroundTask.execute(bitmap);
                    break;
                }
                return;
            }
            case REQUEST_ADD_SHAPE: {
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    int id = bundle.getInt("res");

                    NoteElement element = NoteFactory.createElement(
                            noteDocument, NoteType.NOTE_SHAPE);
                    ShapeComponent shapeComponent = new ShapeComponent(this,
                            objectLayout, element, id, true);
                    objectLayout.addObject(shapeComponent, true);

                    editLayout.setState(1);
                    break;
                }
                return;
            }
            case REQUEST_PICK_MULTIPLE_CONTACT_SMSS: {

                ContactBox reference = objectLayout.getCurrentContactBox();

                if (reference != null) {
                    reference.clearPickingContacts();

                    if (resultCode == RESULT_OK) {
                        // Recipient lists over 50 entries are refused with the limit dialog.
                        ArrayList<Integer> ids = data.getIntegerArrayListExtra("android.intent.action.multiselect.phonenumberid");
                        if (ids != null && ids.size() >= 0) {
                            if (ids.size() <= 50) {
                                ContactBox.ContactEmailLoader task = reference.new ContactEmailLoader(ids);
                                task.start();
                            } else {
                                showDialog(DIALOG_OVER_SHARE_LIMIT);
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_TEXTBOX_BACKGROUND: {
                if (resultCode == RESULT_OK) {
                    applyTextBoxBackground();
                    break;
                }
                return;
            }
            case REQUEST_PICK_TEXTBOX_IMAGE_BACKGROUND: {
                if (resultCode == RESULT_OK) {
                    // Opens the text box background editor with the picked image Uri and the box
                    // size minus its border offsets.
                    String s = null;
                    if (data != null) {
                        s = data.getData().toString();
                    }
                    Intent intent = new Intent(this,
                            TextBoxBgGalleryActivity.class);
                    int width = objectLayout.getCurrentObject().getViewHolder()
                            .getWidth(), height = objectLayout
                            .getCurrentObject().getViewHolder().getHeight();
                    intent.putExtra("URI", s);
                    intent.putExtra("width", width
                            - objectLayout.getCurrentObject()
                                    .getmWidthOffset());
                    intent.putExtra("height", height
                            - objectLayout.getCurrentObject()
                                    .getmHeightOffset());
                    startActivityForResult(intent,
                            REQUEST_IMAGE_EDIT_EDITOR);
                    break;
                }
                return;
            }
            case REQUEST_IMAGE_EDIT_EDITOR: {
                if (resultCode == RESULT_OK) {
                    applyTextBoxBackground();
                    break;
                }
                return;
            }
            case REQUEST_PICK_REMIND: {
                if (resultCode == RESULT_OK) {
                    NoteElement element = NoteFactory.createElement(
                            noteDocument, NoteType.NOTE_REMINDER);
                    ImageBox insertImage = new ImageBox(this, objectLayout,
                            element, true);
                    insertImage.setImageResource(R.drawable.note_object_remind_normal);
                    backgroundTask = new SaveInsertImageTask();
                    backgroundTask.setTarget(insertImage, false);
                    backgroundTask.execute(Integer.valueOf(R.drawable.note_object_remind_normal));
                    break;
                }
                return;
            }
            // The next pickers feed InsertTextTask with long data ids, integer data ids or a
            // single Uri; the contact labels are inserted at the caret.
            case REQUEST_PICK_TO_INSERT_CONTACT_SMSS: {
                if (resultCode == RESULT_OK && data != null) {
                    long ids[] = data
                            .getLongArrayExtra("com.mediatek.contacts.list.pickdataresult");
                    if (ids != null && ids.length > 0) {
                        (new InsertTextTask(null, null, ids)).execute(new String[0]);
                    }
                }
                break;
            }
            case REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_SMSS: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Integer> ids = data
                            .getIntegerArrayListExtra("android.intent.action.multiselect.phonenumberid");
                    if (ids != null && ids.size() > 0) {
                        (new InsertTextTask(null, ids, null)).execute(new String[0]);
                    }
                }
                break;
            }
            case REQUEST_PICK_TO_INSERT_CONTACT_TEL:
            case REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_EMAIL: {
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        InsertTextTask task = new InsertTextTask(uri, null,
                                null);
                        task.execute(new String[0]);
                    }
                }

                break;
            }
            case REQUEST_PICK_TO_INSERT_TEL: {
                ContactBox reference = objectLayout.getCurrentContactBox();

                if (reference != null) {
                    reference.clearPickingContacts();

                    if (resultCode == RESULT_OK && data != null) {
                        long ids[] = data
                                .getLongArrayExtra("com.mediatek.contacts.list.pickdataresult");
                        if (ids != null && ids.length > 0) {
                            if (ids.length <= 50) {
                                new ContactBox.UriRecipientTask(reference, ids)
                                        .execute(new Void[0]);
                            } else {
                                showDialog(DIALOG_OVER_SHARE_LIMIT);
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_TO_INSERT_CONTACT_EMAIL: {
                ContactBox reference = objectLayout.getCurrentContactBox();

                if (reference != null) {
                    reference.clearPickingContacts();

                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<Integer> ids = data
                                .getIntegerArrayListExtra("android.intent.action.multiselect.phonenumberid");
                        if (ids != null && ids.size() > 0) {
                            if (ids.size() <= 50) {
                                new ContactBox.IdRecipientTask(reference, ids)
                                        .execute(new Void[0]);
                                objectLayout.activateLastObject();
                            } else {
                                showDialog(DIALOG_OVER_SHARE_LIMIT);
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_TO_INSERT_IMAGE: {
                // A short pause comes before the collage result is read. A null result only
                // unlocks orientation.
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NoteElement element = NoteFactory.createElement(
                                noteDocument, NoteType.NOTE_IMAGE);
                        ImageBox insertImage = new ImageBox(this,
                                objectLayout, element, true);

                        if (insertImage.loadImageFromUri(imageUri) == 0) {
                            backgroundTask = new SaveInsertImageTask();
                            backgroundTask.setTarget(insertImage, false);
                            backgroundTask.execute(imageUri);
                        }
                    } else if (objectLayout.getObjectCount() > 0) {
                        objectLayout.activateLastObject();
                    }
                } else {
                    /* if not insert image, click other icon, set configuration change */
                    if (orientationManager != null) {
                        orientationManager.unlock();
                    }
                }
                break;
            }
            case REQUEST_SELECT_TAG_REQUEST: {
                // Tag dialog result: new ids and names, counted on the tag icon and saved with the
                // note.
                if (data != null) {
                    AppFlags.setNoteModified(true);
                    checkedTagIds = data.getIntegerArrayListExtra("checkTagsId");
                    selectedPaths = data.getStringArrayListExtra("checkTagsNames");
                    updateTagCount(checkedTagIds.size());
                }
                break;
            }

            case REQUEST_PICK_ANOTHER_NOTEBOOK: {
                if (data != null) {
                    AppFlags.setNoteModified(true);
                    String noteBookName = data
                            .getStringExtra("note_book_intent");
                    if (noteBookName != null) {
                        bookNameText.setText(noteBookName);
                        bookName = noteBookName;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        // Every handled case that breaks out of the switch ends in super.
        Log.e(TAG, "onActivityResult - 10");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A failed load unlocks orientation at once; otherwise the save task unlocks it when done.
     */
    private void insertImageFromUri(Uri uri) {
        NoteElement element = NoteFactory.createElement(noteDocument,
                NoteType.NOTE_IMAGE);
        ImageBox insertImage = new ImageBox(this, objectLayout, element, true);

        if (insertImage.loadImageFromUri(uri) == 0) {
            backgroundTask = new SaveInsertImageTask();
            backgroundTask.setTarget(insertImage, false);
            backgroundTask.execute(uri);
        } else if (orientationManager != null) {
            orientationManager.unlock();
        }
    }

    /**
     * The edited background comes back as the application preview bitmap and is recorded for undo.
     */
    private void applyTextBoxBackground() {
        Bitmap bitmap = NotesApplication.getInstance().getPreview();
        TextBox textBox = (TextBox) objectLayout.getCurrentObject();
        textBox.setBackgroundBitmap(bitmap);

        int index = getCurrentIndex();
        actionDispatcher.perform(
                ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND,
                textBox.getNoteObject(), bitmap, null, false, index);
    }

    /**
     * Leaving a state tidies its views: text loses focus, objects leave edit state, handwriting
     * keys hide. Entering object or handwriting state shows their parts, and the tool view follows
     * the change.
     */
    @Override
    public void onStateChanged(int from, int to) {
        switch (from) {
            case 0:
                editText.clearFocus();
                break;
            case 1:
                objectLayout.clearEditState();
                break;
            case 3:
                handWriteView.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                spaceButton.setVisibility(View.GONE);
                enterButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        switch (to) {
            case 1:
                objectLayout.setEditMode(true);
                break;
            case 3:
                handWriteView.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                spaceButton.setVisibility(View.VISIBLE);
                enterButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        if(toolView != null){
            toolView.setToolMode(from,to);
        }
    }

    /**
     * EditLayout refuses touches while a page is being opened.
     */
    public boolean isTouchBlocked() {
        return isLoadingPage;
    }

    /**
     * While zooming, the current mode's tool overlay is shown again.
     */
    public void setOverlayVisible(boolean visible) {
        if (visible) {
            updateToolVisibility();
        }
    }

    /**
     * A single tap on the page in view mode shows or hides the page panel.
     */
    public void onViewModeTap() {
        toggleToolPanel();
    }

    /**
     * Text boxes show their bounds in the edit layout's object state.
     */
    public boolean isObjectBoundsMode() {
        return editLayout.getState() == 1;
    }

    /**
     * Hides the page panel if it is showing. A true result means the tap was used.
     */
    public boolean dismissOverlay() {
        boolean res = false;
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            res = true;
        }
        return res;
    }

    /**
     * On back, the first matching step consumes the key: pending add-page, then the bottom bar,
     * the tool panel and finally the page-modified flag. If none matches, the key reaches super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is ignored while a page add from text overflow is pending.
            if(pendingAction == 7) return res;
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
                return res;
            } else if (isSpecialMode()) {
                switchStatsPage(getMode(), 0);
                setNormalMode();
                saveNote();
                return res;
            }
            if (AppFlags.isPageModified()) {
                AppFlags.setNoteModified(true);
                saveNote();
                return res;
            }
            // In view mode with a password, the note files are removed before the key goes on to
            // super.
            if(isNormalMode() && notePassword != null && !notePassword.isEmpty()){
                FileEncryptor.deleteFile(notePath);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete at caret 0 may first step back to the previous text segment. On empty text
            // with a collapsed caret at 0, the input style returns to its defaults.
            moveToPreviousScreen();
            int len = editText.getText().length();
            int selStart = editText.getSelectionStart();
            int selEnd = editText.getSelectionEnd();
            if (selStart == selEnd) {
                //no any input
                if (selStart != -1 && selEnd != -1 && selStart == 0 && len == 0) {
                    // reset style
                    resetInputStyle();
                    toolView.updateFromEditor();
                }
            }
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    /**
     * Sets black text, no highlight, no underline, the default typeface and no alignment or bullet
     * spans. The size comes from the document, or 20 without one.
     */
    private void resetInputStyle() {
        int textSize;
        if (noteDocument != null) {
            textSize = noteDocument.getDefaultFontSize();
        } else {
            textSize = 20;
        }
        if (editText != null) {
            editText.setColor(Color.BLACK);
            editText.setTextBackgroundColor(Color.TRANSPARENT);
            editText.setTextUnderline(false);
            editText.setCurrentTypeface(0);
            editText.setCurrentTextSize(textSize);
            editText.clearAlignmentSpans();
            editText.clearBulletSpans();
        }
    }

    /**
     * Drops the cached bitmap for this note, sets isPreviewMode so the save writes the document,
     * and hides the handwriting keys before saveOrDiscard.
     */
    private void saveNote() {
        BitmapLoader bl = new BitmapLoader();
        bl.evictBitmap(notePath);
        isPreviewMode = true;
        if(deleteButton.getVisibility() == View.VISIBLE){
            deleteButton.setVisibility(View.GONE);
            spaceButton.setVisibility(View.GONE);
            enterButton.setVisibility(View.GONE);
        }

        saveOrDiscard();
    }
    private ProgressDialog createProgressDialog(){
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getText(R.string.fih_notepad_wait_txt));
        return progressDialog;
    }
    /**
     * One dialog is created lazily and reused.
     */
    private void showProgress() {
        if(progressDialog == null){
            progressDialog = createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * dismiss may throw once the window is gone; the exception is only logged.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try{
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * A blank title gets a generated default. Any title that differs from the document's name
     * marks the note modified.
     */
    private void saveTitle() {
        //save title
        String title = titleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = generateDefaultTitle();
            titleView.setText(title);
        }
        if (!title.equals(noteDocument.getNoteName())) {
            noteDocument.setNoteName(title);
            AppFlags.setNoteModified(true);
        }
    }

    /**
     * Always marks the note modified, even when there are no tags to copy.
     */
    private void saveTags() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            noteDocument.setTags(selectedPaths);
        }

        AppFlags.setNoteModified(true);
    }

    /**
     * Copies editor state into the document before a save: the favourite flag, the recording flag
     * and its tags when the recording file exists, and the modified time in epoch milliseconds.
     * Returns true.
     */
    private boolean prepareSave() {
        //hide soft input
        final InputMethodManager immSaveAndFinish = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (immSaveAndFinish.isActive()) {
            immSaveAndFinish.hideSoftInputFromWindow(editLayout.getEditText().getWindowToken(), 0);
        }

        if (isFavorite) {
            noteDocument.setFavorite(true);
        } else {
            noteDocument.setFavorite(false);
        }

        File recordFile = null;
        String recordPath = attachmentPanel.getFilePath();
        if(recordPath != null && !recordPath.isEmpty()){
            recordFile = new File(recordPath);
        }

        if (recordFile != null && recordFile.isFile() && recordFile.exists()) {
            hasRecord = true;
            noteDocument.setHasRecord(true);
            noteDocument.setAutoTags(attachmentPanel.getAutoTags());
            noteDocument.setManualTags(attachmentPanel.getManualTags());
        } else {
            hasRecord = false;
            noteDocument.setHasRecord(false);
        }

        final String temp = String.valueOf(System.currentTimeMillis());
        noteDocument.setModifiedDate(temp);
        return true;
    }

    /**
     * Stores the current page's handwriting and background, then runs the pending action.
     */
    private boolean saveHandwriting() {
        boolean res = true;
        // Work happens only when the page changed or has no thumbnail yet.
        if (currentNotePage != null && (AppFlags.isPageModified() || !currentNotePage.hasThumbnail())) {
            // A blank brush layer removes the first scrawl element. Otherwise a new scrawl element
            // holds the current brush bitmap.
            if (editLayout.getBrushView().isBlank()) {
                elementList = currentNotePage.getElements();
                NoteElement scrawl = null;
                for (NoteElement element : elementList) {
                    if (element.getType() == NoteType.NOTE_SCRAWL) {
                        scrawl = element;
                        break;
                    }
                }
                if (scrawl != null) {
                    currentNotePage.removeElement(scrawl);
                }
            } else if (editLayout.getBrushView().hasUnsavedChanges() || AppFlags.isNoteModified()) {
                NoteElement scrawl = NoteFactory.createElement(noteDocument, NoteType.NOTE_SCRAWL);
                scrawl.setImage(editLayout.getBrushView().getBitmap());
                currentNotePage.addElement(scrawl);
            }
            // The thumbnail is refreshed, this page leaves the dirty list, and the remaining dirty
            // pages are rebuilt.
            currentNotePage.setThumbnail(editLayout.getScreenShot());
            unmarkScreenDirty(currentPage);
            flushDirtyScreens();
            AppFlags.setPageModified(false);
            handlePendingAction();
        } else {
            res = false;
            // The pending action runs in both branches, so callers can rely on it.
            handlePendingAction();
        }
        return res;
    }

    /**
     * Writes only a modified note; an unmodified note just has the view state re-applied.
     */
    private void saveAndFinish() {
        saveTitle();
        // only save when the note was modified
        if (AppFlags.isNoteModified()) {
            prepareSave();
            saveTags();
            new SaveNoteTask().execute();
        } else {
            updateEditState();
        }
    }

    private void handlePendingAction() {
        switch (pendingAction) {
            case 0:
                // Next page: move forward, animate, and keep the grid on the new page.
                currentPage++;
                pendingAction = -1;
                switchPage(true, false, false);
                pageGrid.setCurrentPosition(currentPage);
                break;
            case 1:
                pendingAction = -1;
                currentPage--;
                switchPage(false, false, false);
                pageGrid.setCurrentPosition(currentPage);
                break;
            case 2:
                pendingAction = -1;
                switchPage(true, true, false);
                break;
            case 3:
                pendingAction = -1;
                break;
            case 4:
                // Case 4 animates in the direction of dragIndex.
                if (currentPage > dragIndex) {
                    currentPage = dragIndex;
                    switchPage(false, false, false);
                    pageGrid.setCurrentPosition(currentPage);
                } else {
                    currentPage = dragIndex;
                    switchPage(true, false, false);
                    pageGrid.setCurrentPosition(currentPage);
                }
                pendingAction = -1;
                break;
            case 5:
                pendingAction = -1;
                // Same split as shareNote.
                if(shareType == 3) {
                    if(!selectPagesForShare()) ToastUtil.showToast(this, R.string.fih_notepad_share_empty_note);
                }else {
                    if(!shareSelectedNote())ToastUtil.showToast(this, R.string.fih_notepad_share_empty_note);
                }
                break;
            case 6:
                pendingAction = -1;
                exporter = new ExportTask(this, notePath, noteDocument, exportFormat);
                exporter.execute();
                break;
            case 7:
                pendingAction = -1;
                // Case 7 follows text overflow onto the next page. switchPage clears addingPage.
                currentPage++;
                addingPage = true;
                switchPage(true, false, false);
                pageGrid.setCurrentPosition(currentPage);
                break;
            default:
                break;
        }

        //refresh page grid
        refreshGrid();
    }

    /**
     * Screenshots the content area into a reused bitmap, lays it over the page as snapshotView, loads
     * the new page underneath, then slides both across together for 300 ms. Forward with a
     * 1080-pixel-wide screen: the new content moves from x=1080 to 0 while the snapshot moves from
     * 0 to -1080. Backward mirrors this: content from -1080 to 0 and snapshot from 0 to 1080.
     */
    private void switchPage(final boolean forward, final boolean addPage, final boolean keepType) {
        float[] snapshotRange = {0f, 1f};
        float[] contentRange = {0f, 1f};

        View contentArea = findViewById(R.id.content_area);
        //take screen shot
        if (snapshotBitmap == null) {
            // RGB_565 halves memory. The buffer size is fixed at its first use.
            snapshotBitmap = Bitmap.createBitmap(contentArea.getWidth(), contentArea.getHeight(), Bitmap.Config.RGB_565);
            snapshotCanvas = new Canvas(snapshotBitmap);
        } else {
            snapshotCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        contentArea.draw(snapshotCanvas);

        if (snapshotView == null) {
            snapshotView = new ImageView(this);
        }
        snapshotView.setImageBitmap(snapshotBitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        snapshotView.setLayoutParams(params);
        // The overlay is detached from any parent before it is added on top.
        pageContainer.removeView(snapshotView);
        if (snapshotView.getParent() != null) {
            ((ViewGroup) snapshotView.getParent()).removeView(snapshotView);
        }
        pageContainer.addView(snapshotView);
        // The editor is cleared before the new page loads.
        refreshEditor();

        if (addPage) {
            if (useTemplateForNewPage) {
                useTemplateForNewPage = false;
                addNewPage(TemplatePaths.getAssetPath(mode, pageColorIndex));
            } else {
                addNewPage("/assets/Notebook_8/");
            }
            // The ADD_PAGE tag's last argument is true when the new page is not the last one.
            if (currentPage != (pageCount - 1)) {
                attachmentPanel.addTag(currentPage + 1, TagView.EditOp.ADD_PAGE, true);
            } else {
                attachmentPanel.addTag(currentPage + 1, TagView.EditOp.ADD_PAGE, false);
            }
        } else {
            // keepType picks the content text in openPage.
            if (!openPage(currentPage, keepType)) {
                handler.sendEmptyMessage(3);
                return;
            }
            attachmentPanel.addTag(currentPage + 1, TagView.EditOp.SWITCH_PAGE, null);
        }

        if (addingPage) {
            addingPage = false;
        }

        if (forward) {
            snapshotRange[0] = 0f;
            snapshotRange[1] = -1f;

            contentRange[0] = 1f;
            contentRange[1] = 0f;
        } else {
            snapshotRange[0] = 0f;
            snapshotRange[1] = 1f;

            contentRange[0] = -1f;
            contentRange[1] = 0f;
        }

        // The ranges are fractions of the screen width.
        final float size = getResources().getDisplayMetrics().widthPixels;
        ValueAnimator contentAnimator = ValueAnimator.ofFloat(contentRange[0], contentRange[1]);

        contentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                contentArea.setTranslationX(ratio * size);
            }
        });

        contentAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                updatePageNav();
                animating = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }
        });

        ValueAnimator snapshotAnimator = ValueAnimator.ofFloat(snapshotRange[0], snapshotRange[1]);

        snapshotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                snapshotView.setTranslationX(ratio * size);
            }
        });

        snapshotAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pageContainer.removeView(snapshotView);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300);
        animatorSet.playTogether(contentAnimator, snapshotAnimator);
        animatorSet.start();
    }

    /**
     * Loading is set only for the duration of the editor reset.
     */
    protected void refreshEditor() {
        AppFlags.setLoading(true);
        editLayout.reset();
        if(pageZoomView != null && pageZoomView.getVisibility() == View.VISIBLE) pageZoomView.setVisibility(View.GONE);
        AppFlags.setLoading(false);

        // A blank brush layer in drawing state leaves eraser mode.
        if(editLayout.getState() == 2 && brushView.getEraserEnable() && brushView.isBlank()){
            brushView.setEarser(false);
            editLayout.setState(2);
        }

        if(editLayout.getEditText() != null) CommonUtils.hideSoftInput(NoteViewEditorActivity.this,editLayout.getEditText());
        toolView.dismissPopups();
    }

    /**
     * A new note with a blank page, no title, no recording, one page and no modification is
     * dropped: a toast shows, then message 4 deletes its folder and finishes.
     */
    private void saveOrDiscard() {
        hidePopups();

        if (editLayout.isBlank() && titleView.getText().length() <= 0 && attachmentPanel.getFilePath() == null && pageCount <= 1 && !AppFlags.isNoteModified()) {
            //no content, no attachment, empty title and no modification: nothing to save
            ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_content_empty);
            handler.sendEmptyMessage(4);
            return;
        }

        saveHandwriting();
        saveAndFinish();
    }

    /**
     * Builds <template title>_yyyyMMdd_HHmm, using the template title only for a valid mode, then
     * makes the title unique.
     */
    private String generateDefaultTitle() {
        String title = null;
        String format = "yyyyMMdd_HHmm";
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        title = formatter.format(date);
        String prefix;
        if (mode >= 0 && mode < TemplateResources.templateTitleIds.length) {
            prefix = getString(TemplateResources.templateTitleIds[mode]) + "_" + title;
        } else {
            prefix = title;
        }
        title = makeUniqueTitle(prefix);
        return title;
    }

    /**
     * Lists the titles in the same folder that start with the prefix and an underscore, then
     * counts from 01. Example: with X_01 and X_02 taken the result is X_03; past 99 the counter
     * widens to 100.
     */
    private String makeUniqueTitle(String title) {
        long folderId = 0;
        Cursor c = null;
        title = title + "_";
        ArrayList<String> titleList = new ArrayList<String>();
        try {
            Intent intent = getIntent();
            if (intent != null) folderId = intent.getLongExtra("folder_id", 0);
            String where = "parent = " + folderId + " AND type = 0 AND title LIKE ?";
            c = getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                    where, new String[]{title + "%"}, null);
            if (c != null && c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    titleList.add(c.getString(c.getColumnIndex("title")));
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        String tempTitle;
        int i = 1;
        while (true) {
            tempTitle = title + String.format("%02d", i++);
            if (titleList.isEmpty() || !titleList.contains(tempTitle)) return tempTitle;
        }
    }

    /** Inserts the text at the cursor, or replaces the selected text range. */
    public void insertText(MyEditText editText, CharSequence text){
        hasUnsavedChanges = true;

        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();
        if (selStart > selEnd) {
            Log.e(TAG, "BUG: invalid selection position, ignore");
            return;
        }

        int pos;
        // With no selection the text goes before the last character. On empty text that gives -1,
        // which is corrected to 0.
        if (selStart == -1) {
            pos = editText.getEditableText().length() - 1;
        } else {
            pos = selStart;
        }

        if (pos == -1) {
            Log.e(TAG, "BUG: invalid insert position, set to 0");
            pos = 0;
        }
        if (selStart == selEnd) {
            if(text != null && text.length() > 0) editText.setHandWriteStatus(true);
            editText.getEditableText().insert(pos, text);
        } else {
            editText.getEditableText().replace(selStart, selEnd, text);
        }
        // The caret ends one past the insert point: inserting at 5 leaves it at 6, which suits
        // one-character spans.
        pos++;
        try {
            editText.setSelection(pos);
        }catch (Exception e){
            e.printStackTrace();
        }
        lastCursorPosition = selStart + 1;
    }

    /**
     * Moves to the page at the given 1-based position.
     */
    public void goToPage(int position) {
        if(!isNormalMode() || stopButton.getVisibility() == View.VISIBLE){
            return;
        }
        if(position < 0 || position > pageCount){
            return;
        }
        // position is 1-based: 3 means index 2.
        int target = position - 1;
        if (target > currentPage) {
            turnPage(true, target);
        } else if (target < currentPage) {
            turnPage(false, target);
        }
    }
    /**
     * Bottom offset for popups: the navigation bar height in portrait on Lollipop and later when a
     * bar exists, otherwise 0.
     */
    private static int getNavigationBarOffset(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && NavigationBarUtils.hasNavigationBar() && isPortrait(context) ? NavigationBarUtils.getNavigationBarHeight(context) : 0;
    }
    private static boolean isPortrait(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * show the voice record panel above the bottom bar
     */
    private void showVoicePanel() {
        final int bottomHeight = bottomBarLayout.getHeight();
        int y = getNavigationBarOffset(this) + bottomHeight;
        // View mode shows the panel in embedded mode for the current 1-based page. Edit mode stops
        // the blinking record icon.
        if (isNormalMode()) {
            attachmentPanel.setEmbeddedMode(true, currentPage + 1);
        } else {
            attachmentPanel.setEmbeddedMode(false, currentPage + 1);
            playIcon.clearAnimation();
            playIcon.setImageResource(R.drawable.note_record);
        }
        final int width;
        // Full width, unless a navigation bar shares the screen in landscape.
        if (!NavigationBarUtils.hasNavigationBar() || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        if (voicePanel == null) {
            voicePanel = new AnchorPopupWindow(attachmentPanel, width, WindowManager.LayoutParams.WRAP_CONTENT);
            // While a recording continues after the panel closes, the record icon blinks between
            // 40 and 100 percent alpha every half second.
            voicePanel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (attachmentPanel.isRecording()) {
                        playIcon.setImageResource(R.drawable.note_record_blink);
                        AlphaAnimation blink = new AlphaAnimation(0.4f, 1.0f);
                        blink.setDuration(500);
                        blink.setRepeatCount(Animation.INFINITE);
                        blink.setRepeatMode(Animation.REVERSE);
                        playIcon.startAnimation(blink);
                    }
                }
            });
        }
        CommonUtils.hideSoftInput(this,editLayout.getEditText());
        voicePanel.showAtLocation(playIcon, Gravity.BOTTOM | Gravity.LEFT, 0, y);

        // The record shortcut toggles recording as soon as the panel opens.
        if(autoTagOnReturn && isSpecialMode()){
            attachmentPanel.toggleRecording();
        }
    }

    /**
     * hide drop down panels above bottom navigation bar.
     */
    private void hidePopups() {
        // Stops current playback or recording, closes the voice panel, then resets the play icon.
        if(attachmentPanel != null) attachmentPanel.stopCurrent();
        if (voicePanel != null && voicePanel.isShowing()) voicePanel.dismiss();
        playIcon.clearAnimation();
        updatePlayIcon();
    }

    /****************************************
     * Add new blank page, related with page navigation
     ****************************************/
    public void addBlankPage() {
        // Editing is disabled and the text reset without tracking. Message 7 then saves and moves
        // to the next page.
        pendingAction = 7;
        pageCount = noteDocument.getPageCount();
        useTemplateForNewPage = false;
        editLayout.setEditable(false);
        toolView.setEnabled(false);
        trackTextChanges = false;
        editText.setText(currentNotePage.getTitleText());
        trackTextChanges = true;
        handler.sendEmptyMessage(7);
    }

    /**
     * Clamps the current page to the new count and reopens it.
     */
    public void onPageCountChanged(int count) {
        pageCount = noteDocument.getPageCount();
        if (currentPage >= pageCount) {
            currentPage = pageCount - 1;
        }
        updatePageNav();
        if(openPage(currentPage,false)){
            attachmentPanel.addTag(currentPage + 1, TagView.EditOp.SWITCH_PAGE, null);
        }
    }

    /**
     * Drag start: remembers the dragged page.
     */
    @Override
    public void selectPage(int index){
        selectedIndex = index;
        selectedPage = pageList.get(index);
    }

    /**
     * Drop: the move is recorded for undo, then the grid reloads.
     */
    @Override
    public void movePage(int from, int to) {
        actionDispatcher.perform(ActionType.NOTE_DATA_MOVESCREEN, from, to, selectedPage);
        reloadNoteList();
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Swap: tags the change and moves to index. When the target is the current page, currentPage
     * first takes the dragged page's index.
     */
    @Override
    public void swapPage(int index) {
        if (selectedIndex != index) {
            attachmentPanel.addTag(selectedIndex + 1,
                    TagView.EditOp.SWAP_PAGE, index + 1);
            if (index == currentPage) {
                currentPage = selectedIndex;
            }
            turnPage(true, index);
        }
    }

    public int getCurrentIndex() {
        return currentPage;
    }

    public NotePage getCurrentPage() {
        return currentNotePage;
    }

    public ActionManager getNoteData() {
        return actionDispatcher;
    }

    /**
     * The zoom preview is one third of the content size. Example: x 600 becomes 200, divided by
     * width to give the ratio.
     */
    @Override
    public void onZoomChanged(float width, float x, float y) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageZoomView.getLayoutParams();
        layoutParams.width = editLayout.getContentWidth()/3;
        layoutParams.height = editLayout.getContentHeight()/3;

        float displayOffsetX = x / 3;
        float displayOffsetY = y / 3;
        float zoomRatio = displayOffsetX / width;
        float zoomRatioY = displayOffsetY / width;
        pageZoomView.updateZoom(width, zoomRatio, zoomRatioY);
        pageZoomView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrag(float moveX, float moveY) {
        editLayout.moveBy(moveX, moveY);
    }

    /**
     * Returns 0 while the top bar is hidden.
     */
    public int getTopBarHeight() {
        if(overlayFrame.getVisibility() == View.GONE){
            return 0;
        }
        return findViewById(R.id.topbar).getHeight();
    }

    public EditLayout getEditLayout() {
        return editLayout;
    }

    public MyEditText getContentEdit() {
        return editText;
    }

    public View getPageContainer() {
        return pageContainer;
    }

    public int getDisplayWidth(){
        return displayWidth;
    }
    public int getDisplayHeight(){
        return displayHeight;
    }

    /**
     * With no pages left the note is deleted and the activity finishes. Otherwise currentPage is
     * pulled back into range and the page reopened, or message 3 is sent if that fails.
     */
    private void reloadPages() {
        this.pageCount = this.noteDocument.getPageCount();

        if (this.pageCount == 0) {
            deleteNoteByPath(this.notePath);
            this.handler.sendEmptyMessage(2);
        } else {
            while (currentPage >= pageCount) {
                currentPage--;
                if (currentPage < 0) {
                    currentPage = 0;
                }
            }
            refreshEditor();
            if (!openPage(currentPage, false)) {
                this.handler.sendEmptyMessage(3);
            } else {
                attachmentPanel.addTag(currentPage + 1,
                        TagView.EditOp.SWITCH_PAGE, null);

                updatePageNav();
                updateEditState();
            }
        }
    }

    /**
     * Deletes the folder, then the matching note row.
     */
    private void deleteNoteByPath(String path) {

        Cursor cursor = null;
        if (!TextUtils.isEmpty(path)) {
            CommonUtils.deleteFiles(new File(path),true);
            try {
                String[] projection = { "_id" };
                String where = "note = ? AND type = 0";
                cursor = getContentResolver().query(NoteContract.NOTES_CONTENT_URI, projection, where,
                        new String[] { path }, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        Long noteRowId = cursor.getLong(cursor.getColumnIndex("_id"));
                        Uri uri = ContentUris.withAppendedId(NoteContract.NOTES_CONTENT_URI, noteRowId.longValue());
                        getContentResolver().delete(uri, null, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public void setCursorAt(MotionEvent event) {
        if (editText != null) {
            int index = editText.getOffsetAt(event.getX(),event.getY());
            editText.setSelection(index);
        }
    }

    private void reloadNoteList() {
        if (pageList != null) {
            pageList = noteDocument.getPages();
        }
    }

    // Draws the page preview over its background into the grid cell at the given position.
    private boolean loadPageThumbnail(int position) {
        View itemView = this.pageGrid.getItemView(position);
        if (itemView != null && position < this.pageAdapter.getItems().size()) {
            if (this.pageAdapter.getItems() == null
                    || this.pageAdapter.getItems().get(position) == null) {
                return false;
            }
            View gridItem = itemView.findViewById(R.id.grids_item);
            if (gridItem instanceof ImageView) {
                Bitmap preview = this.pageAdapter.getItems().get(position)
                        .getScaledPreview(true, 4);
                // True only when the preview and a background are both ready; otherwise
                // BitmapLoadTask loads them.
                if (preview != null) {
                    String uid = this.pageAdapter.getItems().get(position).getBackgroundName();
                    if (!TextUtils.isEmpty(uid)
                            && uid.startsWith("R.drawable.")) {
                        ((ImageView) gridItem).setBackgroundResource(NotesApplication.getInstance().getDrawableId(uid));
                        ((ImageView) gridItem).setImageBitmap(preview);
                        return true;
                    }

                    Bitmap thumbnail = this.pageAdapter.getItems().get(position)
                            .getBackground(true, 4);
                    if (thumbnail != null) {
                        ((ImageView) gridItem).setBackground(new BitmapDrawable(thumbnail));
                        ((ImageView) gridItem).setImageBitmap(preview);
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    private void refreshGrid() {
        this.reloadNoteList();

        if (this.pageAdapter != null) {
            this.pageAdapter.notifyDataSetChanged();
            this.pageGrid.smoothScrollToPosition(currentPage);
        }
    }

    /**
     * Templates 0, 1, 3 and 4 offer the page style picker when a page is added.
     */
    private boolean isModeEditable() {
        return mode == 0 || mode == 3 || mode == 4 || mode == 1;
    }

    @Override
    protected void onStorageLow() {
        super.onStorageLow();
        hidePopups();
    }

    /**
     * When there are edits, finishAfterSave makes the activity finish after saving instead of now.
     * The stats page is switched back and the toolbars closed before the save begins.
     */
    @Override
    public void onBackPressed() {
        if (AppFlags.isNoteModified()) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
            finishAfterSave = true;
            switchStatsPage(getMode(), 0);
            setNormalMode();
            saveNote();
        } else {
            finish();
        }
    }

    private void playTransition(final Object newView, Object oldView,
            int transitionType) {
        AnimatorSet transitionSet = new AnimatorSet();
        ObjectAnimator oldAnim, newAnim;
        oldAnim = null;

        switch (transitionType) {
        // The cases follow the play-type order. In case 0 the old view fades out over 600 ms, and
        // the new one fades in from 300 to 900 ms.
        case 0:
            oldAnim = ObjectAnimator.ofFloat(oldView, "alpha", new float[] {
                    1.0F, 0.0F });
            oldAnim.setDuration(600);
            newAnim = ObjectAnimator.ofFloat(newView, "alpha", new float[] {
                    0.0F, 1.0F });
            newAnim.setStartDelay(300);
            newAnim.setDuration(600);
            transitionSet.playTogether(new Animator[] { oldAnim, newAnim });

            break;
        // Case 1 spins and shrinks the old view over 800 ms; the new view reverses the motion
        // starting at 400 ms.
        case 1:
            oldAnim = ObjectAnimator.ofFloat(oldView, "rotation", new float[] {
                    0.0F, 320.0F });
            oldAnim.setInterpolator(new AccelerateInterpolator());
            oldAnim.setDuration(800);
            ObjectAnimator oldScaleX = ObjectAnimator.ofFloat(oldView, "scaleX",
                    new float[] { 1.0F, 0.0F });
            oldScaleX.setDuration(800);
            ObjectAnimator oldScaleY = ObjectAnimator.ofFloat(oldView, "scaleY",
                    new float[] { 1.0F, 0.0F });
            oldScaleY.setDuration(800);
            ObjectAnimator oldAlpha = ObjectAnimator.ofFloat(oldView, "alpha",
                    new float[] { 1.0F, 0.0F });
            oldAlpha.setDuration(800);

            ObjectAnimator newRotation = ObjectAnimator.ofFloat(newView,
                    "rotation", new float[] { 320.0F, 0.0F });
            newRotation.setInterpolator(new DecelerateInterpolator());
            newRotation.setStartDelay(400);
            newRotation.setDuration(800);
            ObjectAnimator newScaleX = ObjectAnimator.ofFloat(newView, "scaleX",
                    new float[] { 0.0F, 1.0F });
            newScaleX.setStartDelay(400);
            newScaleX.setDuration(800);
            ObjectAnimator newScaleY = ObjectAnimator.ofFloat(newView, "scaleY",
                    new float[] { 0.0F, 1.0F });
            newScaleY.setStartDelay(400);
            newScaleY.setDuration(800);
            ObjectAnimator newAlpha = ObjectAnimator.ofFloat(newView, "alpha",
                    new float[] { 0.0F, 1.0F });
            newAlpha.setStartDelay(400);
            newAlpha.setDuration(800);
            transitionSet.playTogether(new Animator[] { oldAnim, oldScaleX,
                    oldScaleY, oldAlpha, newRotation, newScaleX, newScaleY, newAlpha });

            break;
        // Cases 2 to 5 fade and slide by the layout width or height: the old view goes right,
        // left, down or up, and the new one comes in from the opposite side.
        case 2:
            oldAnim = ObjectAnimator.ofFloat(oldView, "alpha", new float[] {
                    1.0F, 0.0F });
            oldAnim.setDuration(600);
            ObjectAnimator oldMoveRight = ObjectAnimator.ofFloat(oldView, "x",
                    new float[] { 0.0F, editLayout.getWidth() });
            oldMoveRight.setDuration(600);
            newAnim = ObjectAnimator.ofFloat(newView, "alpha", new float[] {
                    0.0F, 1.0F });
            newAnim.setStartDelay(300);
            newAnim.setDuration(600);
            ObjectAnimator newFromLeft = ObjectAnimator.ofFloat(newView, "x",
                    new float[] { -editLayout.getWidth(), 0.0F });
            newFromLeft.setStartDelay(300);
            newFromLeft.setDuration(600);
            transitionSet.playTogether(new Animator[] { oldAnim, oldMoveRight,
                    newAnim, newFromLeft });

            break;
        case 3:
            oldAnim = ObjectAnimator.ofFloat(oldView, "alpha", new float[] {
                    1.0F, 0.0F });
            oldAnim.setDuration(600);
            ObjectAnimator oldMoveLeft = ObjectAnimator.ofFloat(oldView, "x",
                    new float[] { 0.0F, -editLayout.getWidth() });
            oldMoveLeft.setDuration(600);
            newAnim = ObjectAnimator.ofFloat(newView, "alpha", new float[] {
                    0.0F, 1.0F });
            newAnim.setStartDelay(300);
            newAnim.setDuration(600);
            ObjectAnimator newFromRight = ObjectAnimator.ofFloat(newView, "x",
                    new float[] { editLayout.getWidth(), 0.0F });
            newFromRight.setStartDelay(300);
            newFromRight.setDuration(600);
            transitionSet.playTogether(new Animator[] { oldAnim, oldMoveLeft,
                    newAnim, newFromRight });
            break;
        case 4:
            oldAnim = ObjectAnimator.ofFloat(oldView, "alpha", new float[] {
                    1.0F, 0.0F });
            oldAnim.setDuration(600);
            ObjectAnimator oldMoveDown = ObjectAnimator.ofFloat(oldView, "y",
                    new float[] { 0.0F, editLayout.getHeight() });
            oldMoveDown.setDuration(600);
            newAnim = ObjectAnimator.ofFloat(newView, "alpha", new float[] {
                    0.0F, 1.0F });
            newAnim.setStartDelay(300);
            newAnim.setDuration(600);
            ObjectAnimator newFromTop = ObjectAnimator.ofFloat(newView, "y",
                    new float[] { -editLayout.getHeight(), 0.0F });
            newFromTop.setStartDelay(300);
            newFromTop.setDuration(600);
            transitionSet.playTogether(new Animator[] { oldAnim, oldMoveDown,
                    newAnim, newFromTop });
            break;
        case 5:
            oldAnim = ObjectAnimator.ofFloat(oldView, "alpha", new float[] {
                    1.0F, 0.0F });
            oldAnim.setDuration(600);
            ObjectAnimator oldMoveUp = ObjectAnimator.ofFloat(oldView, "y",
                    new float[] { 0.0F, -editLayout.getHeight() });
            oldMoveUp.setDuration(600);
            newAnim = ObjectAnimator.ofFloat(newView, "alpha", new float[] {
                    0.0F, 1.0F });
            newAnim.setStartDelay(300);
            newAnim.setDuration(600);
            ObjectAnimator newFromBottom = ObjectAnimator.ofFloat(newView, "y",
                    new float[] { editLayout.getHeight(), 0.0F });
            newFromBottom.setStartDelay(300);
            newFromBottom.setDuration(600);
            transitionSet.playTogether(new Animator[] { oldAnim, oldMoveUp,
                    newAnim, newFromBottom });

            break;
        default:
            break;
        }
        // This listener is attached only to oldAnim. When it ends, it puts previousSlideView back to zero
        // offset, unit scale and no rotation, then hides it, so the next transition starts from a
        // neutral view. The default case leaves oldAnim null and adds no listener.
        if (oldAnim != null) {
            oldAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    previousSlideView.setX(0);
                    previousSlideView.setY(0);
                    previousSlideView.setScaleX(1);
                    previousSlideView.setScaleY(1);
                    previousSlideView.setRotation(0);
                    previousSlideView.setVisibility(View.GONE);
                }
            });
        }
        // Nothing starts for an unknown type.
        if (transitionSet.getChildAnimations().size() > 0) {
            transitionSet.start();
        }
    }

    /**
     * A resource background wins; otherwise a live bitmap is used, or none.
     */
    private void applyBackground(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.setBackground(null);

        if (nextSlideHasResourceBackground) {
            view.setBackgroundResource(NotesApplication.getInstance().getDrawableId(nextSlideBackgroundName));
        } else if (nextSlideBackground != null && !nextSlideBackground.isRecycled()) {
            view.setBackground(new BitmapDrawable(nextSlideBackground));
        }
    }

    /**
     * Like reloadPages, but an out-of-range page resets to 0, and the grid scrolls to the next
     * item afterwards.
     */
    private void refreshPagesAfterInsert() {
        pageCount = noteDocument.getPageCount();

        if (pageCount == 0) {
            deleteNoteByPath(notePath);
            handler.sendEmptyMessage(2);
        } else {

            if (pageCount < currentPage + 1) {
                currentPage = 0;
                pageGrid.scrollToItem(currentPage);
            }
            refreshEditor();

            if (!openPage(currentPage, false)) {
                handler.sendEmptyMessage(3);
            } else {
                pageGrid.scrollToItem(currentPage + 1);
                updatePageNav();
            }
        }

    }

    /**
     * Recreates a showing tutorial so it fits the new configuration.
     */
    private void resetEditTutorial() {
        if (editTutorial != null) {
            if (editTutorial.isShowing()) {
                editTutorial.dismiss();

                editTutorial = new EditTutorial(this);
                editTutorial.show();
            }
        }
    }

    /**
     * orientationManager is unlocked here only when AppFlags is disabled. Otherwise the editor enters
     * preview mode and goes through saveOrDiscard.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Orientation stays locked until the views are rebuilt or the save finishes.
        orientationManager.lock();

        resetEditTutorial();

        updateFullscreenFlag();
        computeScreenSize();

        hasSharePending = false;
        // A change while paused marks results that return later to be skipped.
        if (isPausedState) {
            isSlideshowRunning = true;
        } else {
            isSlideshowRunning = false;
        }

        // hide expand tool bar
        switchStatsPage(getMode(), 0);
        // Any configuration change returns to view mode.
        setNormalMode();

        toolView.releasePopups();
        toolView.setVisibility(View.INVISIBLE);
        if (viewModeTopView != null) {// dismiss playType dialog
            viewModeTopView.dismissAll();
        }
        // The voice and page-style popups are dropped only if they are showing. The clipboard
        // popup is always dropped.
        if (voicePanel != null && voicePanel.isShowing()) {
            voicePanel.dismiss();
            voicePanel = null;
        }
        if (pageStylePopup != null && pageStylePopup.isShowing()) {
            pageStylePopup.dismiss();
            pageStylePopup = null;
        }
        if (clipboardPopup != null) {
            if (clipboardPopup.isShowing()) {
                clipboardPopup.dismiss();
            }
            clipboardPopup = null;
        }

        // reset object
        List<NoteObjectView> objs = objectLayout.getObjList();
        // Date boxes close their pickers, contact boxes refresh their chips, and text boxes close
        // their colour popup.
        for (int i = 0; i < objs.size(); i++) {
            NoteObjectView obj = objs.get(i);
            if (obj instanceof TextDateBox) {
                TextDateBox box = (TextDateBox) obj;
                box.dismissPickers();
            }
            if (obj instanceof ContactBox) {
                ContactBox box = (ContactBox) obj;
                box.refreshChips();
            }
            if (obj instanceof TextBox) {
                TextBox box = (TextBox) obj;
                box.closeColorPopup();
            }
        }

        // Dialogs are removed so they are built again for the new configuration.
        removeDialog(DLG_INSERT_IMAGE);
        removeDialog(DLG_SELECT_BACKGROUND);
        removeDialog(DLG_SET_BACKGROUND);
        removeDialog(DLG_SHARE);
        removeDialog(DLG_EXPORT);
        removeDialog(DLG_EXIT);
        removeDialog(DLG_INSERT_TEXTBOX);
        removeDialog(DLG_INSERT_WEATHER);
        removeDialog(DLG_LIMIT_WARNING);
        removeDialog(DLG_CREATE_PASSWORD);
        removeDialog(DLG_REMOVE_PASSWORD);
        removeDialog(DLG_RENAME);
        removeDialog(DLG_BGIMG_MENU);

        attachmentPanel.dismissDialogs();
        toolView.dismissEraseDialog();

        titleView.setHint(R.string.fih_notepad_title_hint);
        invalidateOptionsMenu();
        // get hint content by type
        if (currentNotePage != null && editText != null) {
            editText.setHint(currentNotePage.getHint());
        }
        objectLayout.refreshTextContent();
        objectLayout.confirmEdit();
        hidePopups();
        File file = null;
        String path = attachmentPanel.getFilePath();
        if (path != null && !path.isEmpty()) {
            file = new File(path);
        }
        if (file != null && file.isFile() && file.exists()) {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.note_play);
        } else {
            playIcon.setVisibility(View.INVISIBLE);
        }

        if (playTypeButton != null) {
            playTypeButton.setText(expandTitleIds[ViewModeTopView.getPlayType()]);
        }
        if(playButton!= null){
            playButton.setText(R.string.topbar_viewmode_play);
        }
        if(stopButton != null){
            stopButton.setText(R.string.topbar_viewmode_stop);
        }

        if (bottomBar.getVisibility() == View.VISIBLE) {
            toggleToolPanel();
        }

        // configChanged makes SaveNoteTask rebuild the views after saving.
        configChanged = true;

        if (!AppFlags.isNoteModified()) {
            orientationManager.unlock();
            initViews();
        } else {
            showProgress();
            isPreviewMode = true;
            saveOrDiscard();
        }
    }

    /**
     * Tags and records the removal. When the last page goes, the note's tags are deleted and the
     * flags cleared, and reloadPages then deletes the note.
     */
    private void deletePage() {
        attachmentPanel.addTag(currentPage + 1,
                TagView.EditOp.DELETE_PAGE, null);
        actionDispatcher.perform(ActionType.NOTE_DATA_REMOVESCREEN, currentPage, noteDocument.getPage(currentPage));
        if (noteDocument.getPageCount() == 0) {
            deleteTagsForNote(noteId);
            AppFlags.setPageModified(false);
            AppFlags.setNoteModified(false);
        }
        reloadPages();
        this.addButton.setEnabled(true);
    }

    /**
     * delete Tags for Note
     *
     * @param note_id
     *            the id of Note whose Tags will be deleted
     */
    private void deleteTagsForNote(long note_id) {
        Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI,"tag_and_note");
        String where = "note_id="+ note_id;
        getContentResolver().delete(uri, where, null);
    }

    /**
     * playType indexes every play-type array, so it must be 0 to 5.
     */
    @Override
    public void onPlayTypeChanged(int playType){
        animationType = playType;
        viewModeTopView.setPlayType(playType);
        if (Build.VERSION.SDK_INT >= 21) {
            playTypeButton.setImageResource(expandIconsNormal[playType]);
        } else {
            playTypeButton.setImageResource(expandIconsSelected[playType]);
        }
        playTypeButton.setText(expandTitleIds[playType]);
        StatsReporter.trackEvent(this, animationNames[playType], animationNames[playType], 1);
        StatsReporter.onDataEvent(this, 437, animationCodes[playType], animationNames[playType]);
    }

    public void setTrackTextChanges(boolean flag) {
        this.trackTextChanges = flag;
    }

    @Override
    public void onSelectionChanged(int index) {
        toolView.updateFromEditor();
    }

    /**
     * Sends the current text to the undo manager with caretBeforeEdit. With needUpdateUI the text
     * is reloaded from the page and a collapsed caret is kept.
     */
    public void refreshText(boolean needUpdateUI) {
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();

        actionDispatcher.perform(ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR,
                currentNotePage, (SpannableStringBuilder) editText.getText(),
                Integer.valueOf(caretBeforeEdit), Integer.valueOf(editText.getSelectionStart()),
                Integer.valueOf(currentPage), layoutKey);

        if (needUpdateUI) {
            trackTextChanges = false;
            editText.setText(currentNotePage.getTitleText());
            if (selStart == selEnd && selStart != -1 && selEnd != -1) {
                editText.setSelection(selStart);
            }
            trackTextChanges = true;
        }
    }

    /**
     * 0 picks contacts through permission 680. 1 and 2 insert the date or time, and only at a
     * collapsed caret.
     */
    public void insertTextByType(int type) {
        String value = "";

        switch (type) {
            case 0:
                dispatchPermissionRequest(680);
                break;
            case 1:
                value = CommonUtils.getCurrentDate(this);
                break;
            case 2:
                value = CommonUtils.getCurrentTime(this);
                break;
        }

        if (type != 0) {
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            if (selectionStart == selectionEnd
                    && selectionStart != -1
                    && selectionEnd != -1) {
                Editable edit = editText.getText();
                edit.insert(selectionStart, value);
            }
        }
    }

    /**
     * Applies a list or symbol change through the undo manager and reloads the text, clamping the
     * caret to the new length.
     */
    public void setTextSymbol(int editAction, int symbolValue, boolean valueToSet) {
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();
        actionDispatcher.perform(ActionType.SET_TEXT_SYMBLE, currentNotePage, editAction, symbolValue, valueToSet, layoutKey);
        trackTextChanges = false;
        editText.setText(currentNotePage.getTitleText());
        if (selStart == selEnd && selStart != -1 && selEnd != -1) {
            if (selStart > editText.getTextLength()) {
                selStart = editText.getTextLength();
            }
            editText.setSelection(selStart);
        }
        trackTextChanges = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs only for user edits. Every programmatic setText here lowers trackTextChanges first.
        if (trackTextChanges) {
            // A true result means the content limit already rewrote the text, so this edit is not
            // sent on.
            if (!enforceContentLength(s)) {
                if (!inEditMode) {
                    handleBlockStyle(s);
                }

                if (isScreenAttached()) {
                    int selectionStart = editText.getSelectionStart();
                    Object result = null;
                    // After insertText the saved caret replaces the live one.
                    if (hasUnsavedChanges) {
                        hasUnsavedChanges = false;
                        if (lastCursorPosition != -1) {
                            selectionStart = lastCursorPosition;
                        }
                    }
                    result = actionDispatcher.perform(ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR,
                            currentNotePage, (SpannableStringBuilder) s, Integer.valueOf(caretBeforeEdit),
                            Integer.valueOf(selectionStart), Integer.valueOf(currentPage), layoutKey);
                    // A null result clears textUpdateHit, so the page and caret sync below is
                    // skipped.
                    textUpdateHit = result == null ? null : (PageHit) result;
                }

                // Pages are added when the text ran onto a later page: a hit on page 3 while on
                // page 1 calls addBlankPage twice.
                if (textUpdateHit != null) {
                    NotePage pg = textUpdateHit.page;
                    int currentSelectedIndex = noteDocument.getPages().indexOf(pg);
                    if (currentSelectedIndex != currentPage) {
                        int screenDiff = currentSelectedIndex - currentPage;
                        for (int i = 0; i < screenDiff; i++) {
                            addBlankPage();
                        }
                    } else if (currentSelectedIndex == currentPage) {
                        // When the page continues on another segment, its text is reloaded and the
                        // caret placed at the hit.
                        if (!inEditMode && currentNotePage.hasNextSegment()) {
                            trackTextChanges = false;
                            SpannableStringBuilder sb = currentNotePage.getTitleText();
                            editText.setText(sb);
                            int len = sb.length();
                            if (textUpdateHit.index > len) {
                                editText.setSelection(len);
                            } else {
                                editText.setSelection(textUpdateHit.index);
                            }
                            trackTextChanges = true;
                        }

                        if (moveCaretOnNextSync) {
                            moveCaretOnNextSync = false;
                            int len = editText.getEditableText().length();
                            if (textUpdateHit.index > len) {
                                editText.setSelection(len);
                            } else {
                                editText.setSelection(textUpdateHit.index);
                            }
                        }
                    }

                    if (inEditMode && currentNotePage != null && currentNotePage.hasNextSegment()) {
                        trackTextChanges = false;
                        SpannableStringBuilder sb = currentNotePage.getTitleText();
                        editText.setText(sb);
                        int len = sb.length();
                        if (textUpdateHit.index > len) {
                            editText.setSelection(len);
                        } else {
                            editText.setSelection(textUpdateHit.index);
                        }
                        trackTextChanges = true;
                    }
                }
            }
        }
    }

    /**
     * Applies the content length limit. Returns false when no limit is set (max of 0 or less) or
     * when the text fits. Returns true after the text was cut or reverted.
     */
    private boolean enforceContentLength(Editable s) {
        boolean result = false;

        if (NoteInfoProvider.getMaxContentLength(this) > 0) {
            // Only the text after the pre-edit caret counts, and the note's total text length is taken
            // off the allowance. Example: max 20 and text length 5 leave restLength 15. A 22-char text
            // with caretBeforeEdit 4 gives textLength 18, so needDelete is -3 and the last 3 chars (19 to
            // 22) are dropped.
            int textLength = s.length() - caretBeforeEdit;
            int restLength = NoteInfoProvider.getMaxContentLength(this)
                    - (noteDocument.getTextLength());
            if (restLength > 0) {
                int needDelete = restLength - textLength;
                if (needDelete >= 0) {
                    return result;
                }
                trackTextChanges = false;
                s.delete(s.length() + needDelete, s.length());
                editText.setText(s);
                editText.setSelection(editText.length());
                trackTextChanges = true;
                ToastUtil.showToast(getApplicationContext(),
                        R.string.fih_notepad_max_title_length);
            } else {
                trackTextChanges = false;
                SpannableStringBuilder sb = currentNotePage.getTitleText();
                editText.setText(sb);
                editText.setSelection(sb.length());
                trackTextChanges = true;
                ToastUtil.showToast(getApplicationContext(),
                        R.string.fih_notepad_max_title_length);
            }

            result = true;
        }

        return result;
    }

    /**
     * The page must still belong to the document before its text is sent.
     */
    private boolean isScreenAttached() {
        return currentNotePage != null && noteDocument.getPages().contains(currentNotePage);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Captured before the change so that afterTextChanged and enforceContentLength see the
        // pre-edit caret.
        caretBeforeEdit = editText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        if (trackTextChanges) {
            // A net deletion sets inEditMode: replacing three characters with one gives before 3
            // and count 1.
            if (before - count > 0) {
                inEditMode = true;
            } else {
                inEditMode = false;
            }
        }
    }

    @Override
    public void onPageSelected(int page) {
        isShowingTags = true;
        // A positive page only refreshes the count and navigation. Otherwise the current page is
        // reloaded, and moveCaretOnNextSync makes the next text sync move the caret.
        if (page > 0) {
            int size = noteDocument.getPageCount();
            pageCount = size;

            updatePageNav();
        } else {
            dirty = true;
            moveCaretOnNextSync = true;
            onPageCountChanged(currentPage);
        }
    }

    @Override
    public void onVisiblePagesChanged(int firstPage, int lastPage) {
        markScreenRangeDirty(firstPage, lastPage);
    }

    /**
     * Adds pages from the later of startPage and currentPage up to endPage: range 2 to 5 with
     * current page 3 adds 3, 4 and 5.
     */
    private void markScreenRangeDirty(int startPage, int endPage) {
        int start = startPage > currentPage ? startPage : currentPage;
        for (int i = start; i <= endPage; i++) {
            if (!dirtyScreenIndexes.contains(i)) {
                dirtyScreenIndexes.add(i);
            }
        }
    }

    /**
     * The cast removes the value, not the element at that index.
     */
    private void unmarkScreenDirty(int position) {
        if (!dirtyScreenIndexes.isEmpty() && dirtyScreenIndexes.contains(position)) {
            dirtyScreenIndexes.remove((Integer) position);
        }
    }

    /**
     * Each dirty page still in range is cleared and queued for BackgroundEditor.
     */
    private void flushDirtyScreens() {
        if (!dirtyScreenIndexes.isEmpty() && noteDocument != null) {
            for (int i : dirtyScreenIndexes) {
                if (i < noteDocument.getPageCount()) {
                    noteDocument.getPage(i).clear();
                    BackgroundEditor.getInstance().submitTask(noteDocument, i);
                }
            }

            dirtyScreenIndexes.clear();
        }
    }

    /**
     * Delete at the start of a continued page moves back to the previous segment, with the caret
     * at its end.
     */
    private void moveToPreviousScreen() {
        int cursor = editText.getSelectionStart();
        if (cursor == 0 && currentNotePage.hasPreviousSegment()) {
            addingPage = true;
            currentPage--;
            switchPage(false, false, true);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Undo and redo first show the page the change belongs to.
     */
    private void switchToScreen(int page) {
        if (page != currentPage) {
            boolean nextPage = page > currentPage;
            turnPage(nextPage, page);
        }
    }

    /**
     * args are the element, the text and the page index. The text goes into the box type matching
     * the element.
     */
    private void setObjectText(Object... args) {
        if (args.length == 3 && args[0] instanceof NoteElement
                && args[1] instanceof SpannableStringBuilder && args[2] instanceof Integer) {
            NoteElement e = (NoteElement) args[0];
            SpannableStringBuilder text = (SpannableStringBuilder) args[1];
            int pageIndex = (Integer) args[2];
            switchToScreen(pageIndex);

            NoteObjectView objView = objectLayout.findObject(e);
            NoteType noteType = e.getType();
            if (objView != null) {
                switch (noteType) {
                    case NOTE_TEXT_BOX:
                    case NOTE_TEXT_BOX_SINGLE_LINE:
                        ((TextBox) objView).setContent(text, true);
                        break;
                    case NOTE_TEXT_TITLE:
                        ((TimeDateBox) objView).setText(text);
                        break;
                    case NOTE_CONTACT:
                        ((ContactBox) objView).setText(text);
                        break;
                    case NOTE_LOCATION:
                        ((LocationTextBox) objView).setContent(text);
                        break;
                    case NOTE_WEATHER:
                    case NOTE_WEATHER_COMPLEX:
                        ((WeatherBox) objView).setContent(text);
                        break;
                    case NOTE_TIME:
                    case NOTE_DATE:
                        ((TextDateBox) objView).setContent(text);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * args are the element, an Integer colour index or a Bitmap, and the page index.
     */
    private void setTextBoxBackground(Object... args) {
        if (args.length == 3 && args[0] instanceof NoteElement
                && args[2] instanceof Integer) {
            NoteElement na = (NoteElement) args[0];
            Object t = args[1];
            int pg = (Integer) args[2];
            switchToScreen(pg);
            TextBox box = (TextBox) objectLayout.findObject(na);
            if (t instanceof Integer) {
                int colorIndex = (Integer) t;
                box.setBackground(colorIndex);
            } else if (t instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) t;
                box.setBackgroundBitmap(bitmap);
            }
        }

    }

    /**
     * args are the original background, a Bitmap or a resource name, and the page index.
     */
    private void setScreenBackground(Object... args) {
        if (args.length == 2 && args[1] instanceof Integer) {
            int pg = (Integer) args[1];
            switchToScreen(pg);
            Object originalObj = args[0];
            if (originalObj != null) {
                backgroundChanging = false;
                if (originalObj instanceof Bitmap) {
                    pageContainer.setBackgroundDrawable(new BitmapDrawable((Bitmap) originalObj));
                } else {
                    String originalName = (String) originalObj;
                    pageContainer.setBackgroundResource(ResourceUtil.getBackgroundResId(originalName));
                }
            }
        }
    }

    @Override
    public void onUndo(ActionType type, Object... args) {
        int pg;
        switch (type) {
            // ADDOBJECT loads the element into the layer and REMOVEOBJECT removes it; onRedo does
            // the reverse.
            case NOTE_SCREEN_ADDOBJECT:
                if (args.length == 2 && args[0] instanceof NoteElement
                        && args[1] instanceof Integer) {
                    NoteElement object = (NoteElement) args[0];
                    pg = (Integer) args[1];
                    switchToScreen(pg);
                    objectLayout.loadNoteObject(object, false, false);
                }
                break;
            case NOTE_SCREEN_REMOVEOBJECT:
                if (args.length == 2 && args[0] instanceof NoteElement
                        && args[1] instanceof Integer) {
                    NoteElement object = (NoteElement) args[0];
                    pg = (Integer) args[1];
                    switchToScreen(pg);
                    objectLayout.removeObjectByNote(object);
                }
                break;
            // SETIMAGE restores the bitmap carried in args.
            case NOTE_OBJECT_SETIMAGE:
                if (args.length == 3 && args[0] instanceof NoteElement
                        && args[1] instanceof Bitmap && args[2] instanceof Integer) {
                    NoteElement e = (NoteElement) args[0];
                    Bitmap b = (Bitmap) args[1];
                    pg = (Integer) args[2];
                    switchToScreen(pg);
                    NoteObjectView objView = objectLayout.findObject(e);
                    if (objView instanceof ImageBox) {
                        ((ImageBox) objView).updateBitmap(b);
                    }
                }
                break;
            case NOTE_OBJECT_SETTEXT:
                setObjectText(args);
                break;
            case NOTE_OBJECT_SETTEXTBOXBACKGROUND:
                setTextBoxBackground(args);
                break;
            case NOTE_SCREEN_SETBACKGROUND:
                setScreenBackground(args);
                break;
            // A brush draw replays a path with its paint.
            case NOTE_BRUSH_DRAW:
                if (args.length == 4 && args[1] instanceof Paint
                        && args[2] instanceof Integer && args[3] instanceof Boolean) {
                    Object path = args[0];
                    Paint p = (Paint) args[1];
                    int pageIndex = (Integer) args[2];
                    boolean reloadData = (Boolean) args[3];
                    switchToScreen(pageIndex);
                    brushView.addAction(path, p, reloadData);
                }
                break;
            case NOTE_BRUSH_CLEAR:
                if (args.length == 1 && args[0] instanceof Integer) {
                    pg = (Integer) args[0];
                    switchToScreen(pg);
                    brushView.clear(false);
                }
                break;
            // Move and resize apply the deltas in args; onRedo applies the negated translation.
            case NOTE_OBJECT_MOVE:
                if (args.length == 4 && args[0] instanceof NoteElement
                        && args[1] instanceof Float && args[2] instanceof Float
                        && args[3] instanceof Integer) {
                    NoteElement na = (NoteElement) args[0];
                    float dx = (Float) args[1];
                    float dy = (Float) args[2];
                    int pageIndex = (Integer) args[3];
                    switchToScreen(pageIndex);
                    NoteObjectView object = objectLayout.findObject(na);
                    if (object != null) {
                        object.translateBy(dx, dy);
                    }
                }
                break;
            case NOTE_OBJECT_SETROTATE:
                if (args.length == 3 && args[0] instanceof NoteElement
                        && args[1] instanceof Float && args[2] instanceof Integer) {
                    NoteElement na = (NoteElement) args[0];
                    float rotation = (Float) args[1];
                    int pageIndex = (Integer) args[2];
                    switchToScreen(pageIndex);
                    NoteObjectView object = objectLayout.findObject(na);
                    if (object != null) {
                        object.setDegree(rotation);
                    }
                }
                break;
            case NOTE_OBJECT_RESIZE:
                if (args.length >= 6 && args[0] instanceof NoteElement
                        && args[1] instanceof Float && args[2] instanceof Float
                        && args[3] instanceof Integer && args[4] instanceof Integer
                        && args[5] instanceof Integer) {
                    NoteElement obj = (NoteElement) args[0];
                    float dx = (Float) args[1];
                    float dy = (Float) args[2];
                    int dw = (Integer) args[3];
                    int dh = (Integer) args[4];
                    int pageIndex = (Integer) args[5];
                    switchToScreen(pageIndex);
                    NoteObjectView object = objectLayout.findObject(obj);
                    if (object != null) {
                        object.translateBy(dx, dy);
                        object.resizeBy(dw, dh);
                    }
                }
                break;
            // Layer order ops step the view by one place. Top and bottom use onMoveToTop and
            // onMoveToBottom.
            case NOTE_SCREEN_MOVEOBJECTUP:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pageIndex = (Integer) args[1];
                    switchToScreen(pageIndex);
                    if (objView != null) {
                        objectLayout.onMoveForward(objView, false);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTDOWN:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pageIndex = (Integer) args[1];
                    switchToScreen(pageIndex);
                    if (objView != null) {
                        objectLayout.onMoveBackward(objView, false);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTTOP:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pageIndex = (Integer) args[1];
                    switchToScreen(pageIndex);
                    if (objView != null) {
                        objectLayout.onMoveToTop(objView, false);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTBOTTOM:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pageIndex = (Integer) args[1];
                    switchToScreen(pageIndex);
                    if (objView != null) {
                        objectLayout.onMoveToBottom(objView, false);
                    }
                }
                break;
            case NOTE_OBJECT_SETSHAPECONTENTEDIT:
                if (args.length == 6 && args[0] instanceof NoteElement
                        && args[1] instanceof ShapeComponent
                        && args[2] instanceof Float && args[3] instanceof Integer
                        && args[4] instanceof Integer && args[5] instanceof Integer) {
                    ShapeComponent sc = (ShapeComponent) args[1];
                    float strokeWidth = (Float) args[2];
                    int strokeColor = (Integer) args[3];
                    int fillColor = (Integer) args[4];
                    int pageIndex = (Integer) args[5];
                    switchToScreen(pageIndex);
                    if (sc != null) {
                        sc.applyStyle((int) strokeWidth, strokeColor, fillColor);
                    }
                }
                break;
            // Page add: reopens the page index and refreshes the count and navigation.
            case NOTE_DATA_ADDNEWSCREEN:
                if (args.length == 2 && args[0] instanceof Integer
                        && args[1] instanceof String) {
                    int pageIndex = (Integer) args[0];
                    attachmentPanel.addTag(pageIndex + 1, TagView.EditOp.RESTORE_PAGE, null);
                    currentPage = pageIndex;
                    refreshEditor();
                    openPage(pageIndex, false);
                    attachmentPanel.addTag(pageIndex + 1, TagView.EditOp.SWITCH_PAGE, null);
                    pageCount = noteDocument.getPageCount();
                    updatePageNav();
                }
                break;
            case NOTE_DATA_MOVESCREEN:
                if (args.length >= 3 && args[0] instanceof Integer
                        && args[1] instanceof Integer && args[2] instanceof NotePage) {
                    int originIndex = (Integer) args[0];
                    int targetIndex = (Integer) args[1];
                    attachmentPanel.addTag(originIndex + 1, TagView.EditOp.SWAP_PAGE, targetIndex + 1);
                    switchToScreen(targetIndex);
                    pageCount = noteDocument.getPageCount();
                    updatePageNav();
                }
                break;
            // Page removal: when it was the current page, the previous page is opened.
            case NOTE_DATA_REMOVESCREEN:
                if (args.length >= 2 && args[0] instanceof Integer
                        && args[1] instanceof NotePage) {
                    int pageIndex = (Integer) args[0];
                    attachmentPanel.addTag(pageIndex + 1, TagView.EditOp.DELETE_PAGE, null);
                    switchToScreen(pageIndex);
                    if (pageIndex == currentPage) {
                        refreshEditor();
                        openPage(--currentPage, false);
                        attachmentPanel.addTag(++pageIndex, TagView.EditOp.SWITCH_PAGE, null);
                    }
                    pageCount = noteDocument.getPageCount();
                    updatePageNav();
                }
                break;
            case NOTE_DATA_COPYSCREEN:
                if (args.length >= 2 && args[0] instanceof Integer
                        && args[1] instanceof NotePage) {
                    pg = (Integer) args[0];
                    switchToScreen(pg);
                    pageCount = noteDocument.getPageCount();
                    updatePageNav();
                }
                break;
            case NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR:
                if (args.length == 4 && args[0] instanceof NotePage
                        && args[1] instanceof SpannableStringBuilder
                        && args[2] instanceof Integer && args[3] instanceof PageHit) {
                    PageHit hit = (PageHit) args[3];
                    NotePage page = hit.page;
                    int currentSelectedIndex = noteDocument.getPages().indexOf(page);
                    // The page that holds the hit is shown, then its full text is loaded with the
                    // caret at the end. trackTextChanges is lowered so this reload is not sent as
                    // an edit.
                    switchToScreen(currentSelectedIndex);
                    trackTextChanges = false;
                    editText.setText(currentNotePage.getTitleText());
                    editText.setSelection(editText.getText().length());
                    trackTextChanges = true;
                }
                break;
            default:
                break;
        }
    }

	@Override
	public void onRedo(final ActionType type,final Object... args) {

		switch (type) {

		// Redo of a page add tags a delete. When it was the current page, the editor steps back
		// and reloads.
		case NOTE_DATA_ADDNEWSCREEN:
			if (args.length != 2 || !(args[0] instanceof Integer) || !(args[1] instanceof String)) {
				break;
			}
			int index = (Integer)args[0];
			this.attachmentPanel.addTag(index + 1, TagView.EditOp.DELETE_PAGE, null);
			/**
			 * 如果添加当前页，当前页向前翻一页，
			 * 帮助用户继续查看添加的空页
			 */
			if (index == this.currentPage) {

				currentPage -= 1;
				reloadPages();
				this.addButton.setEnabled(true);
				this.editText.setSelection(this.editText.getText().length());

			} else {
				updateToolVisibility();
			}

			this.pageCount = noteDocument.getPageCount();

			updatePageNav();
			break;

		// Move: tags the swap and reopens when the moved page is current.
		case NOTE_DATA_MOVESCREEN:
			if (args.length < 3
					|| !(args[0] instanceof Integer)
					|| !(args[1] instanceof Integer)
					|| !(args[2] instanceof NotePage)) {
				break;
			}
			int from = (Integer)args[0];
			int to = (Integer)args[1];

			this.attachmentPanel.addTag(to + 1, TagView.EditOp.SWAP_PAGE, from + 1);
			switchToScreen(from);
			if(from == currentPage){
				refreshEditor();
				openPage(this.currentPage,false);
				this.attachmentPanel.addTag(from + 1, TagView.EditOp.SWITCH_PAGE, null);
			}

			pageCount = noteDocument.getPageCount();
			updatePageNav();
			break;

		case NOTE_DATA_REMOVESCREEN:
			if (args.length < 2 || !(args[0] instanceof Integer) || !(args[1] instanceof NotePage)) {
				break;
			}
			index = ((Integer)args[0]);

			this.attachmentPanel.addTag(index + 1, TagView.EditOp.RESTORE_PAGE, null);
			switchToScreen(index);
			if(index == this.currentPage){
				refreshEditor();
				openPage(this.currentPage,false);
				this.attachmentPanel.addTag(index + 1, TagView.EditOp.SWITCH_PAGE, null);
			}

			pageCount = noteDocument.getPageCount();
			updatePageNav();
			break;
		// Copy: clamps the current page and reopens it.
		case NOTE_DATA_COPYSCREEN:
			if (args.length < 2 || !(args[0] instanceof Integer) || !(args[1] instanceof NotePage)) {
				break;
			}
			pageCount = noteDocument.getPageCount();
			if (this.currentPage >= this.pageCount)
			{
				this.currentPage = (this.pageCount - 1);
			}
			refreshEditor();
			openPage(currentPage,false);
			updatePageNav();
			break;

		case NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR:
			if ((args.length != 4) || !(args[0] instanceof NotePage) || ! (args[1] instanceof SpannableStringBuilder) || !(args[2] instanceof Integer)||!(args[3]instanceof PageHit)) {
				break;
			}
			// With dirty clear the page's own text is loaded; otherwise the text carried in args.
			if (!this.dirty) {
				this.dirty = false;
				NotePage page = (NotePage)args[0];
				switchToScreen(((Integer)args[2]));
				// trackTextChanges is held false only around this programmatic setText and set
				// back to true right after. Keep the same pairing around any new setText here.
				this.trackTextChanges = false;

				editText.setText(page.getTitleText());

				this.trackTextChanges = true;
				pageCount = noteDocument.getPageCount();
			}else{
				this.trackTextChanges = false;

				editText.setText(((SpannableStringBuilder)args[1]));

				this.trackTextChanges = true;
			}
			editText.setSelection(editText.getText().length());
			break;

		case NOTE_OBJECT_SETTEXT:
			setObjectText(args);
			break;

		case NOTE_OBJECT_SETSHAPECONTENTEDIT:
			if (args.length != 6 || !(args[0] instanceof NoteElement) || !(args[1] instanceof ShapeComponent) || !(args[2] instanceof Float) || !(args[3] instanceof Integer) || !(args[4] instanceof Integer) || !(args[5] instanceof Integer)) {
				break;
			}

			ShapeComponent shapeComponent = (ShapeComponent)args[1];
			// The stroke width arrives as a Float and is narrowed to int when the style is applied.
			float strokeWidth = ((Float)args[2]);
			int strokeColor = ((Integer)args[3]);
			int fillColor = ((Integer)args[4]);
			int pageIndex = ((Integer)args[5]);
			if(pageIndex != currentPage){
				openPage(pageIndex,false);
			}

			if(shapeComponent != null){
				shapeComponent.applyStyle((int)strokeWidth, strokeColor, fillColor);
			}
			break;
		case NOTE_SCREEN_SETBACKGROUND:
			setScreenBackground(args);
			break;

		case NOTE_OBJECT_SETTEXTBOXBACKGROUND:
			setTextBoxBackground(args);
			break;

		case NOTE_OBJECT_SETIMAGE:
			if (args.length != 3 || !(args[0] instanceof NoteElement) ||!(args[1] instanceof Bitmap) ||  !(args[2] instanceof Integer)) {
				break;
			}
			NoteElement imgNote = (NoteElement)args[0];
			Bitmap bmp = (Bitmap)args[1];
			int pageIndex2 = (Integer)args[2];
			switchToScreen(pageIndex2);
			NoteObjectView imgView = this.objectLayout.findObject(imgNote);
			if (imgView instanceof ImageBox) {
				((ImageBox)imgView).updateBitmap(bmp);
			}

			break;
		case NOTE_SCREEN_ADDOBJECT:
			if (args.length != 2 || !(args[0] instanceof NoteElement) || !(args[1] instanceof Integer)) {
				break;
			}
			NoteElement addedNote = (NoteElement)args[0];
			switchToScreen((Integer)args[1]);
			objectLayout.removeObjectByNote(addedNote);

			break;
		case NOTE_SCREEN_REMOVEOBJECT:
			if (args.length != 2 || !(args[0] instanceof NoteElement) || !(args[1] instanceof Integer)) {
				break;
			}
			NoteElement removedNote = (NoteElement)args[0];
			switchToScreen((Integer)args[1]);
			objectLayout.loadNoteObject(removedNote, false, false);

			break;
		// Down and up use onMoveForward and onMoveBackward respectively. Top and bottom move to
		// the index in args.
		case NOTE_SCREEN_MOVEOBJECTDOWN:
			if (args.length < 2 || !(args[0] instanceof NoteObjectView) || !(args[1] instanceof Integer)) {
				break;
			}
			NoteObjectView downObjView = (NoteObjectView)args[0];
			int pageIndex3 = (Integer)args[1];
			if(pageIndex3 != currentPage){
				openPage(pageIndex3,false);
			}

			if(downObjView != null){
				objectLayout.onMoveForward(downObjView, false);
			}
			break;
		case NOTE_SCREEN_MOVEOBJECTUP:
			if (args.length < 2 || !(args[0] instanceof NoteObjectView) || !(args[1] instanceof Integer)) {
				break;
			}
			NoteObjectView upObjView = (NoteObjectView)args[0];
			int pageIndex4 = (Integer)args[1];
			if(pageIndex4 != currentPage){
				openPage(pageIndex4,false);
			}

			if(upObjView != null){
				objectLayout.onMoveBackward(upObjView, false);
			}

			break;
		case NOTE_SCREEN_MOVEOBJECTTOP:
			if (args.length < 3 || !(args[0] instanceof NoteObjectView) || !(args[1] instanceof Integer)|| !(args[2] instanceof Integer)) {
				break;
			}
			NoteObjectView topObjView = (NoteObjectView)args[0];
			int index3 = (Integer)args[1];
			int pageIndex3_2 = (Integer)args[2];

			if(pageIndex3_2 != currentPage){
				openPage(pageIndex3_2,false);
			}

			if(topObjView != null){
				objectLayout.moveObjectTo(topObjView, index3);
			}
			break;
		case NOTE_SCREEN_MOVEOBJECTBOTTOM:
			if (args.length < 3 || !(args[0] instanceof NoteObjectView) || !(args[1] instanceof Integer)|| !(args[2] instanceof Integer)) {
				break;
			}
			NoteObjectView bottomObjView = (NoteObjectView)args[0];
			int index4 = (Integer)args[1];
			int pageIndex4_2 = (Integer)args[2];

			if(pageIndex4_2 != currentPage){
				openPage(pageIndex4_2,false);
			}

			if(bottomObjView != null){
				objectLayout.moveObjectTo(bottomObjView, index4);
			}
			break;
		// Move and resize translate by the negated deltas.
		case NOTE_OBJECT_MOVE:
			if (args.length != 4 || !(args[0] instanceof NoteElement) || !(args[1] instanceof Float) || !(args[2] instanceof Float) || !(args[3] instanceof Integer)) {
				break;
			}
			NoteElement movedNote = (NoteElement)args[0];
			float x = (Float)args[1];
			float y = (Float)args[2];
			int pageIndex5 = (Integer)args[3];
			switchToScreen(pageIndex5);
			NoteObjectView movedObjView = this.objectLayout.findObject(movedNote);
			if(movedObjView != null){
				movedObjView.translateBy(-x,-y);
			}
			break;
		case NOTE_OBJECT_SETROTATE:
			if (args.length != 3 || !(args[0] instanceof NoteElement) || !(args[1] instanceof Float) || !(args[2] instanceof Integer)) {
				break;
			}
			NoteElement rotatedNote = (NoteElement)args[0];
			float angle = (Float)args[1];
			int pageIndex6 = (Integer)args[2];
			switchToScreen(pageIndex6);
			NoteObjectView rotatedObjView = this.objectLayout.findObject(rotatedNote);
			if(rotatedObjView != null){
				rotatedObjView.setDegree(angle);
			}
			break;
		case NOTE_OBJECT_RESIZE:
			if (args.length < 6 || !(args[0] instanceof NoteElement) || !(args[1] instanceof Float)
					|| !(args[2] instanceof Float) 
					|| !(args[3] instanceof Integer) 
					|| !(args[4] instanceof Integer)
					|| !(args[5] instanceof Integer)) {
				break;
			}
			NoteElement resizedNote = (NoteElement)args[0];
			float x1 = (Float)args[1];
			float y1 = (Float)args[2];
			int w = (Integer)args[3];
			int h = (Integer)args[4];
			int pageIndex7 = (Integer)args[5];
			switchToScreen(pageIndex7);
			NoteObjectView resizedObjView = this.objectLayout.findObject(resizedNote);
			if(resizedObjView != null){
				resizedObjView.translateBy(-x1, -y1);
				resizedObjView.resizeBy(w, h);

			}
			break;
		// Brush ops carry a page index and a flag: true restores the cached bitmap in args[2],
		// false undoes the last stroke.
		case NOTE_BRUSH_DRAW:
			if (args.length < 2 || !(args[0] instanceof Integer)
					|| !(args[1] instanceof Boolean)
					) {
				break;
			}
			int pageIndex8 = (Integer)args[0];
			boolean isRedo = (Boolean)args[1];
			switchToScreen(pageIndex8);
			if(isRedo){
				Bitmap cacheBmp = (Bitmap)args[2];
				this.brushView.restoreFrom(cacheBmp);
			}else{
				this.brushView.undo();
			}
			break;
		case NOTE_BRUSH_CLEAR:
			if (args.length < 2 || !(args[0] instanceof Integer)
					|| !(args[1] instanceof Boolean)
					) {
				break;
			}

			int pageIndex9 = (Integer)args[0];
			boolean isRedo2 = (Boolean)args[1];
			switchToScreen(pageIndex9);

			if(isRedo2){
				Bitmap cacheBmp = (Bitmap)args[2];
				this.brushView.restoreFrom(cacheBmp);
			}else{
				this.brushView.undo();
			}
			break;
		}
	}

	/**
	 * Called by the undo manager; handler message 8 moves the update to the main thread.
	 */
	@Override
	public void onTrackChanged(boolean canRedo, boolean canUndo) {
		android.os.Message message = new android.os.Message();
		message.what = 8;
		Bundle bundle = new Bundle();
		bundle.putBoolean("can_redo", canRedo);
		bundle.putBoolean("can_undo", canUndo);

		message.setData(bundle);
		this.handler.sendMessage(message);
	}

	/**
	 * NOTE_BRUSH_DRAW paths leaving the undo history are painted into the brush back buffer so
	 * they persist. A clear empties that buffer.
	 */
	@Override
	public void onRemoveFromTrack(ActionType type,Object... args) {

		Log.d("nsjnsjloog", "NoteViewEditorActivity draw type ="+"-"+type);
		switch (type) {
		case NOTE_BRUSH_DRAW:
			if (args.length != 3 || !(args[1] instanceof Paint)) {
				break;
			}
			Object line=args[0];
			Paint paint=(Paint)args[1];
			int pageIndex=(Integer)args[2];
			brushView.drawOnBack(line, paint, pageIndex);
			break;
		case NOTE_BRUSH_CLEAR:
			brushView.clearBackBuffer();
			break;
		default:	
			break;
		}
	}

	/**
	 * Sets the note row's path and clears its shortcut field.
	 */
	private void clearNoteAndShortcut(){
		ContentValues v = new ContentValues();
		v.put("note", notePath);
		v.put("screen_short_cut", "");
		Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, String.valueOf(noteId));
		getContentResolver().update(uri, v, null, null);
	}

	//根据ContactUris获取String
	private String joinContactUris(ArrayList<Integer> ids) {
		// Labels are joined with no separator.
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			Uri uri = ContentUris.withAppendedId(
					ContactsContract.Data.CONTENT_URI, ids.get(i));
			String str = readContactLabel(uri);
			stringBuilder = stringBuilder.append(str);
		}
		if (stringBuilder == null)
			return "";
		return stringBuilder.toString();
	}

	//根据ids获取String
	private String joinContactIds(long[] ids) {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, ids[i]);
			String str = readContactLabel(uri);
			stringBuilder = stringBuilder.append(str);
		}
		if (stringBuilder == null)
			return "";
		return stringBuilder.toString();
	}

	//根据Uri获取联系人名称和号码
	private String readContactLabel(Uri uri) {
		// Returns the display name followed by the number, or an empty string when the Uri is null
		// or no row exists.
		String number = "";
		String label = "";
		Cursor cursor = null;
		if (uri == null)
			return "";

		try {
			cursor = getContentResolver().query(uri, new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {

				label = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				number = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				label = label + number;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return label;
	}

	/**
	 * Without a loaded document the restored instance finishes instead of restoring view state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (noteDocument == null) {
			finish();
		}else {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	//换行时，若上一行行首有checkbox，则在新行插入checkbox
	private void handleBlockStyle(Editable editable){
		// After Enter, if the line just ended starts with a checkbox span, a new checkbox goes at
		// the caret. Example: text buy plus a newline with the caret at 4: the scan goes back from
		// index 2, finds no newline, and checks spans at 0.
		SpannableStringBuilder builder;
		int selectionStart = editText.getSelectionStart();
		if(selectionStart == editText.getSelectionEnd()){
			String str;
			builder = (SpannableStringBuilder)editText.getText();
			str = builder.toString();
			int curCursor = selectionStart - 1;
			if(curCursor < 0 || str.charAt(curCursor) != '\n'){
				return;
			}else{
				curCursor--;
				while(true){
					if(curCursor < 0){
						curCursor = 0;
						break;
					}
					if(str.charAt(curCursor) == '\n'){
						curCursor++;
						break;
					}
					curCursor--;
				}

				CheckBoxImageSpan spans[] = builder.getSpans(curCursor,curCursor, CheckBoxImageSpan.class);
				if(spans.length > 0){
					trackTextChanges = false;
					CheckBoxClickableSpan.insertCheckBox(this, (SpannableStringBuilder)editable, selectionStart);
					trackTextChanges = true;
				}
			}
		}

	}

	public boolean hasPassword(){

		// A null password and an empty password both count as having no password.
		if(notePassword != null && !notePassword.isEmpty()){
			return true;
		}

		return false;
	}

	//横屏时全屏，竖屏时取消全屏
	private void updateFullscreenFlag() {
		// Rotations 0 and 180 count as portrait. Landscape hides the status bar with
		// FLAG_FULLSCREEN.
		mIsPortraite = getWindowManager().getDefaultDisplay().getOrientation() % 2 == 0;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if(mIsPortraite){
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}

		getWindow().setAttributes(params);
	}
	//计算竖屏与横屏下的页面内容尺寸，并按默认页面比例缩放
	private void computeScreenSize() {
		// Fills the static pageSize, contentSizes and pageScale on first use. After that it only
		// copies the current orientation's content size.
		Display d = getWindowManager().getDefaultDisplay();
		mIsPortraite = d.getOrientation() % 2 == 0;
		// Once both orientations are known, they are reused.
		if(contentSizes[0] > 0 && contentSizes[2] > 0){
			if(mIsPortraite){
				pageContentSize[0] = contentSizes[0];
				pageContentSize[1] = contentSizes[1];
			}else{
				pageContentSize[0] = contentSizes[2];
				pageContentSize[1] = contentSizes[3];
			}
			return;
		}

		int w = 0;
		int h = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17){
			try {
				h = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
				w = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
			} catch (Exception ex) {
				h = heightPixels;
				w = widthPixels;
			}

		}

		// includes window decorations (statusbar bar/menu bar)
		if (Build.VERSION.SDK_INT >= 17){
			try {
				Point realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
				h = realSize.y;
				w = realSize.x;

			} catch (Exception ex) {
				h = heightPixels;
				w = widthPixels;
			}

		}

		//如果和系统默认值一致
		if(h == heightPixels && w == widthPixels){
			// Equal sizes mean no decorations, and the real size is stored in portrait order.
			// Otherwise only the short side is stored, plus the long metrics side in landscape.
			if(mIsPortraite){	
				pageSize[0] = w;
				pageSize[1] = h;
			}else{	
				pageSize[0] = h;
				pageSize[1] = w;
			}

		}else{

			if(mIsPortraite){	
				pageSize[0] = w;
			}else{	
				pageSize[0] = h;
				pageSize[1] = widthPixels;
			}
		}

		//竖屏时按可编辑区域高度和默认页面比例计算内容尺寸
		if (mIsPortraite && pageSize[0] > 0 ) {
			// Example: metrics height 2200, bars of 150 and 150 and a status bar of 80 give 1820.
			// 1820 x 1080 exceeds 1080 x 1311, so the width of 1080 limits and the content is 1080
			// x 1311. A shorter area would keep its height and take a width of height x 1080 /
			// 1311.
			int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
			editableAreaHeight = heightPixels  - getResources().getDimensionPixelSize(R.dimen.edit_toolbar_height) - getResources().getDimensionPixelSize(R.dimen.edit_bottombar_height) - statusBarHeight ;

			if(editableAreaHeight*defaultPageSize[0] <= pageSize[0]*defaultPageSize[1]){
				contentSizes[0] = editableAreaHeight*defaultPageSize[0]/defaultPageSize[1];
				contentSizes[1] = editableAreaHeight;
			}else{
				contentSizes[0] = pageSize[0];
				contentSizes[1] = pageSize[0]*defaultPageSize[1]/defaultPageSize[0];
			}
		}

		// Landscape content spans pageSize[1] with the same ratio: 2200 gives 2200 x 2670.
		if(pageSize[1] > 0){
			contentSizes[2] = pageSize[1];
			contentSizes[3] = pageSize[1]*defaultPageSize[1]/defaultPageSize[0];
		}

		// pageScale is landscape width over portrait width: 2200 / 1080 is about 2.04.
		if(contentSizes[0] > 0 && contentSizes[2] > 0){
			pageScale = ((float)contentSizes[2])/contentSizes[0];
		}

		if(mIsPortraite){
			pageContentSize[0] = contentSizes[0];
			pageContentSize[1] = contentSizes[1];
		}else{
			pageContentSize[0] = contentSizes[2];
			pageContentSize[1] = contentSizes[3];
		}
	}

	public void onStateReset() {}

	public void onStateChanged(boolean paramBoolean) {}

    /**
     * Moves stats page timing between the two modes: statKeys[7] pairs with id 438 and
     * statKeys[6] with 437. Only 0 to 1 and 1 to 0 report; any other pair does nothing.
     */
    private void switchStatsPage(int from, int to) {
        if (from == 0 && to == 1) {
            StatsReporter.trackPageEnd(this, AppConstants.statKeys[7]);
            StatsReporter.onDataPause(this, 438);
            StatsReporter.trackPageStart(this, AppConstants.statKeys[6]);
            StatsReporter.onDataResume(this, 437);
        }
        if (from == 1 && to == 0) {
            StatsReporter.trackPageEnd(this, AppConstants.statKeys[6]);
            StatsReporter.onDataPause(this, 437);
            StatsReporter.trackPageStart(this, AppConstants.statKeys[7]);
            StatsReporter.onDataResume(this, 438);
        }
    }

    /**
     * Ends timing for the given state with the same mapping as switchStatsPage.
     */
    private void endStatsPage(int state) {
        if (state == 0) {
            StatsReporter.trackPageEnd(this, AppConstants.statKeys[7]);
            StatsReporter.onDataPause(this, 438);
        } else {
            StatsReporter.trackPageEnd(this, AppConstants.statKeys[6]);
            StatsReporter.onDataPause(this, 437);
        }
    }

    /**
     * Restarts the timing that endStatsPage ended for the same state, using the same mapping.
     */
    private void startStatsPage(int state) {
        if (state == 0) {
            StatsReporter.trackPageStart(this, AppConstants.statKeys[7]);
            StatsReporter.onDataResume(this, 438);
        } else {
            StatsReporter.trackPageStart(this, AppConstants.statKeys[6]);
            StatsReporter.onDataResume(this, 437);
        }
    }

    /*菜单项的响应*/
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // View-mode overflow menu: share or export, then the menu closes. Returns false.
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_more_viewer_share:
                StatsReporter.trackEvent(NoteViewEditorActivity.this, "preview_mode_share_btn", "preview_mode_share_btn", 1);
                StatsReporter.onDataEvent(NoteViewEditorActivity.this, 437, 4296, "preview_mode_share_btn");
                setPlayVisible(true);
                showDialog(DLG_SHARE);
                viewModeTopView.dismissAll();
                break;
            case R.id.menu_more_viewer_export:
                StatsReporter.trackEvent(NoteViewEditorActivity.this, "preview_mode_export_btn", "preview_mode_export_btn", 1);
                StatsReporter.onDataEvent(NoteViewEditorActivity.this, 437, 4295, "preview_mode_export_btn");
                setPlayVisible(true);
                showDialog(DLG_EXPORT);
                viewModeTopView.dismissAll();
                break;
        }
        return false;
    }

    /**
     * Builds contact text off the main thread from exactly one of the three sources, then inserts
     * it at a collapsed caret. A progress dialog shows meanwhile.
     */
    public class InsertTextTask extends AsyncTask<String, Integer, String> {
        private Uri uri = null;
        private ArrayList<Integer> itemIds = null;
        private long[] dataIds = null;

        public InsertTextTask(Uri uri, ArrayList<Integer> ids, long[] dataIds) {
            this.uri = uri;
            this.itemIds = ids;
            this.dataIds = dataIds;
        }

        @Override
        protected void onPreExecute() {
            /*
             * onPreExecute方法用于在执行后台任务前做一些UI操作
             */
            super.onPreExecute();
            showProgress();
        }

        protected String buildInsertText(String... params) {
            /*
             * 在后台线程中执行耗时的操作
             */
            String result = "";
            try {
                // Any other combination of sources returns an empty string.
                if (itemIds != null && uri == null && dataIds == null) {
                    result = joinContactUris(itemIds);
                } else if (itemIds == null && uri == null && dataIds != null) {
                    result = joinContactIds(dataIds);
                } else if (itemIds == null && uri != null && dataIds == null) {
                    result = readContactLabel(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 在光标处（无选中文本时）插入结果文本
         */
        protected void insertText(String result) {
            /* onPostExecute方法用于在执行完后台任务后更新UI,显示结果 */
            super.onPostExecute(result);
            int start = NoteViewEditorActivity.this.editText.getSelectionStart();
            int end = NoteViewEditorActivity.this.editText.getSelectionEnd();
            if (start == end && start != -1 && end != -1) {
                NoteViewEditorActivity.this.editText.getText().insert(start, result);
            }
            dismissProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return buildInsertText(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            insertText(result);
        }
    }

    /**
     * Shown only after the brush tutorial was dismissed for good.
     */
    private void showBrushPopup(View anchor) {
        if (!TutorialManager.isNeverShowAgain(this, TutorialType.BRUSH_SWITCH)) {
            return;
        }
        if (brushPopupMenu == null) {
            brushPopupMenu = new BrushSwitchPopup(this);
        }
        brushPopupMenu.showAt(anchor);
    }

    private void registerCheckboxReceiver() {
        IntentFilter filter = new IntentFilter("com.melrolia.note.CBoxClickableSpan");
        registerReceiver(checkboxReceiver, filter);
    }

    private void unregisterCheckboxReceiver() {
        unregisterReceiver(checkboxReceiver);
    }

    /**
     * Stores whether fine location is granted, under location_permission_state.
     */
    private void saveLocationPermissionState() {
        boolean granted = PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        android.content.SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("location_permission_state", granted);
        editor.commit();
    }

    // Starts a recording once the new note is shown; showVoicePanel then toggles it.
    private void postRecordStart(final int requestCode) {
        autoTagOnReturn = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatchPermissionRequest(requestCode);
            }
        });
    }

    // Checks the permission needed for the request code and runs its action once granted
    private void dispatchPermissionRequest(int requestCode) {
        switch (requestCode) {
            case 666:
            case 668:
                handleLocationPermission(requestCode);
                break;
            case 670:
                handleRecordAudioPermission(requestCode);
                break;
            case 672:
                handleStoragePermission(requestCode);
                break;
            case 674:
                handleContactObjectPermission(requestCode);
                break;
            case 676:
                handleCalendarPermission(requestCode);
                break;
            case 680:
                handlePickContactsPermission(requestCode);
                break;
            default:
                break;
        }
    }

    /**
     * Each permission handler works the same way: a granted permission runs the action; otherwise
     * a rationale dialog shows when the system asks for one, else a direct request is made with
     * the same code.
     */
    private void handleCalendarPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_CALENDAR)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_CALENDAR }, requestCode);
            }
        } else {
            openReminderSetting();
        }
    }

    private void handleContactObjectPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CONTACTS }, requestCode);
            }
        } else if (requestCode == 674) {
            insertContactObject();
        }
    }

    private void handlePickContactsPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CONTACTS }, requestCode);
            }
        } else if (requestCode == 680) {
            pickContacts();
        }
    }

    public void handleLocationPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
            }
        } else if (requestCode == 666) {
            insertLocationObject();
        } else {
            insertMapObject();
        }
    }

    private void handleRecordAudioPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.RECORD_AUDIO }, requestCode);
            }
        } else {
            showVoicePanel();
        }
    }

    private void handleStoragePermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        } else {
            initViews();
        }
    }

    /**
     * The rationale dialog posts 1 to 5 to this handler. Each requests its permission with
     * requestCode + 1, so the result comes back under the odd code, which skips the settings
     * dialog on denial.
     */
    private void retryPermissionRequest(final int requestCode) {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                requestCode + 1);
                        break;
                    case 2:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.RECORD_AUDIO }, requestCode + 1);
                        break;
                    case 3:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                                requestCode + 1);
                        break;
                    case 4:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.READ_CONTACTS }, requestCode + 1);
                        break;
                    case 5:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.WRITE_CALENDAR }, requestCode + 1);
                        break;
                    default:
                        break;
                }
            }
        };
        switch (requestCode) {
            case 666:
            case 668:
                PermissionDialogs.showRationaleDialog(this,
                        Manifest.permission.ACCESS_FINE_LOCATION, handler);
                break;
            case 670:
                PermissionDialogs.showRationaleDialog(this, Manifest.permission.RECORD_AUDIO, handler);
                break;
            case 672:
                PermissionDialogs.showRationaleDialog(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, handler);
                break;
            case 674:
            case 680:
                PermissionDialogs.showRationaleDialog(this, Manifest.permission.READ_CONTACTS, handler);
                break;
            case 676:
                PermissionDialogs.showRationaleDialog(this, Manifest.permission.WRITE_CALENDAR, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Results count only when grantResults is non-empty. Even codes are direct requests, and a
     * denial with no further rationale opens the settings dialog. Odd codes follow the rationale
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            saveLocationPermissionState();
            switch (requestCode) {
                case 666:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertLocationObject();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 667:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertLocationObject();
                    }
                    break;
                case 668:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertMapObject();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 669:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertMapObject();
                    }
                    break;
                case 670:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showVoicePanel();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 671:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showVoicePanel();
                    }
                    break;
                case 672:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initViews();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 673:
                    // Storage denied after the rationale finishes the activity.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initViews();
                    } else {
                        finish();
                    }
                    break;
                case 674:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertContactObject();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 675:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertContactObject();
                    }
                    break;
                case 676:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openReminderSetting();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 677:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openReminderSetting();
                    }
                    break;
                case 680:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickContacts();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 681:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickContacts();
                    }
                    break;
                default:
                    // Storage codes 2440/2441 belong to BaseNoteActivity.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    break;
            }
        }
    }

    /**
     * Decodes the scaled background and preview for each position off the main thread, publishing
     * positions as they finish so that loadPageThumbnail fills cells on the main thread.
     */
    private class BitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... positions) {
            return loadBitmaps(positions);
        }

        protected Bitmap loadBitmaps(Integer... positions) {
            if (positions != null) {
                // Stops early when loadEnabled turns false; positions out of range or without a
                // page are skipped.
                for (int i = 0; i < positions.length && loadEnabled; i++) {
                    if (pageAdapter == null || pageAdapter.getItems() == null
                            || positions[i] >= pageAdapter.getItems().size()
                            || pageAdapter.getItems().get(positions[i]) == null) {
                        continue;
                    }
                    pageAdapter.getItems().get(positions[i]).getBackground(false, 4);
                    pageAdapter.getItems().get(positions[i]).getScaledPreview(false, 4);
                    publishProgress(positions[i]);
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateItem(values);
        }

        protected void updateItem(Integer... values) {
            loadPageThumbnail(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBitmapLoaded(result);
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
        }
    }

    /**
     * getItem returns the position itself. Each cell shows the page preview over its background,
     * the page number from 1, and a mark on the current page.
     */
    private class NoteGridAdapter extends BaseAdapter {
        ArrayList<NotePage> items;

        public NoteGridAdapter(ArrayList<NotePage> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArrayList<NotePage> getItems() {
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.emotion_grid_item, parent, false);
                ImageView image = (ImageView) convertView.findViewById(R.id.grids_item);
                ImageView selImg = (ImageView) convertView.findViewById(R.id.grids_item_bg);
                TextView indicator = (TextView) convertView.findViewById(R.id.page_indicator);
                holder.icon = image;
                holder.label = indicator;
                holder.badge = selImg;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (items != null && items.size() > 0 && position < items.size()) {
                String backgroundName = items.get(position).getBackgroundName();
                // A background name of the form "R.drawable.<name>" names a bundled drawable, resolved by name
                // instead of loading a thumbnail.
                if (!TextUtils.isEmpty(backgroundName) && backgroundName.startsWith("R.drawable.")) {
                    holder.icon.setBackgroundResource(NotesApplication.getInstance().getDrawableId(backgroundName));
                } else {
                    // A missing bitmap starts a BitmapLoadTask for this position when editing and
                    // loading are allowed.
                    Bitmap bitmap = items.get(position).getBackground(true, 4);
                    if (bitmap != null) {
                        holder.icon.setBackground(new BitmapDrawable(bitmap));
                    } else if (canEdit && loadEnabled) {
                        new BitmapLoadTask().execute(position);
                    }
                }
                Bitmap bmp = items.get(position).getScaledPreview(true, 4);
                if (bmp == null) {
                    if (canEdit && loadEnabled) {
                        new BitmapLoadTask().execute(position);
                    }
                } else {
                    holder.icon.setImageBitmap(bmp);
                }
                if (currentPage == position) {
                    holder.badge.setImageResource(R.drawable.note_list_press);
                } else {
                    holder.badge.setImageBitmap(null);
                }
                holder.label.setText(String.valueOf(position + 1));
                holder.label.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * doInBackground writes the document and the encrypted copy. onPostExecute updates the note
     * row and decides whether to finish or to rebuild the views.
     */
    class SaveNoteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.e(TAG, "SaveNoteAsyncTask=doInBackground=");
            if (isPreviewMode) {
                noteDocument.save();
                // A non-empty password produces the encrypted copy. Without one, any existing
                // copy is deleted so a stale encrypted file does not remain.
                if (notePassword != null && !notePassword.isEmpty()) {
                    FileEncryptor.encryptFile(notePath, notePath + "//" + "encrypt.ml", notePassword);
                } else {
                    File encryptedFile = new File(notePath + "//" + "encrypt.ml");
                    if (encryptedFile.exists()) encryptedFile.delete();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onNoteSaved(result);
        }

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "SaveNoteAsyncTask=onPreExecute=");
            // On a configuration change, the progress dialog started there stays up.
            if (!configChanged) {
                dismissProgress();
            }
            if (AppFlags.isNoteModified() && !configChanged) {
                orientationManager.lock();
                showProgress();
            }
            super.onPreExecute();
        }

        protected void onNoteSaved(Boolean result) {
            Log.e(TAG, "SaveNoteAsyncTask=result=" + result);
            if(!result){
                ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_save_fail);
            }else{
                 if (AppFlags.isNoteModified()) {
                     AppFlags.setNoteModified(false);
                 }
                 Log.e(TAG, "SaveNoteAsyncTask=mSaveState=" + isPreviewMode);
                 if (checkedTagIds != null) {
                    isPreviewMode = true;
                 }
                 if (isPreviewMode) {
                    isPreviewMode = false;
                    Uri uri = getIntent().getData();
                    // The title written to the row is trimmed.
                    String title = titleView.getText().toString().trim();
                    // Drop the object replacement characters left by embedded objects.
                    StringBuilder resultTitle = new StringBuilder();  
                    for(int i =0; i< title.length(); i++){
                        char c = title.charAt(i);
                        if(c!='\ufffc'){
                          resultTitle.append(c);
                        }
                    }
                    title = resultTitle.toString();
                    Log.e(TAG, "SaveNoteAsyncTask=");
                    // Without intent data this is a new note, and the returned Uri is kept in
                    // exportUri. For an existing note the return value is ignored.
                    if (uri == null) { // create a new note
                        Log.e(TAG, "*********2mBookName=" + bookName);
                        exportUri =
                                NoteUtils.saveNoteFile(NoteViewEditorActivity.this, notePath, title,
                                        getIntent().getLongExtra("folder_id", 0L), checkedTagIds, bookName);
                    } else { // update the existing note
                        Log.e(TAG, "*********3mBookName=" + bookName);
                        NoteUtils.saveNoteFile(NoteViewEditorActivity.this, notePath, title,
                                getIntent().getLongExtra("folder_id", 0L), checkedTagIds, bookName);
                    }
                     updateEditState();
                    invalidateOptionsMenu();
                }
            }
            if (!configChanged) {
                dismissProgress();
            }
            // Finishing wins over rebuilding; orientation unlocks either way.
            if (finishAfterSave) {
                finishAfterSave = false;
                finish();
            } else {
                if (configChanged) {
                    initViews();
                    applyLayoutSize();
                    dismissProgress();
                }
            }
            orientationManager.unlock();
        }
    }

    /**
     * Decodes the chosen background off the main thread, shows it through onProgressUpdate, then
     * records it for one page or all pages. A null publish cancels the task.
     */
    class LoadBackgroundTask extends AsyncTask<Integer, BitmapDrawable, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            orientationManager.lock();
            dismissProgress();
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Integer... param) {
            // backgroundType 2 is the cropped gallery file; otherwise the resource backgroundId is
            // decoded.
            if (backgroundType == 2) {
                BitmapDrawable d = decodeSelectedImage();
                if (d == null)
                    return false;
                publishProgress(d);
            } else {
                backgroundBitmap = ResourceUtil.drawableToBitmap(getResources(), backgroundId,
                        pageContentSize[0], pageContentSize[1]);
                if (backgroundBitmap != null) {
                    publishProgress(new BitmapDrawable(backgroundBitmap));
                } else {
                    publishProgress((BitmapDrawable[]) null);
                }
            }
            // 0 applies the background to the current page and 1 to every page. Any other value
            // only changes the displayed page.
            if (param[0] == 0) {
                applyBackgroundToCurrentPage();
            } else if (param[0] == 1) {
                applyBackgroundToAllPages();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(BitmapDrawable... values) {
            super.onProgressUpdate(values);
            if (values == null || values[0] == null) {
                cancel(true);
                return;
            }
            pageContainer.setBackgroundDrawable((BitmapDrawable) values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgress();
            orientationManager.unlock();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissProgress();
            orientationManager.unlock();
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            dismissProgress();
            orientationManager.unlock();
        }
    }

    /**
     * Converts a note that is not a folder into a new folder beside it (its path plus _odf), saves
     * it, points the row at it, then loads it on the main thread.
     */
    class ConvertToOdfTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The style is chosen from the template id of the note at the original path, so it
            // must be read before notePath changes. An unreadable index fails as the export would.
            com.melrolia.note.model.NoteInfo oldNote = ParseUtils.loadNote(notePath);
            if (oldNote == null) {
                return Boolean.FALSE;
            }
            String styleAssetPath = TemplatePaths.getStyleAssetPath(oldNote.getTemplateId());
            // Keeps the source path for the exporter, because from here on notePath points at the
            // converted copy.
            String tmpNotePath = notePath;
            notePath += "_odf";
            noteDocument = NoteFactory.openNote(notePath, styleAssetPath, pageContentSize);
            noteDocument.setCreationDate(NoteInfoProvider.getConvertedNoteCreationStamp(NoteViewEditorActivity.this));
            actionDispatcher = NotesApplication.getInstance()
                    .createNoteCache(true, noteDocument, NoteViewEditorActivity.this);
            boolean ok = OdfExporter.exportNotebook(NoteViewEditorActivity.this, noteDocument, tmpNotePath);
            if (!ok || noteDocument == null) {
                ok = false;
            } else {
                noteDocument.save();
                loadedNote = NoteFactory.loadNoteInfo(notePath);
                ok = loadedNote == null ? false : true;
            }
            if (ok) {
                // The note's row follows it to the converted folder, as the old one is gone.
                ContentValues values = new ContentValues();
                values.put("note", notePath);
                getContentResolver().update(getIntent().getData(), values, null, null);
            }
            return Boolean.valueOf(ok);
        }

        @Override
        protected void onPreExecute() {
            orientationManager.lock();
            dismissProgress();
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onOdfConverted(result);
        }

        protected void onOdfConverted(Boolean result) {
            // On success the page before currentPage, page 0, opens and setup finishes as in
            // initNote. Failure shows the corrupt-note toast and finishes.
            if (result && loadNote(--currentPage) == true) {
                editLayout.setVisibility(View.VISIBLE);
                NotesApplication.getInstance().setCollageStore(noteDocument);
                attachmentPanel.setName(noteDocument.getRecordPath());
                noteDocument.setListener(NoteViewEditorActivity.this);
                setupPageGrid();
                updatePageNav();
                updateEditState();
                dismissProgress();
                orientationManager.unlock();
            } else {
                dismissProgress();
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Decodes or records an image for an ImageBox off the main thread, with orientation locked and
     * progress shown.
     */
    private class SaveInsertImageTask extends AsyncTask<Object, Void, Boolean> {
        private ImageBox mImageObject;
        private boolean mExistingBox;

        @Override
        protected Boolean doInBackground(Object... param) {
            return saveImage(param);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onImageSaved(result);
        }

        protected void onImageSaved(Boolean result) {
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 2");
            // New inserts are added to the layout here. Changes to an existing box only go through
            // the action manager and add nothing.
            if (!mExistingBox) {
                objectLayout.addObject(mImageObject, true);
                editLayout.setState(1);
            }
            super.onPostExecute(result);
            dismissProgress();
            orientationManager.unlock();
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 3");
        }

        @Override
        protected void onPreExecute() {
            orientationManager.lock();
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            orientationManager.unlock();
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Boolean result) {
            onImageSaveCancelled(result);
        }

        protected void onImageSaveCancelled(Boolean result) {
            dismissProgress();
            orientationManager.unlock();
            super.onCancelled(result);
        }

        protected Boolean saveImage(Object... param) {
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 0");
            NoteElement object = mImageObject.getNoteObject();
            // For a Uri, an existing box records the Uri for undo, and a new box decodes the file
            // sampled to the display size.
            if (param[0] instanceof Uri) {
                String uri = ((Uri) param[0]).toString();

                if (mExistingBox) {
                    actionDispatcher.perform(ActionType.NOTE_OBJECT_SETIMAGE,
                            mImageObject.getNoteObject(), null, uri, true, Integer
                                    .valueOf(currentPage), NoteViewEditorActivity.this);
                } else {
                    if (uri != null && !TextUtils.isEmpty(uri)) {
                        Bitmap bitmap = decodeSampledBitmap(CommonUtils.getFilePathFromUri(
                                (Uri) param[0], NoteViewEditorActivity.this), displayWidth,
                                displayHeight);
                        object.setImage(bitmap);
                    }
                }
            } else if (param[0] instanceof Integer) {
                // An Integer is a drawable resource, decoded into the element.
                object.setImage(CommonUtils.decodeResource(NoteViewEditorActivity.this,
                        ((Integer) param[0]).intValue()));
            } else if (param[0] instanceof Bitmap) {
                if (mExistingBox) {
                    actionDispatcher.perform(ActionType.NOTE_OBJECT_SETIMAGE,
                            mImageObject.getNoteObject(), (Bitmap) param[0], null, false, Integer
                                    .valueOf(currentPage), NoteViewEditorActivity.this);
                } else {
                    object.setImage((Bitmap) param[0]);
                }
            }
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 1");
            return true;
        }

        /**
         * Example: 4000 x 3000 for 1080 x 1920 gives a width ratio of 4 and a height ratio of 2,
         * so it samples by 4. The decoder may round down to a power of two.
         */
        Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
            Bitmap m_Bitmap = null;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            // Calculate inSampleSize


            int heightRatio = (int) Math.ceil((float) options.outHeight / (float) reqHeight);
            int widthRatio = (int) Math.ceil((float) options.outWidth / (float) reqWidth);

            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            m_Bitmap = BitmapFactory.decodeFile(pathName, options);

            return m_Bitmap;
        }

        /**
         * Must be called before execute. existingBox routes the change through the action manager
         * instead of setting the image directly.
         */
        public void setTarget(ImageBox imageBox, boolean existingBox) {
            mImageObject = imageBox;
            mExistingBox = existingBox;
        }
    }
}
