/*
 * Keeps decoded bitmaps in an in-memory LRU map. Each key joins the file path with the file's
 * current last-modified time and length, so a changed file no longer matches its old entry. An
 * optional sample size is appended to the key, which keeps downscaled copies apart from full ones.
 * The short methods at the end forward to the path-based ones, and the get and add methods lock on
 * the map itself.
 */
package com.melrolia.note.cache;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

public class MemoryCache implements BitmapCache{
	
	private LruCache<String, Bitmap> mMemoryCache;
	private ActivityManager mActivityManager;
	
	public MemoryCache(ActivityManager am){
		mActivityManager = am;
		initMyCache();
	}
	
	private void initMyCache() {
		int memClass = mActivityManager.getMemoryClass();
		// The budget is in bytes because sizeOf counts bitmap bytes: a quarter of the memory
		// class, so class 64 gives 1024*1024*64/4 = 16777216.
		final int cacheSize = 1024 * 1024 * memClass / 4;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
	        @Override
	        protected int sizeOf(String key, Bitmap bitmap) {
	            return bitmap.getByteCount();
	        }
	    };
	}

	public Bitmap getBitmapFromMemCache(String fileID) {
		if (fileID == null) {
			return null;
		}
		// A path that no longer exists returns null before any lookup.
		File file = new File(fileID);
		if (!file.exists()) {
			return null;
		}
		long stamp = file.lastModified();
		long size = file.length();
		synchronized (mMemoryCache) {
			// The key is plain string concatenation: "/a.png" with time 1700 and length 512 gives
			// "/a.png1700512".
			Bitmap bmp = mMemoryCache.get(fileID + stamp + size);
			if (bmp != null) {
				return bmp;
			}
			return null;
		}
	}
	
	public Bitmap getBitmapFromMemCache(String fileID,int sampleSize) {
		if (fileID == null) {
			return null;
		}
		File file = new File(fileID);
		if (!file.exists()) {
			return null;
		}
		long stamp = file.lastModified();
		long size = file.length();
		synchronized (mMemoryCache) {
			// The sample size goes last, e.g. "/a.png17005124" for 4, so each scale of one file
			// has its own entry.
			Bitmap bmp = mMemoryCache.get(fileID + stamp + size + sampleSize);
			if (bmp != null) {
				return bmp;
			}
			return null;
		}
	}

	private void Add2MemCache(String fileID, Bitmap bmp) {
		if (fileID == null) {
			return;
		}
		File file = new File(fileID);
		if (!file.exists()) {
			return;
		}
		long stamp = file.lastModified();
		long size = file.length();
		synchronized (mMemoryCache) {
			// The monitor is reentrant, so the nested lookup takes the same lock; an existing
			// entry is kept and the new bitmap is dropped.
			if (null == getBitmapFromMemCache(fileID)) {
				mMemoryCache.put(fileID + stamp + size, bmp);
			}
		}
	}
	
	private void Add2MemCache(String fileID,int sampleSize, Bitmap bmp) {
		if (fileID == null) {
			return;
		}
		File file = new File(fileID);
		if (!file.exists()) {
			return;
		}
		long stamp = file.lastModified();
		long size = file.length();
		synchronized (mMemoryCache) {
			if (null == getBitmapFromMemCache(fileID, sampleSize)) {
				mMemoryCache.put(fileID + stamp + size + sampleSize, bmp);
			}
		}
	}

	public void setBitmap2Cache(String fileID, Bitmap bmp) {
		if (fileID == null || bmp == null) {
			return;
		}
		Add2MemCache(fileID, bmp);

	}
	
	public void setBitmap2Cache(String fileID, int sampleSize, Bitmap bmp) {
		if (fileID == null || bmp == null) {
			return;
		}
		Add2MemCache(fileID, sampleSize, bmp);

	}
	
	/**
	 * Unlike the add methods this overwrites, and a null replacebitmap only evicts the current
	 * entry.
	 */
	public void replaceBitmapMemCache(String fileID, Bitmap replacebitmap) {
		if (fileID == null) {
			return;
		}
		File file = new File(fileID);
		if (!file.exists()) {
			return;
		}
		long stamp = file.lastModified();
		long size = file.length();
		mMemoryCache.remove(fileID + stamp + size);// remove old cache
		if (replacebitmap != null) {
			mMemoryCache.put(fileID + stamp + size, replacebitmap);
		}
	}
	
	public void replaceKeyInMemCache(String oldKey, String newKey) {
		// Uses the keys exactly as given, with no file time or size added; nothing happens when
		// oldKey has no entry.
		Bitmap bmp = mMemoryCache.get(oldKey);
		if (bmp != null) {
			mMemoryCache.remove(oldKey);// remove old cache
			mMemoryCache.put(newKey, bmp);
		}
	}

	public Bitmap getScaled(String key, int sampleSize) {
		return getBitmapFromMemCache(key, sampleSize);
	}

	public void putScaled(String key, int sampleSize, Bitmap bitmap) {
		setBitmap2Cache(key, sampleSize, bitmap);
	}

	public void setAlias(String key, String alias) {
		replaceKeyInMemCache(key, alias);
	}

	public Bitmap get(String key) {
		return getBitmapFromMemCache(key);
	}

	public void put(String key, Bitmap value) {
		replaceBitmapMemCache(key, value);
	}

	public void putIfAbsent(String key, Bitmap value) {
		setBitmap2Cache(key, value);
	}

}
