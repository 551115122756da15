/*
 * Draws a recording timeline: a bar split into alternately coloured segments, one per auto tag
 * mapping a time to a page number, with page labels under the segments and markers for manual
 * tags. Times become x positions as time / duration * drawing width, on first layout in
 * onSizeChanged and again in setDuration. applyOp records page switches and edits as they happen.
 * applyOpToPages and applyEncodedOps replay edits onto existing tags, using comma strings built by
 * encodeOp. DELETE_PAGE pushes an UndoRecord that RESTORE_PAGE pops, and dragging an editable
 * marker more than 5 px before release removes it.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TagView extends View {

	/**
	 * Bars in view pixels, one per auto tag; rebuilt only in onSizeChanged and setDuration, while
	 * onDraw indexes it by each page number's position.
	 */
	private ArrayList<RectF> segmentRects;
	/**
	 * Parallel to autoTagTimes: page of tag i, or -1 once that page was deleted.
	 */
	private ArrayList<Integer> pageNumbers;
	private ArrayList<Integer> autoTagTimes;
	private ArrayList<Integer> manualTagTimes;
	/**
	 * Marker positions parallel to manualTagTimes when rebuilt; addManualTag adds a point only
	 * while visible.
	 */
	private ArrayList<PointF> manualTagPoints;
	private int thumbHeight, tagPadding, thumbWidth, tagWidth;
	private Bitmap normalBitmap, pressBitmap;
	private Paint paint;
	/**
	 * Divisor for every position; 0 until setDuration and after clearAll.
	 */
	private long duration;
	/**
	 * View width less 2*tagPadding and thumbWidth, set on first layout; 0 means positions are not
	 * yet built.
	 */
	private int drawWidth;
	private PointF touchDown;
	/**
	 * Index of the pressed marker, -1 for none.
	 */
	private int pressedIndex;
	private boolean dragging;
	private OnManualTagClickListener manualTagListener;
	private Integer[] tagColors = {0xffa1c6f8, 0xff6384b1};
	private boolean editable = true;
	/**
	 * One entry per delete, popped by RESTORE_PAGE.
	 */
	private ArrayList<UndoRecord> undoStack;

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		segmentRects = new ArrayList<RectF>();
		pageNumbers = new ArrayList<Integer>();
		autoTagTimes = new ArrayList<Integer>();
		manualTagTimes = new ArrayList<Integer>();
		manualTagPoints = new ArrayList<PointF>();
		undoStack = new ArrayList<UndoRecord>();
		duration = 0;
		touchDown = new PointF(0, 0);
		pressedIndex = -1;
		dragging = false;
		thumbHeight = getResources().getDrawable(R.drawable.record_playback_thumb).getIntrinsicHeight();
		tagPadding = 8;
		thumbWidth = getResources().getDrawable(R.drawable.record_playback_thumb).getIntrinsicWidth();
		tagWidth = getResources().getDrawable(R.drawable.record_tag_normal).getIntrinsicWidth();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.record_tag_text_size));
		// Decoded bitmaps are copied as mutable and the originals recycled.
		Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_tag_normal);
		normalBitmap = tempBitmap.copy(tempBitmap.getConfig(), true);
		tempBitmap.recycle();
		tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_tag_press);
		pressBitmap = tempBitmap.copy(tempBitmap.getConfig(), true);
		tempBitmap.recycle();
	}
	
	public void setOnManualTagClickListener(OnManualTagClickListener listener)
	{
		manualTagListener = listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the thumb plus room for the taller of a text line and a marker bitmap; width
		// takes the spec size.
		int segmentHeight = Math.max((int) (paint.descent() - paint.ascent()), normalBitmap.getHeight());
		int totalHeight = thumbHeight + segmentHeight;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSizeAndState(totalHeight, heightMeasureSpec, 0));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int viewWidth = w;
		int viewHeight = h;
		// Example: w 700, padding 8, thumb 40 gives 700-16-40 = 644.
		int drawingWidth = viewWidth - 2*tagPadding - thumbWidth;
		// Positions are computed only on first layout; later resizes keep them.
		if (oldw == 0 && oldh == 0)
		{
			segmentRects.clear();
			for (int i = 0; i < autoTagTimes.size(); i++)
			{
				// Example: time 30000 of duration 60000 with width 644 gives 322. Every rect runs
				// to the right end of the bar. With duration 0 the float division yields NaN or
				// infinity.
				float segmentLeft = (float) autoTagTimes.get(i) / duration * drawingWidth;
				RectF rect = new RectF(tagPadding + thumbWidth + segmentLeft,
						0.3f * thumbHeight,
						tagPadding + drawingWidth, 0.7f * thumbHeight);
				segmentRects.add(rect);
			}
			manualTagPoints.clear();
			for (int i = 0; i < manualTagTimes.size(); i++)
			{
				float pointX = (float) manualTagTimes.get(i) / duration * drawingWidth;
				// Centres the marker under the thumb (integer halves) and places it below the bar
				// at y = thumbHeight.
				PointF point = new PointF(tagPadding + thumbWidth/2-tagWidth/2 + pointX, thumbHeight);
				manualTagPoints.add(point);
			}
			drawWidth = drawingWidth;
		}
		super.onSizeChanged(drawingWidth, viewHeight, oldw, oldh);
	}
	
	private void drawSegments(Canvas canvas)
	{
		//draw all auto tag segments
		for (int i = 0; i < segmentRects.size(); i++)
		{
			// Since each rect reaches the right end, drawing in order leaves each visible only up
			// to the next tag's start, in alternating colours.
			paint.setColor(tagColors[i%2]);
			canvas.drawRect(segmentRects.get(i), paint);
		}
		// With no auto tags one full-width bar is drawn in the first colour.
		if (segmentRects.size() <= 0) {
			paint.setColor(tagColors[0]);
			canvas.drawRect(tagPadding + thumbWidth,
					0.3f * thumbHeight,
					tagPadding + drawWidth,
					0.7f * thumbHeight, paint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Segment bars are drawn only below API 21; labels and markers always are.
		if (Build.VERSION.SDK_INT < 21)
			drawSegments(canvas);
		//draw corresponding page number for auto tag segments
		paint.setColor(getResources().getColor(R.color.record_time_color));
		paint.setTextSize(getResources().getDimensionPixelOffset(R.dimen.record_draw_pagenumber_paintsize));
		for (int i = 0; i < pageNumbers.size(); i++)
		{
			// A deleted page is shown as "x"; each page number needs a matching segment rect for
			// its x.
			String text = (pageNumbers.get(i) == -1 ? "x" : String.valueOf(pageNumbers.get(i)));
			canvas.drawText(text, segmentRects.get(i).left, thumbHeight - paint.ascent(), paint);
		}
		//draw all manual tag points
		for (int i = 0; i < manualTagPoints.size(); i++)
		{
			if (pressedIndex == i)
				canvas.drawBitmap(pressBitmap, manualTagPoints.get(i).x, manualTagPoints.get(i).y, paint);
			else
				canvas.drawBitmap(normalBitmap, manualTagPoints.get(i).x, manualTagPoints.get(i).y, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getAction();
		float x = event.getX(0);
		float y = event.getY(0);
		
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			pressedIndex = -1;	//reset
			dragging = false;
			// Hit boxes use the bitmap size from each marker's top-left; the first match wins.
			int tagWidth = normalBitmap.getWidth(), tagHeight = normalBitmap.getHeight();
			RectF rect = new RectF(0, 0, 0, 0);
			for (int i = 0; i < manualTagPoints.size(); i++)
			{
				rect.left = manualTagPoints.get(i).x;
				rect.top = manualTagPoints.get(i).y;
				rect.right = manualTagPoints.get(i).x + tagWidth;
				rect.bottom = manualTagPoints.get(i).y + tagHeight;
				if (rect.contains(x, y))
				{
					// The click is reported on press, before any drag.
					if (manualTagListener != null && i < manualTagTimes.size())
					{
						manualTagListener.onManualTagClick(manualTagTimes.get(i));
					}
					pressedIndex = i;
					invalidate();
					break;
				}
			}
			touchDown.x = x;
			touchDown.y = y;
			break;
			
		case MotionEvent.ACTION_UP:
			if (pressedIndex >= 0)
			{
				// A release after a drag deletes the marker and its time; a release without one
				// only clears the press.
				if (dragging)
				{
					manualTagPoints.remove(pressedIndex);
					manualTagTimes.remove(pressedIndex);
				}
				pressedIndex = -1;
				dragging = false;
				invalidate();
			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			// When not editable, dragging never starts, so nothing is deleted.
			if (!editable)
				break;
			if (pressedIndex >= 0 && !dragging)
			{
				float deltaX = x - touchDown.x;
				float deltaY = y - touchDown.y;
				// Example: a move of (4,4) is about 5.66 px and starts a drag; (3,4) is exactly 5
				// and does not.
				float moveMagnitude = FloatMath.sqrt(deltaX*deltaX + deltaY*deltaY);
				if (moveMagnitude > 5)
				{
					dragging = true;
				}
			}
			break;
			
		// getAction keeps pointer-index bits for extra fingers, so those actions, CANCEL and
		// others land here and go to View.
		default:
			if (pressedIndex >= 0)
			{
				pressedIndex = -1;
				dragging = false;
				invalidate();
			}
			result = super.onTouchEvent(event);
			break;
		}
		
		return result;
	}

	/**
	 * Tag indexes a DELETE_PAGE set to -1 and the page they held, or -1 when none matched.
	 */
	private class UndoRecord
	{
		public ArrayList<Integer> indexes;
		public int pageNumber;
		
		public UndoRecord(ArrayList<Integer> indexes, int pageNumber)
		{
			this.indexes = indexes;
			this.pageNumber = pageNumber;
		}
	}
	
	//do page Operation for the last segment
	public boolean applyOp(int timeInMs, int currentPageNumber, EditOp type, Object param)
	{
		// Returns false for a negative time or a page below 1; otherwise the result depends on the
		// case.
		boolean result = false;
		if (timeInMs < 0 || currentPageNumber <= 0)
			return false;
		
		switch (type)
		{
		case ADD_PAGE:
			// param must be a Boolean; a null would throw on unboxing. Example: pages [1,2,3],
			// middle insert at 2 gives [1,3,4], then [1,3,4,2] with the new tag.
			if ((Boolean) param)	//insert at the middle, update successive tag number
			{
				for (int i = 0; i < pageNumbers.size(); i++)
				{
					int tagPageNumber = pageNumbers.get(i);
					if (tagPageNumber < 0)	//ignore deleted tag
						continue;
					if (currentPageNumber <= tagPageNumber)
					{
						pageNumbers.set(i, ++tagPageNumber);
					}
				}
			}
			autoTagTimes.add(timeInMs);
			pageNumbers.add(currentPageNumber);
			result = true;
			break;
			
		case DELETE_PAGE:
			// Example: pages [1,2,3], delete 2 gives [1,-1,2] and a record of index 1 with page 2.
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			for (int i = 0; i < pageNumbers.size(); i++)
			{
				int tagPageNumber = pageNumbers.get(i);
				if (tagPageNumber < 0)	//ignore deleted tag
					continue;
				if (currentPageNumber < tagPageNumber)
				{
					pageNumbers.set(i, --tagPageNumber);
				}
				else if (currentPageNumber == tagPageNumber)	//this tag will never used, take it as -1
				{
					pageNumbers.set(i, -1);
					//deleted tags to be restored
					indexes.add(i);
				}
			}
			// An empty record with page -1 is pushed when no tag pointed at the page, so each
			// delete has exactly one stack entry.
			if (indexes.size() > 0)
				undoStack.add(new UndoRecord(indexes, currentPageNumber));
			else	//record an empty undo entry
				undoStack.add(new UndoRecord(indexes, -1));
			result = true;
			break;
			
		case SWITCH_PAGE:
			int pageCount = pageNumbers.size();
			int tagCount = autoTagTimes.size();
			// Same page as the last tag: nothing changes and false is returned. Same time as the
			// last tag: its page is overwritten, and if that now equals the one before, the last
			// tag is dropped, so 1→2→1 at one time leaves 1. Otherwise a new tag is appended.
			if (pageCount > 0 && currentPageNumber == pageNumbers.get(pageCount-1))  //same adjacent page number
			{
				//skip it
			}
			else if (tagCount > 0 && timeInMs == autoTagTimes.get(tagCount-1))	//same adjacent marker time
			{
				//just update page number
				pageNumbers.set(pageCount-1, currentPageNumber);
				//For case: page1-->page2--page1
				if (pageCount > 1 && pageNumbers.get(pageCount-1).equals(pageNumbers.get(pageCount-2)))
				{
					//just remove last one
					pageNumbers.remove(pageCount-1);
					autoTagTimes.remove(tagCount-1);
				}
				result = true;
			}
			else
			{
				autoTagTimes.add(timeInMs);
				pageNumbers.add(currentPageNumber);
				result = true;
			}
			break;
			
		case SWAP_PAGE:
			// Example up, current 2 to new 4: tags on 3 and 4 become 2 and 3, and 2 becomes 4.
			// Down mirrors this; equal pages change nothing but still return true.
			int newPageNumber = (Integer) param;
			for (int i = 0; i < pageNumbers.size(); i++)
			{
				int tagPageNumber = pageNumbers.get(i);
				if (tagPageNumber < 0)	//ignore deleted tag
					continue;
				if (currentPageNumber < newPageNumber)	//swap up
				{
					if (tagPageNumber > currentPageNumber &&
							tagPageNumber <= newPageNumber)
					{
						pageNumbers.set(i, --tagPageNumber);
					}
					else if (tagPageNumber == currentPageNumber)
					{
						pageNumbers.set(i, newPageNumber);
					}
				}
				else if (currentPageNumber > newPageNumber)	//swap down
				{
					if (tagPageNumber >= newPageNumber &&
							tagPageNumber < currentPageNumber)
					{
						pageNumbers.set(i, ++tagPageNumber);
					}
					else if (tagPageNumber == currentPageNumber)
					{
						pageNumbers.set(i, newPageNumber);
					}
				}
			}
			result = true;
			break;
			
		case RESTORE_PAGE:
			if (pageNumbers.size() > 0)
			{
				//update page number of all tags
				for (int i = 0; i < pageNumbers.size(); i++)
				{
					int tagPageNumber = pageNumbers.get(i);
					// Deleted tags hold -1, below any accepted page, so they are not shifted.
					if (tagPageNumber >= currentPageNumber)
					{
						pageNumbers.set(i, ++tagPageNumber);
					}
				}
				//restore page number of last deleted tags
				if (undoStack.size() > 0)
				{
					// Indexes are set back to the recorded page; an empty record changes nothing.
					// True only when the stack had a record.
					UndoRecord undoRecord = undoStack.get(undoStack.size() - 1);
					for (int i = 0; i < undoRecord.indexes.size(); i++)
					{
						int tagIndex = undoRecord.indexes.get(i);
						if (tagIndex < pageNumbers.size())
						{
							pageNumbers.set(tagIndex, undoRecord.pageNumber);
						}
					}
					undoStack.remove(undoStack.size() - 1);
					result = true;
				}
			}
			break;
		}
		return result;
	}
	
	/**
	 * Replays an edit onto existing tags without adding any; false when there are none. ADD_PAGE
	 * only shifts pages, and SWITCH_PAGE falls to default, changing nothing and returning true.
	 */
	public boolean applyOpToPages(int pageNumber, EditOp type, Object param)
	{
		boolean result = false;
		if (autoTagTimes.size() <= 0 || pageNumbers.size() <= 0)
			return false;
		
		switch (type)
		{
		case ADD_PAGE:
			//update all tags
			for (int i = 0; i < pageNumbers.size(); i++)
			{
				int tagPageNumber = pageNumbers.get(i);
				if (tagPageNumber < 0)	//ignore deleted tag
					continue;
				if (pageNumber <= tagPageNumber)
				{
					pageNumbers.set(i, ++tagPageNumber);
				}
			}
			result = true;
			break;
			
		case DELETE_PAGE:
			//should delete all tags corresponding to this page
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			for (int i = 0; i < pageNumbers.size(); i++)
			{
				int tagPageNumber = pageNumbers.get(i);
				if (tagPageNumber < 0)	//ignore deleted tag
					continue;
				if (pageNumber < tagPageNumber)
				{
					pageNumbers.set(i, --tagPageNumber);
				}
				else if (pageNumber == tagPageNumber)	//this tag will never used, take it as -1
				{
					pageNumbers.set(i, -1);
					//deleted tags to be restored
					indexes.add(i);
				}
			}
			if (indexes.size() > 0)
				undoStack.add(new UndoRecord(indexes, pageNumber));
			else	//record an empty undo entry
				undoStack.add(new UndoRecord(indexes, -1));
			result = true;
			break;
		
		case SWAP_PAGE:
			int newPageNumber = (Integer) param;
			for (int i = 0; i < pageNumbers.size(); i++)
			{
				int tagPageNumber = pageNumbers.get(i);
				if (tagPageNumber < 0)	//ignore deleted tag
					continue;
				if (pageNumber < newPageNumber)	//swap up
				{
					if (tagPageNumber > pageNumber &&
							tagPageNumber <= newPageNumber)
					{
						pageNumbers.set(i, --tagPageNumber);
					}
					else if (tagPageNumber == pageNumber)
					{
						pageNumbers.set(i, newPageNumber);
					}
				}
				else if (pageNumber > newPageNumber)	//swap down
				{
					if (tagPageNumber >= newPageNumber &&
							tagPageNumber < pageNumber)
					{
						pageNumbers.set(i, ++tagPageNumber);
					}
					else if (tagPageNumber == pageNumber)
					{
						pageNumbers.set(i, newPageNumber);
					}
				}
			}
			result = true;
			break;
			
		case RESTORE_PAGE:
			if (pageNumbers.size() > 0)
			{
				//update page number of all tags
				for (int i = 0; i < pageNumbers.size(); i++)
				{
					int tagPageNumber = pageNumbers.get(i);
					if (tagPageNumber >= pageNumber)
					{
						pageNumbers.set(i, ++tagPageNumber);
					}
				}
				//restore page number of last deleted tags
				if (undoStack.size() > 0)
				{
					// Restored tags get pageNumber, not the recorded page. Only records with a
					// page of 0 or more are applied, and the top record is always popped.
					UndoRecord undoRecord = undoStack.get(undoStack.size() - 1);
					if (undoRecord.pageNumber >= 0)
					{
						for (int i = 0; i < undoRecord.indexes.size(); i++)
						{
							int tagIndex = undoRecord.indexes.get(i);
							if (tagIndex < pageNumbers.size())
							{
								pageNumbers.set(tagIndex, pageNumber);
							}
						}
					}
					undoStack.remove(undoStack.size() - 1);
					result = true;
				}
			}
			break;
			
		default:
			result = true;
			break;
		}
		return result;
	}

	/*
	 * Page manipulation history
	 * Format:
	 * Op_type,Page_number,Page_middle_add
	 */
	public boolean applyEncodedOps(ArrayList<String> ops)
	{
		// Applies each op in order with applyOpToPages, ignoring its results; returns true once it
		// ran at all.
		boolean result = false;
		if (ops == null || ops.size() <= 0 || pageNumbers.size() <= 0)
			return false;
		
		for (int i = 0; i < ops.size(); i++)
		{
			String encodedOp = ops.get(i);
			// Example: "SWAP_PAGE,2,5". Entries with under three fields, a non-integer page, or a
			// param not null/true/false/integer are skipped.
			String[] splits = encodedOp.split(",");
			if (splits.length < 3)
				continue;
			// An unknown name maps to SWITCH_PAGE, which applyOpToPages leaves as a no-op.
			EditOp op = parseOpType(splits[0]);
			int pageNumber = 1;
			try {
				pageNumber = Integer.valueOf(splits[1]);
			} catch (NumberFormatException e) {
				continue;
			}
			Object param = null;
			if (splits[2].equalsIgnoreCase("null"))
			{
				param = null;
			}
			else if (splits[2].equalsIgnoreCase("true"))
			{
				param = true;
			}
			else if (splits[2].equalsIgnoreCase("false"))
			{
				param = false;
			}
			else
			{
				try {
					param = Integer.valueOf(splits[2]);
				} catch (NumberFormatException e) {
					continue;
				}
			}
			applyOpToPages(pageNumber, op, param);
		}
		result = true;
		invalidate();
		return result;
	}
	
	/**
	 * Matches the enum names ignoring case, falling back to SWITCH_PAGE.
	 */
	private EditOp parseOpType(String op)
	{
		EditOp type = EditOp.SWITCH_PAGE;
		if (op.equalsIgnoreCase(EditOp.ADD_PAGE.toString()))
		{
			type = EditOp.ADD_PAGE;
		}
		else if (op.equalsIgnoreCase(EditOp.DELETE_PAGE.toString()))
		{
			type = EditOp.DELETE_PAGE;
		}
		else if (op.equalsIgnoreCase(EditOp.SWITCH_PAGE.toString()))
		{
			type = EditOp.SWITCH_PAGE;
		}
		else if (op.equalsIgnoreCase(EditOp.SWAP_PAGE.toString()))
		{
			type = EditOp.SWAP_PAGE;
		}
		else if (op.equalsIgnoreCase(EditOp.RESTORE_PAGE.toString()))
		{
			type = EditOp.RESTORE_PAGE;
		}
		return type;
	}
	
	/**
	 * Inverse of the parsing above: encodeOp(ADD_PAGE, 3, true) gives "ADD_PAGE,3,true"; any param
	 * that is not Integer or Boolean becomes "null".
	 */
	public static String encodeOp(EditOp type, int pageNumber, Object param)
	{
		StringBuilder op = new StringBuilder();
		op.append(type.toString());
		op.append(",");
		op.append(String.valueOf(pageNumber));
		op.append(",");
		if (param instanceof Integer)
		{
			op.append(String.valueOf((Integer) param));
		}
		else if (param instanceof Boolean)
		{
			op.append(String.valueOf((Boolean) param));
		}
		else
			op.append("null");
		return op.toString();
	}

	public enum EditOp
	{
		ADD_PAGE, DELETE_PAGE, SWITCH_PAGE, SWAP_PAGE, RESTORE_PAGE
	}
	
	/**
	 * Returns the page number of the auto tag whose segment holds timeInMs. It
	 * returns -1 when the lists are empty, when the time is before the first tag, or when that
	 * tag's page was deleted. Times compare in whole seconds, and tags must be in ascending time
	 * order. Example: with tags at 0, 5000 and 12000 ms, a time of 7300 ms is second 7, inside
	 * 5..12, so the result is the second tag's page.
	 */
	public int pageForTime(int timeInMs)
	{
		int pageNumber = -1;
		int targetTime = timeInMs/1000;
		if (pageNumbers.size() <= 0 || autoTagTimes.size() <= 0)
			return pageNumber;
		
		int index = -1;
		for (int i = 0; i < autoTagTimes.size(); i++)
		{
			int autoTagTime = autoTagTimes.get(i)/1000;
			if (targetTime == autoTagTime)
			{
				index = i;
				break;
			}
			else if (targetTime > autoTagTime)	//inside a segment
			{
				if (i == autoTagTimes.size() - 1)	//check if it is the last
				{
					index = autoTagTimes.size() - 1;
					break;
				}
				else
				{
					//check our time with the next tag's time
					int nextAutoTagTime = autoTagTimes.get(i+1)/1000;
					if (targetTime < nextAutoTagTime)
					{
						index = i;
						break;
					}
				}
			}
		}
		
		// Guards against page numbers being shorter than tag times.
		if (index >= 0 && index < pageNumbers.size())
			pageNumber = pageNumbers.get(index);
		return pageNumber;
	}
	
	public LinkedHashMap<String, String> getAutoTags()
	{
		// Null when empty; maps time string to page string in tag order, stopping at the shorter
		// list. A repeated time overwrites its value but keeps its first position.
		LinkedHashMap<String, String> result = null;
		if (autoTagTimes.size() <= 0 || pageNumbers.size() <= 0)
			return null;
		
		result = new LinkedHashMap<String, String>();
		int size = pageNumbers.size();
		for (int i = 0; i < autoTagTimes.size() && i < size; i++)
		{
			result.put(String.valueOf(autoTagTimes.get(i)), String.valueOf(pageNumbers.get(i)));
		}
		return result;
	}
	
	//return -1: failed
	//return 0: success
	public int addManualTag(int timeInMs)
	{
		// Returns -1 if within 10 s of any existing tag: with a tag at 20000, 29999 is rejected
		// and 30000 accepted.
		int result = 0;
		if (manualTagTimes.size() > 0)
		{
			for (int i = 0; i < manualTagTimes.size(); i++)
			{
				if (Math.abs(timeInMs - manualTagTimes.get(i)) < 10000)
				{
					//too close in time, tag fail
					return -1;
				}
			}
		}
		//add tag
		manualTagTimes.add(timeInMs);
		//update view
		if (getVisibility() == View.VISIBLE)
		{
			// A point is added only while visible; setDuration later rebuilds every point from the
			// times.
			PointF point = new PointF();
			point.x = (float) timeInMs/duration * drawWidth + tagPadding + thumbWidth/2-tagWidth/2;
			point.y = thumbHeight;
			manualTagPoints.add(point);
			invalidate();
		}
		return result;
	}
	
	public String[] getManualTags()
	{
		String[] tagTimes = null;
		if (manualTagTimes.size() <= 0)
			return null;
		
		tagTimes = new String[manualTagTimes.size()];
		for (int i = 0; i < manualTagTimes.size(); i++)
		{
			tagTimes[i] = String.valueOf(manualTagTimes.get(i));
		}
		return tagTimes;
	}
	
	public void setDuration(long duration)
	{
		// Positions are rebuilt only after first layout has set drawWidth; no redraw is requested
		// here.
		this.duration = duration;
		//recalculate tag segment positions and width for new duration
		if (drawWidth > 0)
		{
			segmentRects.clear();
			for (int i = 0; i < autoTagTimes.size(); i++)
			{
				float segmentLeft = (float) autoTagTimes.get(i) / this.duration * drawWidth;
				RectF rect = new RectF(tagPadding + thumbWidth + segmentLeft,
						0.3f * thumbHeight,
						tagPadding + drawWidth,
						0.7f * thumbHeight);
				segmentRects.add(rect);
			}
			manualTagPoints.clear();
			for (int i = 0; i < manualTagTimes.size(); i++)
			{
				float pointX = (float) manualTagTimes.get(i) / this.duration * drawWidth;
				PointF point = new PointF(tagPadding + thumbWidth/2-tagWidth/2 + pointX, thumbHeight);
				manualTagPoints.add(point);
			}
		}
	}
	
	public void clearAll()
	{
		// The undo stack, drawWidth and pressed index are kept, and no redraw is requested.
		duration = 0;
		segmentRects.clear();
		autoTagTimes.clear();
		pageNumbers.clear();
		manualTagTimes.clear();
		manualTagPoints.clear();
	}
	
	public void setEditable(boolean editable)
	{
		// Only gates drag-to-delete; clicks are still reported.
		this.editable = editable;
	}
	
	public interface OnManualTagClickListener
	{
		void onManualTagClick(int time);
	}
	
}
