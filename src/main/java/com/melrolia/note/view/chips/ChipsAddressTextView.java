/*
 * Turns typed or auto-completed addresses into RecipientChipSpan spans laid over the text, so the
 * underlying characters stay in the field. refreshChips walks the text token by token with
 * Rfc822Tokenizer and adds a span for each closed address that has none yet; a touch-up picks the
 * chip under the finger, and onImageClick deletes that chip's text. Nothing happens until
 * setupChips turns chips on.
 */
package com.melrolia.note.view.chips;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

/**
 * Recipient field that shows each committed address ("name <address>, ") as a chip. A tap on a
 * chip selects it; onImageClick then removes it.
 */
public class ChipsAddressTextView extends MultiAutoCompleteTextView implements ChipsEditable {

	private boolean chipsEnabled = false;
	/**
	 * -1 until setChipHeight is called; each new chip gets the current value.
	 */
	private int chipHeight = -1;
	private RecipientChipSpan selectedChip;

	public ChipsAddressTextView(Context context) {
		super(context);
	}

	public ChipsAddressTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChipsAddressTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setupChips() {
		chipsEnabled = true;
		refreshChips();
	}

	public void setChipHeight(int height) {
		chipHeight = height;
		// Existing chips are updated too, and invalidate redraws them at the new height.
		for (RecipientChipSpan chip : getChips()) {
			chip.setChipHeight(height);
		}
		invalidate();
	}

	private RecipientChipSpan[] getChips() {
		Editable text = getText();
		return text.getSpans(0, text.length(), RecipientChipSpan.class);
	}

	@Override
	public void refreshChips() {
		if (!chipsEnabled) {
			return;
		}
		Editable text = getText();
		Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
		int start = 0;
		while (start < text.length()) {
			// Only addresses closed by a separator are committed; the one being typed stays plain.
			int end = tokenizer.findTokenEnd(text, start);
			if (end >= text.length()) {
				break;
			}
			// Skips ranges that already hold a chip, so repeated calls add no duplicate spans.
			if (text.getSpans(start, end, RecipientChipSpan.class).length == 0) {
				Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text.subSequence(start, end));
				if (tokens.length > 0 && !TextUtils.isEmpty(tokens[0].getAddress())) {
					int tokenStart = start;
					while (tokenStart < end && text.charAt(tokenStart) == ' ') {
						tokenStart++;
					}
					String name = tokens[0].getName();
					RecipientChipSpan chip = new RecipientChipSpan(null, new RecipientEntry(0,
							TextUtils.isEmpty(name) ? tokens[0].getAddress() : name,
							tokens[0].getAddress(), -1, null, -1L, -1L, null, true), 0);
					chip.setChipHeight(chipHeight);
					// The span takes in the comma (end + 1) but starts after any leading spaces.
					text.setSpan(chip, tokenStart, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			start = end + 1;
		}
	}

	@Override
	public void clearChips() {
		Editable text = getText();
		for (RecipientChipSpan chip : getChips()) {
			text.removeSpan(chip);
		}
		selectedChip = null;
	}

	@Override
	public void onImageClick() {
		if (selectedChip == null) {
			return;
		}
		Editable text = getText();
		int start = text.getSpanStart(selectedChip);
		int end = text.getSpanEnd(selectedChip);
		if (start >= 0) {
			text.removeSpan(selectedChip);
			// The space that follows the comma goes with the chip.
			if (end < text.length() && text.charAt(end) == ' ') {
				end++;
			}
			text.delete(start, end);
		}
		selectedChip = null;
	}

	@Override
	protected void replaceText(CharSequence text) {
		super.replaceText(text);
		// Rescans after an auto-complete pick so the inserted address can become a chip.
		refreshChips();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (chipsEnabled && event.getAction() == MotionEvent.ACTION_UP && getLayout() != null) {
			int offset = getOffsetForPosition(event.getX(), event.getY());
			RecipientChipSpan[] chips = getText().getSpans(offset, offset, RecipientChipSpan.class);
			// A tap outside every chip clears the selection, so a later onImageClick does nothing.
			selectedChip = chips.length > 0 ? chips[0] : null;
		}
		return super.onTouchEvent(event);
	}
}
