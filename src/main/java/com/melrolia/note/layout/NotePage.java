/*
 * Lays out one page's flowing note text across a list of screen segments and keeps the page
 * model's screens in step with that list. Construction wraps each stored screen in a NoteItem,
 * loads the notes text and its frame and screen sizes in view units, and runs layoutText unless
 * every segment already has a valid range. layoutText builds a StaticLayout over the whole text,
 * assigns line ranges segment by segment, creates segments when the text needs more, drops
 * trailing segments that have no items and reports each change to the listener. Edits go through
 * replaceText and applyBullet, and splitPage moves the segments from a given one onward into a new
 * page inserted by the editor.
 */
package com.melrolia.note.layout;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.melrolia.note.model2.PageHit;
import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.FihBulletSpan.BulletShape;
import com.melrolia.odf.style.PageElement;
import com.melrolia.odf.style.Screen;

import java.util.ArrayList;
import java.util.List;

public class NotePage {
	ZoomCalculator zoomCalculator;
	private PageElement model = null;
	private NoteEditor document = null;
	/**
	 * Segments in display order; each holds a character range into content, and the model's
	 * screens are added and removed together with them.
	 */
	private ArrayList<NoteItem> segments = new ArrayList<NoteItem>();
	/**
	 * Collects segments created during one layoutText run so they are reported together; cleared
	 * at the start of each run.
	 */
	private ArrayList<NoteItem> addedSegments = new ArrayList<NoteItem>();
	/**
	 * firstLineTop is the text height available on the first segment and lineSpacing the height
	 * added for each later one, both in view units; layoutText uses them as vertical cut points.
	 */
	private int firstLineTop, lineSpacing;
	private float textSize;
	private int layoutWidth;
	private TextPaint textPaint;
	private Layout.Alignment alignment;
	private TextContent content;
	private PageListener listener = null;

	NotePage(NoteEditor c, PageElement s) {
		document = c;
		model = s;
		zoomCalculator = document.getScaler();
		layoutSegments();
	}

	private void layoutSegments() {
		ArrayList<Screen> sc = model.getScreens();
		int i = 0;
		while (i < sc.size()) {
			Screen s = sc.get(i);
			segments.add(new NoteItem(document, this, s));
			i++;
		}

		content = new TextContent(model.getNotes());
		textSize = document.getDefaultFontSize();
		if (content.hasText()) {
			// These sizes are read only when there is text; otherwise they stay 0 and layoutText
			// returns early.
			layoutWidth = (int) zoomCalculator.scaleValue(model.getNotesFrameBounds()[2]);
			firstLineTop = (int) zoomCalculator.scaleValue(model.getNotesFrameBounds()[3]);
			lineSpacing = (int) zoomCalculator.scaleValue(model.getNotesScreenBounds()[3]);
		}

		textPaint = new TextPaint();
		textPaint.setTextSize(textSize);
		// Stored segment ranges are reused as they are, and layout runs only when at least one of
		// them is not valid.
		if (!allSegmentsReady())
			layoutText("/assets/Notebook_8/");
	}

	private boolean allSegmentsReady() {
		for (int i = 0; i < segments.size(); i++) {
			if (!(segments.get(i).isRangeValid()))
				return false;
		}
		return true;
	}

	public ArrayList<NoteItem> getSegments() {
		return segments;
	}

	public void replaceText(SpannableStringBuilder value, int from, int end) {
		content.replaceText(from, end, value);
		if (model.getNotesElement() != null) {
			model.getNotesElement().setText(content.getText());
		}
	}

	public SpannableStringBuilder subText(int from, int end) {
		return content.subText(from, end);
	}

	public SpannableStringBuilder getText(int start, int end) {
		return content.subTextTrimmed(start, end);
	}

	public SpannableStringBuilder getSegmentText(NoteItem s, int start, int end) {
		// Characters between this segment's end and the next segment's start are deleted before
		// reading; end 40 with the next start at 42 removes two characters.
		int n = segments.indexOf(s);
		n++;
		if (n < segments.size()) {
			int[] range = segments.get(n).getRange();
			if (end < range[0]) {
				content.deleteRange(end, range[0]);
			}
		}
		return content.subTextTrimmed(start, end);
	}

	public float[] getTextArea(NoteItem item) {
		int n = segments.indexOf(item);
		if (n < 0) {
			Log.d("NotePage", "getTextArea error");
			return null;
		}
		// The first segment's area comes from the notes frame bounds, and every later one from the
		// notes screen bounds.
		return n == 0 ? model.getNotesFrameBounds() : model.getNotesScreenBounds();
	}

