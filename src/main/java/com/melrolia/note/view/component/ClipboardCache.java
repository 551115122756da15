/*
 * Keeps a static, capped list of copied note elements alongside a list of thumbnail bitmaps that
 * stays index-aligned with it. addNote wraps an element in an ImageCache, and addItem appends it,
 * dropping the oldest entry once full. renderItem then scales the bitmap to the clipboard item
 * size and appends the result, recycling the oldest thumbnail when an entry was dropped. clear
 * deletes each entry's temp file and empties both lists. All state is static and shared by every
 * caller.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.melrolia.note.R;
import com.melrolia.note.model2.NoteElement;

import java.util.ArrayList;
import java.util.List;

public class ClipboardCache {
	private static ClipboardCache instance;

	private static List<ImageCache> items;
	private static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private static final String TAG = ClipboardCache.class.getSimpleName();

	static {
		if (instance == null) {
			instance = new ClipboardCache();
		}

		if (items == null) {
			items = new ArrayList<ImageCache>();
		}
	}

	private ClipboardCache() {

	}

	public static void clear() {
		// When there are no entries, the bitmap list is left as it is.
		if (items == null || items.size() == 0) {
			return;
		} else {
			for (int i = 0; i < items.size(); i++) {
				items.get(i).deleteTempFile();
			}

			items.clear();
			bitmaps.clear();
		}
	}

	// Keeps at most 15 entries; the oldest is dropped when full
	private static void addItem(ImageCache clipData, Bitmap bitmap, Context context) {
		if (items == null) {
			items = new ArrayList<ImageCache>();
		}

		if (items.size() < 15) {
			items.add(clipData);
			renderItem(clipData, bitmap, context, false);
		} else {
			items.remove(0);
			items.add(clipData);
			renderItem(clipData, bitmap, context, true);
		}
	}

	public static void addNote(NoteElement noteObject, Bitmap bitmap, Context context) {
		ImageCache clipData = new ImageCache(noteObject);
		addItem(clipData, bitmap, context);
	}


	public static ImageCache getItem(int index) {
		if (items == null || index < 0 || index >= items.size()) {
			return null;
		}

		return items.get(index);
	}

	public static int size() {
		if (items == null) {
			return 0;
		} else {

			return items.size();
		}
	}

	public static void renderItem(ImageCache clipData, Bitmap bitmap, Context context, Boolean remove) {
		int width = (int) clipData.getWidth();
		int height = (int) clipData.getHeight();

		float s = context.getResources().getDimension(R.dimen.clipboard_item_size);

		// Example: with s = 100 and a 200x50 item, scaleX is 0.5 and scaleY is 2. The larger
		// factor, 2, is used on both axes, so the shorter side reaches s.
		float scaleX = s / width;
		float scaleY = s / height;

		Matrix mtx = new Matrix();

		if (scaleX > scaleY) {
			mtx.postScale(scaleX, scaleX);
		} else {
			mtx.postScale(scaleY, scaleY);
		}

		if (bitmap == null) {
			Log.w(TAG, "bitmap == null, use clipData.getImage() = " + clipData.loadBitmap());
			bitmap = clipData.loadBitmap();
		}

		int wx;
		int hx;

		// The source rectangle is clamped to the bitmap's own size, so createBitmap never reads
		// past its edges when the stored dimensions are larger.
		if (width > bitmap.getWidth()) {
			wx = bitmap.getWidth();
		} else {
			wx = width;
		}

		if (height > bitmap.getHeight()) {
			hx = bitmap.getHeight();
		} else {
			hx = height;
		}

		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, wx, hx, mtx, true);

		// remove is true only after addItem dropped items[0]. Dropping bitmaps[0] too keeps each
		// thumbnail at the same index as its entry.
		if (remove) {
			final Bitmap bitmap2 = bitmaps.get(0);
			if (bitmap2 != null) {
				bitmap2.recycle();
			}
			bitmaps.remove(0);
			bitmaps.add(newbm);
		} else {
			bitmaps.add(newbm);
		}
	}

	public static List<Bitmap> getBitmaps() {

		if (bitmaps == null) {
			return null;
		} else {

			return bitmaps;
		}

	}

}
