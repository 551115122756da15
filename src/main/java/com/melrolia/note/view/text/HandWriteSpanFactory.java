/*
 * Wraps one handwritten doodle as a single object-replacement character that carries a
 * HandWriteSpan. The doodle's color, bold, italic and underline flags are copied onto that span,
 * so the result can be inserted into editor text.
 */
package com.melrolia.note.view.text;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.text.style.HandWriteSpan;

public class HandWriteSpanFactory {
    private static int DEFAULT_TEXT_SIZE = 28;
    private static int DEFAULT_TEXT_COLOR = Color.BLACK;
    private static int DEFAULT_SPACING = 12;

	public static Spanned createHandWriteText(HandWriteView.DoodleData doodleData, MyEditText editText) {
	    SpannableStringBuilder spNote = new SpannableStringBuilder("\ufffc");
	    HandWriteSpan imageSpan = new HandWriteSpan(doodleData);
	    imageSpan.setColor(doodleData.getColor());
	    imageSpan.setThickStroke(doodleData.isBold());
	    imageSpan.setEmphasized(doodleData.isItalic());
	    imageSpan.setUnderline(doodleData.isUnderline());
	    // The span covers exactly the one placeholder character, and exclusive-exclusive flags
	    // keep text typed next to it from joining the span.
	    spNote.setSpan(imageSpan, 0, spNote.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spNote;
	}
}