	public PageHit getCursorAt(int pos) {
		// Negative offsets clamp to 0 and offsets at or past the end map to the end of the last
		// segment; otherwise the first segment whose end is at or past pos wins, so ranges [0,50]
		// and [50,90] put pos 50 at offset 50 in the first.
		pos = Math.max(0, pos);
		if (segments.size() == 0) {
			return null;
		} else if (pos >= content.length()) {
			// end of content
			NoteItem s = segments.get(segments.size() - 1);
			int[] range = s.getRange();
			return new PageHit(s, range[1] - range[0]);
		} else {
			int i = 0;
			while (i < segments.size()) {
				NoteItem s = segments.get(i);
				int[] range = s.getRange();
				if (pos <= range[1]) {
					return new PageHit(s, pos - range[0]);
				}

				i++;
			}
		}

		return null;
	}

	public void layoutText(String url) {
		if (!this.content.hasText())
			return;
		// When the editor reports a position inside its total text length, the page text is cut to
		// len characters; content 100, editor length 300 and position 250 keep 100 - 50 = 50.
		if (document.getPosition() > 0 && document.getTextLength() > document.getPosition()) {
			int all = content.length();
			int len = all - (document.getTextLength() - document.getPosition());
			if (len < 0)
				len = 0;
			content.deleteRange(len, all);
		}

		// Line spacing is multiplied by 1.3662 with no extra spacing; the width is the notes frame
		// width in view units and applies to every segment.
		StaticLayout layout = new StaticLayout(content.getText(), textPaint,
				layoutWidth, alignment, 1.3662f, 0, false);

		addedSegments.clear();

		// number of segments filled by the layout
		int start = 0;
		if (layout.getLineCount() == 0) {
			// Empty text still gives the first segment an empty range.
			segmentAt(0).setRange(0, 0);
		} else {
			int line = 0;
			int top = firstLineTop;
			while (line < layout.getLineCount()) {
				int old = layout.getLineForVertical(top - 1);
				int k;
				if (layout.getLineBottom(old) < top) {
					k = old;
				} else {
					k = old - 1;
				}
				old = k;

				// a line break that ends the segment is left out of its range
				if (old != layout.getLineCount() - 1
						&& getText().charAt(layout.getLineEnd(old) - 1) == '\n') {
					ensureSegment(start, url).setRange(layout.getLineStart(line), layout.getLineEnd(old) - 1);
				} else {
					ensureSegment(start, url).setRange(layout.getLineStart(line), layout.getLineEnd(old));
				}
				line = old + 1;
				start++;
				// The next cut point is measured from where this segment stopped, so each later
				// segment gets lineSpacing of height.
				top = layout.getLineBottom(old) + lineSpacing;
			}
		}

		// start now counts the segments used; the later ones with no items are removed, but never
		// the first.
		ArrayList<NoteItem> segmentsremoved = removeOverflow(start);
		if (segmentsremoved.size() != 0)
			notifyRemoved(segmentsremoved);
		if (addedSegments.size() != 0)
			notifyAdded(addedSegments);
		notifyChanged(segments);
	}

	private ArrayList<NoteItem> removeOverflow(int start) {
		ArrayList<NoteItem> segmentsremoved = new ArrayList<NoteItem>();
		// i steps back after each removal so the segment that slides into that slot is checked
		// too; segments that still hold items are kept even with no text.
		for (int i = Math.max(1, start); i < segments.size(); i++) {
			NoteItem s = segments.get(i);
			if (!s.hasItems()) {
				segments.remove(s);
				model.removeScreen(s.getStore());
				segmentsremoved.add(s);
				i--;
			}

		}
		return segmentsremoved;
	}

	private NoteItem segmentAt(int i) {
		return ensureSegment(i, "/assets/Notebook_8/");
	}

	private NoteItem ensureSegment(int i, String url) {
		// Grows the list until index i exists, registering each new segment with this page, the
		// added list and the model's screens.
		while (segments.size() - 1 < i) {
			NoteItem screen;
			screen = document.createLayoutItem((url != null) ? url
					: "/assets/Notebook_8/");

			screen.setSection(this);

			segments.add(screen);
			addedSegments.add(screen);
			model.addScreen(screen.getStore());
		}
		return segments.get(i);
	}

	public void addSegment(NoteItem base) {
		segments.add(base);
		model.addScreen(base.getStore());
	}

