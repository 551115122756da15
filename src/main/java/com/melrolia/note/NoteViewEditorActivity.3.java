package com.melrolia.note;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model.BitmapCache;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model.SaveUtils;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteInfo;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.model2.PageHit;
import com.melrolia.note.template.TemplatePaths;
import com.melrolia.note.template.TemplateResources;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.NotePopup;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.template.TemplateTitles;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class NoteViewEditorActivity extends NoteBaseActivity implements
		TextWatcher, View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
		ActionListener, NoteListener, DragSortGridView.DragListener,
		EditLayout.OnStateChangedListener,
		EditorToolView.ItemClickListener,
		EditorToolView.ToolViewClickListener,
		PageZoomView.OnDragZoomListener,
		ViewModeTopView.OnPlayTypeChangeListener,
		ZoomPanelLayout.OnZoomChangeListener {
	private static final String TAG = NoteViewEditorActivity.class
			.getSimpleName();

	private static final int[] FONT_SIZES = { 3, 5, 8, 10, 12 };
	private EditLayout editLayout;
	private RelativeLayout pageContainer;
	private HandWriteView handWriteView;
	private NotePopup notePopup;
	private ZoomPanelLayout zoomPanel;
	private TextView titleView;
	private MyEditText editText;
	private ObjectLayout objectLayout;
	private BrushView brushView;
	private DragSortGridView pageGrid;
	private ViewModeTopView viewModeTopView;
	private Note2 noteDocument;
	private ArrayList<NotePage> pageList;
	private NotePage currentPage3;
	private ArrayList<NoteElement> elementList;
	private ImageView prevIcon;
	private ImageView nextButton;
	private ImageView addButton;
	private ImageView playIcon;
	private ImageView fromCutIcon;
	private ImageView addTagButton;
	private TextView dateText;
	private TextView bookNameText;
	private ImageView deleteIcon;
	private ImageView brushIcon;
	private ImageView deleteButton;
	private ImageView shareIcon;
	private VoiceRecordView attachmentPanel;
	private TextSwitcher pageIndicator;
	private EditorToolView toolView;
	private ActionManager actionDispatcher;
	private NoteElement dateObject;
	private NoteElement dropItem;
	private boolean keepScreenOn;
	private PageHit hitPage;
	private int totalPageCount;
	private NoteInfo loadedNote;
	private boolean hasFilePath;
	private ArrayList<NoteElement> contactObjects;
	private String bookName;
	private String notePath;
	private File cameraImageFile;
	private String pageListName;
	private ArrayList<Integer> checkedTagIds = null;
	private int pendingAction = -1;
	private int shareType = 3;
	private int mode = -1;
	private int pageColorIndex = -1;
	private boolean pendingSelection = false;
	private int[] pageSize2 = { 1080, 1311 };
	private int currentPage = 1;
	private int pageCount = 0;
	private int dragIndex = -1;
	private long noteId = 0;
	private boolean hasAttachment = false;
	private boolean inEditMode = false;
	private boolean handWriteViewStateBeforeDrag = false;
	private boolean ignoreTextChange = true;
	private boolean pendingRefresh = false;
	private boolean canEdit = true;
	private boolean firstLaunch = true;
	private boolean autoTagOnReturn = false;
	private boolean addingPage = false;
	private boolean finishAfterSave = false;
	private boolean startInTemplateState = false;
	private boolean isRecording = false;
	private String layoutKey = null;
	private boolean reopenSamePage = false;
	private Uri exportUri = null;
	private boolean isLoadingPage = false;
	public boolean isDateTimePage = false;
	private boolean isRotateCameraMode = false;
	private Uri cameraUri = null;

	/**
	 * ACTION_EDIT or ACTION_SEND with no pending export URI creates a new note in a fresh folder
	 * under .notes. Any other intent opens the note named by its URI.
	 */
	private void initNote() {
		Intent i = getIntent();
		if (i != null
				&& i.getAction() != null
				&& (i.getAction().equals(Intent.ACTION_EDIT) || i.getAction()
						.equals(Intent.ACTION_SEND)) && exportUri == null) {
			applyLayoutMode(resolveLayoutMode());
			prepareEditor();

			String path = NotesApplication.getInstance().getRootPath()
			+ File.separator + ".notes" + File.separator;
			notePath = path + NoteUtils.generateNoteFileName();
			File root = new File(notePath + File.separator);
			if (!root.exists()) {
				root.mkdirs();
			}

			// Shortcut types preset the template; otherwise the TEMPLATE and STYLE extras are
			// used, each defaulting to -1.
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

			if (mode >= 0) {
				bookName = getResources().getString(
						TemplateTitles.templateTitleIds[mode]);
			} else {
				Uri uri = i.getData();

				if (uri != null) {
					int id = (int) ContentUris.parseId(uri);
					int bookId = NoteUtils.getBookIdByNoteId(this, id);
					bookName = NoteUtils.getBookNameById(this, bookId);
				}
				// With no template and no book found for the URI's note, the title of template 2
				// is used.
				if (bookName == null || TextUtils.isEmpty(bookName)) {
					bookName = getResources().getString(
							TemplateTitles.templateTitleIds[2]);
				}
			}
			bookNameText.setText(bookName);
			Log.d(TAG, "*********" + "Uri=" + i.getData());
			Log.d(TAG, "*********" + "1mBookName=" + bookName);
			String templatePath = TemplatePaths.getAssetPath(mode,
					pageColorIndex);
			noteDocument = NoteFactory.createNote(notePath, templatePath,
					pageSize2);

			noteDocument.setPath(NoteInfoProvider
					.getDefaultNotePath(NoteViewEditorActivity.this));
			noteDocument.setPath(String.valueOf(System.currentTimeMillis()));

			noteDocument.rename(String.valueOf(System.currentTimeMillis()));
			actionDispatcher = NotesApplication.getInstance()
					.createActionManager(true, noteDocument,
							NoteViewEditorActivity.this);
			applyLayoutSize();
			attachmentPanel.setName(noteDocument.getName());
			// currentPage starts at 1, so goToPreviousPage decrements it to 0 and opens the first
			// page of the new note.
			goToPreviousPage(false);
			pendingRefresh = true;

			if (isRecording) {
				postRecordStart(670);
			}

		} else {
			applyLayoutMode(resolveLayoutMode());

			boolean isText = i.getBooleanExtra("share_text", false);
			if (isText) {
				prepareEditor();
				AppFlags.setShareText(true);
			} else {
				prepareViewMode();
			}

			Uri uri = i.getData();
			if (exportUri != null) {
				uri = exportUri;
			}
			// Every failure path shows the toast, finishes and reports false through
			// sendStateMessage.
			if (uri == null) {
				ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
				finish();
				sendStateMessage(false);
				return;
			}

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
				// A row whose file is gone is deleted from the provider, so the list does not
				// offer it again.
				if (notePath == null || !new File(notePath).exists()) {
					getContentResolver().delete(uri, null, null);
					ToastUtil.showToast(this,
							R.string.fih_waring_file_not_exist);
					finish();
					sendStateMessage(false);
					return;
				}

				// A path that is not a note directory goes to ConvertToOdfTask instead. It returns
				// before the shared tail below, so listener, grid and tags are not set up here.
				if (isNoteUnlocked(notePath)) {
					editLayout.setVisibility(View.INVISIBLE);
					ConvertToOdfTask task = new ConvertToOdfTask();
					task.execute(new Void[0]);
					sendStateMessage(true);
					return;
				}

				loadedNote = NoteFactory.loadNoteInfo(notePath);
				noteDocument = NoteFactory.createNoteFromPath(notePath,
						pageSize2);
				noteDocument.setPath(NoteInfoProvider
						.getDefaultNotePath(NoteViewEditorActivity.this));
				actionDispatcher = NotesApplication.getInstance()
						.createActionManager(true, noteDocument,
								NoteViewEditorActivity.this);
				if (reopenSamePage) {
					if ((loadedNote == null
							|| noteDocument == null || !loadNote(currentPage))) {
						uiHandler.sendEmptyMessage(3);
						sendStateMessage(false);
						return;
					}
				} else {
					// Without reopenSamePage, currentPage still holds its initial 1, so the
					// pre-decrement opens index 0, the first page. With it, the page kept in
					// currentPage is reopened as is.
					if ((loadedNote == null
							|| noteDocument == null || !loadNote(--currentPage))) {
						uiHandler.sendEmptyMessage(3);
						sendStateMessage(false);
						return;
					}
				}
				bookName = NoteUtils.getBookNameById(this, NoteUtils
						.getBookIdByNoteId(this, (int) noteId));
				bookNameText.setText(bookName);
				Log.d(TAG, "*********" + "2mBookName=" + bookName);
				attachmentPanel.setName(noteDocument.getName());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// Both the new-note and the existing-note paths reach this tail, unless they returned
		// early.
		NoteTracker.track(noteDocument);
		noteDocument.setListener(this);
		setupPageGrid();
		updatePageNav();
		updateEditState();
		// Tags must be loaded before checkedTagIds.size() is read, because the field starts as
		// null. A new note still has noteId 0 here.
		loadNoteIds(getApplicationContext(), noteId);
		updateTagCount(checkedTagIds.size());
		sendStateMessage(true);
	}

	private boolean isNoteUnlocked(String filePath) {
		return !NoteFactory.isNoteDirectory(filePath);
	}

	/**
	 * currentPage is zero-based but shown one-based. For example, index 0 of 3 shows "1/3" with
	 * previous disabled, and index 2 shows "3/3" with next disabled.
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

	private void layoutEditor(float[] rect, MyEditText textView,
			HandWriteView hw) {
		int i = noteDocument.getPageIndex();
		toolView.setDefaultMyEditTextSize(i);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
		.getLayoutParams();
		textView.setFontSizeRange(0, i);
		int fontSize;
		fontSize = i;

		hw.setHWriteFontSize(fontSize);
		textView.applyLineSpacing(0.0f, 1.3662f);

		// rect holds left, top, width and height. The right margin is whatever remains of the page
		// width. For example, 1080 - 60 - 960 = 60.
		params.setMargins((int) rect[0], (int) rect[1], (int) (pageSize2[0]
		                                                                 - rect[0] - rect[2]), 0);
		params.width = (int) rect[2];
		params.height = (int) rect[3];
		textView.setLayoutParams(params);
	}

	private void goToPreviousPage(boolean a) {
		pageCount = noteDocument.getPageCount();
		pageList = noteDocument.getPages();
		isLoadingPage = true;
		openPage(--currentPage, false);
	}

	private void addNewPage(String title) {

		// The pre-increment puts the new page right after the current one, which then becomes
		// current. pageCount is reread only after the page opens.
		actionDispatcher.perform(ActionType.NOTE_DATA_ADDNEWSCREEN, Integer.valueOf(++currentPage), title);
		isLoadingPage = true;
		openPage(currentPage, false);
		pageCount = noteDocument.getPageCount();
	}

	private boolean loadNote(int page) {
		Log.e(TAG, "openNote");
		applyLayoutSize();

		this.totalPageCount = noteDocument.getPageCount();
		this.pageCount = totalPageCount;
		this.pageList = noteDocument.getPages();
		titleView.setText(this.noteDocument.getPath());
		// Boolean.valueOf gives true only for "true", ignoring case. Null or any other text gives
		// false.
		hasAttachment = Boolean.valueOf(loadedNote.getDate());
		hasFilePath = Boolean.valueOf(loadedNote.getTime());
		if (hasFilePath) {
			attachmentPanel.setFilePath(noteDocument.getName());
			attachmentPanel.setAutoTags(noteDocument.getProperties());
			attachmentPanel.setManualTags(noteDocument.getPaths());
		}
		isLoadingPage = false;
		return openPage(page, false);

	}

	private boolean openPage(int idx, boolean updatePreviewThumb) {
		Log.e(TAG, "openPage");
		// The default flag is on while a page is loading and is switched off just before a
		// successful return.
		AppFlags.setDefaultOn(true);
		// A negative index is clamped to 0, and currentPage is reset with it.
		if (idx < 0) {
			currentPage = 0;
			idx = 0;
		}
		this.currentPage3 = noteDocument.getPage(idx);
		if (currentPage3 != null) {
			if (this.autoTagOnReturn) {
				currentPage3.resolveName(pageListName);
			}
			String backgroundUid = currentPage3.getUid();

			if ((null != backgroundUid) && (!backgroundUid.isEmpty())) {
				// Image backgrounds are files under <notePath>/Pictures. Names starting with
				// "R.drawable." are resolved to resources and scaled to pageSize2.
				if (backgroundUid.endsWith(".png")
						|| backgroundUid.endsWith(".jpg")) {
					cameraImageFile = new File(notePath + File.separator
					+ "Pictures" + File.separator + backgroundUid);
					Bitmap bitmap = BitmapCache
					.loadBitmap(cameraImageFile.getAbsolutePath());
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
							backgroundResId, pageSize2[0],
							pageSize2[1]);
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
			// The file name is read as "<template>_<colorIndex>". For example, "name_3" gives
			// indexOfTemplate("name") and 3. Any name that does not split into exactly two parts
			// falls back to mode 2 and colour 8.
			String[] nt = noteDocument.getFileName().split("_");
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
			.isVisible();
			if (noteDocument.getFileName().equals(
					TemplateResources.templateNames[1] + "_0")) {
				isDateTimePage = true;
			} else {
				isDateTimePage = false;
			}

			// With no visible text area, the editor is hidden and the layout state follows the
			// template: mode 5 gives 2, and mode 4, or mode 3 with colour 0, gives 1.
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
						.getTransform(), this.editText,
						this.handWriteView);
				editText.setVisibility(View.VISIBLE);
				String hint = noteDocument.getPage(currentPage)
				.getKind();
				if (hint != null) {
					editText.setHint(hint);
				} else {
					editText.setHint("");
				}

				SpannableStringBuilder ssb;
				// A true flag loads the page's content text, and false loads its title text.
				if (updatePreviewThumb) {
					ssb = noteDocument.getPage(currentPage)
					.getContentText();
				} else {
					ssb = noteDocument.getPage(currentPage)
					.getTitleText();
				}
				// While setText runs, ignoreTextChange takes the value of updatePreviewThumb. It
				// is set back to true once the text and selection are in place.
				this.ignoreTextChange = updatePreviewThumb;

				if (ssb != null && ssb.length() > 0) {
					editText.setText(ssb);
				} else {
					editText.setText("");
				}

				// The selection taken from hitPage is clamped to the text length and used only
				// once.
				if (pendingSelection && editText.getText() != null
						&& hitPage != null) {
					if (hitPage.index < editText.getText().length()) {
						editText.setSelection(hitPage.index);
					} else {
						editText.setSelection(editText.getText().length());
					}
					pendingSelection = false;

				}

				// On the date/time template page, the caret goes after the first character when
				// there is text and no preview. ssb.length() > 0 keeps index 1 within the text.
				if (noteDocument
						.getFileName()
						.equals(
								TemplateResources.templateNames[1]
								                                + "_0")
						&& ssb != null && ssb.length() > 0
						&& noteDocument.getPage(idx).getPreview(
								false) == null) {
					editText.setSelection(1);
				}
				this.ignoreTextChange = true;
				toolView.setEditTextEnable(true);
				if (isInEditMode()) {
					editLayout.setState(0);
				}
			}

			// Scrawl elements only feed the brush bitmap. Contacts are collected and added after
			// all other objects, so they go in last.
			this.elementList = currentPage3.getElements();
			contactObjects = new ArrayList<NoteElement>();

			if ((elementList != null) && elementList.size() > 0) {
				for (NoteElement element : elementList) {

					if (element.getType() == NoteType.NOTE_SCRAWL) {

						Bitmap bitmap = element.getScaledImage(false,
								pageSize2[0], pageSize2[1]);

						if (bitmap != null) {
							brushView.setSourceBitmap(bitmap);
							toolView.updateEraseAllState();
						}

						continue;
					}
					// Locked date and time elements on the date/time page are kept for
					// getDateValue and getTimeValue.
					if (isDateTimePage && element.isLocked()
							&& element.getType() == NoteType.NOTE_DATE) {
						dateObject = element;
					} else if (isDateTimePage && element.isLocked()
							&& element.getType() == NoteType.NOTE_TIME) {
						dropItem = element;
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

				if (isInEditMode()) {
					objectLayout.setViewMode2(false);
				}
			}

			// A camera image held back during rotation is inserted once the page has loaded. The
			// flag is cleared first so this runs only once.
			if (isRotateCameraMode) {
				Log.e(TAG, "rotateCameraMode: " + isRotateCameraMode);
				isRotateCameraMode = false;
				if (cameraUri != null) {
					Log.e(TAG,
							"rotateCameraUri: " + (cameraUri != null));
					insertPendingImage();
				}
			}

			isLoadingPage = false;

			AppFlags.setDefaultOn(false);
			// Template state is applied last, so it wins over any state set earlier in this
			// method.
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

		// A share-text intent saves the current note and restarts the activity, so the new intent
		// goes through initNote from scratch.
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
	 * The time element's text holds epoch milliseconds. Text that cannot be parsed gives null, and
	 * so does a stored -1.
	 */
	public Calendar getTimeValue() {
		if (dropItem != null && dropItem.getText() != null) {
			long time = -1;
			try {
				time = Long.parseLong(dropItem.getText().toString());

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

	private void updateEditState() {
		if (isInEditMode()) {
			titleView.setEnabled(true);
			editLayout.setEditable(true);
			handWriteView.setEditable(true);

			// Handwriting tools are shown only when the layout is in state 3.
			if (editLayout.getState() == 3) {
				handWriteView.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				brushIcon.setVisibility(View.VISIBLE);
				deleteIcon.setVisibility(View.VISIBLE);
			}
		} else {
			titleView.setEnabled(false);
			editLayout.setEditable(false);
			// In view mode an empty title falls back to the note path, or to a generated title
			// when the path is null or empty.
			if ("".equals(titleView.getText().toString())) {
				final String name = noteDocument.getPath();
				titleView.setText(((name != null) && !"".equals(name)) ? name
						: generateDefaultTitle());
			}
			handWriteView.setEditable(false);
			handWriteView.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			brushIcon.setVisibility(View.GONE);
			deleteIcon.setVisibility(View.GONE);
		}

		updatePlayIcon();
		updateToolVisibility();
		refreshGrid();
	}

	private void updatePlayIcon() {
		if (isInEditMode()) {
			playIcon.setVisibility(View.VISIBLE);
			// While a recording runs, the current icon is left alone.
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
			// In view mode, the play icon is shown only when the attachment path names an existing
			// file.
			if ((file != null) && (file.isFile()) && (file.exists())) {
				playIcon.setVisibility(View.VISIBLE);
				playIcon.setImageResource(R.drawable.note_play);
			} else {
				playIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void updateToolVisibility() {
		if (isInEditMode()) {
			// The fade-in runs only on the change to visible, not on every refresh.
			if (toolView.getVisibility() != View.VISIBLE) {
				toolView.setVisibility(View.VISIBLE);
				toolView.startAnimation(AnimationUtils.loadAnimation(
						NoteViewEditorActivity.this, android.R.anim.fade_in));
			}
			setPlayVisible(true);
			viewModeTopView.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
			fromCutIcon.setVisibility(View.VISIBLE);
			bookNameText.setVisibility(View.VISIBLE);
			addTagButton.setVisibility(View.VISIBLE);
			dateText.setVisibility(View.VISIBLE);
		} else {
			toolView.setVisibility(View.GONE);
			if (viewModeTopView.getVisibility() != View.VISIBLE) {
				viewModeTopView.setVisibility(View.VISIBLE);
				viewModeTopView.startAnimation(AnimationUtils.loadAnimation(
						NoteViewEditorActivity.this, android.R.anim.fade_in));
			}
			addButton.setVisibility(View.INVISIBLE);
			fromCutIcon.setVisibility(View.INVISIBLE);
			bookNameText.setVisibility(View.INVISIBLE);
			addTagButton.setVisibility(View.INVISIBLE);
			dateText.setVisibility(View.INVISIBLE);
		}
	}

	public void setObjectEditMode(boolean enable) {
		NoteObjectView objectView = objectLayout.getCurrentObject();

		// Shapes map to layer 12 and text boxes to layer 11. Turning the mode off deactivates a
		// shape and sets the layer to -1.
		if (enable) {
			if (objectView instanceof ShapeComponent) {
				toolView.updateLayerVisibility(12);
			} else if (objectView instanceof TextBox) {
				toolView.updateLayerVisibility(11);
			}
		} else {
			if (objectView instanceof ShapeComponent) {
				((ShapeComponent) objectView).deactivate();
			}
			toolView.updateLayerVisibility(-1);
		}
	}

	private void disableNavButtons() {
		nextButton.setEnabled(false);
		prevIcon.setEnabled(false);
		addButton.setEnabled(false);
	}

	private void turnPage(boolean fadeView, int idx) {
		if (isInEditMode()) {
			// An index of -1 means a relative step. In view mode, a true fadeView goes forward and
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
		} else if (isInViewMode()) {
			if (idx == -1) {
				if (fadeView) {
					currentPage++;
				} else {
					currentPage--;
				}
			} else {
				if (currentPage == idx)
					return;
				if (idx > this.pageCount) {
					return;
				}
				currentPage = idx;
			}
			pageGrid.setCurrentPage(currentPage);
			pendingAction = -1;
			switchPage(fadeView, false, false);
		}
	}

	/**
	 * This only switches from view to edit mode, and does nothing while already editing.
	 */
	public void reloadPage() {
		if (!this.isInEditMode()) {
			swapToolState(resolveLayoutMode(), 1);
			prepareEditor();
			updateEditState();
			invalidateOptionsMenu();
			setPlayVisible(true);
		}
	}

	public boolean isZoomed() {
		return zoomPanel != null ? zoomPanel.getZoomStatus() : false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case R.id.delete:
		case R.id.space:
			// On release or cancel of these keys, a pending message 5 is dropped. Returning false
			// lets the view handle the touch as usual.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				keepScreenOn = true;
				if (uiHandler.hasMessages(5)) {
					uiHandler.removeMessages(5);
				}
			}
			break;
		default:
			break;
		}

		return false;
	}

}
