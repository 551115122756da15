/*
 * Holds the metadata read for one note, with dates, generator, document version and the favourite,
 * name, picture and record flags all kept as strings, and loads its thumbnail images. The two
 * bitmap methods join a stored relative path to the note directory. They look it up in the
 * application's image cache, keyed by path and scale. On a miss, and only when synchro is false,
 * they decode the file and cache the result.
 */
package com.melrolia.note.datainterface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melrolia.note.NotesApplication;

import java.io.File;

public class NoteInfor {
	private String mModifyDate;
	private String mCreateDate;
	private String mGenerator;
	private String mDocVersion;
	private String mFihThumPath;
	private String mFihIsFav;
	private String mFihNoteName;
	private String mFihHasPic;
	private String mFihHasRecord;
	private String mMainThubBackground;
	
	public String getmMainThubBackground() {
		// Only the part after the first separator is returned: a stored value of Pictures/bg.png
		// yields bg.png, and anything after a second separator is dropped.
		if (mMainThubBackground == null) {
			return null;
		} else if (mMainThubBackground != null && mMainThubBackground.contains(File.separator)) {
			return mMainThubBackground.split(File.separator)[1];
		}

		return this.mMainThubBackground;
	}

	public void setmMainThubBackground(String mMainThubBackground) {
		this.mMainThubBackground = mMainThubBackground;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(String createDate) {
		mCreateDate = createDate;
	}

	public String getModifyDate() {
		return mModifyDate;
	}

	public void setModifyDate(String modifyDate) {
		mModifyDate = modifyDate;
	}

	public String getGenerator() {
		return mGenerator;
	}

	public void setGenerator(String generator) {
		mGenerator = generator;
	}
	
	 public String getDocVersion() {
	        return mDocVersion;
	    }

	    public void setDocVersion(String version) {
	        mDocVersion = version;
	    }

	public String getFihThumPath() {
		return mFihThumPath;
	}

	public void setFihThumPath(String thumPath) {
		mFihThumPath = thumPath;
	}

	public Bitmap getFihThumBitmap(String noteDirectoryRoot,int scale,boolean synchro) {
		if (mFihThumPath == null) {
			return null;
		}
		Log.d("NoteThumbDebug", "main thumbnail path = "+noteDirectoryRoot);
		// The stored path is relative, so it is joined to the note directory with a separator.
		String thumbImagePath = noteDirectoryRoot + File.separator + mFihThumPath;
		
		// Get a cached bitmap
		Bitmap bitmap = NotesApplication.getInstance()
				.getImageCache().getScaled(thumbImagePath, scale);

		// A recycled cached bitmap counts as a miss; with synchro true no decode happens, so the
		// result is whatever the cache held, possibly null or recycled.
		if ((bitmap == null || bitmap.isRecycled()) && !synchro) {
			// decode from file
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inSampleSize shrinks the decode by this factor, so scale 2 gives half the width and
			// half the height; the same scale is part of the cache key.
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(thumbImagePath, opts);

			if (bitmap != null) {
				// put to mem cache
				NotesApplication.getInstance().getImageCache().putScaled(
						thumbImagePath, scale, bitmap);
			}
		}
		return bitmap;
	}

	public Bitmap getFihThumBackgroundBitmap(String noteDirectoryRoot,int scale,boolean synchro) {
		if (mMainThubBackground == null) {
			return null;
		}
		Log.d("NoteThumbDebug", "main thumbnail path = "+noteDirectoryRoot);
		// Unlike getmMainThubBackground, this uses the full stored value, separators included,
		// under the note directory.
		String thumbImagePath = noteDirectoryRoot + File.separator + mMainThubBackground;
		
		// Get a cached bitmap
		Bitmap bitmap = NotesApplication.getInstance()
				.getImageCache().getScaled(thumbImagePath, scale);

		if ((bitmap == null || bitmap.isRecycled()) && !synchro) {
			// decode from file
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(thumbImagePath, opts);

			if (bitmap != null) {
				// put to mem cache
				NotesApplication.getInstance().getImageCache().putScaled(
						thumbImagePath, scale, bitmap);
			}
		}
		return bitmap;
	}

	public String getFihIsFav() {
		return mFihIsFav;
	}

	public void setFihIsFav(String isFav) {
		this.mFihIsFav = isFav;
	}

	public String getFihHasRecord() {
		return mFihHasRecord;
	}

	public void setFihHasRecord(String hasRecord) {
		this.mFihHasRecord = hasRecord;
	}

	public String getFihNoteName() {
		return mFihNoteName;
	}

	public void setFihNoteName(String noteName) {
		this.mFihNoteName = noteName;
	}

	public String getFihHasPic() {
		return mFihHasPic;
	}

	public void setFihHasPic(String hasPic) {
		this.mFihHasPic = hasPic;
	}
}
