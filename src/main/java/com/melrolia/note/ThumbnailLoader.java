/*
 * Produces reduced-size bitmaps for notes: note directories are decoded through their NoteInfo,
 * while any other path is read as an image file through the application's scaled image cache,
 * keyed by path and a sample factor of 4.
 */
package com.melrolia.note;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteInfo;

public class ThumbnailLoader {
	
	private Handler mHandler;
	
	public ThumbnailLoader() {
		
	}
	
	public ThumbnailLoader(Handler handler) {
		mHandler = handler;
	}
	
	public Bitmap loadThumbnail(String note, String path) {
		if (NoteFactory.isNoteDirectory(note)) {
			return loadCachedOrDecode(note);
		} else {
			return loadBitmap(path, false);
		}
	}
	
	/**
	 * An empty or null note gives null without loading anything.
	 */
	private Bitmap loadCachedOrDecode(String note) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(note)) {
			bitmap = decodeBitmap(note, false);
			getImageFileName(note);
		}
		return bitmap;
	}
	
	/**
	 * Returns null when NoteInfo cannot be loaded; forced is passed through to
	 * NoteInfo.loadThumbnail with the same factor 4.
	 */
	public Bitmap decodeBitmap(String note, boolean forced) {
		Bitmap bitmap = null;
        NoteInfo ni = NoteFactory.loadNoteInfo(note);
        if (ni != null) {
            bitmap = ni.loadThumbnail(note, 4, forced);
		}
		return bitmap;
	}
	
	public String getImageFileName(String note) {
		String imageFileName = "";
		NoteInfo ni = NoteFactory.loadNoteInfo(note);
		if (ni != null) {
            imageFileName = ni.getBackground();
        }
		return imageFileName;
	}
	
	/**
	 * A cached bitmap is returned only if it is not recycled. With isForce true the cache result
	 * is returned as is, possibly null, and no file is decoded.
	 */
	public Bitmap loadBitmap(String imagePath, boolean isForce) {
        Bitmap bitmap = NotesApplication.getInstance().getImageCache().getScaled(imagePath,
                4);
        if (bitmap != null && !bitmap.isRecycled()) {
        	return bitmap;
        }
        if (isForce) {
        	return bitmap;
        }
        	
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 4 keeps a quarter of each side, so a 4000x3000 image decodes to 1000x750; a
        // failed decode returns null and is not cached.
        options.inSampleSize = 4;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (null != bitmap) {
            NotesApplication.getInstance().getImageCache().putScaled(imagePath, 4, bitmap);
        }

        return bitmap;
	}
}
