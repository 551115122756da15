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
import com.melrolia.note.stats.StatsReporter;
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

public class NoteViewEditorActivity extends NoteBaseActivity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener,
        DragSortGridView.DragListener, EditLayout.OnStateChangedListener,
        EditorToolView.ItemClickListener, EditorToolView.ToolViewClickListener,
        PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
        ZoomPanelLayout.OnZoomChangeListener {

    private class ViewHolder {
        TextView title;
        ImageView icon;
        ImageView checkIcon;
    }

    /**
     * Static fields are shared by every instance of this activity and keep their values from one
     * instance to the next.
     */
    private static int animationType;
    private static String sharedPath;
    private static final String TAG = NoteViewEditorActivity.class.getSimpleName();
    /**
     * These values match the seconds named in intervalKeys (3, 5, 8, 10, 12) and are in the same
     * order.
     */
    private static final int[] FONT_SIZES = {3, 5, 8, 10, 12};
    private static int[] pageSize = {0, 0};
    private static int editableAreaHeight = 0;
    private static int[] contentSizes = {0, 0, 0, 0};
    private static float pageScale = 1.0F;
    private static final int[] defaultPageSize = {1080, 1311};
    private int orientation;
    private NotePage currentPage;
    private EditLayout editLayout;
    private RelativeLayout editContainer;
    private HandWriteView handWriteView;
    private AnchorPopupWindow brushPanel;
    private AnchorPopupWindow eraserPanel;
    private AnchorPopupWindow clipboardPanel;
    private BackgroundEditor backgroundEditor;
    private ZoomPanelLayout zoomPanel;
    private PageZoomView pageZoomView;
    private TextView titleView;
    private ImageView deleteButton;
    private MyEditText editText;
    private MyEditText titleEditText;
    private ObjectLayout objectLayout;
    private BrushView brushView;
    private View maskView;
    private DragSortGridView pageGrid;
    private ProgressDialog progressDialog;
    private PageAdapter pageAdapter;
    private Bitmap brushBitmap;
    private Canvas brushCanvas;
    private ViewModeTopView viewModeTopView;
    private Note2 noteDocument;
    private ArrayList<NotePage> pageList;
    private NotePage selectedPage;
    private ArrayList<NoteElement> elementList;
    private ExportTask exportTask;
    private NoteLoadTask loadTask;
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
    private ActionManager actionManager;
    private NoteElement selectedElement;
    private NoteElement copiedElement;
    private boolean isElementSelected;
    private NoteInfo noteInfo;
    private int noteBackgroundId;
    private PageHit pageHit;
    private Bitmap backgroundBitmap;
    private EditTutorial refreshTask;
    private ImageView previousSlideView;
    private ImageView nextSlideView;
    private ImageView slideOverlayView;
    private Bitmap nextSlideBitmap;
    private Bitmap previousSlideBitmap;
    private String nextSlideBackgroundName;
    private Bitmap nextSlideBackground;
    private int lastScrollX;
    private int lastScrollY;
    private boolean isZoomed;
    private BrushSwitchPopup brushSwitchPopup;
    private ArrayList<NoteElement> copiedElements;
    private String noteTitle;
    private String noteFolderPath;
    private String tempPath;
    private File tempFile;
    private String imagePath;
    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> checkedTagNames = null;
    private int editingPageIndex = -1;
    private int pendingPageIndex = -1;
    private int brushSize = 3;
    private int selectedColor = -1;
    private int selectedTool = -1;
    private boolean isModified = false;
    private boolean isNewNote = false;
    private boolean isReadOnly = false;
    /**
     * Starts with the same values as defaultPageSize, but each instance gets its own array that
     * can change without affecting the shared static.
     */
    private int[] pageDimensions = {1080, 1311};
    private int cursorStart = -1;
    private int cursorEnd = -1;
    private int slideIndex = 1;
    private int pageCount = 0;
    private int selectedPosition = -1;
    private ExportTask.ExportType exportType = ExportTask.ExportType.EXP_PDF;
    private int pendingAction = -1;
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
    private List<Integer> dirtyScreenIndexes = new ArrayList<>();
    private boolean nextSlideHasResourceBackground = false;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            NoteViewEditorActivity.this.updateEditorState();
        }
    };
    /**
     * expandIconsSelected, expandIconsNormal, expandTitleIds, animationNames and animationCodes
     * are parallel arrays of six entries indexed by play type. Keep them the same length and
     * order.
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
    private Integer[] expandTitleIds = {R.string.note_play_type_fade_in,
            R.string.note_play_type_rotate, R.string.note_play_type_left_right,
            R.string.note_play_type_right_left, R.string.note_play_type_top_bottom,
            R.string.note_play_type_bottom_top};
    private String[] animationNames = {"animation_fade_in", "animation_rotate", "animation_from_left",
            "animation_from_right", "animation_from_top", "animation_from_bottom"};
    /**
     * intervalKeys and intervalCodes are parallel arrays of five entries, aligned by index.
     */
    private String[] intervalKeys = {"interval_3_sec", "interval_5_sec", "interval_8_sec", "interval_10_sec",
            "interval_12_sec"};
    private int[] animationCodes = {417, 418, 419, 4110, 4111, 4112};
    private int[] intervalCodes = {4113, 4114, 4115, 4116, 4117};
    private boolean isShareMode = false;
    private Uri shareUri = null;
    private String shareType = null;
    private boolean canEdit = true;
    private OrientationManager busyIndicator = null;
    private boolean isZoomPending = false;
    private Uri imageUri = null;
    private boolean isImagePicked = false;
    private boolean isCameraCapture = false;
    private boolean isRecording = false;
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            // The keyboard is shown in edit mode. In view mode it is shown only when the edit
            // layout state is not 0.
            if (!NoteViewEditorActivity.this.isViewMode() || NoteViewEditorActivity.this.editLayout.getState() != 0) {
                CommonUtils.showKeyboard(NoteViewEditorActivity.this,
                        NoteViewEditorActivity.this.editLayout.getEditText());
            }
        }
    };
    /**
     * Work is dispatched by message.what. Codes with no case here, such as 9, are ignored. This
     * handler is bound to the looper of the thread that constructs the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    {
                        NoteViewEditorActivity.this.isZoomPending = false;
                        // For code 0, message.obj must be a Boolean, because a null obj throws
                        // when it is unboxed. True stores the last scroll position in the shared
                        // ViewPositionCache.
                        if ((Boolean) message.obj) {
                            ViewPositionCache.getInstance()
                                    .setPosition(NoteViewEditorActivity.this.lastScrollX,
                                            NoteViewEditorActivity.this.lastScrollY);
                        }
                        break;
                    }
                case 1:
                    ToastUtil.show(NoteViewEditorActivity.this, R.string.fih_notepad_share_fail);
                    break;
                case 2:
                    NoteViewEditorActivity.this.finish();
                    break;
                case 3:
                    ToastUtil.show(NoteViewEditorActivity.this, R.string.fih_note_viewedit_note_corrupt);
                    NoteViewEditorActivity.this.finish();
                    break;
                case 4:
                    // Deletes the note's folder, passing true as the second argument, before
                    // closing. With no folder path set, the activity only finishes.
                    if (!TextUtils.isEmpty(NoteViewEditorActivity.this.noteFolderPath)) {
                        CommonUtils.deleteFile(new File(NoteViewEditorActivity.this.noteFolderPath), true);
                    }
                    NoteViewEditorActivity.this.finish();
                    break;
                case 5:
                    {
                        // Only a key-down event is sent to editText, so each message acts as one
                        // backspace at the cursor. Code 6 does the same with a space.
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
                        // Editing and the toolbar are re-enabled only after saveHandwriting
                        // returns.
                        NoteViewEditorActivity.this.saveHandwriting();
                        NoteViewEditorActivity.this.editLayout.setEditable(true);
                        NoteViewEditorActivity.this.toolView.setEnabled(true);
                        break;
                    }
                case 8:
                    {
                        Bundle data = message.getData();
                        boolean canRedo = data.getBoolean("can_redo");
                        boolean canUndo = data.getBoolean("can_undo");
                        // The argument order is redo first, then undo.
                        NoteViewEditorActivity.this.toolView.setUndoRedoState(canRedo, canUndo);
                        break;
                    }
                case 10:
                    NoteViewEditorActivity.this.titleView.setText((String) message.obj);
                    break;
                case 11:
                    {
                        Bundle data = message.getData();
                        // The tag lists come from the bundle keys checkTagsId and checkTagsNames.
                        // The tag count is taken from the id list, so that key must be present
                        // whenever this message carries data.
                        if (data != null) {
                            AppFlags.setTagsChanged(true);
                            NoteViewEditorActivity.this.checkedTagIds = data.getIntegerArrayList("checkTagsId");
                            NoteViewEditorActivity.this.checkedTagNames = data.getStringArrayList("checkTagsNames");
                            NoteViewEditorActivity.this.updateTagCount(NoteViewEditorActivity.this.checkedTagIds.size());
                            NoteViewEditorActivity.this.refreshTags();
                        }
                        break;
                    }
                case 12:
                    {
                        // sharedPath is static, so this value is seen by every instance of the
                        // activity. It replaces the value read from the "password" extra.
                        NoteViewEditorActivity.sharedPath = (String) message.obj;
                        break;
                    }
                default:
                    break;
            }
        }
    };
    public boolean isEditing = false;
    private boolean autoSave = true;
    private boolean isRestored = false;
    private Uri pendingUri = null;
    private AbsListView.OnScrollListener gridScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change, including a change to idle, clears isFirstScroll.
            NoteViewEditorActivity.this.isFirstScroll = false;
            switch (scrollState) {
                case 0:
                    {
                        // Scrolling stopped: load thumbnails of visible pages not loaded yet
                        NoteViewEditorActivity.this.isScrollIdle = true;
                        // Both ends are inclusive: first 2 and last 5 check positions 2, 3, 4 and
                        // 5. A load task starts only when at least one of them has no thumbnail
                        // yet.
                        int firstVisiblePosition = view.getFirstVisiblePosition();
                        int lastVisiblePosition = view.getLastVisiblePosition();
                        ArrayList<Integer> list = new ArrayList<>();
                        for (; firstVisiblePosition <= lastVisiblePosition; firstVisiblePosition++) {
                            if (!NoteViewEditorActivity.this.isThumbnailLoaded(firstVisiblePosition)) {
                                list.add(Integer.valueOf(firstVisiblePosition));
                            }
                        }
                        if (list.size() > 0) {
                            Integer[] integers = list.toArray(new Integer[list.size()]);
                            new ThumbnailLoadTask().execute(integers);
                        }
                        break;
                    }
                default:
                    {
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
            int currentIndex = NoteViewEditorActivity.this.slideIndex;
            if (NoteViewEditorActivity.this.noteDocument != null) {
                NoteViewEditorActivity.this.previousSlideBitmap = NoteViewEditorActivity.this.noteDocument
                        .getPage(currentIndex).getContentBitmap(false, 1);
            }
            // The last page wraps to page 0, so playback loops for as long as this runnable stays
            // posted. With pageCount 4, slideIndex 3 becomes 0 and the next slide shown is the
            // first page.
            if (NoteViewEditorActivity.this.slideIndex == NoteViewEditorActivity.this.pageCount - 1) {
                NoteViewEditorActivity.this.slideIndex = 0;
            } else {
                // An index outside 0 to pageCount - 2 returns before the repost at the end, which
                // stops the slideshow without animating another slide.
                if (NoteViewEditorActivity.this.slideIndex >= NoteViewEditorActivity.this.pageCount - 1
                        || NoteViewEditorActivity.this.slideIndex < 0) {
                    return;
                }
                NoteViewEditorActivity.this.slideIndex++;
            }
            if (NoteViewEditorActivity.this.slideIndex >= 0) {
                NoteViewEditorActivity.this.nextSlideBitmap = NoteViewEditorActivity.this.noteDocument
                        .getPage(NoteViewEditorActivity.this.slideIndex).getContentBitmap(false, 1);
                NoteViewEditorActivity.this.nextSlideBackgroundName = NoteViewEditorActivity.this.noteDocument
                        .getPage(NoteViewEditorActivity.this.slideIndex).getBackgroundName();
                // Backgrounds named with the "R.drawable." prefix are app resources looked up by
                // name, so no background bitmap is loaded for them and nextSlideBackground keeps
                // its earlier value.
                if (!TextUtils.isEmpty(NoteViewEditorActivity.this.nextSlideBackgroundName)
                        && NoteViewEditorActivity.this.nextSlideBackgroundName.startsWith("R.drawable.")) {
                    NoteViewEditorActivity.this.nextSlideHasResourceBackground = true;
                } else {
                    NoteViewEditorActivity.this.nextSlideHasResourceBackground = false;
                    // The true variant is tried first; a null or recycled result falls back to the
                    // false variant.
                    NoteViewEditorActivity.this.nextSlideBackground = NoteViewEditorActivity.this.noteDocument
                            .getPage(NoteViewEditorActivity.this.slideIndex).getBackgroundBitmap(true, 1);
                    if (NoteViewEditorActivity.this.nextSlideBackground == null
                            || NoteViewEditorActivity.this.nextSlideBackground.isRecycled()) {
                        NoteViewEditorActivity.this.nextSlideBackground = NoteViewEditorActivity.this.noteDocument
                                .getPage(NoteViewEditorActivity.this.slideIndex).getBackgroundBitmap(false, 1);
                    }
                }
            } else {
                NoteViewEditorActivity.this.nextSlideBitmap = NoteViewEditorActivity.this.noteDocument
                        .getPage(NoteViewEditorActivity.this.slideIndex).getContentBitmap(false, 1);
                NoteViewEditorActivity.this.slideIndex++;
            }
            NoteViewEditorActivity.this.previousSlideView.setVisibility(View.VISIBLE);
            NoteViewEditorActivity.this.previousSlideView.setAlpha(1.0F);
            NoteViewEditorActivity.this.previousSlideView.setImageBitmap(NoteViewEditorActivity.this.previousSlideBitmap);
            // The background is cleared first, so if this page has no background, or neither
            // bitmap variant can be loaded, the previous slide's background does not remain behind
            // it.
            NoteViewEditorActivity.this.previousSlideView.setBackground(null);
            if (NoteViewEditorActivity.this.previousSlideView != null) {
                String backgroundName = NoteViewEditorActivity.this.noteDocument.getPage(currentIndex).getBackgroundName();
                if (!TextUtils.isEmpty(backgroundName) && backgroundName.startsWith("R.drawable.")) {
                    NoteViewEditorActivity.this.previousSlideView
                            .setBackgroundResource(NotesApplication.getInstance().getDrawableId(backgroundName));
                } else {
                    Bitmap bitmap = NoteViewEditorActivity.this.noteDocument.getPage(currentIndex)
                            .getBackgroundBitmap(true, 1);
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = NoteViewEditorActivity.this.noteDocument.getPage(currentIndex)
                                .getBackgroundBitmap(false, 1);
                    }
                    if (bitmap != null) {
                        NoteViewEditorActivity.this.previousSlideView.setBackground(new BitmapDrawable(bitmap));
                    }
                }
            }
            // nextSlideView starts fully transparent on top of previousSlideView.
            // startSlideAnimation takes the incoming view first and the outgoing view second.
            NoteViewEditorActivity.this.slideOverlayView.setVisibility(View.VISIBLE);
            NoteViewEditorActivity.this.nextSlideView.setVisibility(View.VISIBLE);
            NoteViewEditorActivity.this.nextSlideView.setAlpha(0.0F);
            NoteViewEditorActivity.this.nextSlideView.setImageBitmap(NoteViewEditorActivity.this.nextSlideBitmap);
            NoteViewEditorActivity.this.prepareSlideView(NoteViewEditorActivity.this.nextSlideView);
            NoteViewEditorActivity.this.startSlideAnimation(NoteViewEditorActivity.this.nextSlideView,
                    NoteViewEditorActivity.this.previousSlideView, NoteViewEditorActivity.animationType);
            // These stats are reported on every slide step, not once per press of the animation or
            // interval button.
            StatsReporter.reportResult(NoteViewEditorActivity.this, "preview_mode_animation_btn", "pass", 1);
            StatsReporter.reportUsage(NoteViewEditorActivity.this, 437, 42100, "preview_mode_animation_btn");
            StatsReporter.reportResult(NoteViewEditorActivity.this, "preview_mode_interval_btn", "pass", 1);
            StatsReporter.reportUsage(NoteViewEditorActivity.this, 437, 4299, "preview_mode_interval_btn");
            NoteViewEditorActivity.this.updatePlayIndicator();
            // playInterval is in seconds. A value of 3 reposts after 3000 ms, and this repeats
            // until the runnable is removed from the handler or an index check above returns.
            NoteViewEditorActivity.this.handler.postDelayed(NoteViewEditorActivity.this.slideshowRunnable,
                    NoteViewEditorActivity.this.playInterval * 1000);
        }
    };
    /**
     * Every broadcast delivered here saves the note with argument false. The intent contents are
     * not checked.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NoteViewEditorActivity.this.saveNote(false);
        }
    };

    public EditorToolView getEditorToolView() {
        return toolView;
    }

    /**
     * Throws IllegalArgumentException unless context is a ContextThemeWrapper, which an Activity
     * always is. Returns a new wrapper that applies CustomDialogTheme on top of the caller's
     * theme.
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
        busyIndicator = new OrientationManager(this);
        computeScreenSize();
        initViews();
        // This runs last in onCreate and overwrites the static sharedPath left by any earlier
        // instance. The value becomes null if the intent has no "password" extra.
        readPasswordExtra();
    }

    @Override
    protected void showTutorial() {
        // The tutorial shows unless this preference has been set to true. A missing preference
        // counts as false, so the tutorial shows on first use.
        if (!PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("tutorial_notevieweditor_never_show_again", false)) {
            refreshTask = new EditTutorial(this);
            refreshTask.show();
        }
    }

    private void readPasswordExtra() {
        sharedPath = getIntent().getStringExtra("password");
    }
}
