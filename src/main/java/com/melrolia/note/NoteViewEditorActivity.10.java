package com.melrolia.note;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.model2.PageHit;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.BackgroundEditor;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.TagView;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ContactBox;
import com.melrolia.note.view.component.ImageBox;
import com.melrolia.note.view.component.LocationTextBox;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.component.TextDateBox;
import com.melrolia.note.view.component.TimeDateBox;
import com.melrolia.note.view.component.WeatherBox;
import com.melrolia.note.view.text.MyEditText;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen for one note. User text edits go to ActionManager, and onNoteEvent applies the
 * resulting note events back to the page views, switching to the page each event names first.
 */
public class NoteViewEditorActivity extends NoteBaseActivity
        implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener, DragSortGridView.DragListener,
        EditLayout.OnStateChangedListener, EditorToolView.ItemClickListener,
        EditorToolView.ToolViewClickListener, PageZoomView.OnDragZoomListener,
        ViewModeTopView.OnPlayTypeChangeListener, ZoomPanelLayout.OnZoomChangeListener {

    private RelativeLayout pageContainer;
    private MyEditText editText;
    private ObjectLayout objectLayout;
    private BrushView brushView;
    private DragSortGridView pageGrid;
    private ProgressDialog progressDialog;
    private NoteGridAdapter pageAdapter;
    private Note2 noteDocument;
    private NotePage currentPage3;
    private VoiceRecordView attachmentPanel;
    private ActionManager actionDispatcher;
    private PageHit bitmapLoader;

    private String noteName;
    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> selectedPaths = null;
    private boolean isShowingTags = false;
    private boolean flagOne = false;
    private boolean dirty = false;
    private int currentPage = 1;
    private int pageCount = 0;
    private int lastCursorPosition = -1;
    /**
     * Caret position taken in beforeTextChanged, so it holds the position from before the current
     * edit. Used as an offset in enforceTitleLength and sent with every text update.
     */
    private int rotation = 0;
    private boolean hasUnsavedChanges = false;
    private boolean inEditMode = false;
    // false while the editor text is being set programmatically
    private boolean ignoreTextChange = true;
    private boolean pendingRefresh = false;
    private boolean backgroundChanging = false;
    private boolean addingPage = false;
    /**
     * Page indexes whose content must be rebuilt. The list never holds duplicates, and
     * flushDirtyScreens empties it.
     */
    private List<Integer> dirtyScreenIndexes = new ArrayList<Integer>();

    private String layoutKey = null;

    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    /**
     * Sends the editor text to the current page. With needUpdateUI it then reloads the text from
     * the page. Only a collapsed caret is restored; a range selection is lost.
     */
    public void refreshText(boolean needUpdateUI) {
        // The selection is read before setText, which replaces the content and resets the caret.
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();

        actionDispatcher.perform(ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR,
                currentPage3, (SpannableStringBuilder) editText.getText(),
                Integer.valueOf(rotation), Integer.valueOf(editText.getSelectionStart()),
                Integer.valueOf(currentPage), layoutKey);

        if (needUpdateUI) {
            // Lowered so that afterTextChanged skips the reload and does not send the same text
            // again.
            ignoreTextChange = false;
            editText.setText(currentPage3.getTitleText());
            if (selStart == selEnd && selStart != -1 && selEnd != -1) {
                editText.setSelection(selStart);
            }
            ignoreTextChange = true;
        }
    }

    /**
     * Type 1 inserts the date and type 2 the time. Type 0 only dispatches a permission request and
     * skips the insert below.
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
            // Inserts only at a collapsed caret. With a range selected, nothing changes. The
            // insert goes through afterTextChanged like a typed edit.
            if (selectionStart == selectionEnd
                    && selectionStart != -1
                    && selectionEnd != -1) {
                Editable edit = editText.getText();
                edit.insert(selectionStart, value);
            }
        }
    }

    /**
     * Applies a symbol action to the page text and reloads the editor from the page.
     */
    public void setTextSymbol(int editAction, int symbolValue, boolean valueToSet) {
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();
        actionDispatcher.perform(ActionType.SET_TEXT_SYMBLE, currentPage3, editAction, symbolValue, valueToSet, layoutKey);
        ignoreTextChange = false;
        editText.setText(currentPage3.getTitleText());
        if (selStart == selEnd && selStart != -1 && selEnd != -1) {
            // The action may shorten the text, so the old caret is clamped. setSelection throws
            // for an offset past the end.
            if (selStart > editText.getTextLength()) {
                selStart = editText.getTextLength();
            }
            editText.setSelection(selStart);
        }
        ignoreTextChange = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs only for user edits. Every programmatic setText here lowers ignoreTextChange first.
        if (ignoreTextChange) {
            // A true result means the title limit already rewrote the text, so this edit is not
            // sent on.
            if (!enforceTitleLength(s)) {
                if (!inEditMode) {
                    setTextBoxBackground(s);
                }

                if (isScreenAttached()) {
                    int selectionStart = editText.getSelectionStart();
                    Object result = null;
                    // One-shot: the next edit after hasUnsavedChanges is set uses
                    // lastCursorPosition (when not -1) in place of the live caret.
                    if (hasUnsavedChanges) {
                        hasUnsavedChanges = false;
                        if (lastCursorPosition != -1) {
                            selectionStart = lastCursorPosition;
                        }
                    }
                    result = actionDispatcher.perform(ActionType.NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR,
                            currentPage3, (SpannableStringBuilder) s, Integer.valueOf(rotation),
                            Integer.valueOf(selectionStart), Integer.valueOf(currentPage), layoutKey);
                    // A null result clears bitmapLoader, so the page and caret sync below is
                    // skipped.
                    bitmapLoader = result == null ? null : (PageHit) result;
                }

                if (bitmapLoader != null) {
                    NotePage pg = bitmapLoader.page;
                    int currentSelectedIndex = noteDocument.getPages().indexOf(pg);
                    // The hit landed on a later page, so one blank page is added per step of
                    // difference. A hit on an earlier page makes screenDiff negative, and then no
                    // pages are added.
                    if (currentSelectedIndex != currentPage) {
                        int screenDiff = currentSelectedIndex - currentPage;
                        for (int i = 0; i < screenDiff; i++) {
                            addBlankPage();
                        }
                    } else if (currentSelectedIndex == currentPage) {
                        if (!inEditMode && currentPage3.isSelected()) {
                            ignoreTextChange = false;
                            SpannableStringBuilder sb = currentPage3.getTitleText();
                            editText.setText(sb);
                            int len = sb.length();
                            // The hit index can exceed the reloaded text. Clamping keeps
                            // setSelection in range.
                            if (bitmapLoader.index > len) {
                                editText.setSelection(len);
                            } else {
                                editText.setSelection(bitmapLoader.index);
                            }
                            ignoreTextChange = true;
                        }

                        // One-shot flag set by onPageSelected for a page of 0 or less. It moves
                        // the caret to the hit index once.
                        if (flagOne) {
                            flagOne = false;
                            int len = editText.getEditableText().length();
                            if (bitmapLoader.index > len) {
                                editText.setSelection(len);
                            } else {
                                editText.setSelection(bitmapLoader.index);
                            }
                        }
                    }

                    // After a net deletion (inEditMode), the editor is reloaded from the page even
                    // while the page is selected, so the view matches the stored text.
                    if (inEditMode && currentPage3 != null && currentPage3.isSelected()) {
                        ignoreTextChange = false;
                        SpannableStringBuilder sb = currentPage3.getTitleText();
                        editText.setText(sb);
                        int len = sb.length();
                        if (bitmapLoader.index > len) {
                            editText.setSelection(len);
                        } else {
                            editText.setSelection(bitmapLoader.index);
                        }
                        ignoreTextChange = true;
                    }
                }
            }
        }
    }

    /**
     * Applies the title length limit. Returns false when no limit is set (max of 0 or less) or
     * when the text fits. Returns true after the text was cut or reverted.
     */
    private boolean enforceTitleLength(Editable s) {
        boolean result = false;

        if (NoteInfoProvider.getMaxTitleLength(this) > 0) {
            // Only the text after the pre-edit caret counts, and the note format value is taken
            // off the allowance. Example: max 20 and format 5 leave restLength 15. A 22-char text
            // with rotation 4 gives textLength 18, so needDelete is -3 and the last 3 chars (19 to
            // 22) are dropped.
            int textLength = s.length() - rotation;
            int restLength = NoteInfoProvider.getMaxTitleLength(this)
                    - (noteDocument.getFormat());
            if (restLength > 0) {
                int needDelete = restLength - textLength;
                if (needDelete >= 0) {
                    return result;
                }
                ignoreTextChange = false;
                s.delete(s.length() + needDelete, s.length());
                SpannableStringBuilder sb = currentPage3.getTitleText();
                editText.setText(sb + s.toString());
                editText.setSelection(sb.length() + s.length());
                ignoreTextChange = true;
                ToastUtil.showToast(getApplicationContext(),
                        R.string.fih_notepad_max_title_length);
            } else {
                ignoreTextChange = false;
                SpannableStringBuilder sb = currentPage3.getTitleText();
                editText.setText(sb);
                editText.setSelection(sb.length());
                ignoreTextChange = true;
                ToastUtil.showToast(getApplicationContext(),
                        R.string.fih_notepad_max_title_length);
            }

            result = true;
        }

        return result;
    }

    /**
     * False when there is no current page or the page was removed from the document.
     */
    private boolean isScreenAttached() {
        return currentPage3 != null && noteDocument.getPages().contains(currentPage3);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Captured before the change so that afterTextChanged and enforceTitleLength see the
        // pre-edit caret.
        rotation = editText.getSelectionStart();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
        if (ignoreTextChange) {
            // Records whether this edit removed more characters than it added. afterTextChanged
            // uses it to force a reload from the page.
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
        // reloaded, and flagOne makes the next text sync move the caret.
        if (page > 0) {
            int size = noteDocument.getPageCount();
            pageCount = size;

            updatePageNav();
        } else {
            dirty = true;
            flagOne = true;
            onPageCountChanged(currentPage);
        }
    }

    @Override
    public void onScroll2(int state, int page) {
        markScreenRangeDirty(state, page);
    }

    /**
     * Marks every index from the larger of startPage and currentPage up to endPage, inclusive.
     * Pages before the current one are never marked. If endPage is below the start, nothing is
     * marked.
     */
    private void markScreenRangeDirty(int startPage, int endPage) {
        int start = startPage > currentPage ? startPage : currentPage;
        for (int i = start; i <= endPage; i++) {
            if (!dirtyScreenIndexes.contains(i)) {
                dirtyScreenIndexes.add(i);
            }
        }
    }

    private void unmarkScreenDirty(int position) {
        if (!dirtyScreenIndexes.isEmpty() && dirtyScreenIndexes.contains(position)) {
            // The Integer cast selects remove(Object), which removes by value. remove(int) would
            // remove by list position.
            dirtyScreenIndexes.remove((Integer) position);
        }
    }

    private void flushDirtyScreens() {
        if (!dirtyScreenIndexes.isEmpty() && noteDocument != null) {
            for (int i : dirtyScreenIndexes) {
                // Indexes may be past the end if pages were removed after marking. Those entries
                // are skipped and still cleared.
                if (i < noteDocument.getPageCount()) {
                    noteDocument.getPage(i).clear();
                    BackgroundEditor.getInstance().submitTask(noteDocument, i);
                }
            }

            dirtyScreenIndexes.clear();
        }
    }

    private void moveToPreviousScreen() {
        int cursor = editText.getSelectionStart();
        // Moves back only when the caret is at the very start and the page is dirty. The caret
        // then goes to the end of the previous page's text.
        if (cursor == 0 && currentPage3.isDirty()) {
            addingPage = true;
            currentPage--;
            loadPage(false, false, true);
            editText.setSelection(editText.getText().length());
        }
    }

    /**
     * Does nothing when the page is already shown. The direction is passed as next when the target
     * page is later.
     */
    private void switchToScreen(int page) {
        if (page != currentPage) {
            boolean nextPage = page > currentPage;
            switchPage(nextPage, page);
        }
    }

    /**
     * Expects (NoteElement, SpannableStringBuilder, page Integer). Any other shape is ignored. The
     * page is switched before the view lookup, so the element is found on its own page.
     */
    private void setObjectText(Object... args) {
        if (args.length == 3 && args[0] instanceof NoteElement
                && args[1] instanceof SpannableStringBuilder && args[2] instanceof Integer) {
            NoteElement e = (NoteElement) args[0];
            SpannableStringBuilder status = (SpannableStringBuilder) args[1];
            int old = (Integer) args[2];
            switchToScreen(old);

            NoteObjectView objView = objectLayout.findObject(e);
            NoteType noteType = e.getType();
            if (objView != null) {
                // The view is cast by element type. Types not listed here are left unchanged.
                switch (noteType) {
                    case NOTE_TEXT_BOX:
                    case NOTE_TEXT_BOX_SINGLE_LINE:
                        ((TextBox) objView).setContent(status, true);
                        break;
                    case NOTE_TEXT_TITLE:
                        ((TimeDateBox) objView).setText(status);
                        break;
                    case NOTE_CONTACT:
                        ((ContactBox) objView).setText(status);
                        break;
                    case NOTE_LOCATION:
                        ((LocationTextBox) objView).setContent(status);
                        break;
                    case NOTE_WEATHER:
                    case NOTE_WEATHER_COMPLEX:
                        ((WeatherBox) objView).setContent(status);
                        break;
                    case NOTE_TIME:
                    case NOTE_DATE:
                        ((TextDateBox) objView).setContent(status);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expects (NoteElement, Integer colour index or Bitmap, page Integer). A value of any other
     * type leaves the box unchanged.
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
     * Expects (background, page Integer). A null background leaves the page as it is. A background
     * that is not a Bitmap must be a String resource name, or the cast fails.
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
    public void onNoteEvent(ActionType type, Object... args) {
        // Every case checks the argument count and types, and ignores the event on a mismatch.
        // Page indexes are switched to before any view is touched, because the lookups only cover
        // the page being shown.
        int pg;
        switch (type) {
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
            case NOTE_BRUSH_DRAW:
                if (args.length == 4 && args[1] instanceof Paint
                        && args[2] instanceof Integer && args[3] instanceof Boolean) {
                    Object styles = args[0];
                    Paint p = (Paint) args[1];
                    int v = (Integer) args[2];
                    boolean open = (Boolean) args[3];
                    switchToScreen(v);
                    brushView.addAction(styles, p, open);
                }
                break;
            case NOTE_BRUSH_CLEAR:
                if (args.length == 1 && args[0] instanceof Integer) {
                    pg = (Integer) args[0];
                    switchToScreen(pg);
                    brushView.clear(false);
                }
                break;
            case NOTE_OBJECT_MOVE:
                if (args.length == 4 && args[0] instanceof NoteElement
                        && args[1] instanceof Float && args[2] instanceof Float
                        && args[3] instanceof Integer) {
                    NoteElement na = (NoteElement) args[0];
                    float dx = (Float) args[1];
                    float dy = (Float) args[2];
                    int pg2 = (Integer) args[3];
                    switchToScreen(pg2);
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
                    // This local shadows the rotation field, so the caret field is not changed
                    // here.
                    float rotation = (Float) args[1];
                    int pg2 = (Integer) args[2];
                    switchToScreen(pg2);
                    NoteObjectView object = objectLayout.findObject(na);
                    if (object != null) {
                        object.setDegree(rotation);
                    }
                }
                break;
            case NOTE_OBJECT_RESIZE:
                // The resize moves the view first and then changes its size by dw and dh.
                if (args.length >= 6 && args[0] instanceof NoteElement
                        && args[1] instanceof Float && args[2] instanceof Float
                        && args[3] instanceof Integer && args[4] instanceof Integer
                        && args[5] instanceof Integer) {
                    NoteElement obj = (NoteElement) args[0];
                    float dx = (Float) args[1];
                    float dy = (Float) args[2];
                    int dw = (Integer) args[3];
                    int dh = (Integer) args[4];
                    int pg2 = (Integer) args[5];
                    switchToScreen(pg2);
                    NoteObjectView object = objectLayout.findObject(obj);
                    if (object != null) {
                        object.translateBy(dx, dy);
                        object.resizeBy(dw, dh);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTUP:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pg2 = (Integer) args[1];
                    switchToScreen(pg2);
                    if (objView != null) {
                        objectLayout.onMoveForward(objView, false);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTDOWN:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pg2 = (Integer) args[1];
                    switchToScreen(pg2);
                    if (objView != null) {
                        objectLayout.onMoveBackward(objView, false);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTTOP:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pg2 = (Integer) args[1];
                    switchToScreen(pg2);
                    if (objView != null) {
                        objectLayout.onMoveToTop(objView, false);
                    }
                }
                break;
            case NOTE_SCREEN_MOVEOBJECTBOTTOM:
                if (args.length >= 2 && args[0] instanceof NoteObjectView
                        && args[1] instanceof Integer) {
                    NoteObjectView objView = (NoteObjectView) args[0];
                    int pg2 = (Integer) args[1];
                    switchToScreen(pg2);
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
                    // Passed as a Float and truncated to int for applyStyle.
                    float checkFlag = (Float) args[2];
                    int pen = (Integer) args[3];
                    int eraser = (Integer) args[4];
                    int pg2 = (Integer) args[5];
                    switchToScreen(pg2);
                    if (sc != null) {
                        sc.applyStyle((int) checkFlag, pen, eraser);
                    }
                }
                break;
            case NOTE_DATA_ADDNEWSCREEN:
                if (args.length == 2 && args[0] instanceof Integer
                        && args[1] instanceof String) {
                    int pg2 = (Integer) args[0];
                    // TagView pages are one-based, so index plus one is passed. The restore tag is
                    // added before the page opens and the switch tag after.
                    attachmentPanel.addTag(pg2 + 1, TagView.EditOp.RESTORE_PAGE, null);
                    currentPage = pg2;
                    refreshEditor();
                    openPage(pg2, false);
                    attachmentPanel.addTag(pg2 + 1, TagView.EditOp.SWITCH_PAGE, null);
                    pageCount = noteDocument.getPageCount();
                    updatePageNav();
                }
                break;
            case NOTE_DATA_MOVESCREEN:
                if (args.length >= 3 && args[0] instanceof Integer
                        && args[1] instanceof Integer && args[2] instanceof NotePage) {
                    int originIndex = (Integer) args[0];
                    int targetIndex = (Integer) args[1];
                    // Both indexes are turned into one-based page numbers for the swap tag.
                    attachmentPanel.addTag(originIndex + 1, TagView.EditOp.SWAP_PAGE, targetIndex + 1);
                    switchToScreen(targetIndex);
                    pageCount = noteDocument.getPageCount();
                    updatePageNav();
                }
                break;
            case NOTE_DATA_REMOVESCREEN:
                if (args.length >= 2 && args[0] instanceof Integer
                        && args[1] instanceof NotePage) {
                    int pg2 = (Integer) args[0];
                    attachmentPanel.addTag(pg2 + 1, TagView.EditOp.DELETE_PAGE, null);
                    switchToScreen(pg2);
                    // If the removed page was the one shown, the previous page opens and the
                    // switch tag takes the one-based number.
                    if (pg2 == currentPage) {
                        refreshEditor();
                        openPage(--currentPage, false);
                        attachmentPanel.addTag(++pg2, TagView.EditOp.SWITCH_PAGE, null);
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
                    NotePage pg2 = hit.page;
                    int currentSelectedIndex = noteDocument.getPages().indexOf(pg2);
                    // The page that holds the hit is shown, then its full text is loaded with the
                    // caret at the end. ignoreTextChange is lowered so this reload is not sent as
                    // an edit.
                    switchToScreen(currentSelectedIndex);
                    ignoreTextChange = false;
                    editText.setText(currentPage3.getTitleText());
                    editText.setSelection(editText.getText().length());
                    ignoreTextChange = true;
                }
                break;
            default:
                break;
        }
    }

}
