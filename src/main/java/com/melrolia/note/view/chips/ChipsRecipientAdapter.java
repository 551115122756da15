package com.melrolia.note.view.chips;

import android.content.Context;

/**
 * Address suggestions for a chips field. A chosen suggestion is committed as text by the field,
 * which then turns it into a chip.
 */
public class ChipsRecipientAdapter extends EmailAddressAdapter {

	public ChipsRecipientAdapter(Context context, ChipsAddressTextView textView) {
		super(context);
	}
}