	public void splitPage(NoteItem base, boolean before) {
		int index = segments.indexOf(base);
		if (index < 0)
			return;
		// With before true the split starts at base itself, which cannot be the first segment;
		// otherwise it starts at the next one, so base cannot be the last.
		if (before) {
			if (index == 0)
				return;
		} else {
			if (index == segments.size() - 1)
				return;
			index++;
		}

		int[] range = segments.get(index).getRange();
		int pos = range[0];
		SpannableStringBuilder headText = getText(0, pos);
		SpannableStringBuilder tailText = subText(pos, content.length());
		List<NoteItem> removed = new ArrayList<NoteItem>(segments.subList(index, segments.size()));
		segments.removeAll(removed);
		for (int i = 0; i < removed.size(); i++) {
			NoteItem s = removed.get(i);

			getModel().removeScreen(s.getStore());

		}
		content.setText(headText);
		int i = 0;
		// Moved segments get ranges relative to the new page's text; with pos 120, [120,200]
		// becomes [0,80].
		while (i < removed.size()) {
			NoteItem s = removed.get(i);
			range = s.getRange();
			s.setRange(range[0] - pos, range[1] - pos);
			i++;
		}

		NotePage newSection = document.createSection(removed);

		newSection.content.setText(tailText);

		// The new page is placed by the editor relative to the page that currently follows this
		// one.
		NotePage nextSection = document.getNextSection(this);

		document.insertSection(nextSection, newSection);

	}

	public void setListener(PageListener e) {
		listener = e;
	}

	private void notifyChanged(ArrayList<NoteItem> segs) {
		if (listener != null)
			listener.onSegmentsChanged(segs);
	}

	private void notifyRemoved(ArrayList<NoteItem> segmentsremoved) {
		if (listener != null)
			listener.onSegmentsRemoved(segmentsremoved);

	}

	private void notifyAdded(ArrayList<NoteItem> addedSegments) {
		if (listener != null)
			listener.onSegmentsAdded(addedSegments);
	}

	public PageElement getModel() {
		return this.model;
	}

	public SpannableStringBuilder getText() {
		return content.getText();
	}

	public int indexOfSegment(NoteItem item) {
		return segments.indexOf(item);
	}

	public NoteItem getFirstSegment() {
		return segments.get(0);
	}

	public NoteItem getLastSegment() {
		return segments.size() > 0 ? segments.get(segments.size() - 1) : null;
	}

	public boolean hasContent() {
		return this.content.hasText();
	}

	public interface PageListener {
		void onSegmentsAdded(ArrayList<NoteItem> addedSegments);

		void onSegmentsRemoved(ArrayList<NoteItem> segmentsremoved);

		void onSegmentsChanged(ArrayList<NoteItem> segs);
	}

	public boolean applyBullet(int type, int cursorPosition, boolean isRemove) {

		SpannableStringBuilder str = content.getText();

		BulletShape shape;
		// Only types 1 to 4 pick a shape; any other value returns false without touching spans,
		// even when isRemove asks for removal.
		switch (type) {
		case 1:
			shape = BulletShape.FilledCircle;
			break;
		case 2:
			shape = BulletShape.FilledDiamond;
			break;
		case 3:
			shape = BulletShape.FilledSquare;
			break;
		case 4:
			shape = BulletShape.FilledTriangle;
			break;
		default:
			shape = BulletShape.None;
			break;
		}

		if (shape != BulletShape.None) {
			FihBulletSpan bullet = new FihBulletSpan(shape);
			if (content.getText() == null)
				return false;

			String temp = content.getText().toString();

			int from = 0;
			// The line around the cursor runs from just after the previous newline to the next
			// one; in "ab\ncd\nef" a cursor at 4 gives from 3 and end 5, the line "cd".
			for (int i = cursorPosition - 1; i >= 0; i--) {
				if (i >= 0 && temp.charAt(i) == '\n') {
					from = i + 1;
					break;
				}
			}
			int end = temp.length();
			for (int i = cursorPosition; i < temp.length(); i++) {
				if (temp.charAt(i) == '\n') {
					end = i;
					break;
				}
			}

			if (from < end) {

				// Bullets overlapping the line are removed and their parts outside it are put back
				// with the same shape and flags, so neighbouring lines keep theirs; bullet was
				// built before this loop, so the shape reassigned here only affects those restored
				// pieces.
				Object[] buls = str.getSpans(from, end, FihBulletSpan.class);
				if (buls != null && buls.length > 0) {
					for (Object b : buls) {
						int start = str.getSpanStart(b);
						int last = str.getSpanEnd(b);
						int flags = str.getSpanFlags(b);
						shape = ((FihBulletSpan) b).getShape();
						str.removeSpan(b);
						if (start != last) {

							if (from > start) {
								// startLine not at 0
								str.setSpan(new FihBulletSpan(shape), start, from, flags);
							}
							if (last > end) {
								// endLine not at last
								str.setSpan(new FihBulletSpan(shape), end, last, flags);
							}
						}
					}
				}

				if (!isRemove) {
					// SPAN_EXCLUSIVE_INCLUSIVE lets the bullet grow with text typed at the line's
					// end but not at its start.
					str.setSpan(bullet, from, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				// Returns true for both adding and removing once the line is non-empty; an empty
				// line returns false below.
				return true;
			}
			return false;
		} else { // None
			return false;
		}
	}

	public int getTextLength() {
		return content.textLength();
	}
}
