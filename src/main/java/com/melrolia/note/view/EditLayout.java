/*
 * A scrolling note page that stacks a text field, a layer of note objects, a brush layer and a
 * handwriting view inside one content area, and sends each touch to one of them according to an
 * integer mode. dispatchTouchEvent is the hub: it hit-tests note objects, accounting for the
 * parent zoom panel's scale, the scroll offset and each object's rotation, feeds a gesture
 * detector whose taps and long presses can switch modes, tracks long presses, then forwards a
 * scroll-shifted copy of the event to the layer for the current mode. setState changes the mode,
 * tells the listener before the change, moves focus and the soft keyboard, and picks a focused
 * object when entering mode 1. initViews must run first, since almost every method uses the
 * children and activity it looks up; setEditable switches between a read-only, link-detecting view
 * mode and edit mode.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.ActionCallback;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.TouchTracker;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.text.MyEditText;
import com.melrolia.note.view.text.TextStyleWatcher;

import fih.android.text.method.EditModeMovementMethod;
import fih.android.text.method.ViewModeMovementMethod;

import java.util.List;

/***
 * 编辑界面，滚动布局
 * 
 */
public class EditLayout extends ScrollView {

	public static int[][] PERMUTATIONS = { { 1, 2, 0 }, { 0, 2, 1 },
			{ 0, 1, 2 } };

	public EditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static interface OnStateChangedListener {

		/**
		 * 该回调在状态改变之前调用
		 * 
		 * @param oldState
		 *            旧的状态
		 * @param newState
		 *            新的状态
		 */
		public void onStateChanged(int oldState, int newState);
	}

	/**
	 * Called from onSizeChanged only when the previous width was 0, as on the first layout pass.
	 */
	public static interface OnSizeChangedListener {

		public void onSizeChanged(int w, int h);
	}

	// 状态: 0 文本编辑, 1 对象选中, 2 画笔, 3 手写
	private int state = -1;
	/**
	 * Mode to return to when object selection ends; restored when a down or a single tap in mode 1
	 * misses every object.
	 */
	private int previousState = state;
	/**
	 * True only while in mode 1; while set, dispatchTouchEvent sends touches to the object layer
	 * or drags focusedObject.
	 */
	private boolean objectFocused = false;
	private NoteViewEditorActivity activity;
	private RelativeLayout contentArea;
	private MyEditText editText;
	private ObjectLayout objectLayout;
	private BrushView brushView;
	private HandWriteView handWriteView;
	/**
	 * The activity's page container, which receives touches in mode 3.
	 */
	private View auxView;

