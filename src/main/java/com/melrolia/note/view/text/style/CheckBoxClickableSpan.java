/*
 * Toggles a checkbox embedded in editor text when it is tapped. insertCheckBox puts one
 * placeholder character into the text, carrying both this clickable span and an unchecked
 * CheckBoxImageSpan. onClick finds the image span under its own range, replaces it with one in the
 * opposite state, then sends a broadcast so listeners can react.
 */
package com.melrolia.note.view.text.style;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.view.text.MyEditText;

public class CheckBoxClickableSpan extends ClickableSpan {
	private Context context;

	public CheckBoxClickableSpan(Context context) {
		// Keeps the application context rather than the activity that was passed in, so the span
		// stored in text does not hold the activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void onClick(View widget) {
		if (!(widget instanceof MyEditText)) {
			Log.w("CBoxClickableSpan", "CBoxClickableSpan not used in MyEditText");
			return;
		} 

		final MyEditText editText = ((MyEditText) widget);
		if (editText.isEnabled() == false)
			return;
		if (!(editText.getText() instanceof SpannableStringBuilder)) {
			Log.w("CBoxClickableSpan", "CBoxClickableSpan not used in SpannableStringBuilder");
			return;
		}

		final SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) editText.getText();
		final int start = spannableStringBuilder.getSpanStart(this);
		final int end = spannableStringBuilder.getSpanEnd(this);
		// A span no longer attached to the text reports -1 for start and end, and a collapsed span
		// has nothing under it to toggle.
		if (start == end || start == -1 || end == -1 ) {
			Log.w("TAG", "invalid CBoxClickableSpan, ignore");
			return;
		}

		final CheckBoxImageSpan[] checkboxGroups = spannableStringBuilder.getSpans(start, end, CheckBoxImageSpan.class);
		// Exactly one image span must sit under the clickable range; zero or several are ignored.
		if (checkboxGroups.length != 1) {
			Log.w("TAG", "invalid CBoxImageSpan, ignore");
			return;
		}

		// swap the image span for one with the toggled state
		final CheckBoxImageSpan checkBoxSpan = checkboxGroups[0];
		spannableStringBuilder.removeSpan(checkBoxSpan);
		spannableStringBuilder.setSpan(new CheckBoxImageSpan(context, !checkBoxSpan.isChecked()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		context.sendBroadcast(new Intent("com.melrolia.note.CBoxClickableSpan"));
	}

	public static void insertCheckBox(NoteViewEditorActivity activity, SpannableStringBuilder spnbld, int pos) {
		// pos may equal the length, which appends the checkbox at the end of the text.
		if (pos < 0 || pos > spnbld.length()) {
			Log.e("CBoxClickableSpan", "position out of boundary");
			return;
		}
		final SpannableString placeHolder = new SpannableString("\ufffc");
		placeHolder.setSpan(new CheckBoxClickableSpan(activity), 0, placeHolder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		placeHolder.setSpan(new CheckBoxImageSpan(activity), 0, placeHolder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spnbld.insert(pos, placeHolder);
	}
}
