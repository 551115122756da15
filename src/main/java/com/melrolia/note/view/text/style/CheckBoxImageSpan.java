/*
 * Draws a checkbox image in text, with the checked or unchecked drawable chosen once in the
 * constructor. setChecked only changes the flag reported by isChecked and getSpanMarker, not the
 * drawable, so callers toggle by replacing the span. draw centres the drawable vertically and
 * scales it to 90 percent.
 */
package com.melrolia.note.view.text.style;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.melrolia.note.R;

import java.lang.ref.WeakReference;

public class CheckBoxImageSpan extends ImageSpan {
	private boolean checked = false;
	private WeakReference<Drawable> drawableRef;

	public CheckBoxImageSpan(Context context, boolean checked) {
		super(context, checked ? R.drawable.memo_checkbox_select : R.drawable.memo_checkbox_normal, ALIGN_BASELINE);
		this.checked = checked;
	}

	public CheckBoxImageSpan(Context context) {
		this(context, false);
	}

	public int getCustomSpanType() {
		return 201;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked)
			this.checked = checked;
	}

	public String getSpanMarker() {
		return "\ufffc@" + String.valueOf(this.checked);
	}

	// centers the checkbox image vertically within the line
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = getCachedDrawable();
		final int imageHeight = d.getBounds().height();
		Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
		final int textHeight = fmi.bottom - fmi.top;
		int transY = 0;
		// An image at least as tall as the font is centred in the whole line box; a smaller one is
		// centred in the font height below top. Example: top 0, text height 40 and image height 30
		// give transY 5.
		if (imageHeight >= textHeight) {
			int containerHeight = bottom - top;
			int imageBoundHeight = d.getBounds().bottom - d.getBounds().top;
			transY = top + (containerHeight - imageBoundHeight) / 2;
		} else {
			transY = top + (textHeight - imageHeight) / 2;
		}
		
		canvas.save();
		canvas.translate(x, transY);
		float scaleRatio = 0.9f;
		canvas.scale(scaleRatio, scaleRatio);
		d.draw(canvas);
		canvas.restore();
	}

	/**
	 * The drawable is held weakly and fetched again from getDrawable after it has been collected.
	 */
	private Drawable getCachedDrawable() {
		WeakReference<Drawable> wr = drawableRef;
		Drawable d = null;

		if (wr != null) {
			d = wr.get();
		}

		if (d == null) {
			d = getDrawable();
			drawableRef = new WeakReference<Drawable>(d);
		}
		return d;
	}
}