	private GestureDetector gestureDetector;
	/**
	 * False means view mode, where dispatchTouchEvent only hit-tests, feeds the gesture detector
	 * and lets the ScrollView scroll.
	 */
	private boolean editable;
	/**
	 * Updated on every move as well as on down, so the dx and dy in dispatchTouchEvent are
	 * per-event deltas, not totals since the down.
	 */
	private float downX;
	private float downY;
	private OnStateChangedListener stateListener;
	private OnSizeChangedListener sizeListener;
	private NoteObjectView focusedObject = null;
	/**
	 * Created in initViews; cancelLongPress checks it for null because it may run earlier.
	 */
	private TouchTracker pressTracker;
	/**
	 * Scratch buffer reused by mapViewRect, which copies it into the output rect straight away.
	 */
	private int[] location = new int[2];
	/**
	 * When true, the next up or cancel clears it and calls setInteractive(false).
	 */
	private boolean pending = false;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.stateListener = listener;
	}

	public void setOnDisplayListener(OnSizeChangedListener listener) {
		this.sizeListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// An old width of 0 marks the first layout, so the listener hears the initial size rather
		// than every resize.
		if (oldw == 0) {
			if (sizeListener != null) {
				sizeListener.onSizeChanged(w, h);
			}
		}
		// Any zoom is undone first so the scroll correction below works on unscaled positions.
		syncWithZoomPanel();
		// If the focused child overlapped the old visible height, scroll down just enough to keep
		// it on screen after the view changes size; negative deltas are ignored, so this never
		// scrolls up.
		View focusedChild = findFocus();
		if (focusedChild != null && this != focusedChild
				&& isInVisibleRange(focusedChild, 0, oldh)) {
			focusedChild.getDrawingRect(this.tempRect);
			offsetRectToThis(focusedChild, this.tempRect);
			int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(this.tempRect);
			if (scrollDelta > 0)
				scrollBy(0, scrollDelta);
		}
	}

	/**
	 * Converts rect from child coordinates to this view's by adding each ancestor's x and y, which
	 * include translation, up to this view; for a child at (10,20) in a layout at (0,100) the rect
	 * moves by (10,120). A view outside this hierarchy throws IllegalArgumentException.
	 */
	private void offsetRectToThis(View child, Rect rect) {
		if (child == this)
			return;
		ViewParent parent = child.getParent();
		View parentView = null;
		while (parent != null && (parent instanceof View) && parent != this) {
			rect.offset((int) child.getX(), (int) child.getY());
			parentView = (View) parent;
			parent = parentView.getParent();
			child = parentView;
		}
		if (parent != this)
			throw new IllegalArgumentException(
					"parameter must be a descendant of this view");
		rect.offset((int) child.getX(), (int) child.getY());
	}

	/**
	 * True when the child's rect, in this view's content coordinates, overlaps the band from
	 * scrollY minus offset to scrollY plus scrollHeight plus offset; it overwrites tempRect.
	 */
	private boolean isInVisibleRange(View child, int offset, int scrollHeight) {
		child.getDrawingRect(this.tempRect);
		offsetDescendantRectToMyCoords(child, this.tempRect);
		return (this.tempRect.bottom + offset >= getScrollY())
				&& (this.tempRect.top - offset <= getScrollY() + scrollHeight);
	}

	/**
	 * Must run after inflation and before any touch; the context must be a NoteViewEditorActivity
	 * or the cast throws.
	 */
	public void initViews() {
		activity = (NoteViewEditorActivity) getContext();
		contentArea = (RelativeLayout) findViewById(R.id.content_area);
		editText = (MyEditText) findViewById(R.id.edit_text_layout);
		objectLayout = (ObjectLayout) findViewById(R.id.edit_object_layout);
		brushView = (BrushView) findViewById(R.id.edit_brush_layout);
		handWriteView = (HandWriteView) findViewById(R.id.edit_handwrite);
		handWriteView.setLinkTextView(editText);
		auxView = activity.getPageContainer();
		pressTracker = new TouchTracker(this);
		gestureDetector = new GestureDetector(activity,
				new EditGestureListener(activity));
		// Notifies a content change only when the text grows by exactly one character: typing into
		// "ab" gives 3 minus 2 equals 1 and notifies, while a five-character paste or a deletion
		// does not.
		editText.addTextWatcher(new TextWatcher() {

			CharSequence currentText;
			int previousLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int arg2,
					int arg3) {

				this.currentText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				this.previousLength = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				int dif = this.currentText.length() - previousLength;
				if (dif == 1) {
					editText.notifyContentChange();
				}
			}
		});
		new TextStyleWatcher(editText);
	}

	/**
	 * 获取页面状态
	 * 
	 * @return 当前状态
	 */
	public int getState() {
		return state;
	}

	/**
	 * 设置页面的状态
	 * 
	 * @param state
	 *            新的状态
	 */
	public void setState(int state) {
		// Does nothing until initViews has found the object layer.
		if (objectLayout == null)
			return;
		// Every text-box object leaves edit mode; its bounds stay shown only if the new mode is 1.
		List<NoteObjectView> objList = objectLayout.getObjList();
		for (int i = 0; i < objList.size(); i++) {
			if ((NoteType.NOTE_TEXT_BOX == objList.get(i).getNoteObjectType() || NoteType.NOTE_TEXT_BOX_SINGLE_LINE == objList
					.get(i).getNoteObjectType())
					&& objList.get(i) instanceof TextBox) {
				((TextBox) objList.get(i)).leaveEditMode();
				if (state != 1) {
					((TextBox) objList.get(i)).setBoundsState(false);
				}
			}
		}
		// Already in mode 1 with nothing focused: the last object in the list is selected before
		// the early return below, so a repeated request for mode 1 still selects something.
		if (this.state == 1
				&& this.focusedObject == null) {
			this.objectFocused = true;
			objectLayout.requestFocus();
			if (objList.size() > 0) {
				this.focusedObject = objList.get(objList.size() - 1);
				this.focusedObject.showControls();
				this.focusedObject.requestFocus();
			}
		}
		// Repeating the current mode is a no-op, except mode 2, which always reruns the listener
		// and the focus handling.
		if (this.state == state && state != 2) {
			return;
		}
		// Only entry into mode 1 records the old mode, so leaving selection returns to text, brush
		// or handwriting as before.
		if (state == 1) {
			this.previousState = this.state;
		}
		// The listener runs before the field changes, so getState inside the callback still
		// returns the old mode; a listener must be set or this throws NullPointerException.
		stateListener.onStateChanged(this.state, state);
		this.state = state;

		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Mode 0 focuses the text and shows the keyboard only when editable; mode 3 hides the
		// keyboard but leaves focus; other modes move focus to this view and hide it.
		if (state == 0) {
			editText.requestFocus();
			if (editable)
				imm.showSoftInput(editText, 0);
		} else if (state == 3) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} else {
			this.requestFocus();
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}

		// Leaving mode 1 drops the selection and the object layer's edit state.
		if (state != 1) {
			this.objectFocused = false;
			this.focusedObject = null;
			objectLayout.clearEditState();
		} else {
			// 当类型改变为"图片编辑模式"时,若不存在focusedObject，自动选择最后一个对象
			this.objectFocused = true;
			objectLayout.requestFocus();
			if (this.focusedObject == null && objList.size() > 0) {
				this.focusedObject = objList.get(objList.size() - 1);
				this.focusedObject.showControls();
				this.focusedObject.requestFocus();
			}
		}
	}

	/**
	 * 获得对象层布局所引用的引用
	 */
	public ObjectLayout getObjectLayout() {
		return objectLayout;
	}

	public MyEditText getEditText() {
		return editText;
	}

	public BrushView getBrushView() {
		return brushView;
	}

	/**
	 * Whitespace-only text, including empty text, counts as blank.
	 */
	private boolean isTextBlank() {
		return this.editText.getText().toString().matches("[\\s]*");
	}

	public boolean isBlank() {
		return isTextBlank() && objectLayout.getObjectCount() <= 0
				&& brushView.isBlank();
	}

	/**
	 * Clears objects and brush strokes but leaves the text, then undoes any zoom.
	 */
	public void reset() {
		if (objectLayout != null) {
			objectLayout.clearAll();
		}
		if (brushView != null) {
			brushView.clear(false);
		}
		syncWithZoomPanel();
	}

	/**
	 * 释放笔触
	 */
	public void clearBrushes() {
		brushView.release();
	}

	public Bitmap getScreenShot() {

		setEditable(false);
		editText.setCursorVisible(false);

		Bitmap b = null;
		// If the full-size bitmap runs out of memory, a 100x100 bitmap is used, and a 1x1 one as
		// the last resort. Editing is turned back on at the end whatever it was before.
		try {
			// The content area must already have a non-zero size, because createBitmap rejects
			// zero dimensions and only OutOfMemoryError is caught.
			b = Bitmap.createBitmap(getContentWidth(), getContentHeight(),
					Bitmap.Config.ARGB_8888);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try {
				b = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);

			} catch (OutOfMemoryError e2) {
				e.printStackTrace();
				b = null;
			}
		}

		if (b == null) {
			Log.e("EditLayout",
					"shit! OutOfMemoryError, can do nothing about it...");
			b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		}

		// A fallback bitmap is smaller than the content, so the drawing is clipped to it.
		Canvas c = new Canvas(b);
		Drawable db = contentArea.getBackground();
		int oldColor = 0;
		// The background is made transparent only while drawing, so the bitmap holds the content
		// alone; a color background is restored by color, any other drawable, or null, is
		// reattached.
		if (db instanceof ColorDrawable) {
			oldColor = ((ColorDrawable) db).getColor();
		}
		contentArea.setBackgroundColor(Color.TRANSPARENT);
		contentArea.draw(c);

		if (db instanceof ColorDrawable) {
			contentArea.setBackgroundColor(oldColor);
		} else {
			contentArea.setBackground(db);
		}

		editText.setCursorVisible(true);
		setEditable(true);
		return b;
	}

	public void setEditable(boolean editable) {
		// Before initViews this is a no-op and the flag is not stored.
		if (editText != null) {
			this.editable = editable;
			if (editable) {
				// Edit mode drops auto-linking and existing URL spans and puts the cursor at the
				// end of the text.
				editText.setAutoLinkMask(0);
				editText.clearUrlSpans();
				editText.setMovementMethod(EditModeMovementMethod.getInstance());
				editText.setSelection(editText.getText().length());
				editText.setEnabled(true);
				brushView.setEditable(true);
				objectLayout.setObjectsViewMode(false);
				handWriteView.setVisibility(View.VISIBLE);
			} else {
				// Setting the text back onto itself makes the Linkify.ALL mask take effect; the
				// activity's text tracking is turned off around that call.
				activity.setTrackTextChanges(false);
				editText.setAutoLinkMask(Linkify.ALL);
				editText.setMovementMethod(ViewModeMovementMethod.getInstance());
				editText.setText(editText.getText());
				editText.setEnabled(false);
				activity.setTrackTextChanges(true);
				objectLayout.clearEditState();
				objectLayout.setObjectsViewMode(true);
				brushView.setEditable(false);
				handWriteView.setVisibility(View.GONE);
				syncWithZoomPanel();
			}
		}
	}

	/**
	 * In the activity's special mode the layers are enabled only when visible is false, and
	 * pending handwriting is committed when visible becomes true in mode 3; false never hides the
	 * overlay here.
	 */
	public void setInteractive(boolean visible) {
		if (activity.isSpecialMode()) {
			boolean enabled = !visible;
			if (editText != null) {
				editText.setEnabled(enabled);
			}
			objectLayout.setEnabled(enabled);
			brushView.setEditable(enabled);
			handWriteView.setEditable(enabled);
			if (visible && this.state == 3) {
				handWriteView.commit();
			}
		}
		if (visible) {
			activity.setOverlayVisible(visible);
		}
	}

	/**
	 * Cancels only this view's own long-press tracker and does not call the ScrollView version.
	 */
	@Override
	public void cancelLongPress() {
		if (pressTracker != null) {
			pressTracker.cancel();
		}
	}

	/**
	 * True while a two-finger zoom is in progress; the children refuse touches meanwhile.
	 */
	public boolean isLocked() {
		// Without a zoom-panel parent this is never locked.
		ZoomPanelLayout zoomPanelLayout = getZoomPanelLayout();
		return zoomPanelLayout != null && zoomPanelLayout.getZoomStatus();
	}

	public boolean isZooming() {
		return isLocked();
	}

	public int getContentWidth() {
		return contentArea.getWidth();
	}

	public int getContentHeight() {
		return contentArea.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		if (activity.isTouchBlocked()) {
			return false;
		}

		// A copy shifted down by the scroll offset gives the layers content coordinates; the
		// original ev keeps screen-relative ones for hit testing.
		MotionEvent event = MotionEvent.obtain(ev);
		event.offsetLocation(0, getScrollY());
		if (!editable) {
			if (hitTestAndDispatch(ev, false, false, false)) {
				// In view mode a touch on an object is consumed without scrolling in portrait;
				// landscape still passes it to the ScrollView.
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					return super.dispatchTouchEvent(ev);
				}
				return true;
			} else {
				gestureDetector.onTouchEvent(event);
				return super.dispatchTouchEvent(ev);
			}
		}

		// In mode 1 a touch that misses every object goes to the gesture detector, whose single
		// tap restores the previous mode, and to the ScrollView.
		if (this.state == 1 && !hitTestAndDispatch(ev, false, false, false)) {
			gestureDetector.onTouchEvent(event);
			return super.dispatchTouchEvent(ev);
		}

		// In mode 0 the object under the finger gets the raw event and the objects checked before
		// it leave edit mode.
		if (state == 0) {
			// 触点下的对象先处理事件，其余对象退出编辑模式
			hitTestAndDispatch(ev, true, false, false);
			gestureDetector.onTouchEvent(ev);
			// Outside text selection, an up that hits no object goes to the text field and every
			// other event to the ScrollView; only selection mode, or a swallowed exception,
			// reaches the code below.
			if (!editText.isSelectionMode()) {
				if (MotionEvent.ACTION_UP == ev.getAction()
						&& !hitTestAndDispatch(ev, true, false, true)) {
					return editText.dispatchTouchEvent(event);
				}
				try {
					return this.onTouchEvent(ev);
				} catch (Exception e) {
				}
			}
		}

		int action;
		int pointerCount = ev.getPointerCount();
		action = ev.getAction();
		// A fresh single-finger down outside mode 1 clears a long press left over from the
		// previous gesture.
		if (pointerCount == 1 && action == MotionEvent.ACTION_DOWN
				&& pressTracker.isLongPressed()
				&& this.state != 1) {
			pressTracker.cancel();
		}

		float x2 = ev.getX();
		float y2 = ev.getY();
		float dx = 0;
		float dy = 0;

		switch (ev.getAction()) {
		// In mode 1 a down that misses every object ends the selection; in modes 0, 2 and 3 a
		// long-press check starts unless the brush is mid-stroke, and mode -1 never starts one.
		case MotionEvent.ACTION_DOWN:
			// 保存在ACTION_DOWN事件中的点的坐标信息
			downX = ev.getX();
			downY = ev.getY();

			if (this.state == 1 && !hitTestAndDispatch(ev, false, false, false)) {
				objectLayout.clearEditState();
				setState(this.previousState);
			} else if (this.state != -1 && this.state != 1) {
				if (!(this.state == 2 && this.brushView.isDrawing())) {
					pressTracker.checkForLongPress(ev);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dx = x2 - downX;
			dy = y2 - downY;

			if (!pressTracker.isLongPressed()) {
				// Before a long press fires, a move of 15 px or more on either axis cancels it; dx
				// 10 and dy -14 keep it pending.
				if (Math.abs(dx) >= 15.0F
						|| Math.abs(dy) >= 15.0F) {
					pressTracker.cancel();
				}
			}
			downX = x2;
			downY = y2;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Up and cancel always end long-press tracking.
			if (this.pending) {
				this.pending = false;
				setInteractive(this.pending);
			}
			pressTracker.cancel();
			break;
		}
		// After a long press the focused object is dragged by the per-event delta and the event is
		// consumed; otherwise the object layer gets the shifted copy.
		if (objectFocused) {
			if (focusedObject != null) {
				if (pressTracker.isLongPressed()) {
					focusedObject.moveBy((int) dx, (int) dy);
					return true;
				} else {
					return objectLayout.dispatchTouchEvent(event);
				}
			} else {
				return objectLayout.dispatchTouchEvent(event);
			}
		}

		// Final routing by mode; mode -1 recycles the copy and lets the ScrollView handle the
		// original.
		if (state == 0) {
			if (hitTestAndDispatch(ev, true, false, true)) {
				return true;
			}
			return editText.dispatchTouchEvent(event);
		} else if (state == 1) {
			return objectLayout.dispatchTouchEvent(event);
		} else if (state == 2) {
			return brushView.dispatchTouchEvent(event);
		} else if (state == 3) {
			return auxView.dispatchTouchEvent(event);
		} else {
			event.recycle();
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Returns false when the parent is not a zoom panel. Objects are tested from the end of the
	 * list backward, and the first hit becomes focusedObject before setState(1), so setState keeps
	 * it instead of choosing the last object.
	 */
	public boolean handleHitEvent(MotionEvent event, boolean singleTap) {
		float scale;
		boolean handled = false;
		int[] locationOnScreen = new int[2];
		this.getLocationInWindow(locationOnScreen);
		ZoomPanelLayout zoomPanelLayout = getZoomPanelLayout();
		if (zoomPanelLayout == null) {
			return false;
		}
		scale = zoomPanelLayout.getPicScale();// 如果该图是被缩放过的,计算时就要考虑这个缩放比例
		// Example: raw (300,500), window location (0,100), scrollY 200 and scale 2 give x = 300/2
		// = 150 and y = (500+200-100)/2 = 300.
		Rect itemRect = new Rect();
		// 绝对坐标 减去 与屏幕坐标之差 即为相对图片本身的坐标
		int x = (int) ((event.getRawX() - locationOnScreen[0]) / scale);
		int y = (int) ((event.getRawY() + getScrollY() - locationOnScreen[1]) / scale);
		List<NoteObjectView> objList = objectLayout.getObjList();
		if ((objList != null) && (objList.size() != 0)) {
			for (int i = (-1) + objList.size(); i >= 0; i--) {
				NoteObjectView objectView = objList.get(i);
				mapViewRect(objectView.getViewHolder(), itemRect);
				Point p = new Point(x, y);
				if (this.containsRotated(p, itemRect,
						objectView.getRotateDegree())) {
					if (this.state == 0) {
						CommonUtils.hideSoftInput(mContext, this.editText);
					}
					if (state == 2) {
						this.brushView.hideCursor();
					}
					this.objectLayout.requestFocus();
					// 通知ScrollView容器,其内部的子控件已经处理该Event
					pressTracker.setHandled();
					previousState = this.state;
					this.focusedObject = objList.get(i);
					this.focusedObject.showControls();
					setState(1);
					this.focusedObject.requestFocus();
					return true;
				}
			}
		}

		// A hit on the visible text field outside mode 0 switches to text mode, except in mode 3,
		// where the touch is only marked handled.
		if ((this.state != 0)
				&& (this.editText != null)
				&& (this.editText.getVisibility() == View.VISIBLE)) {
			this.mapViewRect(this.editText, itemRect);
			if (itemRect.contains(x, y)) {
				if (state == 2) {
					this.brushView.hideCursor();
				}
				pressTracker.setHandled();
				previousState = this.state;
				if (this.state != 3) {
					setState(0);
					this.editText.requestFocus();
					this.editText.setCursorVisible(true);
				}
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Uses the same mapping and backward order as handleHitEvent and returns true on any object
	 * hit; objects before the hit leave edit mode and those behind it are left untouched. With
	 * needOffsetScroll the hit object gets the event, unless templateOnly is set and it is not a
	 * template, which still returns true.
	 */
	public boolean hitTestAndDispatch(MotionEvent event,
			boolean needOffsetScroll, boolean shouldCancelFocus,
			boolean templateOnly) {
		float scale;
		boolean handled = false;
		int[] locationOnScreen = new int[2];
		this.getLocationInWindow(locationOnScreen);
		ZoomPanelLayout zoomPanelLayout = getZoomPanelLayout();
		if (zoomPanelLayout == null) {
			return false;
		}
		scale = zoomPanelLayout.getPicScale();// 如果该图是被缩放过的,计算时就要考虑这个缩放比例
		Rect itemRect = new Rect();
		// 绝对坐标 减去 与屏幕坐标之差 即为相对图片本身的坐标
		int x = (int) ((event.getRawX() - locationOnScreen[0]) / scale);
		// 需要加页面的滚动高度
		int y = (int) ((event.getRawY() + getScrollY() - locationOnScreen[1]) / scale);
		List<NoteObjectView> objList = objectLayout.getObjList();
		if ((objList != null) && (objList.size() != 0)) {

			for (int i = (-1) + objList.size(); i >= 0; i--) {
				NoteObjectView objectView = objList.get(i);
				mapViewRect(objectView.getViewHolder(), itemRect);
				Point p = new Point(x, y);
				if (this.containsRotated(p, itemRect,
						objectView.getRotateDegree())) {
					if (needOffsetScroll) {
						if (templateOnly && !objectView.getIsTemplate()) {
							return true;
						}
						objectView.dispatchTouchEvent(event);
					}
					return true;
				}
				objectView.leaveEditMode();
			}
		}
		return handled;
	}

	/**
	 * Rotates p1 about cp by r radians and truncates to int, so rotating (10,0) about (0,0) by a
	 * quarter turn gives (0,10); an angle of 0 returns a copy and a null point returns null.
	 */
	private Point rotatePoint(Point p1, Point cp, float r) {
		Point newP = null;
		if (cp != null && p1 != null) {
			if (r == 0) {
				newP = new Point(p1);
				return newP;
			}
			int x = (int) ((p1.x - cp.x) * Math.cos(r) - (p1.y - cp.y)
					* Math.sin(r))
					+ cp.x;
			int y = (int) ((p1.y - cp.y) * Math.cos(r) + (p1.x - cp.x)
					* Math.sin(r))
					+ cp.y;
			newP = new Point(x, y);
		}
		return newP;
	}

	/**
	 * @param p
	 *            触控点
	 * @param rect
	 *            对象的区域
	 * @param degrees
	 *            旋转的角度
	 * @return 触控点是否落在旋转后的区域内
	 */
	private boolean containsRotated(Point p, Rect rect, float degrees) {
		// The rect's top-left is the view's mapped, already rotated corner with its unrotated
		// size, so the true center is the rect's midpoint turned about that corner. The corner and
		// the touch are both turned back about that center, and an axis-aligned test follows; at 0
		// degrees this is a plain Rect.contains, right and bottom excluded.
		float r = 3.1415927F * degrees / 180.0F;
		Point topLeftP = new Point(rect.left, rect.top);
		Point cpMid = this.rotatePoint(new Point((rect.left + rect.right) / 2,
				(rect.top + rect.bottom) / 2), topLeftP, r);
		Point newTopLeftP = this.rotatePoint(topLeftP, cpMid, -r);

		Point newP = this.rotatePoint(p, cpMid, -r);
		Rect newRect = new Rect(newTopLeftP.x, newTopLeftP.y, newTopLeftP.x
				+ rect.width(), newTopLeftP.y + rect.height());

		return newRect.contains(newP.x, newP.y);
	}

	/**
	 * Inner class, so its callbacks read and change the outer layout's mode, focus and layers
	 * directly.
	 */
	class EditGestureListener extends GestureDetector.SimpleOnGestureListener {

		private NoteViewEditorActivity activity;

		public EditGestureListener(NoteViewEditorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLongPress(MotionEvent event) {
			// Outside mode 1, a long press on an object selects it.
			if (state != 1) {
				if (hitTestAndDispatch(event, true, true, true)) {
					handleHitEvent(event, false);
				}
			}
			if (editable) {
				// Only when the content is taller than the view is the event shifted by the scroll
				// and passed on, to the object layer in mode 1, otherwise to hit handling and then
				// the text field.
				if (getHeight() < getContentHeight()) {
					event.setLocation(event.getX(), event.getY() + getScrollY());
					if (state == 1) {
						objectLayout.dispatchTouchEvent(event);
					} else {
						if (!handleHitEvent(event, false)) {
							editText.dispatchTouchEvent(event);
						}
					}
				}
				super.onLongPress(event);
			}
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// View mode switches to edit mode, and the double tap is still handled below and
			// always consumed.
			if (!editable) {
				activity.enterEditMode();
			}
			// Outside text mode a double tap off every object switches to mode 0; in mode 0 it
			// focuses the text, forwards the tap and shows the keyboard.
			if (state != 0
					&& !hitTestAndDispatch(event, true, true, true)) {
					setState(0);
			} else if (state == 0) {
				editText.requestFocus();
				editText.dispatchTouchEvent(event);
				InputMethodManager imm = (InputMethodManager) EditLayout.this
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
			}
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			// In view mode the tap goes to the activity. Otherwise the event itself is shifted by
			// the scroll before routing.
			if (!editable) {
				activity.onViewModeTap();
				return super.onSingleTapUp(event);
			}
			event.setLocation(event.getX(), event.getY() + getScrollY());
			if (state == 0) {
				// A tap on an object in mode 0 is consumed, as the object already received it
				// during the hit test.
				if (!hitTestAndDispatch(event, true, true, true)) {
					editText.requestFocus();
					return editText.dispatchTouchEvent(event);
				}
				return true;
			}
			if (state == 1) {
				// A tap off every object in mode 1 ends the selection, restores the previous mode
				// and hands the tap to the text field.
				if (!hitTestAndDispatch(event, true, false, false)) {
					objectLayout.clearEditState();
					setState(previousState);
					return editText.dispatchTouchEvent(event);
				} else {
					return true;
				}
			} else if (state == 2) {
				return brushView.dispatchTouchEvent(event);
			} else if (state == 3) {
				return auxView.dispatchTouchEvent(event);
			} else {
				return super.onSingleTapUp(event);
			}
		}
	}

	public boolean isObjectFocused() {
		return objectFocused;
	}

	/**
	 * The rect starts at the view's mapped top-left corner in this layout's content coordinates
	 * and uses the unscaled width and height; the returned scale is not applied to it.
	 */
	public float mapViewRect(View v, Rect r) {
		location[0] = 0;
		location[1] = 0;
		float scale = computeLocationInRoot(v, location);
		r.set(location[0], location[1], location[0] + v.getWidth(),
				location[1] + v.getHeight());
		return scale;
	}

	/**
	 * Maps loc through each view's matrix, adding left and top and subtracting each ancestor's
	 * scroll, stopping below this view, so this view's own scroll is left in, matching the scrollY
	 * added in hit tests. The returned scale is the product of scaleX values, 2 inside 1.5 giving
	 * 3.
	 */
	public float computeLocationInRoot(View view, int[] loc) {
		float[] pts = new float[] { loc[0], loc[1] };
		view.getMatrix().mapPoints(pts);
		float scale = 1.0F * view.getScaleX();
		pts[0] += view.getLeft();
		pts[1] += view.getTop();
		ViewParent parent = view.getParent();
		View parentView = null;
		while ((parent instanceof View) && (parent != this)) {
			parentView = (View) parent;
			parentView.getMatrix().mapPoints(pts);
			scale *= parentView.getScaleX();
			pts[0] += parentView.getLeft() - parentView.getScrollX();
			pts[1] += parentView.getTop() - parentView.getScrollY();
			parent = parentView.getParent();
		}
		loc[0] = Math.round(pts[0]);
		loc[1] = Math.round(pts[1]);
		return scale;
	}

	/**
	 * Scratch rect shared by onSizeChanged and isInVisibleRange.
	 */
	private Rect tempRect = new Rect();

	/**
	 * Undoes any zoom: scale back to 1, horizontally centered in the panel with integer halves
	 * (panel at 0, width 1080, this width 1000 gives x 40), y at the panel's default offset.
	 */
	private void syncWithZoomPanel() {
		ZoomPanelLayout zoomPanelLayout = getZoomPanelLayout();
		if (zoomPanelLayout != null) {
			float scale = zoomPanelLayout.getPicScale();
			int zoomPanelLayoutWidth = zoomPanelLayout.getWidth();
			float x1 = zoomPanelLayout.getX() + zoomPanelLayoutWidth / 2
					- getWidth() / 2;
			if (scale != 1) {
				this.setScaleX(1);
				this.setScaleY(1);
				this.setX(x1);
				this.setY(zoomPanelLayout.getDefaultOffset());
				zoomPanelLayout.resetScale();
			}
		}
	}

	/**
	 * Returns null whenever the parent is not a ZoomPanelLayout.
	 */
	private ZoomPanelLayout getZoomPanelLayout() {
		ViewGroup parent = (ViewGroup) this.getParent();
		return parent instanceof ZoomPanelLayout ? ((ZoomPanelLayout) parent)
				: null;
	}

	/**
	 * 按偏移量移动整个编辑布局
	 * 
	 * @param dx
	 *            水平偏移
	 * @param dy
	 *            垂直偏移
	 */
	public void moveBy(float dx, float dy) {
		// Moves opposite to the given deltas, times 3 and the zoom scale: dx 10 at scale 2 moves
		// left by 60; without a zoom panel nothing moves.
		ZoomPanelLayout zoomPanelLayout = this.getZoomPanelLayout();
		if (zoomPanelLayout != null) {
			float scale = zoomPanelLayout.getPicScale();
			activity.getDisplayWidth();
			this.setX(this.getX() - dx * 3 * scale);
			this.setY(this.getY() - dy * 3 * scale);
		}
	}

	public void setOnContentChange(ActionCallback callback) {
		// All three layers share one callback, so initViews must have run.
		brushView.setOnContentChange(callback);
		objectLayout.setOnContentChange(callback);
		editText.setOnContentChange(callback);
	}
}
