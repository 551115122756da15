/*
 * Maps between resource names written as "R.string.x" or "R.drawable.x" strings and their integer
 * resource IDs, and turns drawables into bitmaps. The lookups rely on two pairs of parallel
 * arrays: the entry at index i of a name array belongs to the entry at index i of the matching ID
 * array. This lets a name string be stored in place of a resource ID and mapped back later. The
 * bitmap helpers either reuse a drawable's own bitmap, decode a resource at a reduced sample size,
 * or draw a nine-patch onto a new canvas.
 */
package com.melrolia.note.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import com.melrolia.note.R;
import com.melrolia.note.util.CommonUtils;

public class ResourceUtil {
	private static final String TAG = "ResourceUtil";

	/**
	 * Must stay in the same order and length as sStrIDRes, because lookups pair the two arrays by
	 * index.
	 */
	private static String[] sStrNameRes = {
			"R.string.template_diary_hint",
			"R.string.template_meeting_hint",
			"R.string.template_travel_hint",
			"R.string.template_travel_hint2",
			"R.string.template_item_attendess",
			"R.string.template_item_location",
			"R.string.template_item_date",
			"R.string.template_item_time",
			"R.string.template_item_subject",
			"R.string.template_item_description",
			"R.string.template_item_members", };

	private static Integer[] sStrIDRes = {
			R.string.template_diary_hint,
			R.string.template_meeting_hint,
			R.string.template_travel_hint,
			R.string.template_travel_hint2,
			R.string.template_item_attendess,
			R.string.template_item_location,
			R.string.template_item_date,
			R.string.template_item_time,
			R.string.template_item_subject,
			R.string.template_item_description,
			R.string.template_item_members };

	/**
	 * Must stay in the same order and length as sDrawableIDRes; getDrawableID and getDrawableName
	 * pair the two arrays by index.
	 */
	private static String[] sDrawableNameRes = {
			"R.drawable.bg_notebook_00",
			"R.drawable.bg_notebook_01",
			"R.drawable.bg_notebook_02",
			"R.drawable.bg_notebook_03",
			"R.drawable.bg_notebook_04",
			"R.drawable.bg_notebook_05",
			"R.drawable.bg_notebook_06",
			"R.drawable.bg_notebook_07",
			"R.drawable.bg_notebook_08",
			"R.drawable.bg_meeting_01",
			"R.drawable.bg_meeting_02",
			"R.drawable.bg_meeting_03",
			"R.drawable.bg_drawing_01",
			"R.drawable.bg_drawing_02",
			"R.drawable.bg_travel_01",
			"R.drawable.bg_travel_02", 
			"R.drawable.bg_diary_01" };

	private static Integer[] sDrawableIDRes = {
			R.drawable.bg_notebook_00,
			R.drawable.bg_notebook_01,
			R.drawable.bg_notebook_02,
			R.drawable.bg_notebook_03,
			R.drawable.bg_notebook_04,
			R.drawable.bg_notebook_05,
			R.drawable.bg_notebook_06,
			R.drawable.bg_notebook_07,
			R.drawable.bg_notebook_08,
			R.drawable.bg_meeting_01,
			R.drawable.bg_meeting_02,
			R.drawable.bg_meeting_03,
			R.drawable.bg_drawing_01,
			R.drawable.bg_drawing_02,
			R.drawable.bg_travel_01,
			R.drawable.bg_travel_02, 
			R.drawable.bg_diary_01 };

	/**
	 * Returns -1 for null, empty or unlisted names, so callers can treat -1 as "not found". If a
	 * name were listed twice, the first index would win.
	 */
	public static int getStrID(String strname) {
		if (strname == null || strname.isEmpty()) {
			return -1;
		}

		// Stops at the shorter of the two arrays, so a name with no paired ID is never read past
		// the end.
		for (int i = 0; i < sStrNameRes.length && i < sStrIDRes.length; i++) {
			if (strname.equals(sStrNameRes[i])) {
				return sStrIDRes[i];
			}
		}

		return -1;
	}

	/**
	 * @param strId
	 *            string resource id
	 * @return String name
	 */
	public static String getStrName(int strId) {
		if(strId < 0) {
			return "";
		}
		
		for (int i = 0; i < sStrIDRes.length; i++) {
			// Stops early if the ID array is longer than the name array, so an ID with no paired
			// name yields "".
			if(i >= sStrNameRes.length) {
				return "";
			}
			
			if (sStrIDRes[i] == strId) {
				return sStrNameRes[i];
			}
		}
		
		return "";
	}
	
