package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose items can be dragged to reorder them. A long press (through the listener from
 * getItemLongClickListenerInstance) lifts the item; while it is dragged over another cell the
 * listener moves it there step by step, and the drop reports the final cell.
 */
public class DragSortGridView extends GridView {

	/**
	 * selectPage: the drag starts on this item. movePage: the item moved from one cell to the
	 * next. swapPage: it was dropped on this cell.
	 */
	public interface DragListener {
		void selectPage(int index);

		void movePage(int from, int to);

		void swapPage(int index);
	}

	private DragListener dragListener;
	private boolean dragEnable = true;
	private int dragHideViewId = View.NO_ID;

	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	private int dragPosition = INVALID_POSITION;
	private float downX, downY;
	private float touchX, touchY;
	// Offset of the touch point inside the lifted item.
	private float offsetX, offsetY;

	private final OnItemLongClickListener longClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			return startDrag(view, position);
		}
	};

	public DragSortGridView(Context context) {
		super(context);
	}

	public DragSortGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The child with this id is left out of the dragged image. */
	public void setDragHideViewIds(int id) {
		dragHideViewId = id;
	}

	public void setDragEnable(boolean enable) {
		dragEnable = enable;
		if (!enable) {
			stopDrag();
		}
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public OnItemLongClickListener getItemLongClickListenerInstance() {
		return longClickListener;
	}

	/** The view shown for the item at position, or null while it is off screen. */
	public View getItemView(int position) {
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return getChildAt(index);
	}

	/** Marks the current page: the cells are redrawn and the page scrolled into view. */
	public void setCurrentPage(int page) {
		invalidateViews();
		scrollToItem(page);
	}

	public void setCurrentPosition(int position) {
		setCurrentPage(position);
	}

	public void scrollToItem(int position) {
		smoothScrollToPosition(position);
	}

	private boolean startDrag(View view, int position) {
		if (!dragEnable) {
			return false;
		}
		View hidden = dragHideViewId != View.NO_ID ? view.findViewById(dragHideViewId) : null;
		int hiddenVisibility = hidden != null ? hidden.getVisibility() : View.VISIBLE;
		if (hidden != null) {
			hidden.setVisibility(View.INVISIBLE);
		}
		dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		if (hidden != null) {
			hidden.setVisibility(hiddenVisibility);
		}
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		touchX = downX;
		touchY = downY;
		dragPosition = position;
		dragPaint.setAlpha(180);
		dragListener.selectPage(position);
		updateHiddenItem();
		invalidate();
		return true;
	}

	private void stopDrag() {
		if (dragPosition == INVALID_POSITION) {
			return;
		}
		dragPosition = INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		updateHiddenItem();
		invalidate();
	}

	// The cell under the dragged image stays empty; the others are shown.
	private void updateHiddenItem() {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(first + i == dragPosition ? View.INVISIBLE : View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
		}
		if (dragPosition == INVALID_POSITION) {
			return super.dispatchTouchEvent(ev);
		}
		touchX = ev.getX();
		touchY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) touchX, (int) touchY);
			if (position != INVALID_POSITION && position != dragPosition) {
				int from = dragPosition;
				dragPosition = position;
				dragListener.movePage(from, position);
			}
			// Near the top or bottom edge the grid scrolls on with the drag.
			int edge = getHeight() / 8;
			if (touchY < edge) {
				smoothScrollBy(-edge / 2, 0);
			} else if (touchY > getHeight() - edge) {
				smoothScrollBy(edge / 2, 0);
			}
			updateHiddenItem();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int drop = dragPosition;
			stopDrag();
			dragListener.swapPage(drop);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (dragPosition != INVALID_POSITION) {
			updateHiddenItem();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null && dragPosition != INVALID_POSITION) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
