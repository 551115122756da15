/*
 * Supplies contact email suggestions for auto-completion. A background filter query returns rows
 * of id, display name and address; bindView shows the name and address in two text views, and
 * convertToString turns the chosen row into the text put into the field. The adapter starts with
 * no cursor, so rows arrive only through the filter query. setAccount is accepted but has no
 * effect.
 */
package com.melrolia.note.view.chips;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.text.util.Rfc822Token;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.melrolia.note.R;

/**
 * AutoCompleteCursorAdapter for constructing the auto complete list
 */
public class EmailAddressAdapter extends ResourceCursorAdapter implements
		AccountSpecifier {
	/**
	 * Most-contacted people come first, and ties are ordered by display name.
	 */
	protected static final String SORT_ORDER = Contacts.TIMES_CONTACTED + " DESC, "
			+ Contacts.DISPLAY_NAME;

	protected static final String[] PROJECTION = { Email._ID, Email.DISPLAY_NAME,// 1
			Email.DATA,// 2
	};

	/**
	 * These positions follow the order of the columns in PROJECTION.
	 */
	public static final int ID_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int DATA_INDEX = 2;

	protected ContentResolver mContentResolver;

	public EmailAddressAdapter(Context context) {
		super(context, R.layout.recipient_dropdown_item, null);
		mContentResolver = context.getContentResolver();
	}

	@Override
	public void setAccount(Account account) {
		// intentionally empty
	}

	@Override
	public final String convertToString(Cursor cursor) {
		String name = cursor.getString(NAME_INDEX);
		String address = cursor.getString(DATA_INDEX);
		// A missing name, or one equal to the address, yields the bare address. Any other name
		// gives "name <address>", and a name with an RFC 822 special character such as a comma is
		// quoted first.
		if (name == null || name.equals(address)) {
			return address;
		} else if (name.matches(".*[\\(\\)<>@,;:\\\\\".\\[\\]].*")) {
			// Name contains ()<>@,;:\".[] characters, quote the name as per
			// RFC 822.
			name = Rfc822Token.quoteNameIfNecessary(name);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(" <").append(address).append(">");
		return sb.toString();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView nameView = (TextView) view.findViewById(R.id.text1);
		TextView dataView = (TextView) view.findViewById(R.id.text2);
		nameView.setText(cursor.getString(NAME_INDEX));
		dataView.setText(cursor.getString(DATA_INDEX));
	}

	/**
	 * Run an asynchronous query in the background to load the adapter
	 */
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint counts as empty text. Encoding keeps spaces or slashes in the typed
		// text inside a single path segment of the filter URI.
		String filter = constraint == null ? "" : constraint.toString();
		Uri uri = Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(filter));
		Cursor c = mContentResolver.query(uri, PROJECTION, null, null, SORT_ORDER);
		if (c != null) {
			// Fill the cursor window while still on the background thread
			c.getCount();
		}
		return c;
	}
}
