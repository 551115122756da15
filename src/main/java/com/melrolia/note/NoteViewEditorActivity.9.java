package com.melrolia.note;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.export.ExportTask;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.stats.StatsReporter;
import com.melrolia.note.tutorial.EditTutorial;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.TagView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ContactBox;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.component.TextDateBox;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteViewEditorActivity extends NoteBaseActivity implements
        TextWatcher, View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, PopupMenu.OnMenuItemClickListener, ActionListener,
        NoteListener, DragSortGridView.DragListener, EditLayout.OnStateChangedListener,
        EditorToolView.ItemClickListener, EditorToolView.ToolViewClickListener,
        PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
        ZoomPanelLayout.OnZoomChangeListener {
    private static int animationType;
    private static final int[] FONT_SIZES = { 3, 5, 8, 10, 12 };
    private int selectedIndex;
    private NotePage selectedPage;
    private EditLayout editLayout;
    private RelativeLayout pageContainer;
    private AnchorPopupWindow eraserPanel;
    private AnchorPopupWindow clipboardPopup;
    private AnchorPopupWindow brushPanel;
    private PageZoomView pageZoomView;
    private TextView titleView;
    private ImageView actionBarButton;
    private MyEditText titleEditText;
    private MyEditText editText;
    private ObjectLayout objectLayout;
    private BrushView brushView;
    private View bottomBar;
    private DragSortGridView pageGrid;
    private NoteGridAdapter pageAdapter;
    private Canvas brushCanvas;
    private ViewModeTopView viewModeTopView;
    private Note2 noteDocument;
    private ArrayList<NotePage> pageList;
    private NotePage currentNotePage;
    private ExportTask exporter;
    private ImageTextView playButton;
    private ImageTextView stopButton;
    private ImageTextView imageTextView;
    private ImageView addButton;
    private ImageView playIcon;
    private VoiceRecordView attachmentPanel;
    private FrameLayout overlayFrame;
    private EditorToolView toolView;
    private int displayWidth;
    private int displayHeight;
    private ActionManager actionDispatcher;
    private EditTutorial refreshTask;
    private ImageView animView;
    private String backgroundName;
    private Bitmap backgroundBitmap;
    private String notePath;
    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> selectedPaths = null;
    private int mode = -1;
    private boolean dirty = false;
    private int[] pageSize = new int[] { 1080, 1311 };
    private int backgroundId = -1;
    private int backgroundType = -1;
    /**
     * This is read as a zero-based index once pages are loaded.
     */
    private int currentPage = 1;
    private int pageCount = 0;
    private int lastCursorPosition = -1;
    private ExportTask.ExportType exportFormat = ExportTask.ExportType.EXP_PDF;
    private int dragIndex = -1;
    private long noteId = 0;
    private boolean isPreviewMode = false;
    private boolean pendingRefresh = false;
    /**
     * Starts true and is changed only through setEditable2.
     */
    private boolean ignoreTextChange = true;
    private boolean animating = false;
    private boolean canEdit = true;
    private boolean finishAfterSave = false;
    private boolean useResourceBackground = false;
    private String[] animationNames = { "animation_fade_in", "animation_rotate",
            "animation_from_left", "animation_from_right",
            "animation_from_top", "animation_from_bottom" };
    /**
     * This array runs parallel to animationNames, one code per play type.
     */
    private int[] animationCodes = { 417, 418, 419, 4110, 4111, 4112 };
    private boolean hasSharePending = false;
    private OrientationManager busyIndicator = null;
    private boolean configChanged = false;
    private boolean isPausedState = false;
    private boolean isSlideshowRunning = false;

    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    /**
     * index must be valid in pageList.
     */
    @Override
    public void selectPage(int index){
        selectedIndex = index;
        selectedPage = pageList.get(index);
    }

    /**
     * The list is reloaded before the adapter is notified, so the grid redraws from the moved
     * order.
     */
    @Override
    public void movePage(int from, int to) {
        actionDispatcher.perform(ActionType.NOTE_DATA_MOVESCREEN, from, to, selectedPage);
        reloadNoteList();
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the page is dropped onto itself. If the target was the current page,
     * currentPage follows the swap to selectedIndex.
     */
    @Override
    public void swapPage(int index) {
        if (selectedIndex != index) {
            attachmentPanel.addTag(selectedIndex + 1,
                    TagView.EditOp.SWAP_PAGE, index + 1);
            if (index == currentPage) {
                currentPage = selectedIndex;
            }
            switchPage(true, index);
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
     * The zoom panel is one third of the content size, and the touch point is scaled by the same
     * third. Both ratios are divided by width. For example, width 300, x 600 and y 900 give
     * offsets 200 and 300, so the ratios are about 0.667 and 1.0.
     */
    @Override
    public void showZoomPanel(float width, float x, float y) {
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
     * Returns 0 when the overlay is gone, because the top bar takes no space then.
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
     * If no pages are left, the note's files and its provider row are deleted and message 2 is
     * sent. Otherwise currentPage is clamped to the last page before that page is opened. If
     * opening fails, message 3 is sent.
     */
    private void reloadPages() {
        this.pageCount = this.noteDocument.getPageCount();

        if (this.pageCount == 0) {
            deleteNoteByPath(this.notePath);
            this.uiHandler.sendEmptyMessage(2);
        } else {
            // With pageCount at least 1, this loop ends at pageCount - 1 at most. For example,
            // currentPage 5 with 3 pages becomes 2.
            while (currentPage >= pageCount) {
                currentPage--;
                if (currentPage < 0) {
                    currentPage = 0;
                }
            }
            refreshEditor();
            if (!openPage(currentPage, false)) {
                this.uiHandler.sendEmptyMessage(3);
            } else {
                // Tags number pages from 1, while currentPage counts from 0.
                attachmentPanel.addTag(currentPage + 1,
                        TagView.EditOp.SWITCH_PAGE, null);

                updatePageNav();
                updateEditState();
            }
        }
    }

    /**
     * An empty or null path does nothing. The files are deleted before the row, and only the first
     * row whose note column matches the path with type 0 is removed. Exceptions are printed and
     * not rethrown, and the cursor is always closed.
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

    /**
     * Does nothing when there is no content editor.
     */
    public void setCursorAt(MotionEvent event) {
        if (editText != null) {
            int index = editText.getOffsetAt(event.getX(),event.getY());
            editText.setSelection(index);
        }
    }

    /**
     * A null pageList stays null. Only a list that already exists is refreshed from the document.
     */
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
                if (preview != null) {
                    String uid = this.pageAdapter.getItems().get(position).getUid();
                    if (!TextUtils.isEmpty(uid)
                            && uid.startsWith("R.drawable.")) {
                        ((ImageView) gridItem).setBackgroundResource(NotesApplication.getInstance().getResourceId(uid));
                        ((ImageView) gridItem).setImageBitmap(preview);
                        return true;
                    }

                    Bitmap thumbnail = this.pageAdapter.getItems().get(position)
                            .getThumbnail(true, 4);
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

    /**
     * Without an adapter, only the page list is reloaded.
     */
    private void refreshGrid() {
        this.reloadNoteList();

        if (this.pageAdapter != null) {
            this.pageAdapter.notifyDataSetChanged();
            this.pageGrid.smoothScrollToPosition(currentPage);
        }
    }

    /**
     * Only modes 0, 1, 3 and 4 count as editable. The initial -1 and mode 2 do not.
     */
    private boolean isModeEditable() {
        return mode == 0 || mode == 3 || mode == 4 || mode == 1;
    }

    @Override
    protected void onPrepareContent() {
        super.onPrepareContent();
        hidePopups();
    }

    /**
     * When there are edits, finishAfterSave makes the activity finish after saving instead of now.
     * The tool state is collapsed and the toolbars closed before the save begins.
     */
    @Override
    public void handleBack() {
        if (isEdited()) {
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
            }
            finishAfterSave = true;
            swapToolState(getToolMode(), 0);
            closeToolbars();
            saveNote();
        } else {
            finish();
        }
    }

    /**
     * Plays the page-change animation for transitionType 0 to 5, in the same order as
     * animationNames: fade, rotate, from left, from right, from top, from bottom. In every case
     * the new view starts halfway through the old view's animation, so the two overlap. Any other
     * value builds an empty set, which is never started.
     */
    private void playTransition(final Object newView, Object oldView,
            int transitionType) {
        AnimatorSet transitionSet = new AnimatorSet();
        ObjectAnimator oldAnim, newAnim;
        oldAnim = null;

        switch (transitionType) {
        // Fade: the old view fades out over 600 ms and the new view fades in from 300 ms, so the
        // whole change takes 900 ms.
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
        // Rotate: the old view spins to 320 degrees while shrinking and fading over 800 ms. The
        // new view reverses this from 400 ms, for 1200 ms in total.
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
        // The old view slides right by the layout width while the new one enters from one width to
        // the left; the timing is the same as the fade.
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
        // This mirrors case 2: the old view leaves to the left and the new view enters from the
        // right.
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
        // The vertical slides use the layout height in place of the width. Here the old view moves
        // down and the new view drops in from above.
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
        // This listener is attached only to oldAnim. When it ends, it puts animView back to zero
        // offset, unit scale and no rotation, then hides it, so the next transition starts from a
        // neutral view. The default case leaves oldAnim null and adds no listener.
        if (oldAnim != null) {
            oldAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    animView.setX(0);
                    animView.setY(0);
                    animView.setScaleX(1);
                    animView.setScaleY(1);
                    animView.setRotation(0);
                    animView.setVisibility(View.GONE);
                }
            });
        }
        if (transitionSet.getChildAnimations().size() > 0) {
            transitionSet.start();
        }
    }

    /**
     * The old background is cleared first. A resource background takes precedence, and a recycled
     * bitmap leaves the view with no background.
     */
    private void applyBackground(ImageView view) {
        view.setVisibility(View.VISIBLE);
        view.setBackground(null);

        if (useResourceBackground) {
            view.setBackgroundResource(NotesApplication.getInstance().getResourceId(backgroundName));
        } else if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            view.setBackground(new BitmapDrawable(backgroundBitmap));
        }
    }

    /**
     * Unlike reloadPages, this resets an out-of-range currentPage to the first page, not the last.
     * After a successful open it scrolls the grid one item past the current page.
     */
    private void refreshPagesAfterInsert() {
        pageCount = noteDocument.getPageCount();

        if (pageCount == 0) {
            deleteNoteByPath(notePath);
            uiHandler.sendEmptyMessage(2);
        } else {

            if (pageCount < currentPage + 1) {
                currentPage = 0;
                pageGrid.scrollToItem(currentPage);
            }
            refreshEditor();

            if (!openPage(currentPage, false)) {
                uiHandler.sendEmptyMessage(3);
            } else {
                pageGrid.scrollToItem(currentPage + 1);
                updatePageNav();
            }
        }

    }

    /**
     * Only a tutorial that is showing is replaced, by a fresh instance shown under the new
     * configuration.
     */
    private void resetRefreshTask() {
        if (refreshTask != null) {
            if (refreshTask.isShowing()) {
                refreshTask.dismiss();

                refreshTask = new EditTutorial(this);
                refreshTask.show();
            }
        }
    }

    /**
     * busyIndicator is unlocked here only when AppFlags is disabled. Otherwise the editor enters
     * preview mode and goes through saveOrDiscard.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        busyIndicator.lock();

        resetRefreshTask();

        updateFullscreenFlag();
        computeScreenSize();

        hasSharePending = false;
        // The slideshow flag follows the paused state across the configuration change.
        if (isPausedState) {
            isSlideshowRunning = true;
        } else {
            isSlideshowRunning = false;
        }

        // hide expand tool bar
        swapToolState(getToolMode(), 0);
        closeToolbars();

        toolView.releasePopups();
        toolView.setVisibility(View.INVISIBLE);
        if (viewModeTopView != null) {// dismiss playType dialog
            viewModeTopView.dismissAll();
        }
        // The eraser and brush panels are dropped only if they are showing. The clipboard popup is
        // always dropped.
        if (eraserPanel != null && eraserPanel.isShowing()) {
            eraserPanel.dismiss();
            eraserPanel = null;
        }
        if (brushPanel != null && brushPanel.isShowing()) {
            brushPanel.dismiss();
            brushPanel = null;
        }
        if (clipboardPopup != null) {
            if (clipboardPopup.isShowing()) {
                clipboardPopup.dismiss();
            }
            clipboardPopup = null;
        }

        // reset object
        List<NoteObjectView> objs = objectLayout.getObjList();
        // Date and contact boxes rebuild their views for the new configuration, and text boxes
        // commit any pending resize.
        for (int i = 0; i < objs.size(); i++) {
            NoteObjectView obj = objs.get(i);
            if (obj instanceof TextDateBox) {
                TextDateBox box = (TextDateBox) obj;
                box.initViews();
            }
            if (obj instanceof ContactBox) {
                ContactBox box = (ContactBox) obj;
                box.initViews();
            }
            if (obj instanceof TextBox) {
                TextBox box = (TextBox) obj;
                box.commitResize();
            }
        }

        removeDialog(1);
        removeDialog(2);
        removeDialog(3);
        removeDialog(4);
        removeDialog(5);
        removeDialog(6);
        removeDialog(7);
        removeDialog(8);
        removeDialog(11);
        removeDialog(12);
        removeDialog(13);
        removeDialog(10);
        removeDialog(9);

        attachmentPanel.dismissDialogs();
        toolView.dismissEraseDialog();

        titleView.setHint(R.string.fih_notepad_title_hint);
        invalidateOptionsMenu();
        // get hint content by type
        if (currentNotePage != null && titleEditText != null) {
            titleEditText.setHint(currentNotePage.getKind());
        }
        objectLayout.refreshTextContent();
        objectLayout.confirmEdit();
        hidePopups();
        File file = null;
        String path = attachmentPanel.getFilePath();
        if (path != null && !path.isEmpty()) {
            file = new File(path);
        }
        // The play icon is shown only when the attachment path names an existing regular file.
        if (file != null && file.isFile() && file.exists()) {
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.note_play);
        } else {
            playIcon.setVisibility(View.INVISIBLE);
        }

        if (imageTextView != null) {
            imageTextView.setText(expandTitleIds[ViewModeTopView.getPlayType()]);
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

        // This is set before initViews or the save starts, so both see that a configuration change
        // is in progress.
        configChanged = true;

        if (!AppFlags.isEnabled()) {
            busyIndicator.unlock();
            initViews();
        } else {
            showProgress();
            isPreviewMode = true;
            saveOrDiscard();
        }
    }

    /**
     * The tag is added before the page is removed, while currentPage still names it. If this
     * removes the last page, the note's tags are deleted and both AppFlags are cleared.
     * reloadPages then deletes the note itself.
     */
    private void deletePage() {
        attachmentPanel.addTag(currentPage + 1,
                TagView.EditOp.DELETE_PAGE, null);
        actionDispatcher.perform(ActionType.NOTE_DATA_REMOVESCREEN, currentPage, noteDocument.getPage(currentPage));
        if (noteDocument.getPageCount() == 0) {
            deleteTagsForNote(noteId);
            AppFlags.setDebug(false);
            AppFlags.setEnabled(false);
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
        // note_id is a long, so the where clause it is joined into can only hold digits and a
        // minus sign.
        Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI,"tag_and_note");
        String where = "note_id="+ note_id;
        getContentResolver().delete(uri, where, null);
    }

    /**
     * playType indexes animationNames, animationCodes and the expand arrays, so it must be between
     * 0 and 5. animationType is static, so the choice is shared by every instance. On API 21 and
     * later the normal icon is used; earlier versions use the selected one.
     */
    @Override
    public void applyPlayType(int playType){
        animationType = playType;
        viewModeTopView.setPlayType(playType);
        if (Build.VERSION.SDK_INT >= 21) {
            imageTextView.setImageResource(expandIconsNormal[playType]);
        } else {
            imageTextView.setImageResource(expandIconsSelected[playType]);
        }
        imageTextView.setText(expandTitleIds[playType]);
        StatsReporter.logEvent(this, animationNames[playType], animationNames[playType], 1);
        StatsReporter.logCode(this, 437, animationCodes[playType], animationNames[playType]);
    }

    public void setEditable2(boolean flag) {
        this.ignoreTextChange = flag;
    }
}
