/*
 * Shows one Recipient as a single list row. The constructor wraps it in a one-element array.
 * getView reuses or inflates the row layout, and bindView fills it: a title with the display name,
 * an icon whose clicks go to the ChipsEditable listener, and a text field with the address parsed
 * from the stored email text.
 */
package com.melrolia.note.view.chips;

import android.content.Context;
import android.text.util.Rfc822Tokenizer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class RecipientAdapter extends ArrayAdapter<Recipient> {

	private final LayoutInflater inflater;

	private int layoutResId;

	private ChipsEditable listener;

	public RecipientAdapter(Context context, int resource, Recipient recipient, ChipsEditable listen) {

		// The backing data is a fixed one-element array, so getView only ever binds position 0.
		super(context, resource, new Recipient[] { recipient });
		listener = listen;
		this.inflater = LayoutInflater.from(context);
		layoutResId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflateItem();
		}
		final Context context = view.getContext();
		bindView(view, context, getItem(position));

		return view;
	}

	private View inflateItem() {
		// With a null parent, the row is inflated without a parent to resolve its root layout
		// parameters against.
		return inflater.inflate(layoutResId, null);
	}

	private void bindView(View view, final Context context, Recipient recipient) {

		TextView nameView = (TextView) view.findViewById(android.R.id.title);
		final ImageView imageView = (ImageView) view.findViewById(android.R.id.icon);
		nameView.setText(recipient.getDisplayName());
		nameView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("nsjnsjlog", "imageView onClick");
				listener.onImageClick();
			}
		});
		// The row's tag holds the icon view itself, so later code that reads the tag gets the
		// ImageView.
		view.setTag(imageView);

		TextView addressView = (TextView) view.findViewById(android.R.id.text1);
		// Rfc822Tokenizer splits the stored email text into address tokens, and only the first
		// token's address part is shown, so a display name plus an angle-bracketed address shows
		// just the address.
		addressView.setText(Rfc822Tokenizer.tokenize(recipient.getEmail())[0].getAddress());

	}

}
