package com.melrolia.note;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.export.ExportTask;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.note3.store.BitmapLoader;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.template.TemplatePaths;
import com.melrolia.note.template.TemplateResources;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.NavigationBarUtils;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.ClipboardView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.TagView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Note view editor activity.
 * The activity supports multi-page note viewing and editing.
 */
public class NoteViewEditorActivity extends NoteBaseActivity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener, DragSortGridView.DragListener,
        EditLayout.OnStateChangedListener, EditorToolView.ItemClickListener, EditorToolView.ToolViewClickListener,
        PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
        ZoomPanelLayout.OnZoomChangeListener {

    /**
     * Static, so it is shared by every instance of this activity. On back, a temporary note's file
     * is deleted only when this is non-null and non-empty.
     */
    private static String sharedPath;

    private static final String TAG = NoteViewEditorActivity.class.getSimpleName();

    private static final int[] FONT_SIZES = {3, 5, 8, 10, 12};

    /****************************************
     * ui
     ****************************************/
    private EditLayout editLayout;
    private RelativeLayout pageContainer;
    private HandWriteView handWriteView;
    private AnchorPopupWindow brushPanel;
    private AnchorPopupWindow eraserPanel;              // Voice recorder panel
    private AnchorPopupWindow clipboardPopup;
    private ClipboardView clipboardPanel;
    private ZoomPanelLayout zoomPanel;
    private PageZoomView pageZoomView;
    private TextView titleView;
    private MyEditText editText;
    private ObjectLayout objectLayout;
    private BrushView brushView;
    private View bottomBar;
    private DragSortGridView pageGrid;
    private ProgressDialog progressDialog;
    private NoteGridAdapter pageAdapter;
    private Bitmap brushBitmap;
    private Canvas brushCanvas;

    /****************************************
     * model
     ****************************************/
    private Note2 noteDocument;
    private NotePage currentPage3;
    private ArrayList<NoteElement> elementList;
    private ExportTask exporter;

    private ImageTextView playButton;
    private ImageTextView stopButton;
    private ImageView playIcon;
    private ImageView deleteIcon;
    private ImageView brushIcon;
    private ImageView deleteButton;
    private ImageView moreIcon;
    private VoiceRecordView attachmentPanel;
    private TextSwitcher pageIndicator;
    private FrameLayout overlayFrame;
    private RelativeLayout bottomBar2;
    private EditorToolView toolView;
    private boolean hasFilePath;
    private String notePath;
    private String noteName;
    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> selectedPaths = null;
    /**
     * Action run by handlePendingAction after the page is stored, with -1 meaning none. 0 is next
     * page, 1 previous, 2 add page, 3 clears only, 4 go to dragIndex, 5 share, 6 export, 7 add
     * blank page. While it is 7 the back key is swallowed.
     */
    private int pendingAction = -1;
    /**
     * 3 selects pages to share; any other value shares the note directly.
     */
    private int shareType = 3;
    private int mode = -1;
    private int pageColorIndex = -1;
    private boolean flagOne = false;

    /****************************************
     * runtime state
     ****************************************/
    private int currentPage = 1;
    /**
     * Page total read from the document. currentPage is a zero-based index below it, as goToPage's
     * position - 1 and the currentPage + 1 tags show.
     */
    private int pageCount = 0;
    private int lastCursorPosition = -1;
    private ExportTask.ExportType exportFormat = ExportTask.ExportType.EXP_PDF;
    /**
     * Target page for pending action 4.
     */
    private int dragIndex = -1;
    private boolean hasUnsavedChanges = false;
    private boolean isPreviewMode = false;
    private boolean hasAttachment = false;
    private boolean animating = false;
    private boolean autoSave = false;
    /**
     * Cleared only around the programmatic setText in addBlankPage.
     */
    private boolean ignoreTextChange = true;
    private boolean pendingRefresh = false;
    private boolean flagTwo = true;
    private boolean canEdit = true;
    private boolean backgroundChanging = false;
    private boolean addingPage = false;
    private boolean autoTagOnReturn = false;

    /**
     * View holder
     */
    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    /**
     * The exit switch runs before the entry switch, so a transition from a state to itself ends
     * with that state's views set up again.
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
                brushIcon.setVisibility(View.GONE);
                deleteIcon.setVisibility(View.GONE);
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
                brushIcon.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The tool view is told of every transition, including ones neither switch handles.
        if(toolView != null){
            toolView.setToolMode(from,to);
        }
    }

    /**
     * Returns true only when the bottom bar was visible and has just been hidden.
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
     * the tool panel and finally the debug flag. If none matches, the key reaches super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pendingAction == 7) return res;
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
                return res;
            } else if (isToolPanelShowing()) {
                swapToolState(getToolState(), 0);
                exitToolMode();
                saveNote();
                return res;
            }
            if (AppFlags.isDebug()) {
                AppFlags.setEnabled(true);
                saveNote();
                return res;
            }
            // Back on a temporary note deletes its file and then falls through to the default back
            // handling.
            if(isNoteTemporary() && sharedPath != null && !sharedPath.isEmpty()){
                FileEncryptor.deleteFile(notePath);
            }
        }
        // DEL always returns true and never reaches super. The input style is reset only when the
        // field is empty and the cursor sits at 0.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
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
     * Without a document the text size falls back to 20.
     */
    private void resetInputStyle() {
        int textSize;
        if (noteDocument != null) {
            textSize = noteDocument.getPageIndex();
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
     * Marks preview mode and hides the handwriting buttons before the save or discard decision
     * runs.
     */
    private void saveNote() {
        BitmapLoader bl = new BitmapLoader();
        bl.evictBitmap(notePath);
        isPreviewMode = true;
        if(deleteButton.getVisibility() == View.VISIBLE){
            deleteButton.setVisibility(View.GONE);
            brushIcon.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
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
     * The dialog is created on first use and reused afterwards.
     */
    private void showProgress() {
        if(progressDialog == null){
            progressDialog = createProgressDialog();
        }
        progressDialog.show();
    }

    /**
     * dismiss can throw once the activity window is gone, so the exception is only logged.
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
     * A blank title is replaced by a generated one, which is written back to the view as well.
     */
    private void saveTitle() {
        //save title
        String title = titleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = generateDefaultTitle();
            titleView.setText(title);
        }
        if (!title.equals(noteDocument.getPath())) {
            noteDocument.setTitle(title);
            AppFlags.setEnabled(true);
        }
    }

    private void saveTags() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            noteDocument.setAttachments(selectedPaths);
        }

        AppFlags.setEnabled(true);
    }

    /**
     * This always returns true. The document is locked only when the recording path names an
     * existing regular file.
     */
    private boolean prepareSave() {
        //hide soft input
        final InputMethodManager immSaveAndFinish = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (immSaveAndFinish.isActive()) {
            immSaveAndFinish.hideSoftInputFromWindow(editLayout.getEditText().getWindowToken(), 0);
        }

        if (hasAttachment) {
            noteDocument.setModified(true);
        } else {
            noteDocument.setModified(false);
        }

        File recordFile = null;
        String recordPath = attachmentPanel.getFilePath();
        if(recordPath != null && !recordPath.isEmpty()){
            recordFile = new File(recordPath);
        }

        if (recordFile != null && recordFile.isFile() && recordFile.exists()) {
            hasFilePath = true;
            noteDocument.setLocked(true);
            noteDocument.setAttachments(attachmentPanel.getAutoTags());
            noteDocument.setAttachments(attachmentPanel.getManualTags());
        } else {
            hasFilePath = false;
            noteDocument.setLocked(false);
        }

        // The document is renamed to the current epoch milliseconds as a decimal string, such as
        // "1700000000000".
        final String temp = String.valueOf(System.currentTimeMillis());
        noteDocument.rename(temp);
        return true;
    }

    /**
     * Stores the current page's handwriting and background, then runs the pending action.
     */
    private boolean saveHandwriting() {
        boolean res = true;
        if (AppFlags.isDebug() || currentPage3 == null || !currentPage3.isEmpty()) {
            // A blank brush layer removes only the first scrawl element found on the page.
            if (editLayout.getBrushView().isBlank()) {
                elementList = currentPage3.getElements();
                NoteElement scrawl = null;
                for (NoteElement element : elementList) {
                    if (element.getType() == NoteType.NOTE_SCRAWL) {
                        scrawl = element;
                        break;
                    }
                }
                if (scrawl != null) {
                    currentPage3.removeElement(scrawl);
                }
            } else if (editLayout.getBrushView().hasUnsavedChanges() || AppFlags.isEnabled()) {
                NoteElement scrawl = NoteFactory.createElement(noteDocument, NoteType.NOTE_SCRAWL);
                scrawl.setImage(editLayout.getBrushView().getBitmap());
                currentPage3.addElement(scrawl);
            }
            currentPage3.setBackground(editLayout.getScreenShot());
            // The current page is unmarked before the flush so it is not flushed again from the
            // dirty set.
            unmarkScreenDirty(currentPage);
            flushDirtyScreens();
            AppFlags.setDebug(false);
            handlePendingAction();
        } else {
            res = false;
            handlePendingAction();
        }
        return res;
    }

    /**
     * The title is always saved. Tags and the save task run only when the modified flag is set.
     */
    private void saveAndFinish() {
        saveTitle();
        // only save when the note was modified
        if (AppFlags.isEnabled()) {
            prepareSave();
            saveTags();
            new SaveNoteTask().execute();
        } else {
            updateEditState();
        }
    }

    /**
     * Most cases reset pendingAction before switchPage runs, so the back-key guard on 7 is lifted
     * before the page changes. The page grid is refreshed after every case, including none.
     */
    private void handlePendingAction() {
        switch (pendingAction) {
            case 0:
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
                // The drag target is compared with the current page to choose the slide direction.
                // A target equal to the current page slides forward.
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
     * Screenshots the content area into a reused bitmap, lays it over the page as moreIcon, loads
     * the new page underneath, then slides both across together for 300 ms. Forward with a
     * 1080-pixel-wide screen: the new content moves from x=1080 to 0 while the snapshot moves from
     * 0 to -1080. Backward mirrors this: content from -1080 to 0 and snapshot from 0 to 1080.
     */
    private void switchPage(final boolean forward, final boolean addPage, final boolean keepType) {
        float[] checker = {0f, 1f};
        float[] content = {0f, 1f};

        View contentArea = findViewById(R.id.content_area);
        //take screen shot
        if (brushBitmap == null) {
            brushBitmap = Bitmap.createBitmap(contentArea.getWidth(), contentArea.getHeight(), Bitmap.Config.RGB_565);
            brushCanvas = new Canvas(brushBitmap);
        } else {
            brushCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        contentArea.draw(brushCanvas);

        if (moreIcon == null) {
            moreIcon = new ImageView(this);
        }
        moreIcon.setImageBitmap(brushBitmap);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        moreIcon.setLayoutParams(params);
        // The overlay is detached from pageContainer and from any other parent before addView,
        // because adding a view that still has a parent throws.
        pageContainer.removeView(moreIcon);
        if (moreIcon.getParent() != null) {
            ((ViewGroup) moreIcon.getParent()).removeView(moreIcon);
        }
        pageContainer.addView(moreIcon);
        refreshEditor();

        if (addPage) {
            if (autoSave) {
                autoSave = false;
                addNewPage(TemplatePaths.getAssetPath(mode, pageColorIndex));
            } else {
                addNewPage("/assets/Notebook_8/");
            }
            if (currentPage != (pageCount - 1)) {
                attachmentPanel.addTag(currentPage + 1, TagView.EditOp.ADD_PAGE, true);
            } else {
                attachmentPanel.addTag(currentPage + 1, TagView.EditOp.ADD_PAGE, false);
            }
        } else {
            // When the page cannot be opened, message 3 is posted and no slide animation runs.
            if (!openPage(currentPage, keepType)) {
                uiHandler.sendEmptyMessage(3);
                return;
            }
            attachmentPanel.addTag(currentPage + 1, TagView.EditOp.SWITCH_PAGE, null);
        }

        if (addingPage) {
            addingPage = false;
        }

        if (forward) {
            checker[0] = 0f;
            checker[1] = -1f;

            content[0] = 1f;
            content[1] = 0f;
        } else {
            checker[0] = 0f;
            checker[1] = 1f;

            content[0] = -1f;
            content[1] = 0f;
        }

        final float size = getResources().getDisplayMetrics().widthPixels;
        ValueAnimator referrer = ValueAnimator.ofFloat(content[0], content[1]);

        referrer.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                contentArea.setTranslationX(ratio * size);
            }
        });

        referrer.addListener(new AnimatorListenerAdapter() {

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

        ValueAnimator rendar = ValueAnimator.ofFloat(checker[0], checker[1]);

        rendar.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();
                moreIcon.setTranslationX(ratio * size);
            }
        });

        rendar.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The snapshot overlay is removed only when its own animation ends.
                pageContainer.removeView(moreIcon);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(300);
        animatorSet.playTogether(referrer, rendar);
        animatorSet.start();
    }

    /**
     * DefaultOn is set only for the duration of the editor reset.
     */
    protected void refreshEditor() {
        AppFlags.setDefaultOn(true);
        editLayout.reset();
        if(pageZoomView != null && pageZoomView.getVisibility() == View.VISIBLE) pageZoomView.setVisibility(View.GONE);
        AppFlags.setDefaultOn(false);

        // An eraser left on over a blank brush layer in state 2 is switched off, and state 2 is
        // applied again.
        if(editLayout.getState() == 2 && brushView.getEraserEnable() && brushView.isBlank()){
            brushView.setEarser(false);
            editLayout.setState(2);
        }

        if(editLayout.getEditText() != null) CommonUtils.hideSoftInput(NoteViewEditorActivity.this,editLayout.getEditText());
        toolView.dismissPopups();
    }

    /**
     * The note is discarded only when all five hold: blank page, empty title, no recording, at
     * most one page and no modification.
     */
    private void saveOrDiscard() {
        hidePopups();

        if (editLayout.isBlank() && titleView.getText().length() <= 0 && attachmentPanel.getFilePath() == null && pageCount <= 1 && !AppFlags.isEnabled()) {
            //no content, no attachment, empty title and no modification: nothing to save
            ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_content_empty);
            uiHandler.sendEmptyMessage(4);
            return;
        }

        saveHandwriting();
        saveAndFinish();
    }

    /**
     * The template title is prefixed only when mode indexes templateTitleIds. Otherwise the
     * timestamp alone is used before a unique suffix is added.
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
     * Collects titles in the folder that begin with the prefix plus "_", then returns the first
     * free two-digit suffix. For prefix "X", if "X_01" exists the result is "X_02". Past 99 the
     * suffix grows to three digits, as in "X_100".
     */
    private String makeUniqueTitle(String title) {
        long folderId = 0;
        Cursor c = null;
        title = title + "_";
        ArrayList<String> titleList = new ArrayList<String>();
        try {
            Intent intent = getIntent();
            // Without an intent or extra, the query uses folder 0.
            if (intent != null) folderId = intent.getLongExtra("folder_id", 0);
            // In LIKE, "_" also matches any single character, so extra rows may come back. The
            // exact contains check below still decides which suffix is free.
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
        if (!(selStart != -1 && selEnd != -1 || selStart <= selEnd)) {
            Log.e(TAG, "BUG: invalid selection position, ignore");
            return;
        }

        int pos;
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
        // The cursor moves one past the insert position whatever the text length, so inserting
        // "ab" at 3 leaves it at 4.
        pos++;
        // setSelection can throw when pos is past the new text length. The exception is only
        // logged.
        try {
            editText.setSelection(pos);
        }catch (Exception e){
            e.printStackTrace();
        }
        // This becomes 0 when there was no selection (selStart -1).
        lastCursorPosition = selStart + 1;
    }

    /**
     * Moves to the page at the given 1-based position.
     */
    public void goToPage(int position) {
        if(!isNoteTemporary() || stopButton.getVisibility() == View.VISIBLE){
            return;
        }
        if(position < 0 || position > pageCount){
            return;
        }
        int target = position - 1;
        if (target > currentPage) {
            turnToPage(true, target);
        } else if (target < currentPage) {
            turnToPage(false, target);
        }
    }
    /**
     * Returns the navigation bar height only on Lollipop and later, in portrait, with a navigation
     * bar. Otherwise it returns 0.
     */
    private static int getStatusBarOffset(Context context) {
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
    private void showTagPopup() {
        final int bottomHeight = bottomBar2.getHeight();
        int y = getStatusBarOffset(this) + bottomHeight;
        if (isNoteTemporary()) {
            attachmentPanel.setEmbeddedMode(true, currentPage + 1);
        } else {
            attachmentPanel.setEmbeddedMode(false, currentPage + 1);
            playIcon.clearAnimation();
            playIcon.setImageResource(R.drawable.note_record);
        }
        final int width;
        // In landscape with a navigation bar, the width is the screen width in pixels rather than
        // MATCH_PARENT.
        if (!NavigationBarUtils.hasNavigationBar() || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        // The panel is created once, so its width is fixed by the orientation at the first call.
        if (eraserPanel == null) {
            eraserPanel = new AnchorPopupWindow(attachmentPanel, width, WindowManager.LayoutParams.WRAP_CONTENT);
            eraserPanel.setOnDismissListener(new PopupWindow.OnDismissListener() {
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
        eraserPanel.showAtLocation(playIcon, Gravity.BOTTOM | Gravity.LEFT, 0, y);

        // Recording starts or stops automatically only when autoTagOnReturn is set and the tool
        // panel is showing.
        if(autoTagOnReturn && isToolPanelShowing()){
            attachmentPanel.toggleRecording();
        }
    }

    /**
     * hide drop down panels above bottom navigation bar.
     */
    private void hidePopups() {
        if(attachmentPanel != null) attachmentPanel.stopCurrent();
        if (eraserPanel != null && eraserPanel.isShowing()) eraserPanel.dismiss();
        playIcon.clearAnimation();
        updatePlayIcon();
    }

    /****************************************
     * Add new blank page, related with page navigation
     ****************************************/
    public void addBlankPage() {
        pendingAction = 7;
        pageCount = noteDocument.getPageCount();
        autoSave = false;
        editLayout.setEditable(false);
        toolView.setEnabled(false);
        ignoreTextChange = false;
        editText.setText(currentPage3.getTitleText());
        ignoreTextChange = true;
        uiHandler.sendEmptyMessage(7);
    }

    /**
     * The count argument is ignored and the total is reread from the document. currentPage is
     * clamped to the last page, so with 3 pages left an index of 4 becomes 2.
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

}
