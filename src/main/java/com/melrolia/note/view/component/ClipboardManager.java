package com.melrolia.note.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.melrolia.note.R;
import com.melrolia.note.datainterface.INoteObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide clipboard kept in static lists. It holds at most MAX_CLIP_COUNT clips, and mImages
 * keeps one thumbnail per clip at the same index.
 */
public class ClipboardManager {
	private static ClipboardManager mManager = null;
	private static List<FihClipData> mClipDataList = null;
	private static List<Bitmap> mImages = new ArrayList<Bitmap>();
	public static final int TYPE_STRING = -1;
	private static final int MAX_CLIP_COUNT = 15;

	private ClipboardManager() {
	}

	static {
		if(mManager == null){
			mManager = new ClipboardManager();
		}
		if(mClipDataList == null){
			mClipDataList = new ArrayList<FihClipData>();
		}
	}

	/**
	 * Clear all clips in the mClipDataList
	 */
	public static void clearClips() {
		if (mClipDataList == null || mClipDataList.size() == 0) {
			return;
		}

		for (int i = 0; i < mClipDataList.size(); i++) {
			FihClipData data = mClipDataList.get(i);
		}

		mClipDataList.clear();
		mImages.clear();
	}

	/**
	 * Add data to the list. If the list already holds MAX_CLIP_COUNT clips, the earliest one will be removed.
	 * */
	private static void addClipData(FihClipData clipData, Bitmap bitmap, Context context) {
		if(mClipDataList == null){
			mClipDataList = new ArrayList<FihClipData>();
		}
		
		// Both lists grow, or drop their oldest entry at index 0, in the same call, which keeps
		// clip i and image i aligned.
		if(mClipDataList.size() < MAX_CLIP_COUNT){
			mClipDataList.add(clipData);
			addClipBitmap(clipData, bitmap, context, false);
		}else{
			//delete early clip data
			mClipDataList.remove(0);
			mClipDataList.add(clipData);
			//delete early clip bitmap
			addClipBitmap(clipData, bitmap, context, true);
		}
	}

	public static void addClipString(String clipString, Bitmap bitmap, Context context) {
		FihClipData clipData = new FihClipData(clipString);
		addClipData(clipData, bitmap, context);
	}

	public static void addClipObject(INoteObject clipObject, Bitmap bitmap, Context context) {
		FihClipData clipData = new FihClipData(clipObject);
		addClipData(clipData, bitmap, context);
	}

	//return the mClipDataList element
	public static FihClipData getClipData(int index) {
		FihClipData clipData = null;
		if(mClipDataList == null){
			return null;
		}

		if(index >= 0 && index < mClipDataList.size()){
			clipData = mClipDataList.get(index);
		}

		return clipData;
	}

	public static int getClipDataCount() {
		return mClipDataList == null ? 0 : mClipDataList.size();
	}

	public static void clearClipData() {
		if(mClipDataList != null){
			mClipDataList.clear();
		}
		mImages.clear();
	}

	/**
	 * @param  isLimit
	 * 		indicate if need to limit the clip item count, TRUE mean need; FALSE mean do not need
	 * */
	public static void addClipBitmap(FihClipData clipData, Bitmap bmp, Context context,Boolean isLimit) {
		// The larger of the two ratios is used so the scaled thumbnail covers the square blank on
		// both sides. With a blank of 100 and a clip of 200x50, the ratios are 0.5 and 2, so 2 is
		// used and the result is 400x100.
		int originWitdh = (int) clipData.getWidth();
		int originHeight = (int) clipData.getHeight();
		// the blank size to display the clip item image
		float blankSize = context.getResources().getDimension(R.dimen.clipboard_item_size);
		// the scale factor to fill in the blank
		float scaleWidth = blankSize / originWitdh;
		float scaleHeight = blankSize / originHeight;
		Matrix matrix = new Matrix();
		if (scaleWidth > scaleHeight) {
			matrix.postScale(scaleWidth, scaleWidth);
		} else {
			matrix.postScale(scaleHeight, scaleHeight);
		}

		// The crop region is clamped to the source bitmap, because createBitmap rejects a region
		// larger than its source.
		if (originWitdh > bmp.getWidth()) {
			originWitdh = bmp.getWidth();
		}
		if (originHeight > bmp.getHeight()) {
			originHeight =  bmp.getHeight();
		}
		Bitmap newbm = Bitmap.createBitmap(bmp, 0, 0, originWitdh, originHeight, matrix, true);
		// The bitmap passed in is recycled here, so callers must not use it afterwards.
		bmp.recycle();
		
		if(isLimit){
			// recycle early bmp
			Bitmap tempBmp = mImages.get(0);
			if(tempBmp != null){
				tempBmp.recycle();
			}
			mImages.remove(0);
			// add new bmp
			mImages.add(newbm);
		}else{
			mImages.add(newbm);
		}
	}

	public static List<Bitmap> getClipBitmap(){
		return mImages == null ? null : mImages;
	}
}
