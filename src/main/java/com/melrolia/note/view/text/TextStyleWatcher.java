/*
 * Reapplies the editor's current character styles to each newly inserted run of text. On every
 * change, onTextChanged first honours a one-shot ignore flag and drops zero-length spans left by
 * deletions. It then calls the apply method for each attribute (typeface style, underline, size,
 * foreground and background color) that changed, or every apply method when pasting or
 * handwriting. Each apply method splits any span carrying the old value around the inserted range
 * and covers the range with a span of the current value when none matches. The editor holds the
 * current and old values, and saveOldStyle at the end makes the current values the baseline for
 * the next change.
 */
package com.melrolia.note.view.text;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

public class TextStyleWatcher implements TextWatcher {
	private static final String TAG = TextStyleWatcher.class.getSimpleName();
	MyEditText editText;
	/**
	 * Hands itself to the editor through setStyleWatcher; the assert only runs when assertions are
	 * enabled.
	 */
	public TextStyleWatcher(MyEditText editText) {
		assert editText != null;
		this.editText = editText;
		this.editText.setStyleWatcher(this);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// unused yet
	}

	@Override
	public void beforeTextChanged(CharSequence seq, int i, int i1, int i2) {
		// unused yet
	}

	/**
	 * Checks both character and paragraph styles, but only spans touching the cursor position.
	 */
	private void clearEmptySpans(Spannable target, int newCursorStart, int removedCharCount, int insertedCharCount) {
		clearEmptySpansOfType(target, newCursorStart, removedCharCount, insertedCharCount, CharacterStyle.class);
		clearEmptySpansOfType(target, newCursorStart, removedCharCount, insertedCharCount, ParagraphStyle.class);
	}
	
	private void clearEmptySpansOfType(Spannable target, int newCursorStart, int removedCharCount, int insertedCharCount, Class<?> type) {
		// A query with an empty range returns spans touching that one offset, which is where spans
		// collapsed by a deletion end up; nothing is removed unless characters were actually
		// removed.
		Object[] spans = target.getSpans(newCursorStart, newCursorStart, type);
		if (spans != null && removedCharCount > 0) {
			for (Object span : spans) {
				// Only collapsed spans go: a size span over 5..8 becomes 5..5 after those three
				// characters are deleted and is removed here, while spans still covering text
				// stay.
				if (target.getSpanStart(span) == target.getSpanEnd(span)) {
					target.removeSpan(span);
				}
			}
		}
	}

