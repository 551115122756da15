/*
 * Holds process-wide state through a static instance set in onCreate. onCreate first fills the
 * drawable map, then reloads the background sizes. After that it builds the storage path helper, a
 * memory image cache, the widget observer and an activity tracker, and getStoragePath and the
 * other getters rely on those steps having run. The remaining fields hold objects that screens
 * hand to each other: wallpaper, collage note, thumbnail, preview, an ActionManager and a growing
 * array of collage bitmaps.
 */
package com.melrolia.note;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.melrolia.note.appwidget.NotesListWidgetProvider;
import com.melrolia.note.cache.BitmapCache;
import com.melrolia.note.cache.MemoryCache;
import com.melrolia.note.collage.ui.CollageUtils;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.tracker.ActivityTracker;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.view.BackgroundEditor;
import com.melrolia.storage.DefaultStoragePath;
import com.melrolia.storage.StorageUtils;

import java.util.HashMap;
import java.util.Map;

public final class NotesApplication extends Application {
	private final static String TAG = NotesApplication.class.getSimpleName();
	private static NotesApplication instance;
	private BitmapCache imageCache;
	private ActivityTracker taskExecutor;
	private DefaultStoragePath storageHelper;
	private static Bitmap wallpaper = null;
	private Note2 collageStore;
	private Bitmap thumbnail = null;
	private Bitmap preview = null;
	private ActionManager noteCache = null;
	/**
	 * Static and built once per process; entry i of drawableNames pairs with entry i of
	 * drawableIds, so both arrays must keep the same order.
	 */
	private static Map<String, Integer> drawableIdMap = null;
	private Bitmap[] collageBitmaps;

	private String[] drawableNames = { "R.drawable.blank",
			"R.drawable.bg_diary_01", "R.drawable.bg_diary_02",
			"R.drawable.bg_drawing_01", "R.drawable.bg_drawing_02",
			"R.drawable.bg_meeting_01", "R.drawable.bg_meeting_02",
			"R.drawable.bg_meeting_03", "R.drawable.bg_memo_edit_tool",
			"R.drawable.bg_memo_navi", "R.drawable.bg_notebook_00",
			"R.drawable.bg_notebook_01", "R.drawable.bg_notebook_02",
			"R.drawable.bg_notebook_03", "R.drawable.bg_notebook_04",
			"R.drawable.bg_notebook_05", "R.drawable.bg_notebook_06",
			"R.drawable.bg_notebook_07", "R.drawable.bg_notebook_08",
			"R.drawable.bg_travel_01", "R.drawable.bg_travel_02" };
	private int[] drawableIds = new int[] { R.drawable.blank, 
			R.drawable.bg_diary_01,
			R.drawable.bg_diary_02, 
			R.drawable.bg_drawing_01,
			R.drawable.bg_drawing_02, 
			R.drawable.bg_meeting_01,
			R.drawable.bg_meeting_02, 
			R.drawable.bg_meeting_03,
			R.drawable.bg_memo_edit_tool, 
			R.drawable.bg_memo_navi,
			R.drawable.bg_notebook_00, 
			R.drawable.bg_notebook_01,
			R.drawable.bg_notebook_02, 
			R.drawable.bg_notebook_03,
			R.drawable.bg_notebook_04, 
			R.drawable.bg_notebook_05,
			R.drawable.bg_notebook_06, 
			R.drawable.bg_notebook_07,
			R.drawable.bg_notebook_08, 
			R.drawable.bg_travel_01,
			R.drawable.bg_travel_02 };

	public static NotesApplication getInstance() {
		return instance;
	}

	public String getStoragePath() {
		return storageHelper.getDefaultPath();
	}

	/**
	 * check if the storage's free size is lower than which used as threshold
	 * 
	 * @return true if lower than threshold
	 */
	public boolean isLowStorage() {
		return StorageUtils.getAvailableSize(getStoragePath()) < 100L;
	}

	public BitmapCache getImageCache() {
		return imageCache;
	}

	public ActivityTracker getTaskExecutor() {
		return taskExecutor;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance already returns this object during the init steps that
		// follow.
		instance = this;
		initDrawableMap();
		initViews();
		initStorage();
		initImageCache();
		initWidget();
		initTaskExecutor();
	}

	private void initViews() {
		BackgroundEditor.reloadSize();
	}

	private void initStorage() {
		storageHelper = new DefaultStoragePath(this);
	}