	/**
	 * Same lookup as getStrID but over the drawable tables; for example "R.drawable.bg_diary_01"
	 * is found at index 16 and yields R.drawable.bg_diary_01.
	 */
	public static int getDrawableID(String drawablename) {
		if (drawablename.isEmpty()) {
			return -1;
		}

		for (int i = 0; i < sDrawableNameRes.length && i < sDrawableIDRes.length; i++) {
			if (drawablename.equals(sDrawableNameRes[i])) {
				return sDrawableIDRes[i];
			}
		}

		return -1;
	}
	
	/**
	 * @param drawableId
	 *            drawable resource id
	 * @return String name
	 */
	public static String getDrawableName(int drawableId) {
		if(drawableId < 0) {
			return "";
		}
		
		for (int i = 0; i < sDrawableIDRes.length; i++) {
			if(i >= sDrawableNameRes.length) {
				return "";
			}
			
			if (sDrawableIDRes[i] == drawableId) {
				return sDrawableNameRes[i];
			}
		}
		
		return "";
	}

    /**
     * A BitmapDrawable gives back the bitmap it already holds, with no new allocation. A
     * NinePatchDrawable is drawn at its intrinsic size into a new bitmap. Any other drawable type
     * returns null.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        
        if (drawable instanceof BitmapDrawable) {
        	BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
            bitmap = bmpDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
        	// Keeps the alpha channel only when the drawable is not fully opaque; RGB_565 uses
        	// half the memory per pixel.
        	Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
        	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        	
        	Canvas canvas = new Canvas(bitmap);
        	// The bounds must be set before draw, or the nine-patch would render into its previous
        	// bounds instead of filling the new bitmap.
        	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        	drawable.draw(canvas);
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * Loads the resource as a Drawable first, only to learn its type. Bitmap resources are then
     * decoded again with BitmapFactory at a reduced sample size. Nine-patches are stretched to
     * exactly dstWidth x dstHeight. A non-positive id, a failed lookup, a ColorDrawable or any
     * other type returns null.
     */
    public static Bitmap drawable2Bitmap(Resources res, int id, int dstWidth, int dstHeight) {
    	Bitmap bitmap = null;
    	Drawable drawable = null;
    	
        if (id > 0) {
        	try {
            	drawable = res.getDrawable(id);
            }  catch(Exception e){
    		 	LogTool.logE(TAG, "Resouces id invalid");
            } finally {
            	// Placed in finally so that both a thrown lookup and a null result end the method
            	// with null.
            	if (drawable == null) {
            		return null;
            	}
            }
        } else {
        	return null;
        }
        
        if (drawable instanceof ColorDrawable) {
            return null;
        }
        
        if (drawable instanceof BitmapDrawable) {
        	
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// First pass reads only the image size without allocating pixels; outWidth or
        	// outHeight below 1 means the resource could not be decoded.
        	options.inJustDecodeBounds = true;
        	
        	try {
        		BitmapFactory.decodeResource(res, id, options);
        		if (options.outWidth < 1 || options.outHeight < 1) {
        			return null;
        		}
        		// The target is passed as a pixel count. For example, 480 x 800 passes 384000 to
        		// calculateInSampleSize, together with the header size just read.
        		options.inSampleSize = CommonUtils.calculateInSampleSize(options, -1, dstWidth * dstHeight);
        		
        		// Second pass decodes the pixels for real, using the sample size chosen above.
        		options.inJustDecodeBounds = false;
        		options.inPreferQualityOverSpeed = false;
        		options.inPurgeable = true;
        		
        		bitmap = BitmapFactory.decodeResource(res, id,
        				options);
        	} catch (Exception ex) {
        		Log.i(TAG, "drawable2Bitmap ex: "+ ex);
        		return null;
        	}
        } else if (drawable instanceof NinePatchDrawable) {
        	Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565;
        	// Unlike the single-argument overload, this uses the requested size instead of the
        	// intrinsic size, so the nine-patch stretches to fill it.
        	bitmap = Bitmap.createBitmap(dstWidth, dstHeight, config);
        	
        	Canvas canvas = new Canvas(bitmap);
        	drawable.setBounds(0, 0, dstWidth, dstHeight);
        	drawable.draw(canvas);
        } else {
            return null;
        }
        
        return bitmap;
    }
    
}