	/**
	 * Looks at the StyleSpans overlapping the inserted range [newCursorStart, newCursorStart +
	 * insertedCharCount); when several match the same value, the last one returned is kept for
	 * targetSpan or oriSpan.
	 */
	private void applyStyleSpan(Spannable editable, int newCursorStart, int removedCharCount, int insertedCharCount) {
		StyleSpan targetSpan = null;
		StyleSpan oriSpan = null;
		Object spans[] = editable.getSpans(newCursorStart, newCursorStart + insertedCharCount, StyleSpan.class);
		if (spans != null && spans.length > 0) {
			for (Object span : spans) {
				if (((StyleSpan) span).getStyle() == editText.getCurrentTypeface()) {
					targetSpan = (StyleSpan) span;
				}
				if (((StyleSpan) span).getStyle() == editText.getOldTypeface()) {
					oriSpan = (StyleSpan) span;
				}
			}
		}
		// A span with the old style is cut out of the inserted range: it is removed, then
		// re-created with its original flags for the part before and the part after. Example: old
		// span 0..10 with 3 characters inserted at 4 becomes 0..4 and 7..10.
		if (oriSpan != null) {
			int oriSpanEnd = editable.getSpanEnd(oriSpan);
			int oriSpanStart = editable.getSpanStart(oriSpan);
			int oriSpanFlags = editable.getSpanFlags(oriSpan);
			editable.removeSpan(oriSpan);
			if (newCursorStart > oriSpanStart) {
				editable.setSpan(new StyleSpan(editText.getOldTypeface()), oriSpanStart, newCursorStart, oriSpanFlags);
			}
			if (oriSpanEnd > newCursorStart + insertedCharCount) {
				editable.setSpan(new StyleSpan(editText.getOldTypeface()), newCursorStart + insertedCharCount, oriSpanEnd, oriSpanFlags);
			}
		}

		// A new span is added only when no overlapping span already has the current style, and not
		// while handwriting or pasting. SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the span's end
		// inherit the style.
		if (targetSpan == null 
			&& !editText.isHandWriting()
			&& !editText.isPasteMarked()) { // no matching style span in selected scope
			editable.setSpan(new StyleSpan(editText.getCurrentTypeface()), newCursorStart, newCursorStart + insertedCharCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	/**
	 * Underline is only on or off, so there is no old/current pair. When underline is off, or
	 * while handwriting or pasting, an overlapping underline span is split around the inserted
	 * range; otherwise a new underline span covers the range.
	 */
	private void applyUnderlineSpan(Spannable editable, int newCursorStart, int removedCharCount, int insertedCharCount) {
		if (!editText.isTextUnderline()
				|| editText.isHandWriting()
				|| editText.isPasteMarked()) {
			Object spans[] = editable.getSpans(newCursorStart, newCursorStart + insertedCharCount, UnderlineSpan.class);
			if (spans != null && spans.length > 0) {
				// Only the first overlapping underline span is split; any others stay as they are.
				UnderlineSpan oriSpan = (UnderlineSpan) spans[0];
				int oriSpanEnd = editable.getSpanEnd(oriSpan);
				int oriSpanStart = editable.getSpanStart(oriSpan);
				int oriSpanFlags = editable.getSpanFlags(oriSpan);
				editable.removeSpan(oriSpan);
				if (newCursorStart > oriSpanStart) {
					editable.setSpan(new UnderlineSpan(), oriSpanStart, newCursorStart, oriSpanFlags);
				}
				if (oriSpanEnd > newCursorStart + insertedCharCount) {
					editable.setSpan(new UnderlineSpan(), newCursorStart + insertedCharCount, oriSpanEnd, oriSpanFlags);
				}
			}
		} else {
			editable.setSpan(new UnderlineSpan(), newCursorStart, newCursorStart + insertedCharCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}

	private void applyTextSizeSpan(Spannable editable, int newCursorStart, int removedCharCount, int insertedCharCount) {
		AbsoluteSizeSpan targetSpan = null; 
		AbsoluteSizeSpan oriSpan = null;
		Object spans[] = editable.getSpans(newCursorStart, newCursorStart + insertedCharCount, AbsoluteSizeSpan.class);
		if (spans != null && spans.length > 0) {
			for (Object span : spans) {
				if (((AbsoluteSizeSpan)span).getSize() == editText.getCurrentTextSize()) {
					targetSpan = (AbsoluteSizeSpan)span;
				}
				if (((AbsoluteSizeSpan)span).getSize() == editText.getOldTextSize()) {
					oriSpan = (AbsoluteSizeSpan)span;
				}
			}
		}
		// When the old and current sizes are equal, one span matches both, and this check leaves
		// it whole instead of splitting it.
		if (oriSpan != null && !oriSpan.equals(targetSpan)) {
			int oriSpanEnd = editable.getSpanEnd(oriSpan);
			int oriSpanStart = editable.getSpanStart(oriSpan);
			int oriSpanFlags = editable.getSpanFlags(oriSpan);
			editable.removeSpan(oriSpan);
			if (newCursorStart > oriSpanStart) {
				editable.setSpan(new AbsoluteSizeSpan(editText.getOldTextSize()), oriSpanStart, newCursorStart, oriSpanFlags);
			}
			if (oriSpanEnd > newCursorStart + insertedCharCount) {
				editable.setSpan(new AbsoluteSizeSpan(editText.getOldTextSize()), newCursorStart + insertedCharCount, oriSpanEnd, oriSpanFlags);
			}
		}

		if (targetSpan == null 
			&& !editText.isHandWriting()
			&& !editText.isPasteMarked()) { // no matching size span in selected scope
			editable.setSpan(new AbsoluteSizeSpan(editText.getCurrentTextSize()), newCursorStart, newCursorStart + insertedCharCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}		
	}


	/**
	 * Follows the same split-and-cover steps as the style method, keyed on the editor's current
	 * color and old text color.
	 */
	private void applyColorSpan(Spannable editable, int newCursorStart, int removedCharCount, int insertedCharCount) {
		ForegroundColorSpan targetSpan = null;
		ForegroundColorSpan oriSpan = null;
		Object spans[] = editable.getSpans(newCursorStart, newCursorStart + insertedCharCount, ForegroundColorSpan.class);
		if (spans != null && spans.length > 0) {
			for (Object span : spans) {
				if (((ForegroundColorSpan)span).getForegroundColor() == editText.getColor()) {
					targetSpan = (ForegroundColorSpan)span;
				}
				if (((ForegroundColorSpan)span).getForegroundColor() == editText.getOldTextColor()) {
					oriSpan = (ForegroundColorSpan)span;
				}
			}
		}
		if (oriSpan != null) {
			int oriSpanEnd = editable.getSpanEnd(oriSpan);
			int oriSpanStart = editable.getSpanStart(oriSpan);
			int oriSpanFlags = editable.getSpanFlags(oriSpan);
			editable.removeSpan(oriSpan);
			if (newCursorStart > oriSpanStart) {
				editable.setSpan(new ForegroundColorSpan(editText.getOldTextColor()), oriSpanStart, newCursorStart, oriSpanFlags);
			}
			if (oriSpanEnd > newCursorStart + insertedCharCount) {
				editable.setSpan(new ForegroundColorSpan(editText.getOldTextColor()), newCursorStart + insertedCharCount, oriSpanEnd, oriSpanFlags);
			}
		}

		if (targetSpan == null 
			&& !editText.isHandWriting()
			&& !editText.isPasteMarked()) { // no matching color span in selected scope
			editable.setSpan(new ForegroundColorSpan(editText.getColor()), newCursorStart, newCursorStart + insertedCharCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}		
	}


	/**
	 * Follows the same steps again for background color, using the current and old text background
	 * colors.
	 */
	private void applyBackgroundColorSpan(Spannable editable, int newCursorStart, int removedCharCount, int insertedCharCount) {
		BackgroundColorSpan targetSpan = null;
		BackgroundColorSpan oriSpan = null;
		Object spans[] = editable.getSpans(newCursorStart, newCursorStart + insertedCharCount, BackgroundColorSpan.class);
		if (spans != null && spans.length > 0) {
			for (Object span : spans) {
				if (((BackgroundColorSpan)span).getBackgroundColor() == editText.getTextBackgroundColor()) {
					targetSpan = (BackgroundColorSpan)span;
				}
				if (((BackgroundColorSpan)span).getBackgroundColor() == editText.getOldTextBackgroundColor()) {
					oriSpan = (BackgroundColorSpan)span;
				}
			}
		}
		if (oriSpan != null) {
			int oriSpanEnd = editable.getSpanEnd(oriSpan);
			int oriSpanStart = editable.getSpanStart(oriSpan);
			int oriSpanFlags = editable.getSpanFlags(oriSpan);
			editable.removeSpan(oriSpan);
			if (newCursorStart > oriSpanStart) {
				editable.setSpan(new BackgroundColorSpan(editText.getOldTextBackgroundColor()), oriSpanStart, newCursorStart, oriSpanFlags);
			}
			if (oriSpanEnd > newCursorStart + insertedCharCount) {
				editable.setSpan(new BackgroundColorSpan(editText.getOldTextBackgroundColor()), newCursorStart + insertedCharCount, oriSpanEnd, oriSpanFlags);
			}
		}

		if (targetSpan == null 
			&& !editText.isHandWriting()
			&& !editText.isPasteMarked()) { // no matching background color span in selected scope
			editable.setSpan(new BackgroundColorSpan(editText.getTextBackgroundColor()), newCursorStart, newCursorStart + insertedCharCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}		
	}


	/**
	 * As TextWatcher reports it, newCursorStart is where the change begins, removedCharCount is
	 * how many characters were replaced and insertedCharCount is how many took their place.
	 */
	@Override
	public void onTextChanged(CharSequence sequence, int newCursorStart, int removedCharCount, int insertedCharCount) {
		Log.e(TAG, "start " + newCursorStart + ", before: " + removedCharCount + ", count: " + insertedCharCount);
		// The ignore flag skips exactly one change and is cleared here, so a caller must set it
		// right before each edit that should be left unstyled.
		if (editText.isIgnorStatus()) {
			editText.setIgnorStatus(false);
			return;
		}
		
		// Empty text can only hold collapsed spans, so those are cleared and no styling is
		// applied.
		if (sequence.length() <= 0) { // delete all
			clearEmptySpans((Spannable) sequence, newCursorStart, removedCharCount, insertedCharCount);
			return;
		} 

		if (!(sequence instanceof Spanned)) {
			return;
		}
		
	    Spannable target = (Spannable) sequence;
		if (removedCharCount > 0) {
			clearEmptySpans(target, newCursorStart, removedCharCount, insertedCharCount);
		}

		// This reset runs before the isHandWriting checks below, so those checks see the state
		// after it.
		editText.resetHandWriteState();

		// Each attribute is applied only when it changed since the last saved style, or when text
		// is pasted or handwritten; in those two cases the apply methods only split old-value
		// spans and add none.
		if (editText.isPasteMarked()
			|| editText.hasTypefaceChanged()
			|| editText.isHandWriting()) { 
			applyStyleSpan(target, newCursorStart, removedCharCount, insertedCharCount);
		}
		if (editText.isPasteMarked()
			|| editText.hasUnderlineChanged()
			|| editText.isHandWriting()) {
			applyUnderlineSpan(target, newCursorStart, removedCharCount, insertedCharCount);
		}
		if (editText.isPasteMarked()
			|| editText.hasSizeChanged()
			|| editText.isHandWriting()
			) {
			applyTextSizeSpan(target, newCursorStart, removedCharCount, insertedCharCount);
		}
		if (editText.isPasteMarked()
			|| editText.hasColorChanged()
			|| editText.isHandWriting()) {
			applyColorSpan(target, newCursorStart, removedCharCount, insertedCharCount);
		}
		if (editText.isPasteMarked()
			|| editText.hasBackgroundChanged()
			|| editText.isHandWriting()) {
			applyBackgroundColorSpan(target, newCursorStart, removedCharCount, insertedCharCount);
		}
		// Records the current style as the old one for the next change; the early returns above
		// skip this step.
		editText.saveOldStyle();
	}
}
