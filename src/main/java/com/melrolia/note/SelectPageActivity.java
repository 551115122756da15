/*
 * Shows the pages of the note held by the application's action manager as a checkable grid of
 * thumbnails and works in one of two modes chosen by the act_type extra. In mode 0 the user checks
 * pages and OK returns their positions. In mode 1 the user can drag pages to reorder them, copy
 * checked pages (appended on paste) or delete them; edits are recorded in tagTrack and returned
 * with is_edit. checkedPages holds positions into pages, so it is remapped after a drag and
 * cleared after copy or delete. Copy and delete run in PageOpTask behind a progress dialog, and
 * thumbnails are taken from cache on idle scroll or filled by ThumbnailLoadTask.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.constants.NoteConstants;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.TagView;

import java.util.ArrayList;
import java.util.List;

public class SelectPageActivity extends Activity
        implements DialogInterface.OnKeyListener, View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, DragSortGridView.DragListener {
    /**
     * Result codes of PageOpTask: runOps returns MSG_FINISH once it has walked its ops, or
     * STATUS_COPY_FINISH_ALBUM_FAIL when an op carries a null index list.
     */
    private static final int MSG_FINISH = 100;
    private static final int MSG_FINISH_FOR_FAIL = 101;
    private static final int STATUS_COPY_FINISH_ALBUM_FAIL = 102;
    private static final int DIALOG_DELETE_CONFIRM = 1;
    private static final String TAG = "SelectPageActivity";
    private PageAdapter pageAdapter;
    private NotesApplication application;
    private Note2 pageManager;
    private DragSortGridView gridView;
    private ProgressDialog progressDialog;
    /**
     * 0 selects pages and returns their positions; 1 manages pages (drag, copy, paste, delete).
     * With any other value no drag mode is set and OK does nothing.
     */
    private int actType = 0;
    private View actionView;
    private ImageButton okButton;
    /**
     * Zero-based positions into pages, not page objects. Each click checks contains before adding,
     * so there are no duplicates, and the order is the order in which pages were checked.
     */
    private ArrayList<Integer> checkedPages = new ArrayList<Integer>();
    /**
     * Read by PageOpTask.onPreExecute to decide whether the spinner is shown.
     */
    private boolean showProgress = false;
    private TextView selectCountText;
    private ImageView spinnerButton;
    /**
     * Cleared while the grid scrolls and on destroy, so running ThumbnailLoadTask loops stop and
     * getView and applyThumbnail start no new tasks.
     */
    private boolean thumbnailsEnabled = true;
    private int noteType;
    /**
     * Set by a real drag swap or by any PageOpTask run. It decides whether tag_track is put in the
     * result.
     */
    private boolean isEdited = false;
    /**
     * Set by any key press on the progress dialog. runOps checks it before each page, and
     * onOperationFinished resets it after copy or delete.
     */
    private boolean cancelled = false;
    /**
     * Edit ops from TagView.encodeOp, each with 1-based page numbers.
     */
    private ArrayList<String> tagTrack = new ArrayList<String>();
    /**
     * Page under drag, captured in selectPage and passed to the move action so the action receives
     * the object, not a shifting index.
     */
    private NotePage selectedPage = null;
    private int dragFrom;
    private int defaultPage;
    /**
     * Current page list of the note. It is re-read from pageManager after a move and after copy or
     * delete.
     */
    private ArrayList<NotePage> pages = new ArrayList<NotePage>();
    /**
     * True between the copy and paste menu items. Meanwhile taps and select-all are blocked and
     * dragging is off, so the checked positions stay valid until paste.
     */
    private boolean copyMode = false;
    private MenuItem copyItem;
    private MenuItem pasteItem;
    private MenuItem deleteItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_list);
        application = (NotesApplication) getApplication();
        gridView = (DragSortGridView) findViewById(R.id.grid);
        actionView = getLayoutInflater().inflate(R.layout.cust_action, null);
        okButton = (ImageButton) actionView.findViewById(R.id.action_ok);
        selectCountText = (TextView) actionView
                .findViewById(R.id.spinner_text);
        spinnerButton = (ImageView) actionView.findViewById(R.id.spinner_btn);
        okButton.setOnClickListener(this);
        Intent intent = getIntent();
        actType = intent.getIntExtra("act_type", 0);
        noteType = intent.getIntExtra("type",
                NoteConstants.DEFAULT_TYPE);
        defaultPage = intent.getIntExtra("default_page", -1);
        // The note the editor registered with the application's action manager.
        ActionManager noteCache = application.createNoteCache(false, null, null);
        pageManager = noteCache == null ? null : noteCache.getDocument();
        // With no note, the activity finishes at once and the rest of setup is skipped, so the
        // adapter and listeners are never created.
        if (pageManager == null) {
            finish();
        } else {
            pages = pageManager.getPages();
            ActionBar bar = getActionBar();
            bar.setCustomView(actionView);
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            gridView.setChoiceMode(DragSortGridView.CHOICE_MODE_MULTIPLE);
            gridView.setDragHideViewIds(R.id.title);
            // A default page is pre-checked only in select mode. For example, default_page 2 makes
            // checkedPages [2] before the first refresh.
            if (defaultPage >= 0 && actType == 0) {
                checkedPages.add(defaultPage);
            }
            pageAdapter = new PageAdapter(this);
            gridView.setAdapter(pageAdapter);
            gridView.setOnItemClickListener(this);
            gridView.setOnScrollListener(this);
            if (actType == 0) {
                gridView.setDragEnable(false);
            } else if (actType == 1) {
                gridView.setDragEnable(true);
                gridView.setDragListener(this);
                gridView.setOnItemLongClickListener(gridView.getItemLongClickListenerInstance());
            }
        }
    }

    /**
     * Returns the checked zero-based positions in their stored order, together with the note type
     * passed in.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("checked_list", checkedPages);
        intent.putExtra("type", noteType);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_ok:
                Log.d(TAG, "mActType=" + actType);
                // In select mode an empty selection only shows a toast and the activity stays
                // open. In manage mode the OK button doubles as cancel-copy while copyMode is on,
                // because the copy item switches its icon to undo.
                switch (actType) {
                    case 0:
                        int count = checkedPages.size();
                        if (count <= 0) {
                            ToastUtil.showToast(this, R.string.fih_note_no_selected_page);
                        } else {
                            Log.d(TAG, "count=" + count);
                            for (int i = 0; i < count; i++) {
                                Log.d(TAG, "mCheckedPageList.get(" + i + ")="
                                        + String.valueOf(checkedPages.get(i)));
                            }
                            if (count == 1) {
                                finishWithResult();
                            } else if (count > 1) {
                                finishWithResult();
                            }
                        }
                        break;
                    case 1:                      
                    	if (copyMode) {
							copyMode = false;
							gridView.setDragEnable(true);
							// Leaving copy mode drops the selection; refreshSelectionUi then sees
							// count 0 and restores the check icon.
							checkedPages.clear();
							pageAdapter.notifyDataSetChanged();
							refreshSelectionUi();
						} else {
							// Outside copy mode, OK ends management and reports whether anything
							// changed, plus the edit track when it did.
							Intent i = new Intent();
                        i.putExtra("is_edit", isEdited);
                        if (isEdited) {
                            i.putStringArrayListExtra("tag_track", tagTrack);
                        }
                        setResult(RESULT_OK, i);
                        finish();
						}                        
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	 // Taps are ignored in copy mode so the pages chosen for paste cannot change. Otherwise
    	 // the row's checkbox is toggled and mirrored into checkedPages.
    	 if (!copyMode) {
             CheckBox checkbox = (CheckBox) view.findViewById(R.id.markButton);
             checkbox.toggle();
             if (checkbox.isChecked()) {
                 if (!checkedPages.contains(position)) {
                     checkedPages.add(position);
                 }
             } else {
                 if (checkedPages.contains(position)) {
                     // Integer.valueOf removes by value, not by index. With checkedPages [5, 3]
                     // and position 3, remove(3) as an int would be out of range, while this call
                     // removes the element 3.
                     checkedPages.remove(Integer.valueOf(position));
                 }
             }
             refreshSelectionUi();         }

    }

    /**
     * Keeps the page object itself, because the positions shift while the drag moves it step by
     * step through movePage.
     */
    @Override
    public void selectPage(int from) {
        // Kept so swapPage can record where the drag started.
        dragFrom = from;
        selectedPage = pages.get(from);
    }

    @Override
    public void movePage(int from, int to) {
        // Checked positions are turned into page objects before the move and mapped back by
        // indexOf afterwards, so checks follow their pages. For example, with page A at 0 checked,
        // a move from 0 to 2 leaves checkedPages [2].
        ArrayList<NotePage> checked = new ArrayList<NotePage>();
        for (int p : checkedPages) {
            checked.add(pages.get(p));
        }
        // The move goes through the application's action manager as NOTE_DATA_MOVESCREEN with the
        // dragged page object.
        NotesApplication.getInstance()
                .createNoteCache(false, null, null)
                .perform(ActionType.NOTE_DATA_MOVESCREEN, from, to, selectedPage);
        pages = pageManager.getPages();
        checkedPages.clear();
        for (NotePage pg : checked) {
            checkedPages.add(pages.indexOf(pg));
        }
        pageAdapter.notifyDataSetChanged();
    }

    @Override
    public void swapPage(int to) {
        // Records one SWAP_PAGE op from drag start to drop using 1-based numbers: a drag from 0 to
        // 2 encodes (1, 3). Dropping in place records nothing and leaves isEdited unchanged.
        if (dragFrom != to) {
            isEdited = true;
            tagTrack.add(TagView.encodeOp(TagView.EditOp.SWAP_PAGE, dragFrom + 1,
                    to + 1));
        }
    }

    /**
     * Updates the count label and, in manage mode, the menu items. copyItem stays null until
     * onPrepareOptionsMenu has run, so the item changes are skipped before then.
     */
    private void refreshSelectionUi() {
        final int count = checkedPages.size();
        if (actType == 1 && copyItem != null) {
            if (count > 0) {
                copyItem.setVisible(true);
                deleteItem.setVisible(true);
            } else {
                copyItem.setVisible(false);
                deleteItem.setVisible(false);
                pasteItem.setVisible(false);
                okButton.setImageResource(R.drawable.titlebar_check);
            }
        }
        selectCountText
        .setText(String.format(
                        getString(R.string.fih_notepad_select_menu_text),
                        count));
        // The listener captures this call's count, so it is rebuilt on every refresh to keep the
        // popup choice current.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectMenu(count);
            }
        };
        selectCountText.setOnClickListener(l);
        spinnerButton.setOnClickListener(l);
    }

    /**
     * Offers "select all" unless every page is already checked, otherwise "unselect all". Item ids
     * 1 and 2 map to setAllSelected(true) and setAllSelected(false).
     */
    private void showSelectMenu(int count) {
        int totalCount = pageAdapter.getCount();
        PopupMenu pm = new PopupMenu(this, selectCountText);
        Menu menu = pm.getMenu();
        if (count != totalCount) {
            menu.add(Menu.NONE, 1, 0,
                    R.string.fih_notepad_select_all_menu_txt);
        } else {
            menu.add(Menu.NONE, 2, 0,
                    R.string.fih_notepad_unselect_all_menu_txt);
        }
        pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            	// In copy mode the selection is frozen, so the choice only shows a hint toast.
            	if (copyMode) {
					ToastUtil.showToast(SelectPageActivity.this, R.string.fih_note_paste_select_page);
				}else {
					switch (item.getItemId()) {
					case 1:
						setAllSelected(true);
						break;
					case 2:
						setAllSelected(false);
						break;
					}

				}
                return true;
            }
        });
        pm.show();
    }

    private void setAllSelected(boolean all) {
        // Only missing positions are appended, so the existing order is kept. For example, [2]
        // with four pages becomes [2, 0, 1, 3].
        if (all) {
            for (int i = 0; i < pages.size(); i++) {
                if (!checkedPages.contains(i)) {
                    checkedPages.add(i);
                }
            }
        } else {
            checkedPages.clear();
        }
        refreshSelectionUi();
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * Managed dialog built once by showDialog. Its OK button starts the background delete of the
     * checked pages.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg;
        switch (id) {
            case DIALOG_DELETE_CONFIRM:
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.fih_notepad_delete_title_txt)
                        .setMessage(
                                getString(R.string.fih_note_deleted_page,
                                        checkedPages.size()))
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        deleteSelectedPages();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                null).create();
                break;
            default:
                dlg = super.onCreateDialog(id);

        }
        return dlg;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // The cached dialog would keep the count from when it was first built, so the message
            // is rebuilt with the current count each time it is shown.
            case DIALOG_DELETE_CONFIRM:
                if (dialog != null) {
                    ((AlertDialog) dialog).setMessage(
                            getString(R.string.fih_note_deleted_page,
                                    checkedPages.size()));
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only manage mode has copy, paste and delete items.
        if (actType == 1) {
            getMenuInflater().inflate(R.menu.menu_selectpage, menu);
        }else {
			return super.onCreateOptionsMenu(menu);
		}
        return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	if (actType == 1) {
    		// Cached so refreshSelectionUi and the copy handling can toggle visibility outside
    		// menu callbacks.
    		pasteItem = menu.findItem(R.id.paste);
    		copyItem = menu.findItem(R.id.copy);
    		deleteItem = menu.findItem(R.id.delete);
		}
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Every item, delete and paste included, needs at least one checked page; otherwise only a
    	// toast is shown.
    	if (checkedPages.size() <=0) {
    		ToastUtil.showToast(this, R.string.fih_note_no_selected_page);
    		return true;
		}else {
			switch (item.getItemId()) {
			case R.id.delete:
				showDialog(DIALOG_DELETE_CONFIRM);
				break;
			case R.id.paste:
				// Paste turns dragging back on and appends copies of the checked pages. The OK
				// icon is restored later, when onOperationFinished clears the selection and
				// refreshes.
				if (copyMode) {
					gridView.setDragEnable(true);
					copySelectedPages();
					copyMode = false;
				}
				break;
			case R.id.copy:
				// Copy only enters copy mode: paste becomes the only visible item, dragging stops
				// so positions stay fixed, and OK turns into an undo button.
				copyMode = true;
				pasteItem.setVisible(true);
				copyItem.setVisible(false);
				deleteItem.setVisible(false);
				gridView.setDragEnable(false);
				okButton.setImageResource(R.drawable.note_undo_normal);
				break;
			default:
				break;
			}
		}
    	
    	return super.onOptionsItemSelected(item);
    }

    /**
     * The PageOp holds the checkedPages list object itself. runOps resolves it to pages first, and
     * onOperationFinished clears it afterwards.
     */
    private void copySelectedPages() {
        showProgress = true;
        // operation 1: copy
        new PageOpTask().execute(new PageOp(checkedPages, 1));
    }

    private void deleteSelectedPages() {
        showProgress = true;
        // operation 3: delete
        new PageOpTask().execute(new PageOp(checkedPages, 3));
    }

    /**
     * Any earlier spinner is dismissed first. The dialog cannot be cancelled by touch or back, but
     * any key press reaches onKey, which requests cancellation.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(SelectPageActivity.this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(this);
        progressDialog.setMessage(getText(R.string.fih_notepad_wait_txt));
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // The field is nulled only when the dialog was showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // When scrolling stops, thumbnails are enabled again. Each visible position is tried
            // from cache, and the misses are loaded in one background task. For example, if
            // positions 4 to 9 are visible and 6 and 7 miss, the task gets [6, 7].
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                thumbnailsEnabled = true;
                int startPage = view.getFirstVisiblePosition();
                int endPage = view.getLastVisiblePosition();
                int currentPage = startPage;
                List<Integer> tasks = new ArrayList<Integer>();
                while (currentPage <= endPage) {
                    if (!loadCachedThumbnail(currentPage)) {
                        tasks.add(currentPage);
                    }
                    currentPage++;
                }
                if (tasks.size() > 0) {
                    Integer[] array = tasks.toArray(new Integer[tasks.size()]);
                    new ThumbnailLoadTask().execute(array);
                }
                break;
            default:
                // Any scroll movement turns thumbnail loading off, so running loops exit at their
                // next position.
                thumbnailsEnabled = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * Returns true only when both a cached preview and a background were applied. Offscreen
     * positions (no item view) and positions past the end return false.
     */
    private boolean loadCachedThumbnail(int position) {
        boolean succeedLoaded = false;
        View gridItem = gridView.getItemView(position);
        if (gridItem == null) {
            return false;
        }
        NotePage page = pageAdapter.getPage(position);
        if (page == null) {
            return false;
        }
        View thumbnailView = gridItem.findViewById(R.id.thum);
        if (thumbnailView instanceof ImageView) {
            // Called here with true, whereas ThumbnailLoadTask calls the same page methods with
            // false on a worker thread before publishing the position.
            Bitmap bmScaled = page.getScaledPreview(true, 4);
            if (bmScaled != null) {
                String id = page.getBackgroundName();
                // A background name starting with "R.drawable." names a bundled resource, which is
                // used as the background instead of a background bitmap.
                if (!TextUtils.isEmpty(id) && id.startsWith("R.drawable.")) {
                    ((ImageView) thumbnailView).setBackgroundResource(
                            NotesApplication.getInstance().getDrawableId(id));
                    ((ImageView) thumbnailView).setImageBitmap(bmScaled);
                    succeedLoaded = true;
                } else {
                    Bitmap bg = page.getBackground(true, 4);
                    if (bg != null) {
                        ((ImageView) thumbnailView)
                                .setBackground(new BitmapDrawable(bg));
                        ((ImageView) thumbnailView).setImageBitmap(bmScaled);
                        succeedLoaded = true;
                    }
                }
            }
        }
        return succeedLoaded;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves copy mode, with the same reset as the undo button. It finishes only
        // when copy mode is off, and then with RESULT_OK and is_edit even in select mode, without
        // checked_list.
        if (copyMode) {
			okButton.setImageResource(R.drawable.titlebar_check);
			copyMode = false;
			gridView.setDragEnable(true);
			checkedPages.clear();
			pageAdapter.notifyDataSetChanged();
			refreshSelectionUi();
		}else {
			Intent intent = new Intent();
			intent.putExtra("is_edit", isEdited);
			if (isEdited) {
			    intent.putStringArrayListExtra("tag_track", tagTrack);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning false leaves the key to the dialog's normal handling; the press only sets the
        // cancel flag and hides the spinner.
        boolean ret = false;
        cancelled = true;
        dismissProgressDialog();
        return ret;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // First fill of the count label once the window exists.
        refreshSelectionUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets any running ThumbnailLoadTask stop at its next position.
        thumbnailsEnabled = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Cached child views of one grid cell, stored as the cell's tag.
     */
    private class ViewHolder {
        TextView titleView;
        ImageView thumbView;
        CheckBox checkBox;
    }

    /**
     * One batch for PageOpTask: opType 1 copies and 3 deletes the pages at the given positions.
     */
    private  class PageOp {

		ArrayList<Integer> pageIndexes;
		int opType;

		public PageOp(ArrayList<Integer> pageIndexes, int opType) {
			this.pageIndexes = pageIndexes;
			this.opType = opType;
		}

	}

    /**
     * Runs runOps on a worker thread and then onOperationFinished on the UI thread. opType keeps
     * the last op's type so the finish step knows what to refresh.
     */
    private class PageOpTask extends AsyncTask<PageOp, Integer, Integer> {
        private ArrayList<Integer> pageIndexes = new ArrayList<Integer>();
		int opType =-1;
        @Override
        protected Integer doInBackground(PageOp... params) {
            return runOps(params);
        }

        @Override
        protected void onPreExecute() {
            if (showProgress) {
                showProgressDialog();
            }
        }

        @Override
        protected void onPostExecute(Integer operation) {
            onOperationFinished(operation);
        }

        /**
         * Marks the note edited before any page is processed. Each op's positions are resolved to
         * page objects before any change, because deletes shift indexes.
         */
        protected Integer runOps(PageOp... values) {
            isEdited = true;
            if (values != null) {
                for (int j = 0; j < values.length; j++) {
                	pageIndexes = values[j].pageIndexes;
                	opType = values[j].opType;
                    if (pageIndexes == null) {
                        return STATUS_COPY_FINISH_ALBUM_FAIL;
                    }
                    NotePage[] pgs = new NotePage[pageIndexes.size()];
                    for (int i = 0; i < pageIndexes.size(); i++) {
                        pgs[i] = pages.get(pageIndexes.get(i));
                    }
                    // A cancel request stops the remaining pages of the current op only; pages
                    // already copied or deleted stay done.
                    for (NotePage pageSelected : pgs) {
                    	if ((opType == 1 || opType == 3)
                    			&& cancelled) {
							break;
						}
                        switch (opType) {
                            case 1:
                                // A copy is appended as NOTE_DATA_COPYSCREEN at the current page
                                // count, which grows after each copy.
                                NotesApplication.getInstance()
                                    .createNoteCache(false, null, null)
                                    .perform(ActionType.NOTE_DATA_COPYSCREEN,
                                        pageManager.getPageCount(),
                                        pageSelected);
                                break;
                            case 3:
                                // The index is looked up fresh for each page. For example, when
                                // deleting positions [1, 3], the old page 3 is at index 2 after
                                // the first removal, and that index is what gets recorded.
                                int pageIdx = pageManager.getPages().indexOf(
                                        pageSelected);
                                // The 1-based index is recorded before the removal.
                                tagTrack.add(TagView.encodeOp(
                                        TagView.EditOp.DELETE_PAGE, pageIdx + 1, null));
                                NotesApplication.getInstance()
                                    .createNoteCache(false, null, null)
                                    .perform(ActionType.NOTE_DATA_REMOVESCREEN,
                                        pageManager.getPages().indexOf(
                                                pageSelected),
                                        pageSelected);
                                break;
                        }
                        publishProgress(j);
                    }
                }
            }
            return MSG_FINISH;
        }

        /**
         * Hides the spinner, then handles the finish according to the last op type.
         */
        protected void onOperationFinished(Integer o) {
            dismissProgressDialog();
            if (o == MSG_FINISH_FOR_FAIL) {
                Intent i = new Intent();
                i.putExtra("is_edit", isEdited);
                if (isEdited) {
                    i.putStringArrayListExtra("tag_track", tagTrack);
                }
                setResult(RESULT_OK, i);
                ToastUtil.showToast(SelectPageActivity.this, R.string.fih_note_viewedit_note_corrupt);
                finish();
            }

            switch (opType) {
                case 1:
                case 3:
                	cancelled = false;
                    // After copy or delete the selection is dropped and pages is re-read. If no
                    // page is left, the activity finishes with is_edit but without tag_track.
                    checkedPages.clear();
                    pages = pageManager.getPages();
                    refreshSelectionUi();
                    if (pages.size() == 0) {
						Intent data = new Intent();
						data.putExtra("is_edit", isEdited);
						setResult(RESULT_OK, data);
						finish();
					}
                    //fall through 
                case 2:
                    // All listed op types end by redrawing the grid.
                    pageAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Warms page backgrounds and previews off the UI thread and publishes each finished position,
     * which the UI thread then draws from cache.
     */
    private class ThumbnailLoadTask extends
            AsyncTask<Integer, Integer/* processed */, ThumbnailResult> {
        @Override
        protected ThumbnailResult doInBackground(Integer... params) {
            return loadThumbnails(params);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(ThumbnailResult result) {
            onLoadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            onThumbnailProgress(progress);
        }

        protected ThumbnailResult loadThumbnails(Integer... pages) {
            if (pages != null) {
                for (int j = 0; j < pages.length; j++) {
                    // Stops early once scrolling starts or the activity is destroyed.
                    if (!thumbnailsEnabled) {
                        break;
                    }
                    // getPage returns null for positions past the end, for example after a delete
                    // shortened the list, and such positions are skipped.
                    NotePage pg = pageAdapter.getPage(pages[j]);
                    if (pg != null) {
                        pg.getBackground(false, 4);
                        pg.getScaledPreview(false, 4);
                        publishProgress(pages[j]);
                    }
                }
            }
            return null;
        }

        protected void onThumbnailProgress(Integer... progress) {
            // Runs on the UI thread, where the cell views may be touched.
            int position = progress[0];
            loadCachedThumbnail(position);
        }

        protected void onLoadFinished(ThumbnailResult result) {
        }
    }

    /**
     * Empty result type; loadThumbnails returns null.
     */
    private class ThumbnailResult {
    }

    private class PageAdapter extends BaseAdapter {
        private Context context;

        public PageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are addressed only by position; page objects come from getPage.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public NotePage getPage(int position) {
            // Returns null instead of throwing for positions past the end of pages.
            return pages.size() <= position ? null : pages.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.page_item, null);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.thumbView = (ImageView) convertView
                        .findViewById(R.id.thum);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.markButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled cell is cleared first so the previous page's thumbnail is not shown
                // while this one loads.
                holder.thumbView.setImageBitmap(null);
                holder.thumbView.setBackground(null);
            }
            Bitmap bitmap = getPage(position).getScaledPreview(true, 4);
            applyThumbnail(position, holder.thumbView);
            // A cached preview is drawn at once; otherwise a load is queued unless scrolling is in
            // progress.
            if (bitmap != null) {
                holder.thumbView.setImageBitmap(bitmap);
            } else {
                if (thumbnailsEnabled) {
                    new ThumbnailLoadTask().execute(position);
                }
            }
            // Check state is set from checkedPages on every bind, because recycled cells keep
            // their old checkbox state.
            if (checkedPages.contains(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // Page numbers are shown 1-based.
            holder.titleView.setText(String.valueOf(position + 1));
            return convertView;
        }
    }

    /**
     * Sets only the cell background: a bundled drawable when the background name starts with
     * "R.drawable.", otherwise the cached background bitmap. If the bitmap is not cached, a load
     * is queued unless scrolling is in progress.
     */
    void applyThumbnail(int position, ImageView thumbnailView) {
        NotePage page = pageAdapter.getPage(position);
        String id = page.getBackgroundName();
        if (!TextUtils.isEmpty(id) && id.startsWith("R.drawable.")) {
            thumbnailView.setBackgroundResource(NotesApplication.getInstance()
                    .getDrawableId(id));
        } else {
            Bitmap bmThum = pageAdapter.getPage(position).getBackground(true, 4);
            if (bmThum != null) {
                thumbnailView.setBackground(new BitmapDrawable(bmThum));
            } else {
                if (thumbnailsEnabled) {
                    new ThumbnailLoadTask().execute(position);
                }
            }
        }
    }
}
