package com.melrolia.note;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.constants.NoteConstants;
import com.melrolia.note.export.ExportTask;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.note3.NotebookDialog;
import com.melrolia.note.note3.TagSelector;
import com.melrolia.note.stats.StatsReporter;
import com.melrolia.note.template.TemplateResources;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.AddPageStyleView;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.ClipboardView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ClipboardCache;
import com.melrolia.note.view.component.ImageCache;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for viewing and editing a note. It handles its own toolbar, page grid, zoom, drag and
 * slideshow callbacks, and uses pendingAction to remember what should run after a save or page
 * switch.
 */
public class NoteViewEditorActivity extends NoteBaseActivity implements
		TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
		PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener,
		DragSortGridView.DragListener, EditLayout.OnStateChangedListener, EditorToolView.ItemClickListener,
		EditorToolView.ToolViewClickListener, PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
		ZoomPanelLayout.OnZoomChangeListener {

    private static String sharedPath;
    private final static String TAG = NoteViewEditorActivity.class
	    .getSimpleName();
    private static final int[] FONT_SIZES = new int[] { 3, 5, 8, 10, 12 };

    private boolean hasSaved = false;
    private boolean deletePending = false;

    private ImageView backImage;
    private RelativeLayout bottomBar2;
    private View bottomBar;
    private HandWriteView handWriteView;
    private MyEditText editText;// 编辑时的文字输入框
    private MyEditText titleEditText;
    private DragSortGridView pageGrid;
    private ClipboardView clipboardPanel;//粘贴板
    private AnchorPopupWindow clipboardPopup;
    private ImageTextView playButton;
    private ImageTextView stopButton;
    private ImageView autoplayBackground;
    private ImageView backImageView;
    private AnchorPopupWindow brushPanel;
    private ZoomPanelLayout zoomPanel;
    private ImageView addButton;
    private EditLayout editLayout;
    private ImageView dragIcon;
    private EditorToolView toolView;

    private ArrayList<Integer> checkedTagIds = null;// 选中的tagID集合
    private ArrayList<String> selectedPaths = null;
    private ObjectLayout objectLayout;

    private String noteName;
    private NotePage notePage;
    private NotePage currentNotePage; // 当前页
    private Note2 noteDocument;// note对应的文档
    private int pendingAction = -1;
    private int shareType = 3;// 分享的类型
    private int mode = -1;
    private int pageColorIndex = -1;
    private int currentPage = 1;// 当前第几页
    private boolean animating = false;
    private boolean autoSave = false;
    private boolean keepScreenOn;// 为true时结束长按的重复输入线程
    private int pageCount = 0;
    private boolean hintsEnabled = true;
    private SaveInsertImageTask backgroundTask;
    private String notePath;
    private String bookName;
    private boolean canEdit = true;
    private boolean finishAfterSave = false;
    private boolean pageModified = false;
    private ExportTask exporter;
    private ExportTask.ExportType exportFormat = ExportTask.ExportType.EXP_PDF;
    private boolean slideshowPlaying = false;
    private boolean isBackEnabled = true;

    private class ItemHolder {
	TextView label;
	ImageView image;
	ImageView hot;
    }

    /***************************************
     * Touch, Long Click and Click handling. * 触摸，长按和单击处理 *
     **************************************/

    @Override
    public boolean onLongClick(View v) {
    	switch (v.getId()) {
    		case R.id.delete:
    			// Repeats the delete key for as long as the long press lasts. Every 200 ms it
    			// posts message 5 to uiHandler until keepScreenOn turns true. The thread then
    			// resets the flag to false so the next long press starts clean, and exits. If the
    			// flag is already true when the thread starts, nothing is sent.
    			new Thread() {
    				@Override
    				public void run() {
    					while (true) {
    						try {
    							sleep(200);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}
    						if (keepScreenOn) {
    							keepScreenOn = false;
    							break;
    						} 
    						uiHandler.sendEmptyMessage(5);
    					}
    				}
    			}.start();
    			break;
    		case R.id.space:
    			// Same repeat loop for the space key, posting message 6 every 200 ms.
    			new Thread() {
    				@Override
    				public void run() {
    					while (true) {

    						try {
    							sleep(200);
    						} catch (InterruptedException e) {
    							e.printStackTrace();
    						}

    						if (keepScreenOn) {
    							keepScreenOn = false;
    							break;
    						}
    						uiHandler.sendEmptyMessage(6);
    					}
    				}
    			}.start();
    				break;
    		default:
    			break;
    		}
    	    // Returning false leaves the long press unconsumed, so the view's click listener can
    	    // still fire when the finger is lifted.
    	    return false;
    }

    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setbg:
		    showDialog(2);
		    break;
		case R.id.previous:// 上一页
		    setPlayVisible(true);
		    // Navigation buttons are disabled even when there is no previous page to switch to.
		    disableNavButtons();
		    if (currentPage > 0) {
			toolView.dismissPopups();
			pendingAction = 1;
			switchPage(false, -1);
		    }
		    break;
		case R.id.space:// 输入空格
		    KeyEvent spacebar = new KeyEvent(KeyEvent.ACTION_DOWN,
			    KeyEvent.KEYCODE_SPACE);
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
		    StatsReporter.reportEvent(this, "select_book", "pass", 1); 
		    StatsReporter.reportAction(this, 406, 406, "select_book"); 
		    Intent intent = new Intent();
		    intent.setClass(this, NotebookDialog.class);
		    intent.putExtra("note_book_name", bookName);
		    startActivityForResult(intent, 2011);
		    break;
		case R.id.export:// 导出
		    setPlayVisible(true);
		    showDialog(5);
		    break;
		case R.id.select_panel_select:// 跳转到页面管理界面
		    if (pageCount > 0) {
			if (bottomBar.getVisibility() == View.VISIBLE) {
			    toggleToolPanel();
			}
			Intent selectPagesIntent = new Intent(this,
				SelectPageActivity.class);
			selectPagesIntent.putExtra("act_type", 1);
			selectPagesIntent.putExtra("default_page", -1);
			selectPagesIntent.putExtra("note_name", notePath);
			startActivityForResult(selectPagesIntent, 1240);
		    }
		    break;
		case R.id.add_tag: // 笔记本标签选择
		    StatsReporter.reportEvent(this, "select_tags", "pass", 1); 
		    StatsReporter.reportAction(this, 408, 408, "select_tags");
		    TagSelector tagselector = new TagSelector(this,
			    wrapDialogContext(this), uiHandler, checkedTagIds);
		    tagselector.show();
		    break;
		case R.id.page_num: // 显示或隐藏页面面板
		case R.id.select_panel_hide:
		    // A pending delete swallows exactly one tap on this button and clears the flag;
		    // nothing else happens.
		    if (deletePending) {
		    	deletePending = false;
		    } else {
				setPlayVisible(true);
				if (isViewMode()) {
				    toggleToolPanel();
				} else if (isEditMode()) {
				    // In edit mode, handwriting is saved with action 3 before the panel is opened.
				    // The panel is toggled in either case.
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
		    // Same as previous: buttons are disabled before the bounds check.
		    disableNavButtons();
		    if (currentPage < pageCount) {
			toolView.dismissPopups();
			pendingAction = 0;
			switchPage(true, -1);
		    }
		    break;
		case R.id.share:// 分享
		    setPlayVisible(true);
		    showDialog(4);
		    break;
		case R.id.add:// 增加页面
		    StatsReporter.reportEvent(this, AppConstants.EVENT_NAMES[22], "pass", 1);
		    StatsReporter.reportAction(this, 437, 4231, "edit_mode_add_page_btn");
		    // As with page_num, one tap is swallowed while a delete is pending.
		    if (deletePending) {
		    	deletePending = false;
		    } else {
				if (bottomBar.getVisibility() == View.VISIBLE) {
				    toggleToolPanel();
				}
				// Editable modes first ask for a page style. Otherwise a page is added at once,
				// with autoSave on.
				if (isModeEditable()) {
				    showImagePicker();
				} else {
				    autoSave = true;
				    requestAddPage();
				}
		    }
		    break;
		case R.id.record: // 语音按钮
		    if (isEditMode()) {
			StatsReporter.reportEvent(this, AppConstants.EVENT_NAMES[23],
				"pass", 1); 
			StatsReporter.reportAction(this, 437, 4232, "edit_mode_add_voice_note_btn");
		    } else {
			StatsReporter.reportEvent(this, AppConstants.EVENT_NAMES[24],
				"pass", 1); 
			StatsReporter.reportAction(this, 437, 4293, "voice_tage_btn");
		    }
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			toggleToolPanel();
		    }
		    if (isEditMode()) {
				dispatchPermissionRequest(670);
		    } else {
				showTagPopup();
		    }
		    break;
		case R.id.action_bar_button:// 返回按钮
		    // The note files are cleaned up only when leaving view mode with a non-empty
		    // sharedPath.
		    if (isViewMode() && sharedPath != null
			    && !sharedPath.isEmpty()) {
			FileEncryptor.cleanUp(notePath);
		    }
		    finish();
		    break;
		case R.id.enterEditBtn:// 进入编辑
		    StatsReporter.reportEvent(this, "preview_mode_edit_btn", "preview_mode_edit_btn", 1); 
		    StatsReporter.reportAction(this, 437, 4294, "preview_mode_edit_btn");
		    setPlayVisible(true);
		    // The tool state is switched from the current mode to 1 before entering edit mode. The
		    // options menu is rebuilt afterwards to match the new mode.
		    swapToolState(getMode(), 1);
		    enterEditMode();
		    updateEditState();
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			toggleToolPanel();
		    }
		    invalidateOptionsMenu();
		    break;
		case R.id.bt_viewmode_play:// 播放
		    StatsReporter.reportEvent(this, "preview_mode_slideshow_btn", "preview_mode_slideshow_btn", 1); 
		    StatsReporter.reportAction(this, 437, 4298, "preview_mode_slideshow_btn");
		    if (bottomBar.getVisibility() == View.VISIBLE) {
			// Hidden without the slide animation that toggleToolPanel uses.
			bottomBar.setVisibility(View.GONE);
		    }
		    uiHandler.post(slideshowTask);
		    slideshowPlaying = true;
		    setPlayVisible(false);
		    break;
		case R.id.bt_viewmode_stop:// 停止播放
		    setPlayVisible(true);
		    // Only the flag and the buttons change here; nothing removes slideshowTask from
		    // uiHandler.
		    slideshowPlaying = false;
		    break;
		default:
		    break;
		}
	}

    private void hideHint() {
		if (backImageView != null && backImageView.getVisibility() == View.VISIBLE) {
		    backImageView.setVisibility(View.GONE);
		    // autoplayBackground is hidden only together with a visible backImageView.
		    autoplayBackground.setVisibility(View.GONE);
		}
    }

    private void requestAddPage() {
		disableNavButtons();
		// The animating flag prevents a second switchPage while one is in progress. Nav buttons
		// are disabled either way.
		if (!animating) {
		    animating = true;
		    toolView.dismissPopups();
		    pendingAction = 2;
		    switchPage(true, -1);
		}
    }

	private void pasteFromClipboard() {
	    if (ClipboardCache.size() <= 0) {
	    	ToastUtil.showToast(this, R.string.noting_to_paste);
	    } else {
		List<Bitmap> list = ClipboardCache.getBitmaps();
		int height = bottomBar2.getHeight();
		// The popup and its panel are built once, on the first paste. Its height is half of
		// editLayout's height at that moment. Later calls reuse it and only refresh the items
		// below.
		if (clipboardPopup == null) {
		    clipboardPanel = new ClipboardView(this, list);
		    clipboardPanel
			    .setClipboardClick(new ClipboardView.OnClipboardClickListener() {
				@Override
				public void onClipboardClick(int position) {
				    // Close the popup before building the element, so it is gone even when the
				    // item turns out to be missing.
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
					element.setEditing(false);
					element.setAngle(cache.getAngle());
					switch (type) {
					case NOTE_SHAPE:
					    element.setShapeType(cache.getShapeType());
					    element.setStrokeColor(cache.getStrokeColor());
					    element.setStrokeWidth(cache.getStrokeWidth());
					    element.setFillColor(cache.getFillColor());
					    element.setFilled(cache
						    .isFilled());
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
					    String text = cache.getText();
					    // Cached text is copied only when it is non-empty; otherwise the element
					    // keeps the text NoteFactory gave it.
					    if (text != null && !text.isEmpty()) {
						element.setText(cache.getText());
					    }
					    element.setTextSize(cache.getTextSize());
					    element.setTextColor(cache.getTextColor());
					    if (cache.getTextStyle() != null) {
						element.setTextStyle(cache.getTextStyle());
					    }
					    break;
					case NOTE_CONTINUS:
					case NOTE_IMAGE:
					case NOTE_IMAGE_CLIPARTS:
					case NOTE_MAP:
					    // Calling run() rather than start() runs this body on the current thread.
					    // The bitmap is therefore set before loadNoteObject below uses the
					    // element.
					    new Thread(new Runnable() {
						@Override
						public void run() {
						    Log.d("nsjnsjllog",
							    ">>>>>>>>>a==="
								    + System.currentTimeMillis());
						    if (cache.getBitmap() == null) {
								ToastUtil.showToast(NoteViewEditorActivity.this,
								    R.string.noting_to_paste);
						    } else {
								element.setBitmap(cache
								    .getBitmap());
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
				    // After pasting, switch the edit layout to state 1.
				    editLayout.setState(1);
				}
			    }
			});
		    int top = editLayout.getHeight();
		    clipboardPopup = new AnchorPopupWindow(clipboardPanel,
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    top / 2);
		}
		// The y offset of bottomBar2's height places the popup just above the bottom bar.
		clipboardPopup.showAtLocation(addButton, Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, height);
		if (null != clipboardPanel) {
			clipboardPanel.updateItems(list);
		}
	    }
    }

    private void showImagePicker() {
		int height = bottomBar2.getHeight();
		final int source = TemplateResources.getCoverResource(mode, pageColorIndex);
		AddPageStyleView picker = new AddPageStyleView(this);
		picker.setViewClick(new AddPageStyleView.OnStyleSelectedListener() {
		    @Override
		    public void onStyleSelected(int style) {
		        brushPanel.dismiss();
		        // Style 0 adds the page with autoSave off; any other style turns it on.
		        if (style == 0) {
		            autoSave = false;
		            requestAddPage();
		        } else {
		            autoSave = true;
		            requestAddPage();
		        }
		    }
		});
		brushPanel = new AnchorPopupWindow(
			picker, ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		picker.setImageSourceId(source);

		// The soft keyboard is hidden before the popup is shown.
		CommonUtils.hideSoftInput(this, editLayout.getEditText());
		brushPanel.showAtLocation(addButton, Gravity.BOTTOM
    			| Gravity.CENTER_HORIZONTAL, 0, height);
    }

  
    private void toggleToolPanel() {
	if (bottomBar.getVisibility() == View.VISIBLE) {
	    // Visibility is changed before the animation starts, so the view state is final even if
	    // the animation is cut short.
	    bottomBar.setVisibility(View.GONE);
	    final Animation left_out = AnimationUtils.loadAnimation(this,
		    R.anim.left_out);
	    bottomBar.startAnimation(left_out);
	} else {
	    bottomBar.setVisibility(View.VISIBLE);
	    // Page reordering by drag is allowed only outside view mode.
	    if (isViewMode()) {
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
	// Only one ExportTask runs at a time; print and export share the same field.
	if (exporter != null
		&& exporter.getStatus() == AsyncTask.Status.RUNNING) {
	    ToastUtil.showToast(this, R.string.fih_warning_already_running);
	} else {
	    exporter = new ExportTask(this, notePath, noteDocument,
		    ExportTask.ExportType.PRINT_PDF);
	    exporter.execute();
	}
    }

    private void exportNote() {
	if (exporter != null
		&& exporter.getStatus() == AsyncTask.Status.RUNNING) {
	    ToastUtil.showToast(this, R.string.fih_warning_already_running);
	} else if (isViewMode()) {
	    exporter = new ExportTask(this, notePath, noteDocument,
		    exportFormat);
	    exporter.execute();
	} else {
	    // Outside view mode, handwriting is saved first and the export is recorded as action 6.
	    pendingAction = 6;
	    saveHandwriting();
	}
    }

    private void shareNote(int shareType) {
		if (isEditMode()) {
		    // In edit mode, the requested share type is stored in the field and handwriting is
		    // saved first, as action 5.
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
		// request code 1241.
		if (pageCount <= 0) {
		    flag = false;
		} else {
		    Intent intent = new Intent(this, SelectPageActivity.class);
		    intent.putExtra("type", NoteConstants.SELECT_TYPE_PAGES);
		    intent.putStringArrayListExtra("pages", new ArrayList<String>());
		    intent.putExtra("default_page", currentPage);
		    intent.putExtra("note_name", notePath);
		    startActivityForResult(intent, 1241);
		    flag = true;
		}
		return flag;
    }

    private SpannableStringBuilder buildPageText(NotePage notePage) {
		SpannableStringBuilder spannableStringBuilder;
		if (null == notePage) {
		    spannableStringBuilder = null;
		} else {
			// page title
		    SpannableStringBuilder title = notePage.getTitleText();
		    // A page with no title yields null even if it has text boxes, so it adds nothing to a
		    // share.
		    if (title == null || title.length() == 0) {
				spannableStringBuilder = null;
		    } else {
				// The page text is appended straight onto the builder returned by getTitleText.
				// Example: title "A" with text boxes "b" and "c" gives "A\nb\nc\n".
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

    private void shareText(SpannableStringBuilder text) {
		if (text != null && text.length() > 0) {
		    Intent intent = new Intent();
		    intent.setType("text/*");
		    intent.setAction(Intent.ACTION_SEND);
		    Intent intent2 = createShareChooser(intent, text);
		    startActivity(intent2);
		} else {
		    ToastUtil.showToast(this, R.string.fih_notepad_share_empty_note);
		}
    }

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
			    // Targets whose package name contains this app's package name are skipped, so the
			    // note is never shared back into this app.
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
	    // The chooser is built around an empty Intent. Only the explicit targets collected above
	    // are offered, through EXTRA_INITIAL_INTENTS. If none were found, that list is empty.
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

    private void shareSelectedPages(ArrayList<Integer> pages) {
	// A null or empty list does nothing, with no toast. Pages with no text are skipped; if all are
	// skipped, shareText shows the empty-note toast.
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

    private boolean shareSelectedNote() {
		boolean result = false;
		// A single page is shared directly from currentNotePage. More pages open a selection
		// screen, and zero pages returns false.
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
		    startActivityForResult(intent, 1241);
		    result = true;
		}
		return result;
    }

    // 去掉方括号标记
    private String stripTags(String title) {
    	String result = title;
    	// Matches one bracket pair with at least one character and no brackets inside. The matcher
    	// scans the original string once, so "a[x]b[y]" becomes "ab", but "[a[b]]" becomes "[a]",
    	// because only the inner pair is found. "[]" is left untouched.
    	String regex = "\\[[^\\[\\]]+\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(title);
		while (matcher.find()) {
		    String mathstr = matcher.group();
		    // replace removes every copy of the matched text, not just the one found.
		    result = result.replace(mathstr, "");
		}
	    return result;
    }

    // 创建新的背景文件
    private File createBackgroundFile(String suffix) {
		File result;
		File backgroundFold = new File(notePath, "background");
		// Returns null when the background folder neither exists nor can be created.
		if (backgroundFold == null || backgroundFold.exists() || backgroundFold.mkdirs()) {
		    try {
			StringBuilder strBuilder = new StringBuilder();
			// Name is "bg" + current millis + suffix, for example "bg" + 1234 + ".png" gives
			// "bg1234.png".
			strBuilder.append("bg");
			long curTime = System.currentTimeMillis();
			strBuilder.append(curTime);
			strBuilder.append(suffix);
			String strFile = strBuilder.toString();
			File file = new File(backgroundFold, strFile);

			// The result of createNewFile is ignored. A file that already exists is returned as it
			// is.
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
    public void onItemChecked(int resId) {
	// The brush popup opens only for brush, eraser or scrawl items in states 3 or 0, and for
	// handwrite or keyboard items in state 2.
	int state = editLayout.getState();
	boolean isbrush = (state == 3 || state == 0)
		&& (resId == R.id.brush_style || resId == R.id.eraser_size || resId == R.id.scrawl_brush);
	boolean isKeybord = (state == 2)
		&& (resId == R.id.text_handwrite || resId == R.id.text_keyboard);
	if (isBackEnabled && (isbrush || isKeybord)) {
	    showBrushPopup((View) findViewById(resId));
	    // Blocks further popups from this method until isBackEnabled is set back to true.
	    isBackEnabled = false;
	}
	// The tool panel is closed whether or not a popup was shown.
	if (bottomBar.getVisibility() == View.VISIBLE) {
	    toggleToolPanel();
	}

    }
    
}
