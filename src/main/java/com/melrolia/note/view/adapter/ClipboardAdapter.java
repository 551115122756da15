/*
 * Shows a list of bitmaps as fixed-size square image cells, reusing a recycled ImageView when one
 * is offered and otherwise building one sized from the clipboard_item_size dimension.
 */
package com.melrolia.note.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melrolia.note.R;

import java.util.List;

/**
 * One square ImageView per clipboard bitmap, clipboard_item_size on a side.
 */
public class ClipboardAdapter extends BaseAdapter {

	private Context context;
	private List<Bitmap> bitmaps;

	public ClipboardAdapter(Context context, List<Bitmap> bitmaps) {
		this.context = context;
		this.bitmaps = bitmaps;
	}

	/**
	 * Replaces the reference only; the grid changes once notifyDataSetChanged is called.
	 */
	public void setBitmaps(List<Bitmap> bitmaps) {
		this.bitmaps = bitmaps;
	}

	@Override
	public int getCount() {
		return bitmaps.size();
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// The instanceof test also covers a null convertView, which then gets a new ImageView.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			// getDimension returns pixels as a float, truncated here, so 48.7 becomes 48.
			int size = (int) context.getResources().getDimension(R.dimen.clipboard_item_size);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageBitmap(bitmaps.get(position));
		return imageView;
	}
}
