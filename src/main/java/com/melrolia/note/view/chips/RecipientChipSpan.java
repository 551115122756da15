/*
 * Replaces a run of text with a rounded chip that carries a label. getSize reports the label's
 * width plus padding on each side. draw fills a rounded rectangle of that same width and then
 * writes the label over it. The label is the display name, or the covered text when the name is
 * empty.
 */
package com.melrolia.note.view.chips;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

/**
 * Draws the text it covers as a rounded chip showing the recipient's display name. The icon and
 * the offset are not used by this drawing.
 */
public class RecipientChipSpan extends ReplacementSpan {

	private static final int BACKGROUND_COLOR = 0xFFE0E0E0;

	private String displayName;
	/**
	 * Any value of zero or below means no cap, so draw uses the full line height.
	 */
	private int chipHeight = -1;

	public RecipientChipSpan(Object icon, RecipientEntry entry, int offset) {
		this.displayName = entry.getDisplayName();
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	void setChipHeight(int height) {
		chipHeight = height;
	}

	private CharSequence label(CharSequence text, int start, int end) {
		return TextUtils.isEmpty(displayName) ? text.subSequence(start, end) : displayName;
	}

	private int padding(Paint paint) {
		// Half the text size goes on each side: 32px text gives 16px of padding, so a 100px label
		// measures 132.
		return (int) (paint.getTextSize() / 2);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end,
			Paint.FontMetricsInt fm) {
		CharSequence label = label(text, start, end);
		if (fm != null) {
			// Fills fm from this paint, so the line holding the chip is sized as for plain text.
			paint.getFontMetricsInt(fm);
		}
		return (int) paint.measureText(label, 0, label.length()) + 2 * padding(paint);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top,
			int y, int bottom, Paint paint) {
		CharSequence label = label(text, start, end);
		int width = getSize(paint, text, start, end, null);
		int height = chipHeight > 0 ? Math.min(chipHeight, bottom - top) : bottom - top;
		float chipTop = top + (bottom - top - height) / 2f;
		RectF rect = new RectF(x, chipTop, x + width, chipTop + height);

		// The paint comes from the layout, so its colour and style are put back before the label
		// is drawn with it.
		int color = paint.getColor();
		Paint.Style style = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(BACKGROUND_COLOR);
		// A corner radius of half the height makes both ends fully round.
		canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
		paint.setColor(color);
		paint.setStyle(style);

		canvas.drawText(label, 0, label.length(), x + padding(paint), y, paint);
	}
}