	private void initImageCache() {
		imageCache = new MemoryCache((ActivityManager) getSystemService(ACTIVITY_SERVICE));
	}

	private int getCacheSize() {
		return 10 * 1024 * 1024; // 10M
	}

	private void initWidget() {
		NotesListWidgetProvider.registerObserver(this);
	}

	private void initTaskExecutor() {
		taskExecutor = new ActivityTracker();
	}
	
	/**
	 * With isEdit true, a new ActionManager for the given note and listener replaces the old one.
	 * With false, the arguments are ignored and the current manager, possibly null, is returned.
	 */
	public ActionManager createNoteCache(boolean isEdit, Note2 note,
			ActionListener l) {
		if (isEdit) {
			noteCache = null;
			noteCache = new ActionManager(note, l);
		}
		return noteCache;
	}
	
	/**
	 * Clears the manager but keeps the object, so a later createNoteCache(false, ...) still
	 * returns it.
	 */
	public void clearNoteCache() {
		if(noteCache != null)
			noteCache.clear();
	}

	public void exitApp() {
		getTaskExecutor().finishAll();
		// Kills this app's own process after the tracker's finishAll, so no code after this call
		// runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void setWallpaperBitmap(Bitmap wallpaper) {
		NotesApplication.wallpaper = wallpaper;
	}

	public Bitmap getWallpaperBitmap() {
		return wallpaper;
	}

	public void setCollageStore(Note2 collageStore) {
		this.collageStore = collageStore;
	}

	public Note2 getCollageStore() {
		return collageStore;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Bitmap getPreview() {
		return preview;
	}

	public void setPreview(Bitmap preview) {
		this.preview = preview;
	}

	private void initDrawableMap() {
		if (drawableIdMap == null) {
			drawableIdMap = new HashMap<String, Integer>();
			// Stops at the shorter array, so a trailing name or id without a partner stays out of
			// the map.
			for (int i = 0; i < drawableNames.length
					&& i < drawableIds.length; i++) {
				drawableIdMap.put(drawableNames[i], drawableIds[i]);
			}
		}
	}

	/**
	 * Keys are the names written as text, for example "R.drawable.bg_diary_01"; any other string,
	 * including one without the "R.drawable." prefix, gives -1.
	 */
	public int getDrawableId(String drawableName) {
		if (drawableIdMap == null) {
			initDrawableMap();
		}
		if (drawableIdMap.containsKey(drawableName)) {
			return drawableIdMap.get(drawableName);
		} else {
			return -1;
		}
	}
	
	public Bitmap[] getCollageBitmaps() {
		return this.collageBitmaps;
	}
	
	/**
	 * Copies the array into one a slot longer and loads the new bitmap into the last slot; a null
	 * array counts as empty. Example: with 2 bitmaps, the new one lands at index 2 of a 3-element
	 * array.
	 */
	public void addCollageBitmap(Context context, String path) {
		int len = 0;
		if (this.collageBitmaps != null) {
			len = this.collageBitmaps.length;
		}
		
		final Bitmap[] tmpBitmaps = new Bitmap[len + 1];
		
		for (int i = 0; i < len; i++) {
			tmpBitmaps[i] = this.collageBitmaps[i];
		}
		
		tmpBitmaps[len] = CollageUtils.loadSampledBitmap(context, path);
		
		this.collageBitmaps = tmpBitmaps;
	}
	
	public void removeCollageBitmap(Context context, int position) {
		int len = 0;
		if (this.collageBitmaps != null) {
			len = this.collageBitmaps.length;
		}
		
		// Needs a non-null array and 0 <= position < length. Example: removing position 1 from [a,
		// b, c] copies a, then shifts c down, giving [a, c]; b leaves the array without being
		// recycled here.
		final Bitmap[] tmpBitmaps = new Bitmap[len - 1];
		
		for (int i = 0; i < position; i++) {
			tmpBitmaps[i] = this.collageBitmaps[i];
		}
		
		for (int i = position; i < len - 1; i++) {
			tmpBitmaps[i] = this.collageBitmaps[i + 1];
		}
		
		this.collageBitmaps = tmpBitmaps;
	}
	
	public void recycleCollageBitmaps() {
		// An empty array stays in place rather than being set to null.
		if (this.collageBitmaps != null && this.collageBitmaps.length > 0) {
			for (Bitmap bitmap : this.collageBitmaps)
				bitmap.recycle();
			this.collageBitmaps = null;
		}
	}

}
