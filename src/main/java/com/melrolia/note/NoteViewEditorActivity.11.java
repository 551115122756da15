package com.melrolia.note;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.PageHit;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.StatusBarUtil;
import com.melrolia.note.view.AttachmentPanel;
import com.melrolia.note.view.BrushView;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.TagView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ImageBox;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.text.MyEditText;
import com.melrolia.note.view.text.style.CheckBoxClickableSpan;
import com.melrolia.note.view.text.style.CheckBoxImageSpan;
import java.util.ArrayList;

public class NoteViewEditorActivity extends NoteBaseActivity
implements TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener, DragSortGridView.DragListener, EditLayout.OnBusyStateChangeListener, EditorToolView.ToolViewClickListener, EditorToolView.OnAddItemListener, PageZoomView.OnDragZoomListener, ViewModeTopView.OnStateChangedListener, ZoomPanelLayout.OnZoomChangeListener {

	/**
	 * These statics are shared by every instance of the activity and survive its recreation.
	 */
	private static String sharedPath;
	private static int[] pageSize = {0, 0};
	private static int editableAreaHeight = 0;
	private static int[] contentSizes = {0, 0, 0, 0};
	private static float pageScale = 1.0F;
	private static final int[] defaultPageSize = {1080, 1311};
	private int editorMode;
	private TextView titleView;
	private MyEditText editText;
	private ObjectLayout objectLayout;
	private BrushView brushView;
	private Bitmap pageBitmap;
	private Canvas pageCanvas;
	private ViewModeTopView viewModeTopView;
	private Note2 noteDocument;
	private ImageView addButton;
	private AttachmentPanel attachmentPanel;
	private String notePath;
	private String noteName;
	private ArrayList<Integer> contactIds = null;
	private boolean dirty = false;
	private int[] pageSize2 = {1080, 1311};
	private int currentPage = 1;
	private int pageCount = 0;
	private int defaultLevel = 3;
	private long noteId = 0L;
	private boolean ignoreTextChange = true;
	private boolean modified = false;
	private boolean pending = false;
	private boolean mIsPortraite = true;

	@Override
	public void onNoteEvent(final ActionType paramActionType,final Object... paramVarArgs) {

		switch (paramActionType) {

		case NOTE_DATA_ADDNEWSCREEN:
			// Every case checks the argument count and types first and silently ignores an event
			// that does not match.
			if (paramVarArgs.length != 2 || !(paramVarArgs[0] instanceof Integer) || !(paramVarArgs[1] instanceof String)) {
				break;
			}
			int index = (Integer)paramVarArgs[0];
			// Page indices in events are zero-based. The tags shown on the attachment panel use
			// index + 1.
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

		case NOTE_DATA_MOVESCREEN:
			if (paramVarArgs.length < 3
					|| !(paramVarArgs[0] instanceof Integer)
					|| !(paramVarArgs[1] instanceof Integer)
					|| !(paramVarArgs[2] instanceof NotePage)) {
				break;
			}
			int from = (Integer)paramVarArgs[0];
			int to = (Integer)paramVarArgs[1];

			// The tag records both pages, one-based: the target first, the source as the extra
			// value.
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
			if (paramVarArgs.length < 2 || !(paramVarArgs[0] instanceof Integer) || !(paramVarArgs[1] instanceof NotePage)) {
				break;
			}
			index = ((Integer)paramVarArgs[0]);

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
		case NOTE_DATA_COPYSCREEN:
			if (paramVarArgs.length < 2 || !(paramVarArgs[0] instanceof Integer) || !(paramVarArgs[1] instanceof NotePage)) {
				break;
			}
			pageCount = noteDocument.getPageCount();
			// Clamp so that currentPage stays a valid zero-based index after the page count
			// changes.
			if (this.currentPage >= this.pageCount)
			{
				this.currentPage = (this.pageCount - 1);
			}
			refreshEditor();
			openPage(currentPage,false);
			updatePageNav();
			break;

		case NOTE_SCREEN_UPDATETEXTANDTRACKCURSOR:
			if ((paramVarArgs.length != 4) || !(paramVarArgs[0] instanceof NotePage) || ! (paramVarArgs[1] instanceof SpannableStringBuilder) || !(paramVarArgs[2] instanceof Integer)||!(paramVarArgs[3]instanceof PageHit)) {
				break;
			}
			if (!this.dirty) {
				this.dirty = false;
				NotePage page = (NotePage)paramVarArgs[0];
				switchToScreen(((Integer)paramVarArgs[2]));
				// ignoreTextChange is held false only around this programmatic setText and set
				// back to true right after. Keep the same pairing around any new setText here.
				this.ignoreTextChange = false;

				editText.setText(page.getTitleText());

				this.ignoreTextChange = true;
				pageCount = noteDocument.getPageCount();
			}else{
				this.ignoreTextChange = false;

				editText.setText(((SpannableStringBuilder)paramVarArgs[1]));

				this.ignoreTextChange = true;
			}
			editText.setSelection(editText.getText().length());
			break;

		case NOTE_OBJECT_SETTEXT:
			setObjectText(paramVarArgs);
			break;

		case NOTE_OBJECT_SETSHAPECONTENTEDIT:
			if (paramVarArgs.length != 6 || !(paramVarArgs[0] instanceof NoteElement) || !(paramVarArgs[1] instanceof ShapeComponent) || !(paramVarArgs[2] instanceof Float) || !(paramVarArgs[3] instanceof Integer) || !(paramVarArgs[4] instanceof Integer) || !(paramVarArgs[5] instanceof Integer)) {
				break;
			}

			ShapeComponent shapeComponent = (ShapeComponent)paramVarArgs[1];
			// The fill colour arrives as a Float and is narrowed to int when the style is applied.
			float fillColor = ((Float)paramVarArgs[2]);
			int brushColor = ((Integer)paramVarArgs[3]);
			int lineStyle = ((Integer)paramVarArgs[4]);
			int pageIndex = ((Integer)paramVarArgs[5]);
			// The target page is opened first, so the object operations below act on that page's
			// layout.
			if(pageIndex != currentPage){
				openPage(pageIndex,false);
			}

			if(shapeComponent != null){
				shapeComponent.applyStyle((int)fillColor, brushColor, lineStyle);
			}
			break;
		case NOTE_SCREEN_SETBACKGROUND:
			setScreenBackground(paramVarArgs);
			break;

		case NOTE_OBJECT_SETTEXTBOXBACKGROUND:
			setTextBoxBackground(paramVarArgs);
			break;

		case NOTE_OBJECT_SETIMAGE:
			if (paramVarArgs.length != 3 || !(paramVarArgs[0] instanceof NoteElement) ||!(paramVarArgs[1] instanceof Bitmap) ||  !(paramVarArgs[2] instanceof Integer)) {
				break;
			}
			NoteElement imgNote = (NoteElement)paramVarArgs[0];
			Bitmap bmp = (Bitmap)paramVarArgs[1];
			int pageIndex2 = (Integer)paramVarArgs[2];
			switchToScreen(pageIndex2);
			NoteObjectView imgView2 = this.objectLayout.findObject(imgNote);
			if (imgView2 instanceof ImageBox) {
				((ImageBox)imgView2).updateBitmap(bmp);
			}

			break;
		case NOTE_SCREEN_ADDOBJECT:
			if (paramVarArgs.length != 2 || !(paramVarArgs[0] instanceof NoteElement) || !(paramVarArgs[1] instanceof Integer)) {
				break;
			}
			NoteElement ne = (NoteElement)paramVarArgs[0];
			switchToScreen((Integer)paramVarArgs[1]);
			// This case removes the element and the REMOVEOBJECT case reloads it. Each applies the
			// inverse of the named action.
			objectLayout.removeObjectByNote(ne);

			break;
		case NOTE_SCREEN_REMOVEOBJECT:
			if (paramVarArgs.length != 2 || !(paramVarArgs[0] instanceof NoteElement) || !(paramVarArgs[1] instanceof Integer)) {
				break;
			}
			NoteElement ne1 = (NoteElement)paramVarArgs[0];
			switchToScreen((Integer)paramVarArgs[1]);
			objectLayout.loadNoteObject(ne1, false, false);

			break;
		case NOTE_SCREEN_MOVEOBJECTDOWN:
			if (paramVarArgs.length < 2 || !(paramVarArgs[0] instanceof NoteObjectView) || !(paramVarArgs[1] instanceof Integer)) {
				break;
			}
			NoteObjectView m1 = (NoteObjectView)paramVarArgs[0];
			int pageIndex3 = (Integer)paramVarArgs[1];
			if(pageIndex3 != currentPage){
				openPage(pageIndex3,false);
			}

			if(m1 != null){
				// MOVEOBJECTDOWN calls onMoveForward and MOVEOBJECTUP calls onMoveBackward, again
				// the inverse of the named action.
				objectLayout.onMoveForward(m1, false);
			}
			break;
		case NOTE_SCREEN_MOVEOBJECTUP:
			if (paramVarArgs.length < 2 || !(paramVarArgs[0] instanceof NoteObjectView) || !(paramVarArgs[1] instanceof Integer)) {
				break;
			}
			NoteObjectView m2 = (NoteObjectView)paramVarArgs[0];
			int pageIndex4 = (Integer)paramVarArgs[1];
			if(pageIndex4 != currentPage){
				openPage(pageIndex4,false);
			}

			if(m2 != null){
				objectLayout.onMoveBackward(m2, false);
			}

			break;
		case NOTE_SCREEN_MOVEOBJECTTOP:
			if (paramVarArgs.length < 3 || !(paramVarArgs[0] instanceof NoteObjectView) || !(paramVarArgs[1] instanceof Integer)|| !(paramVarArgs[2] instanceof Integer)) {
				break;
			}
			NoteObjectView m3 = (NoteObjectView)paramVarArgs[0];
			int index3 = (Integer)paramVarArgs[1];
			int pageIndex3_2 = (Integer)paramVarArgs[2];

			if(pageIndex3_2 != currentPage){
				openPage(pageIndex3_2,false);
			}

			if(m3 != null){
				objectLayout.moveObjectTo(m3, index3);
			}
			break;
		case NOTE_SCREEN_MOVEOBJECTBOTTOM:
			if (paramVarArgs.length < 3 || !(paramVarArgs[0] instanceof NoteObjectView) || !(paramVarArgs[1] instanceof Integer)|| !(paramVarArgs[2] instanceof Integer)) {
				break;
			}
			NoteObjectView m4 = (NoteObjectView)paramVarArgs[0];
			int index4 = (Integer)paramVarArgs[1];
			int pageIndex4_2 = (Integer)paramVarArgs[2];

			if(pageIndex4_2 != currentPage){
				openPage(pageIndex4_2,false);
			}

			if(m4 != null){
				objectLayout.moveObjectTo(m4, index4);
			}
			break;
		case NOTE_OBJECT_MOVE:
			if (paramVarArgs.length != 4 || !(paramVarArgs[0] instanceof NoteElement) || !(paramVarArgs[1] instanceof Float) || !(paramVarArgs[2] instanceof Float) || !(paramVarArgs[3] instanceof Integer)) {
				break;
			}
			NoteElement m5 = (NoteElement)paramVarArgs[0];
			float x = (Float)paramVarArgs[1];
			float y = (Float)paramVarArgs[2];
			int pageIndex5 = (Integer)paramVarArgs[3];
			switchToScreen(pageIndex5);
			NoteObjectView m5_2 = this.objectLayout.findObject(m5);
			if(m5_2 != null){
				// The recorded offset is applied negated, which moves the object back.
				m5_2.translateBy(-x,-y);
			}
			break;
		case NOTE_OBJECT_SETROTATE:
			if (paramVarArgs.length != 3 || !(paramVarArgs[0] instanceof NoteElement) || !(paramVarArgs[1] instanceof Float) || !(paramVarArgs[2] instanceof Integer)) {
				break;
			}
			NoteElement m6 = (NoteElement)paramVarArgs[0];
			float angel = (Float)paramVarArgs[1];
			int pageIndex6 = (Integer)paramVarArgs[2];
			switchToScreen(pageIndex6);
			NoteObjectView m6_2 = this.objectLayout.findObject(m6);
			if(m6_2 != null){
				m6_2.setDegree(angel);
			}
			break;
		case NOTE_OBJECT_RESIZE:
			if (paramVarArgs.length < 6 || !(paramVarArgs[0] instanceof NoteElement) || !(paramVarArgs[1] instanceof Float)
					|| !(paramVarArgs[2] instanceof Float) 
					|| !(paramVarArgs[3] instanceof Integer) 
					|| !(paramVarArgs[4] instanceof Integer)
					|| !(paramVarArgs[5] instanceof Integer)) {
				break;
			}
			NoteElement m7 = (NoteElement)paramVarArgs[0];
			float x1 = (Float)paramVarArgs[1];
			float y1 = (Float)paramVarArgs[2];
			int w = (Integer)paramVarArgs[3];
			int h = (Integer)paramVarArgs[4];
			int pageIndex7 = (Integer)paramVarArgs[5];
			switchToScreen(pageIndex7);
			NoteObjectView m7_2 = this.objectLayout.findObject(m7);
			if(m7_2 != null){
				// Translate back first, then apply the size change.
				m7_2.translateBy(-x1, -y1);
				m7_2.resizeBy(w, h);

			}
			break;
		case NOTE_BRUSH_DRAW:
			if (paramVarArgs.length < 2 || !(paramVarArgs[0] instanceof Integer)
					|| !(paramVarArgs[1] instanceof Boolean)
					) {
				break;
			}
			int pageIndex8 = (Integer)paramVarArgs[0];
			boolean isRedo = (Boolean)paramVarArgs[1];
			switchToScreen(pageIndex8);
			// When the flag is true, the cached bitmap in the third argument replaces the brush
			// layer. Otherwise the brush view steps back one stroke.
			if(isRedo){
				Bitmap cacheBmp = (Bitmap)paramVarArgs[2];
				this.brushView.restoreFrom(cacheBmp);
			}else{
				this.brushView.undo();
			}
			break;
		case NOTE_BRUSH_CLEAR:
			if (paramVarArgs.length < 2 || !(paramVarArgs[0] instanceof Integer)
					|| !(paramVarArgs[1] instanceof Boolean)
					) {
				break;
			}

			int pageIndex9 = (Integer)paramVarArgs[0];
			boolean isRedo2 = (Boolean)paramVarArgs[1];
			switchToScreen(pageIndex9);

			if(isRedo2){
				Bitmap cacheBmp = (Bitmap)paramVarArgs[2];
				this.brushView.restoreFrom(cacheBmp);
			}else{
				this.brushView.undo();
			}
			break;
		}
	}

	@Override
	public void updateUndoRedo(boolean paramBoolean1, boolean paramBoolean2) {
		android.os.Message message = new android.os.Message();
		// Handler message 8 carries the undo and redo state to the UI thread.
		message.what = 8;
		Bundle bundle = new Bundle();
		// The first flag is can_redo and the second is can_undo, so keep the caller's argument
		// order.
		bundle.putBoolean("can_redo", paramBoolean1);
		bundle.putBoolean("can_undo", paramBoolean2);

		message.setData(bundle);
		this.uiHandler.sendMessage(message);
	}

	@Override
	public void onNoteDraw(ActionType paramActionType,Object... paramVarArgs) {

		Log.d("nsjnsjloog", "NoteViewEditorActivity draw type ="+"-"+paramActionType);
		switch (paramActionType) {
		case NOTE_BRUSH_DRAW:
			// Only the Paint type is checked. The first argument is passed on untyped, and the
			// third is cast to Integer.
			if (paramVarArgs.length != 3 || !(paramVarArgs[1] instanceof Paint)) {
				break;
			}
			Object line=paramVarArgs[0];
			Paint paint=(Paint)paramVarArgs[1];
			int pageIndex=(Integer)paramVarArgs[2];
			brushView.drawOnBack(line, paint, pageIndex);
			break;
		case NOTE_BRUSH_CLEAR:
			brushView.clearBackBuffer();
			break;
		default:	
			break;
		}
	}

	private void clearNoteAndShortcut(){
		ContentValues v = new ContentValues();
		// The row for noteId gets notePath in "note", and its screen shortcut is set to an empty
		// string.
		v.put("note", notePath);
		v.put("screen_short_cut", "");
		Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, String.valueOf(noteId));
		getContentResolver().update(uri, v, null, null);
	}

	//根据ContactUris获取String
	private String joinContactUris(ArrayList<Integer> paramArrayList) {
		StringBuilder stringBuilder = new StringBuilder();
		// Labels are concatenated with no separator. An empty list gives "".
		for (int i = 0; i < paramArrayList.size(); i++) {
			Uri ui = ContentUris.withAppendedId(
					ContactsContract.Data.CONTENT_URI, paramArrayList.get(i));
			String str = readContactLabel(ui);
			stringBuilder = stringBuilder.append(str);
		}
		if (stringBuilder == null)
			return "";
		return stringBuilder.toString();
	}

	//根据ids获取String
	private String joinContactIds(long[] paramArrayOfLong) {
		StringBuilder localStringBuilder = new StringBuilder();
		for (int i = 0; i < paramArrayOfLong.length; i++) {
			Uri localUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, paramArrayOfLong[i]);
			String str = readContactLabel(localUri);
			localStringBuilder = localStringBuilder.append(str);
		}
		if (localStringBuilder == null)
			return "";
		return localStringBuilder.toString();
	}

	//根据Uri获取联系人名称和号码
	private String readContactLabel(Uri paramUri) {
		String str1 = "";
		String str2 = "";
		Cursor localCursor = null;
		if (paramUri == null)
			return "";

		try {
			localCursor = getContentResolver().query(paramUri, new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
					null, null, null);
			if (localCursor != null && localCursor.moveToFirst()) {

				str2 = localCursor
						.getString(localCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				str1 = localCursor
						.getString(localCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				str2 = str2 + str1;
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		} finally {
			if (localCursor != null) {
				localCursor.close();
			}
		}
		return str2;
	}

	@Override
	protected void onRestoreInstanceState(Bundle paramBundle) {

		// If no document is loaded, the activity finishes instead of restoring view state.
		if (noteDocument == null) {
			finish();
		}else {
			super.onRestoreInstanceState(paramBundle);
		}
	}

	//换行时，若上一行行首有checkbox，则在新行插入checkbox
	private void handleBlockStyle(Editable editable){
		SpannableStringBuilder builder;
		int selectionStart = editText.getSelectionStart();
		// Only a collapsed selection is handled. With a range selected nothing is inserted.
		if(selectionStart == editText.getSelectionEnd()){
			String str;
			builder = (SpannableStringBuilder)editText.getText();
			str = builder.toString();
			int curCursor = selectionStart - 1;
			// Act only when the character just before the cursor is the newline that was typed.
			if(curCursor < 0 || str.charAt(curCursor) != '\n'){
				return;
			}else{
				curCursor--;
				// Walk back to the start of the previous line: just after the preceding newline,
				// or 0 at the start of the text.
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

				// A checkbox span at that line start marks the previous line as a checklist item.
				// A new checkbox is then inserted at the cursor.
				CheckBoxImageSpan spans[] = builder.getSpans(curCursor,curCursor, CheckBoxImageSpan.class);
				if(spans.length > 0){
					ignoreTextChange = false;
					CheckBoxClickableSpan.insertCheckBox(this, (SpannableStringBuilder)editable, selectionStart);
					ignoreTextChange = true;
				}
			}
		}

	}

	public boolean hasSharedPath(){

		// A null path and an empty path both count as having no shared path.
		if(sharedPath != null && !sharedPath.isEmpty()){
			return true;
		}

		return false;
	}

	//横屏时全屏，竖屏时取消全屏
	private void updateFullscreenFlag() {
		mIsPortraite = getWindowManager().getDefaultDisplay().getOrientation() % 2 == 0;
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Portrait clears FLAG_FULLSCREEN and landscape sets it. The change takes effect through
		// setAttributes.
		if(mIsPortraite){
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}

		getWindow().setAttributes(params);
	}
	//计算竖屏与横屏下的页面内容尺寸，并按默认页面比例缩放
	private void computeScreenSize() {
		Display d = getWindowManager().getDefaultDisplay();
		// Rotations 0 and 180 count as portrait, 90 and 270 as landscape.
		mIsPortraite = d.getOrientation() % 2 == 0;
		// contentSizes is static, so once both orientations have been measured, every later call
		// in any instance reuses them and skips all display queries.
		if(contentSizes[0] > 0 && contentSizes[2] > 0){
			if(mIsPortraite){
				pageSize2[0] = contentSizes[0];
				pageSize2[1] = contentSizes[1];
			}else{
				pageSize2[0] = contentSizes[2];
				pageSize2[1] = contentSizes[3];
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
			if(mIsPortraite){	
				pageSize[0] = w;
				pageSize[1] = h;
			}else{	
				pageSize[0] = h;
				pageSize[1] = w;
			}

		}else{

			// In this branch only landscape updates pageSize[1]. Portrait writes the width alone
			// and leaves the static pageSize[1] as it was.
			if(mIsPortraite){	
				pageSize[0] = w;
			}else{	
				pageSize[0] = h;
				pageSize[1] = widthPixels;
			}
		}

		//竖屏时按可编辑区域高度和默认页面比例计算内容尺寸
		if (mIsPortraite && pageSize[0] > 0 ) {
			int statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
			// The editable height is the metrics height minus the tool bar, the bottom bar and the
			// status bar. The page must fit inside it.
			editableAreaHeight = heightPixels  - getResources().getDimensionPixelSize(R.dimen.edit_toolbar_height) - getResources().getDimensionPixelSize(R.dimen.edit_bottombar_height) - statusBarHeight ;

			// Cross-multiplying compares the aspect ratios without float division. Example: an
			// editable height of 1311 and a width of 1440 give 1311*1080 = 1415880, which is at
			// most 1440*1311 = 1887840. The page is then height-bound, so the content is
			// 1311*1080/1311 = 1080 wide and 1311 tall. Integer division truncates.
			if(editableAreaHeight*defaultPageSize[0] <= pageSize[0]*defaultPageSize[1]){
				contentSizes[0] = editableAreaHeight*defaultPageSize[0]/defaultPageSize[1];
				contentSizes[1] = editableAreaHeight;
			}else{
				// Width-bound case. Example: width 1080 and editable height 1500 give 1500*1080 =
				// 1620000, which is more than 1080*1311 = 1415880. The content is 1080 by
				// 1080*1311/1080 = 1311.
				contentSizes[0] = pageSize[0];
				contentSizes[1] = pageSize[0]*defaultPageSize[1]/defaultPageSize[0];
			}
		}

		// Landscape content takes the full pageSize[1] as its width and keeps the default ratio.
		// Example: 1920 gives 1920*1311/1080 = 2330 after truncation.
		if(pageSize[1] > 0){
			contentSizes[2] = pageSize[1];
			contentSizes[3] = pageSize[1]*defaultPageSize[1]/defaultPageSize[0];
		}

		// pageScale is landscape content width over portrait content width, for example 1920/1080
		// ≈ 1.778. It is only set once both widths are known, so it never divides by zero.
		if(contentSizes[0] > 0 && contentSizes[2] > 0){
			pageScale = ((float)contentSizes[2])/contentSizes[0];
		}

		if(mIsPortraite){
			pageSize2[0] = contentSizes[0];
			pageSize2[1] = contentSizes[1];
		}else{
			pageSize2[0] = contentSizes[2];
			pageSize2[1] = contentSizes[3];
		}
	}

	public void onStateReset() {}

	public void onStateChanged(boolean paramBoolean) {}

}
