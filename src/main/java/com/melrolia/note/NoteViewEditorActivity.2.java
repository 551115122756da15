package com.melrolia.note;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Message;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.stats.StatsReporter;
import com.melrolia.note.tutorial.TutorialType;
import com.melrolia.note.tutorial.popup.TutorialManager;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.VoiceRecordView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.HandWriteSpanFactory;
import com.melrolia.note.view.text.MyEditText;
import java.util.ArrayList;
import java.util.List;

public class NoteViewEditorActivity extends NoteBaseActivity implements TextWatcher, View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener,
		DragSortGridView.DragListener, EditLayout.OnStateChangedListener, EditorToolView.ItemClickListener,
		EditorToolView.ToolViewClickListener, PageZoomView.OnDragZoomListener,
		ViewModeTopView.OnPlayTypeChangeListener, ZoomPanelLayout.OnZoomChangeListener {
	private static int animationType;
	// Slideshow intervals in seconds, indexed by the speed seek bar
	private static final int[] mIntList = { 3, 5, 8, 10, 12 };
	private static int[] PAGE_SIZE = new int[] { 0, 0 };
	private static int paintViewHeight = 0;
	/**
	 * Indices 0 and 1 are the content width and height in editor mode; indices 2 and 3 are the
	 * same for view mode.
	 */
	private static int[] paintSize = new int[] { 0, 0, 0, 0 };
	/**
	 * A value of exactly 1.0 means no scale was set, so the PAGE_SIZE height-to-width ratio is
	 * used instead.
	 */
	private static float mScale = 1.0f;
	private EditLayout mEditLayout;
	private RelativeLayout mContentContainer;
	private HandWriteView handwriteEverywhere;
	private AnchorPopupWindow brushPopupWindow;
	private AnchorPopupWindow popupWindow;
	private AnchorPopupWindow mClipboardPopup;
	private ZoomPanelLayout mZoomPanel;
	private PageZoomView mPageZoom;
	private TextView title_text_date;
	private ImageView actionButtonImage;
	private MyEditText content_text;
	private MyEditText title_text;
	private ObjectLayout mObjectLayout;
	private BrushView mBrushView;
	private View mSelectBottom;
	private DragSortGridView page_gv;
	private NoteGridAdapter page_xAdapter;
	private Bitmap brushBitmap;
	private Canvas brushCanvas;
	private ViewModeTopView mViewModeTopView;
	private Note2 mNote;
	private ArrayList<NotePage> mSignalList;
	private NotePage mEditPage;
	private ImageView mBackImage;
	private ImageTextView playButton;
	private ImageTextView stopButton;
	private ImageTextView imageTextView;
	private SeekBar seekbar;
	private ImageView previousButton;
	private ImageView nextButton;
	private ImageView addButton;
	private ImageView recordButton;
	private ImageView playMusicButton;
	private ImageView addToNoteButton;
	private TextView title_text_tagcount;
	private TextView title_text_notesname;
	private ImageView spaceButton;
	private ImageView enterButton;
	private ImageView deleteButton;
	private ImageView dragLayerView;
	private ImageView selectPanelButton;
	private VoiceRecordView mAudioAttachmentLayout;
	private TextSwitcher page_num;
	private FrameLayout topBarFrame;
	private RelativeLayout bottomBar;
	private EditorToolView mEditorToolView;
	private int bTopShow;
	private int leftMargin;
	private ActionManager mActionManager;
	private ImageView playImage;
	private ImageView mPageImageView;
	private ImageView autoplayBackground;
	private int displayX;
	private int displayY;
	private String noteFilePath;
	private String noteName;
	private ArrayList<Integer> mPageIndexList = null;
	private int mLastPosition = -1;
	private int mode = -1;
	private int pageColorCode = -1;
	private int curPointer = 1;
	private int totalPages = 0;
	private int mPlayInterval = 3;
	private boolean isRefreshList = false;
	private boolean mIsPlayIng = false;
	private boolean mIsNeedSave = false;
	private boolean mShowTutorialLater = false;
	private boolean mIsContinuePlay = true;
	private boolean mIsExit = false;
	private boolean mIsCapture = false;
	/**
	 * Rebuilds the note once the edit layout reports a new size.
	 */
	private Runnable mLayoutChangedListener = new Runnable() {
		@Override
		public void run() {
			initNote();
		}
	};
	private String[] mInterKeyList = new String[] {
			"interval_3_sec", "interval_5_sec", "interval_8_sec", "interval_10_sec",
			"interval_12_sec" };
	/**
	 * One code per interval, in the same order as mIntList and mInterKeyList.
	 */
	private int[] mInterCodeList = new int[] { 4113, 4114, 4115, 4116, 4117 };
	private boolean mSharePageInput = false;
	private boolean isEditorMode = true;
	private OrientationManager oListener = null;
	private boolean recreateMark = false;
	private boolean pause = false;
	private Runnable mHideSoftInputRunnable = new Runnable() {
		@Override
		public void run() {
			// Hides the keyboard unless the activity is in edit mode and the edit layout is in
			// state 0.
			if (!isInEditMode() || mEditLayout.getState() != 0) {
				CommonUtils.hideSoftInput(NoteViewEditorActivity.this, mEditLayout.getEditText());
			}
		}
	};

	// -----------------------------------------------init method---------------------------------------

	private void initViews() {
		setContentView(R.layout.activity_view_edit);
		mZoomPanel = (ZoomPanelLayout) findViewById(R.id.page_layout);
		mZoomPanel.setup(this, this);
		mObjectLayout = (ObjectLayout) findViewById(R.id.edit_object_layout);
		mBrushView = (BrushView) findViewById(R.id.edit_brush_layout);
		title_text = (MyEditText) findViewById(R.id.edit_text_layout);
	    if(isEditorMode){
			mBrushView.setScale(1.0f);
		} else {
			if (mScale == 1.0f) {
				// The division is in float, so a zero width gives infinity or NaN rather than an
				// exception. PAGE_SIZE must be set before view mode reaches this point. Example:
				// {800, 1200} gives 1.5.
				float scale = (float) PAGE_SIZE[1] / PAGE_SIZE[0];
				mBrushView.setScale(scale);
			} else {
				mBrushView.setScale(mScale);
			}
		}
		mContentContainer = (RelativeLayout) findViewById(R.id.content_area);
		mEditLayout = (EditLayout) findViewById(R.id.edit_layout);
		topBarFrame = (FrameLayout) findViewById(R.id.topbar);
		mEditorToolView = (EditorToolView) findViewById(R.id.edit_topbar);
		mEditorToolView.setOnItemClickListener(this);
		mEditorToolView.setOnToolViewClickListener(this);
		mEditorToolView.setBrushView(mBrushView);
		title_text.setOptionMenu(mEditorToolView);
		mObjectLayout.setOptionMenu(mEditorToolView);
		mViewModeTopView = (ViewModeTopView) findViewById(R.id.viewmode_top_button);
		mViewModeTopView.setOnPlayTypeClickListener(this);
		mViewModeTopView.setOnMenuItemClickListener(this);
		mBackImage = (ImageView) findViewById(R.id.enterEditBtn);
		mBackImage.setOnClickListener(this);
		Intent mIntent = getIntent();
        // Only an ACTION_EDIT intent on a fresh start opens the edit toolbar. A recreated activity
        // always comes back with the view-mode toolbar.
        if (mIntent != null && mIntent.getAction() != null && mIntent.getAction().equals(Intent.ACTION_EDIT) && !recreateMark) {
            mEditorToolView.setVisibility(View.VISIBLE);
            mViewModeTopView.setVisibility(View.GONE);
        } else {
            mEditorToolView.setVisibility(View.GONE);
            mViewModeTopView.setVisibility(View.VISIBLE);
        }	
		title_text_date = (TextView) findViewById(R.id.note_title);
		playButton = (ImageTextView) findViewById(R.id.bt_viewmode_play);
		playButton.setTextColor(getResources()
			.getColor(R.color.topbar_viewmode_time_color));
		playButton.setOnClickListener(this);
		stopButton = (ImageTextView) findViewById(R.id.bt_viewmode_stop);
		stopButton.setTextColor(getResources()
				.getColor(R.color.topbar_viewmode_time_color));
		stopButton.setOnClickListener(this);
		// This must come after both buttons are found, since setPlayVisible does nothing while
		// either is null.
		setPlayVisible(true);
		seekbar = (SeekBar) findViewById(R.id.viewmode_playspeed);
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar bar) {}
			@Override
			public void onStartTrackingTouch(SeekBar bar) {}
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// The progress indexes mIntList, mInterKeyList and mInterCodeList alike. The three
				// arrays must stay the same length and order, and the seek bar max must not exceed
				// 4.
				mPlayInterval = mIntList[progress];
				StatsReporter.reportEvent(NoteViewEditorActivity.this, mInterKeyList[progress],
					mInterKeyList[progress], 1);
				StatsReporter.reportCodeEvent(NoteViewEditorActivity.this, 437,
				mInterCodeList[progress], mInterKeyList[progress]);
			}
		});
		// Restores the seek bar from the current interval. If no entry matches, index ends at
		// mIntList.length and the seek bar clamps it to its max. setProgress calls the listener
		// above only when the value changes, and that listener also reports the stats events.
		if(mPlayInterval != mIntList[0]) {
		    int index = 0;
		    while(index < mIntList.length){
		    	if(mPlayInterval == mIntList[index]) {
		    		break;
		    	}
		    	index++;
			}
			seekbar.setProgress(index);
		} else {
			// The interval still holds the default, so it is taken from the seek bar's current
			// position instead.
			int progress = seekbar.getProgress();
			mPlayInterval = mIntList[progress];
		}
		bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
		// curPointer is zero-based, so the shown page is one higher. Example: curPointer 2 of 5
		// pages shows "3/5".
		String page_num_text = recreateMark ? (curPointer + 1) + "/"
				+ totalPages : null;
		page_num = (TextSwitcher) findViewById(R.id.page_num);
		page_num.setOnClickListener(this);
		// Every view the factory makes starts with this text; if it is null, the text is left
		// unset.
		final String init_text = page_num_text;
		page_num.setFactory(new ViewSwitcher.ViewFactory() {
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
				// The size is in pixels because getDimensionPixelSize has already converted it.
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
		page_num.setInAnimation(anim_in);
		page_num.setOutAnimation(anim_out);
		previousButton = (ImageView) findViewById(R.id.previous);
		previousButton.setOnClickListener(this);
		nextButton = (ImageView) findViewById(R.id.next);
		nextButton.setOnClickListener(this);
		addButton = (ImageView) findViewById(R.id.add);
		addButton.setOnClickListener(this);
		recordButton = (ImageView) findViewById(R.id.record);
		recordButton.setOnClickListener(this);
		playMusicButton = (ImageView) findViewById(R.id.select_notes);
		playMusicButton.setOnClickListener(this);
		title_text_notesname = (TextView) findViewById(R.id.notes_name);
		addToNoteButton = (ImageView) findViewById(R.id.add_tag);
		addToNoteButton.setOnClickListener(this);
		title_text_tagcount = (TextView) findViewById(R.id.tag_number);
		// Built in code rather than found in the layout.
		mAudioAttachmentLayout = new VoiceRecordView(this);
		mPageZoom = (PageZoomView) findViewById(R.id.page_zoom);
		if(!isEditorMode){
			mZoomPanel.enterViewMode();
		}
		mPageImageView = (ImageView) findViewById(R.id.page_image_above);
		autoplayBackground = (ImageView) findViewById(R.id.autoplay_bg);
		imageTextView = (ImageTextView) findViewById(R.id.tr_insertimage);
		playImage = (ImageView) findViewById(R.id.playout_image);
		// This needs imageTextView, so it must stay below the lookup above.
		initPlayHandWriteBg(animationType);
		mSelectBottom = findViewById(R.id.page_select);
		page_gv = (DragSortGridView) findViewById(R.id.select_panel_grid);
		dragLayerView = (ImageView) findViewById(R.id.select_panel_hide);
		dragLayerView.setOnClickListener(this);
		selectPanelButton = (ImageView) findViewById(R.id.select_panel_select);
		selectPanelButton.setOnClickListener(this);

		handwriteEverywhere = (HandWriteView) findViewById(R.id.edit_handwrite);
		handwriteEverywhere.setListener(new HandWriteView.DoodleListener() {

			@Override
			public void onStrokeFinished() {
				mEditLayout.getEditText().requestFocus();
				CommonUtils.hideSoftInput(NoteViewEditorActivity.this, mEditLayout.getEditText());
			}

			@Override
			public void onPathsChanged(List<HandWriteView.StrokePath> paths) {
				// The doodle is sized to the edit content so the resulting span fits the text
				// area.
				HandWriteView.DoodleData mData = new HandWriteView.DoodleData(paths, mEditLayout.getContentWidth(), mEditLayout.getContentHeight());
				mData.setColor(handwriteEverywhere.getPaintColor());
				mData.setFontSize(handwriteEverywhere.getHWriteFontSize());
				mData.setBold2(handwriteEverywhere.getBold());
				mData.setUnderline2(handwriteEverywhere
						.getUnderline());
				mData.setItalic2(handwriteEverywhere.getItalic());
				// content_text is read when the callback runs. It is only assigned further down,
				// after mEditLayout.initViews().
				Spanned text = HandWriteSpanFactory.createHandWriteText(mData, content_text);
				insertText(mEditLayout.getEditText(), text);
			}
		});
		mEditorToolView.setHandWriteView(handwriteEverywhere);

		mEditLayout.initViews();
		mEditLayout.setOnStateChangedListener(this);
		// State 0 is the one in which mHideSoftInputRunnable leaves the keyboard alone while in
		// edit mode.
		mEditLayout.setState(0);

		actionButtonImage = (ImageView) findViewById(R.id.action_bar_button);
		actionButtonImage.setOnClickListener(this);
		// The edit text belongs to the edit layout, so it can only be fetched after initViews on
		// it.
		content_text = mEditLayout.getEditText();
		mEditorToolView.setEditText(content_text);
		mEditorToolView.setObjectLayout(mObjectLayout);
		content_text.addSelectionListener(this);

		spaceButton = (ImageView) findViewById(R.id.space);
		enterButton = (ImageView) findViewById(R.id.enter);
		deleteButton = (ImageView) findViewById(R.id.delete);
		spaceButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		spaceButton.setOnLongClickListener(this);
		deleteButton.setOnLongClickListener(this);
		spaceButton.setOnTouchListener(this);
		deleteButton.setOnTouchListener(this);
		spaceButton.setVisibility(View.GONE);
		enterButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		mEditLayout.setOnDisplayListener(new EditLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged2(int displayX,
					int displayY) {
				NoteViewEditorActivity.this.displayY = displayY;
				NoteViewEditorActivity.this.displayX = displayX;
				// initNote is deferred 50 ms so it runs after the new size has been stored.
				uiHandler.postDelayed(mLayoutChangedListener, 50);
			}
		});
		if(mPageZoom != null) {
			mPageZoom.setOnDragZoomListener(this);
		}
	}

	/**
	 * what 0 carries the flag as a boxed Boolean in obj.
	 */
	private void sendStateMessage(boolean state) {
		Message mMessage = new Message();
		mMessage.what = 0;
		mMessage.obj = state;
		uiHandler.sendMessage(mMessage);
	}

	private void initPlayHandWriteBg(int index) {
		// Lollipop and later use the normal icons; older releases use the selected ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			imageTextView.setImageResource(expandIconsNormal[index]);
		} else {
			imageTextView.setImageResource(expandIconsSelected[index]);
		}
		imageTextView.setText(expandTitleIds[index]);
		imageTextView.setTextColor(getResources().getColor(R.color.topbar_viewmode_time_color));
	}

	private void applyLayoutSize() {
		int contentWidth, contentHeight;
		if (isEditorMode) {
			contentWidth = paintSize[0];
			contentHeight = paintSize[1];
		} else {
			contentWidth = paintSize[2];
			contentHeight = paintSize[3];
		}
		if (isEditorMode) {
			// Centers the content. Example: a paint view height of 1000 with a content height of
			// 800 gives a top margin of 100. The left margin is worked out the same way from
			// PAGE_SIZE[0].
			bTopShow = (paintViewHeight - paintSize[1]) / 2;
			leftMargin = (PAGE_SIZE[0] - paintSize[0]) / 2;
		} else {
			bTopShow = 0;
			leftMargin = 0;
		}
		RelativeLayout.LayoutParams elp = (RelativeLayout.LayoutParams) mEditLayout.getLayoutParams();
		elp.width = contentWidth;
		// The edit layout is one pixel taller than the content; the views inside it keep the exact
		// height.
		elp.height = contentHeight + 1;
		// When the content is larger than the area, the margins come out negative and are clamped
		// to 0.
		elp.topMargin = bTopShow > 0 ? bTopShow : 0;
		elp.leftMargin = leftMargin > 0 ? leftMargin : 0;
		mEditLayout.setLayoutParams(elp);

        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams)mContentContainer.getLayoutParams();
		flp.width = contentWidth;
		flp.height = contentHeight;
		mContentContainer.setLayoutParams(flp);

		RelativeLayout.LayoutParams mrlp = (RelativeLayout.LayoutParams) content_text
			.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		content_text.setLayoutParams(mrlp);
		mrlp = (RelativeLayout.LayoutParams) handwriteEverywhere.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		handwriteEverywhere.setLayoutParams(mrlp);
		mrlp = (RelativeLayout.LayoutParams) mBrushView.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		mBrushView.setLayoutParams(mrlp);
		mrlp = (RelativeLayout.LayoutParams) mObjectLayout.getLayoutParams();
		mrlp.width = contentWidth;
		mrlp.height = contentHeight;
		mObjectLayout.setLayoutParams(mrlp);
		if(mPageImageView != null) {
			mrlp = (RelativeLayout.LayoutParams) mPageImageView.getLayoutParams();
			mrlp.width = contentWidth;
			mrlp.height = contentHeight;
			mPageImageView.setLayoutParams(mrlp);
		}
		if(playImage != null) {
			mrlp = (RelativeLayout.LayoutParams) playImage.getLayoutParams();
			mrlp.width = contentWidth;
			mrlp.height = contentHeight;
			playImage.setLayoutParams(mrlp);
		}
		if(autoplayBackground != null) {
			mrlp = (RelativeLayout.LayoutParams) autoplayBackground.getLayoutParams();
			mrlp.width = contentWidth;
			mrlp.height = contentHeight;
			autoplayBackground.setLayoutParams(mrlp);
		}
		if (!isEditorMode) {
			// This must agree with the brush scale chosen in initViews, or the strokes and the
			// text will be scaled differently.
			if (mScale == 1.0) {
				float scale = (float) PAGE_SIZE[1] / PAGE_SIZE[0];
				CommonUtils.setScale(scale);
			} else {
				CommonUtils.setScale(mScale);
			}
		} else {
			CommonUtils.setScale(1.0f);
		}
	}

	private void setupPageGrid() {
		page_xAdapter = new NoteGridAdapter(mSignalList);
		page_gv.setDragHideViewIds(R.id.page_indicator);
		page_gv.setAdapter(page_xAdapter);
		page_gv.setOnScrollListener(scrollListener);
		page_gv.setOnItemLongClickListener(page_gv
				.getItemLongClickListenerInstance());
		page_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks are ignored while the list is refreshing. The first argument tells
				// switchPage whether the target lies after the current page.
				if (!isRefreshList)
					switchPage(position > curPointer, position);
			}
		});
		page_gv.setDragListener(this);
	}

	/**
	 * true shows play, cancels the pending slideshow task and ends the hint, and refreshes the
	 * list if mSharePageInput is set. false only swaps which button is visible.
	 */
	private void setPlayVisible(boolean flag) {
		if (playButton == null || stopButton == null) {
			return;
		}
		if (flag) {
			playButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
			if (uiHandler != null) {
				uiHandler.removeCallbacks(slideshowTask);
			}
			finishHint();
		    if(mSharePageInput){
		    	refreshList();
		    }
		} else {
			stopButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.GONE);
		}
	}

    private void updateTagCount(int count) {
		// Shows the coloured tag icon only when at least one tag is set.
		title_text_tagcount.setText(count + "");
		if (count > 0) {
			addToNoteButton.setImageDrawable(getResources().getDrawable(R.drawable.note3_tag_color));
		} else {
			addToNoteButton.setImageDrawable(getResources().getDrawable(R.drawable.note3_icon_tag));
		}
	}

	// -----------------------------------------------Activity Life Cycle-------------------------------------------------

	@Override
	protected void onResume() {
		// The fullscreen flag is set before super.onResume.
		updateFullscreenFlag();
		pause = false;
		super.onResume();

		if (!TutorialManager.isNeverShowAgain(this, TutorialType.EDIT_TOOL)) {
			// While the edit tool tutorial may still show, the keyboard is hidden after 200 ms.
			if (mShowTutorialLater) {
				uiHandler
						.postDelayed(
							mHideSoftInputRunnable, 
							200);
			} else {
				uiHandler
						.postDelayed(
							mHideSoftInputRunnable, 
							200);
			}
		}

		// Re-attached here because onPause detaches it.
		if(mPageZoom != null) {
			mPageZoom.setOnDragZoomListener(this);
		}
		StatsReporter.onPageStart(this,
			AppConstants.STAT_ACTIVITY_NAMES[7]);
		StatsReporter.onCategoryStart(this, 438);
		registerCheckboxReceiver();
		saveLocationPermissionState();
	}

	@Override
	protected void onPause() {
		pause = true;
		if(mPageZoom != null) {
			mPageZoom.setOnDragZoomListener(null);
		}
		hidePopups();
		dismissProgress();
		// Leaving the screen stops any running slideshow.
		setPlayVisible(true);
		if (brushPopupWindow != null && brushPopupWindow.isShowing()) {
			brushPopupWindow.dismiss();
		}
		if (mClipboardPopup != null && mClipboardPopup.isShowing()) {
			mClipboardPopup.dismiss();
			// The clipboard popup is dropped so it is rebuilt next time; the brush popup is only
			// dismissed.
			mClipboardPopup = null;
		}
		// An empty page is not saved. A non-empty one gets a screenshot of the edit layout as its
		// background before the note is written.
		if (mEditPage != null && !mEditPage.isEmpty()) {
			mEditPage.setBackground(mEditLayout.getScreenShot());
			mNote.save();
		}
		super.onPause();
		StatsReporter.onPageEnd(this, AppConstants.STAT_ACTIVITY_NAMES[7]);
		StatsReporter.onCategoryEnd(this, 438);
		unregisterCheckboxReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		applyToolState(getToolState());
		oListener.release();
		noteFilePath = null;
		recordButton.clearAnimation();
		if (mAudioAttachmentLayout != null) {
			mAudioAttachmentLayout.release();
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (mEditorToolView != null) {
			mEditorToolView.setOnItemClickListener(null);
			mEditorToolView.setOnToolViewClickListener(null);
		}
		if (mPageZoom != null) {
			mPageZoom.stopHideTimer();
		}
		mEditLayout.clearBrushes();
		if (brushBitmap != null) {
			brushBitmap.recycle();
			brushBitmap = null;
		}
		if (mActionManager != null) {
			// Listeners are cleared so the undo manager and the note no longer call back into this
			// destroyed activity.
			mActionManager.setListener(null);
			EditHistory.clear();
		}
		if(mNote != null) {
			mNote.setListener((NoteListener)null);
		}
		Intent mIntent = getIntent();
		// Clears the widget flag only when this launch came from the widget.
		if (mIntent.getBooleanExtra("com.melrolia.note.is.from.widget", false)) {
			isFromWidget = false;
		}
	}

	/**
	 * The camera is opened only while mIsCapture is false, and this sets it true. Mode and page
	 * color go back to their initial value of -1.
	 */
	public void resetState() {
		if (!mIsCapture) {
			captureImageFromCamera();
		}
		mIsCapture = true;
		mode = -1;
		pageColorCode = -1;
	}	
}
