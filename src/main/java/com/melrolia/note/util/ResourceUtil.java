/*
 * Translates between stored string keys and compiled resource ids, and turns a drawable resource
 * into a Bitmap. Each key array runs parallel to an id array, so the key at index i names the id
 * at index i. Lookups scan linearly and stop at the end of the shorter array. drawableToBitmap
 * chooses a path by drawable type: scaled-down decoding for bitmaps, drawing onto a new canvas for
 * nine-patches, and null for anything else.
 */
package com.melrolia.note.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;

import com.melrolia.note.R;

public class ResourceUtil {

    /**
     * Keys are the textual form of the ids below, in the same order, so adding a hint means adding
     * to both arrays at the same position.
     */
    private static String[] TEMPLATE_HINT_KEYS = {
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
        "R.string.template_item_members"};

    private static Integer[] TEMPLATE_HINT_IDS = {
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
        R.string.template_item_members};

    /**
     * Same pairing rule as the hint arrays: the key at index i here names BACKGROUND_IDS[i].
     */
    private static String[] BACKGROUND_KEYS = {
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
        "R.drawable.bg_diary_01",
        "R.drawable.bg_diary_02"};

    private static Integer[] BACKGROUND_IDS = {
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
        R.drawable.bg_diary_01,
        R.drawable.bg_diary_02};

    /**
     * Returns -1 for null, empty or unknown keys. For example, "R.string.template_item_date" sits
     * at index 6 and returns the id at index 6.
     */
    public static int getHintResId(String key) {

        if ((key == null) || key.isEmpty()) {return -1;}

        int i = 0;
        for (String hKey : TEMPLATE_HINT_KEYS) {
            // Guards against an id array shorter than the key array by treating the extra keys as
            // unknown.
            if (i >= TEMPLATE_HINT_IDS.length) {
                return -1;
            }

            if (key.equals(hKey)) {
                return TEMPLATE_HINT_IDS[i];
            }
            i ++;
        }

        return -1;
    }

    /**
     * Same scan over the background arrays. An empty key gives -1, and key must not be null.
     */
    public static int getBackgroundResId(String key) {

        if (key.isEmpty()) {return -1;}

        int i = 0;
        for (String bKey : BACKGROUND_KEYS) {
            if (i >= BACKGROUND_IDS.length) {
                return -1;
            }

            if (key.equals(bKey)) {
                return BACKGROUND_IDS[i];
            }
            i ++;
        }

        return -1;
    }

    /**
     * Reverse lookup; a negative id, or one not in BACKGROUND_IDS, gives an empty string.
     */
    public static String getBackgroundKey(int resId) {

        if (resId < 0) {return "";}

        int i = 0;
        for (int bKey:BACKGROUND_IDS) {
            if (i >= BACKGROUND_KEYS.length) {
                return "";
            }

            if (bKey == resId) {
                return BACKGROUND_KEYS[i];
            }
            i ++;
        }
        return "";
    }

    /**
     * Returns null when rId is not positive, when the resource cannot be loaded, or when the
     * drawable is a ColorDrawable or any type other than bitmap or nine-patch. For bitmaps, width
     * times height bounds the decoded size; for nine-patches it sets the canvas size.
     */
    public static Bitmap drawableToBitmap(Resources res, int rId, int width, int height) {
        Drawable drawable = null;
        Bitmap bitmap =  null;

        try {
            // Loading the drawable here only classifies the resource; the bitmap case decodes rId
            // again below.
            drawable = (rId > 0) ? res.getDrawable(rId) : null;
        } catch (Throwable e) {
            return bitmap;
        }
        if (drawable == null) {
            return bitmap;
        }

        if (drawable instanceof ColorDrawable) {
            // color drawables are not converted
        } else if (drawable instanceof BitmapDrawable) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // The first pass reads only the image dimensions, without allocating pixels, so the
            // sample size can be chosen before the real decode.
            opt.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeResource(res, rId, opt);
                if (opt.outWidth < 1 || opt.outHeight < 1) {
                    // invalid bounds, nothing to decode
                } else {
                    // Passes width*height as a pixel budget, so 480 by 800 gives 384000. The
                    // decoder shrinks each side by the returned sample size.
                    opt.inSampleSize = CommonUtils.calculateInSampleSize(opt, -1, width*height);
                    opt.inJustDecodeBounds = false;
                    opt.inPreferQualityOverSpeed = false;
                    // Purgeable pixel memory may be reclaimed by the system under memory pressure.
                    opt.inPurgeable = true;
                    bitmap = BitmapFactory.decodeResource(res, rId, opt);
                }
            }catch(Exception e) {
                // A decode failure is only logged, and null is returned.
                Log.i("ResourceUtil","drawable2Bitmap ex: " + e);
            }

        } else if (drawable instanceof NinePatchDrawable) {
            // Uses alpha-capable ARGB_8888 unless the drawable reports itself opaque, in which
            // case 16-bit RGB_565 is used.
            bitmap = Bitmap.createBitmap(width,height,drawable.getOpacity() != PixelFormat.OPAQUE ?
                            Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            // Drawn at its intrinsic size from the top-left corner, so it is not stretched to
            // width by height, and any part of the bitmap outside that size is left undrawn.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

}
