/*
 * Static helpers for a note-taking app: they format dates, times and byte counts, work with files,
 * directories and bitmaps, control the soft keyboard and dialogs, and convert between Android
 * units. Most methods stand alone and take a Context or File from the caller. A few build on each
 * other: overlayAndSave writes through saveBitmap, and calculateInSampleSize rounds the factor
 * that computeInitialSampleSize produces. The only mutable shared state is the public static
 * scale, which every caller in the process shares through setScale and getScale. The points table
 * is a public constant array of float pairs.
 */
package com.melrolia.note.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.melrolia.note.R;

import fih.android.widget.EditText;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CommonUtils {
    /**
     * Process-wide value written by setScale and read by getScale; because it is public and
     * static, any class can also assign it directly, and all callers see the same value.
     */
    public static float scale = 1;
    /**
     * Formats an epoch-millisecond timestamp as month-day-year with a 24-hour clock, using the
     * default locale and time zone. A new SimpleDateFormat is built on each call because
     * SimpleDateFormat instances hold mutable parse state and cannot be shared between threads
     * without locking.
     */
    public static String formatDate(long date) {
        Date d = new Date(date);
        return new SimpleDateFormat("MM-dd-yyyy HH:mm").format(d);
    }

    /**
     * Picks the largest binary unit (1024-based) that fits at least once and prints two fractional
     * digits, using the locale's decimal separator. For 1536 bytes the KB branch gives whole 1 and
     * fraction 512/1024 = 0.5, so the result is "1.50" followed by the KB string. Values under
     * 1024 come back as a plain byte count with no decimals.
     */
    public static String formatFileSize(long fileSize, Context context) {
        int fileDivider = 0;
        char decimalSeparator = '.';
        String unit = "";

        // Falls back to '.' when the default NumberFormat is not a DecimalFormat, so the separator
        // is always defined.
        NumberFormat nf = NumberFormat.getInstance();
        if (nf instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) nf).getDecimalFormatSymbols();
            decimalSeparator = symbols.getDecimalSeparator();
        }

        // Each test uses integer division, so a branch is taken only when fileSize is at least one
        // whole unit. Exactly 1048576 bytes therefore lands in the MB branch as "1.00".
        if (fileSize / 1073741824L > 0) {
            fileDivider = 1073741824;
            unit = context.getResources().getString(R.string.fih_notepad_size_gb_txt);
        } else if (fileSize / 1048576L > 0) {
            fileDivider = 1048576;
            unit = context.getResources().getString(R.string.fih_notepad_size_mb_txt);
        } else if (fileSize / 1024L > 0) {
            fileDivider = 1024;
            unit = context.getResources().getString(R.string.fih_notepad_size_kb_txt);
        } else {
            return new StringBuilder(Long.toString(fileSize)).append(context.getString(R.string.fih_notepad_size_byte_txt)).toString();
        }

        long wholeNumber = fileSize / fileDivider;
        // The fraction is truncated, not rounded. For 1100 bytes, 76/1024 = 0.074 becomes 7 and
        // prints as "1.07". The "%02d" pad keeps 7 from printing as "1.7".
        double fractionNumber = (int) (fileSize % fileDivider);
        fractionNumber = fractionNumber / fileDivider;
        return new StringBuilder(String.format("%s%c", Integer.toString((int) wholeNumber),
                decimalSeparator)
                + String.format("%02d", (int) (fractionNumber * 100.0))).append(unit).toString();
    }

    /**
     * Removes every file and subdirectory below filesDir depth-first, so each child directory is
     * emptied before it is deleted. The root itself is removed only when deleteRoot is true, which
     * lets callers clear a directory's contents but keep the directory. Results of delete are not
     * checked, so files that cannot be removed are left in place silently.
     */
    public static void deleteFiles(File filesDir, boolean deleteRoot) {
        if (filesDir.exists()) {
            File[] files = filesDir.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                } else {
                    deleteFiles(f, true);
                }
            }

            if (deleteRoot) {
                filesDir.delete();
            }
        }
    }

    /**
     * Sums the byte lengths of regular files under a directory, recursing into subdirectories.
     * Files whose names end in .tempcache or .temppng are excluded from the total. A null path, a
     * non-directory or an empty directory gives 0.
     */
    public static long getDirectorySize(File file) {
        long size = 0;
        if (file == null || !file.isDirectory()) {
            return size;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return size;
        }
        for (File f : files) {
            // Anything that is not a regular file, or is one of the excluded temp files, drops
            // into this branch. Only a directory adds to the size here, and it adds its own entry
            // length plus its recursive total; excluded temp files and other entries add nothing.
            if (!f.isFile()
                    || f.getName().endsWith(".tempcache")
                    || f.getName().endsWith(".temppng")) {
                if (f.isDirectory()) {
                    size = size + f.length() + getDirectorySize(f);
                }
                continue;
            }
            size += f.length();
        }
        return size;
    }

    public static boolean hasEnoughStorage() {
        // Measures free space on the data partition, not external storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Both factors are held in long locals before they are multiplied, so the product is
        // computed in 64 bits. Large partitions cannot overflow the way an int multiplication
        // could.
        long availableBytes = availableBlocks * blockSize;

        // at least 10 MB must be free
        return availableBytes >= 10485760L;
    }

    /**
     * Java picks one of the three hideSoftInput overloads from the argument's compile-time type.
     * Each overload asks the input method manager to hide the keyboard attached to that view's
     * window token, with flags 0.
     */
    public static void hideSoftInput(Context context, View token) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }
    
    public static void hideSoftInput(Context context, EditText token) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }
    
    public static void hideSoftInput(Context context, android.widget.EditText token) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }

    /**
     * Reports a click on the field to the input method manager first, then toggles the keyboard.
     * toggleSoftInput flips the current state, so calling this while the keyboard is already
     * visible can hide it instead.
     */
    public static void showSoftInput(EditText edit) {
        InputMethodManager manager = (InputMethodManager) edit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.viewClicked(edit);
        manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Asks for the keyboard to be visible when the dialog's window gets focus. The dialog's window
     * must already exist, because getWindow is dereferenced directly.
     */
    public static void setDialogSoftInputVisible(Dialog f) {
        f.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Uses reflection to set a boolean field named mShowing to false. The field is looked up only
     * on the immediate superclass of the dialog's runtime class. If it is not declared there, or
     * access fails, the exception is swallowed and nothing changes.
     */
    public static void setDialogNotShowing(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, false);
        } catch (Exception e) {
        }

    }
    
    /**
     * Mirror of setDialogNotShowing that sets the same reflected field to true. It has the same
     * superclass-only lookup and fails silently the same way.
     */
    public static void setDialogShowing(DialogInterface dialog) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
        }

    }
    
    public static int getDimensionPixelSize(Context mContext, int resId) {
        return mContext.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Check is there a call in current, use context to get TelephonyManager
     */
    public static boolean isPhoneCallActive(Context context) {
        // Any state other than idle counts as active, so both a ringing call and an off-hook call
        // return true. A missing telephony service reports no call.
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int state = manager.getCallState();
            return (state != TelephonyManager.CALL_STATE_IDLE);
        }
        return false;
    }

    /**
     * Returns null when the resource cannot be decoded or decodeResource throws an Exception.
     * OutOfMemoryError is an Error, not an Exception, so it is not caught here and reaches the
     * caller.
     */
    public static Bitmap decodeResource(Context context, int resId) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (Exception e) {
        }

        return b;
    }

    /**
     * Wraps the string in double quotes unless it already starts and ends with one; null passes
     * through. For example, abc becomes "abc", "abc" is left unchanged, an empty string becomes
     * "", and a lone " becomes """ because the pattern needs two quote characters. Since '.' does
     * not match line terminators by default, a quoted string containing a newline fails the test
     * and gets wrapped again.
     */
    public static String addQuotes(String str) {
        String result = str;
        if (str == null) {
            result = null;
        } else if (!str.matches("^\".*\"$")) {
            result = "\"" + str + "\"";
        }
        return result;
    }

    /**
     * background is drawn first, so it lies beneath foreground, and it shows only where foreground
     * is transparent. The output takes foreground's size. Only the two intermediate bitmaps are
     * recycled, never the caller's.
     */
    public static boolean overlayAndSave(Bitmap background, Bitmap foreground, String file) {
        boolean result = false;

        // ARGB_8888 keeps an alpha channel, so the foreground's transparent pixels stay
        // transparent where there is no background under them.
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap b = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(),
                config);
        if (b != null) {
            Canvas c = new Canvas(b);

            // extractThumbnail scales and center-crops background to exactly foreground's dimensions, so
            // differing aspect ratios lose edges rather than leaving gaps.
            Bitmap bottomImage = ThumbnailUtils.extractThumbnail(background,
                    foreground.getWidth(), foreground.getHeight());
            if (bottomImage != null)
                c.drawBitmap(bottomImage, 0, 0, null);
            // The foreground is drawn second, at the origin, so it covers the background wherever
            // it is opaque.
            c.drawBitmap(foreground, 0, 0, null);
            
            // The composite is saved before either intermediate bitmap is recycled, because
            // compress must still read b's pixels.
            result = saveBitmap(b, file);
            if (bottomImage != null) {
                bottomImage.recycle();
            }
            b.recycle();
        }
        
        return result;
    }

    /**
     * Writes the bitmap to the given path as PNG and returns compress's result. The result is
     * false for a null bitmap or when the file cannot be opened. Any existing file at that path is
     * deleted first, and missing parent directories are created.
     */
    public static boolean saveBitmap(Bitmap b, String strFileName) {
        boolean result = false;
        if (b == null) {
            return result;
        }

        File file = new File(strFileName);
        if (file.exists()) {
            file.delete();
        }
        
        if (!file.getParentFile().exists()) {
        	file.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (null != fos) {
                // PNG is lossless, and Bitmap.compress ignores the quality argument for that
                // format, so 0 does not lower the output quality.
                result = b.compress(Bitmap.CompressFormat.PNG, 0, fos);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    
    /**
     * Copies src to dst in 4096-byte chunks, replacing any existing content of dst. The method
     * returns true only once every byte has been written and flushed. A failure while closing the
     * streams is printed but does not undo a true result.
     */
    public static boolean copyFile(File src, File dst) {
        boolean res = false;
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(dst);
            in = new BufferedInputStream(new FileInputStream(src));
            byte[] buffer = new byte[4096];
            int len = -1;

            // read returns -1 only at end of stream, and each write uses len rather than the
            // buffer size, so the final partial chunk is copied without trailing garbage.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return res;
    }
    
    /**
     * The local scale holds the display density and shadows the static field, so setScale has no
     * effect on this method or on pxToDp. Adding 0.5 before the int cast rounds positive values to
     * the nearest pixel: at density 2.75, 10dp gives 27.5 + 0.5 = 28. Because the cast truncates
     * toward zero, -10dp gives -27.
     */
    public static int dpToPx(Context context, float dp){
        float scale=context.getResources().getDisplayMetrics().density;
        return (int) (dp*scale+0.5f);
    }
    
    /**
     * Inverse of dpToPx with the same rounding: at density 2.75, 100px gives 36.36 + 0.5, which
     * truncates to 36dp.
     */
    public static int pxToDp(Context context, float px) {
        float scale=context.getResources().getDisplayMetrics().density;
        return (int) (px/scale + 0.5f);
    }

    /**
     * Returns a decode sample factor for the image whose bounds are in options. -1 switches either
     * limit off.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {

        // Factors up to 8 are rounded up to a power of two, and larger factors are rounded up to a
        // multiple of 8. For example, 3 becomes 4, 8 stays 8 and 13 becomes (13+7)/8*8 = 16. An
        // initial factor of 0 or less leaves the loop unentered and yields 1.
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;

    }

    /**
     * Finds two limits on the sample factor for an image of outWidth by outHeight. lowerBound is
     * the smallest factor that brings the decoded pixel count down to maxNumOfPixels. upperBound
     * is the largest factor that keeps the shorter side at least minSideLength. For 4000x3000 with
     * a maximum of 1,000,000 pixels and a minimum side of 500, lowerBound is ceil(sqrt(12)) = 4
     * and upperBound is min(8, 6) = 6. The method returns 6, which calculateInSampleSize then
     * rounds to 8.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {

        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        // 128 serves as the ceiling when no minimum side is set, so with only a pixel limit,
        // lowerBound can never exceed it unless the image needs a factor over 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength),
                Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel limit wins. A minimum side larger than the image
        // gives upperBound 0, so the method falls back to lowerBound.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // When both limits are set and compatible, the largest factor that still meets the side
        // minimum is chosen, which favours a smaller decode.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Reads the system 12/24-hour setting and formats the current local time to match. Only the
     * exact value "24" selects the 24-hour pattern. A null or unset setting falls back to hours
     * with an AM/PM marker, since "24".equals tolerates null.
     */
    public static String getCurrentTime(Context c) {
        Calendar now = Calendar.getInstance();
        String isHours24 = Settings.System.getString(c.getContentResolver(),
                Settings.System.TIME_12_24);
        String format = "24".equals(isHours24) ? "kk:mm" : "hh:mm aa";
        CharSequence s = DateFormat.format(format, now);
        return s.toString();
    }

    public static String getCurrentDate(Context c) {
        Calendar now = Calendar.getInstance();
        // Uses the date format the user chose in system settings, so the order of day, month and
        // year follows the device rather than a fixed pattern.
        return DateFormat.getDateFormat(c).format(now.getTime());
    }

    /**
     * Accepts only non-empty ranges that lie inside the builder. On a builder of length 5, (2, 5)
     * passes while (2, 2), (-1, 3) and (2, 6) fail. The null check comes before ssb.length(), so a
     * null builder returns false instead of throwing.
     */
    public static boolean isValidSpanRange(int start, int end, SpannableStringBuilder ssb) {
        return (start >= 0) && (start < end) && (ssb != null) && (end <= ssb.length());
    }
    
    /**
     * A file-scheme Uri gives its path directly. Any other scheme is queried through the content
     * resolver for the media DATA column, and the first row's value is returned. The result is
     * null when the query returns no cursor or no rows, or when anything inside the query throws.
     * That includes a missing DATA column, because getColumnIndexOrThrow throws.
     */
    public static String getFilePathFromUri(Uri uri, Context context) {
        String path = null;

        if (uri.getScheme().equals("file")) {
            path = uri.getPath();
            
        } else {
            Cursor cursor = null;
            try {
                String[] filePathColumn = { MediaStore.MediaColumns.DATA };
                cursor = context.getContentResolver().query(uri, filePathColumn, 
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    path = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // The finally block still runs after this early return, so the cursor is closed on
                // the failure path too.
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return path;
    }
    
    /**
     * Stores the value in the shared static field; every later getScale call anywhere in the
     * process sees it.
     */
    public static void setScale(float f) {
        CommonUtils.scale = f;
    }
    
    public static float getScale() {
        return CommonUtils.scale;
    }
    
    /**
     * A two-dimensional table where each row is an x, y float pair. final fixes only the array
     * reference; the rows and their values can still be overwritten by any caller, because the
     * array is public.
     */
    public static final float[][] points = new float[][] { { 8.0F, 0.0F },
        { 7.6084523F, 2.472136F }, { 6.472136F, 4.702282F },
        { 4.702282F, 6.472136F }, { 2.4721358F, 7.6084523F },
        { -3.496911E-7F, 8.0F }, { -2.4721363F, 7.608452F },
        { -4.7022815F, 6.472136F }, { -6.472135F, 4.702283F },
        { -7.6084514F, 2.4721382F }, { -8.0F, 3.115315E-6F },
        { -7.6084533F, -2.4721322F }, { -6.472139F, -4.702278F },
        { -4.7022867F, -6.4721327F }, { -2.4721406F, -7.608451F },
        { -3.7192983E-6F, -8.0F }, { 2.4721334F, -7.608453F },
        { 4.7022805F, -6.472137F }, { 6.4721355F, -4.7022824F },
        { 7.6084523F, -2.4721355F }, { 3.3624363F, -1.6025267F },
        { 4.222513F, -1.7270594F }, { 1.6560774F, 5.9762564F },
        { -3.6588268F, 2.9677F }, { 1.7949038F, 5.8660107F },
        { -0.49022198F, -1.5911646F }, { -0.7781744F, -6.0093346F },
        { 4.7916145F, 6.245825F }, { 1.2174387F, -4.7991066F },
        { -4.2068577F, -5.499465F }, { -1.6329327F, -5.5786543F },
        { -1.449914F, -6.2691975F }, { 1.877778F, -2.3750477F },
        { 2.5450048F, 4.778098F }, { -2.6932764F, -1.6720257F },
        { -7.526964F, -1.1898108F }, { -5.224495F, -2.882516F },
        { -3.6472588F, -1.9593248F }, { -4.3894043F, 4.084175F },
        { -1.766139F, -5.375703F }, { 0.0021381378F, 6.2393646F },
        { 5.5289497F, -0.08606815F }, { -1.0730104F, 0.09861374F },
        { 6.4393845F, 2.5767946F }, { 1.631156F, 6.3321476F },
        { 3.9679813F, -0.6045933F }, { 4.6087847F, 2.243083F },
        { -2.287116F, -3.3217878F }, { -5.2597876F, 0.2847376F },
        { -1.9317856F, 0.31125546F }, { -1.0165434F, -4.2131977F },
        { 6.4754076F, 4.495432F }, { -6.5361176F, -1.6543741F },
        { -0.11594963F, 3.283821F }, { -7.295491F, 2.3608332F },
        { -5.213605F, 0.37045002F }, { 0.97663593F, -4.4890175F },
        { 0.5663271F, 3.8028717F }, { -1.4505091F, 6.1213226F },
        { -5.423318F, 2.6783552F }, { -6.8236055F, 1.0809011F },
        { 5.4169283F, 1.6537771F }, { 0.8173342F, 1.2547865F },
        { 1.21978F, -2.2176046F }, { -0.6892328F, -4.398362F },
        { 1.923193F, -2.374919F }, { 0.46356773F, -7.746687F },
        { 2.1869917F, -7.532708F }, { -0.5632143F, -3.6558952F },
        { -3.2226105F, 6.6744967F }, { 3.9391842F, -6.5688667F },
        { -5.4150686F, -4.040987F }, { 6.228611F, 3.938161F },
        { 3.5191393F, 4.6227293F }, { 6.848569F, 3.8198013F },
        { 4.4921293F, -3.1168509F }, { -6.449007F, 0.21102524F },
        { -1.9295578F, -2.8197594F }, { 3.3143387F, 1.4840736F },
        { -0.40072536F, 2.8600855F }, { -5.723398F, 1.2707214F },
        { 0.57620907F, 2.5231104F }, { 4.4198704F, 5.149122F },
        { 0.3080597F, 4.621907F }, { 0.7350416F, 5.4988604F },
        { 3.8346949F, -6.91327F }, { 0.6071949F, -2.8578157F },
        { -4.668561F, 5.7979765F }, { 7.646882F, -1.0379019F },
        { -2.0840893F, -6.253785F }, { 3.4610825F, 4.9767294F },
        { 4.3568096F, -6.6768417F }, { -2.7416277F, 0.828784F },
        { -1.8852997F, 1.9045086F }, { -5.0216513F, 0.90791416F },
        { 2.3926144F, -4.7662573F }, { 5.0831995F, -0.6610708F },
        { 1.1125593F, 7.1627684F }, { 3.9004974F, 3.5214634F },
        { -1.6666975F, -6.781952F }, { 3.7859364F, 4.8121204F },
        { -2.7823505F, 4.692439F }, { -1.3488312F, -0.94750214F },
        { 6.996311F, -1.7230663F }, { -3.1492977F, -4.3909454F },
        { 2.7886953F, -1.2475758F }, { 5.5660334F, 3.845542F },
        { 2.3413515F, 5.6058464F }, { 0.70376587F, -6.4341497F },
        { 0.6321106F, 2.6702423F }, { 3.2421122F, -1.0506868F },
        { -5.9715815F, -2.1494474F }, { -1.0429354F, 2.4438915F },
        { 2.420247F, -0.052723885F }, { -3.9427252F, -0.25876617F },
        { 1.832758F, -3.5335941F }, { 4.5291176F, 6.178317F },
        { -6.342511F, 3.6951332F }, { -1.7103691F, 2.817996F },
        { -5.7945843F, -1.782589F }, { -3.846487F, 5.014393F },
        { -1.4692926F, 0.43545628F }, { 4.857173F, 3.2527275F },
        { 2.6227264F, 3.7633047F }, { 0.73172474F, -6.3791122F },
        { -2.759183F, -4.111623F }, { -4.103385F, 6.583948F },
        { 3.7033157F, -6.8334494F }, { -4.934804F, -4.95133F },
        { 5.5684175F, 4.4800396F }, { 1.650218F, -7.653387F },
        { -6.4805965F, -2.9282503F }, { 0.87031937F, -7.0556164F },
        { -7.4367285F, 0.06810856F }, { -2.9752827F, -5.0067053F },
        { -1.3479338F, -7.6005487F }, { 3.6753016F, 2.5832415F },
        { -1.0336485F, -0.5757084F }, { 2.1116085F, 5.7317314F },
        { 3.7274466F, -6.026105F }, { -2.7118216F, -3.918684F },
        { -5.0801687F, 3.1663494F }, { 6.3823137F, -1.1190615F },
        { -2.8356075F, 1.7066202F }, { 2.232708F, -4.7041683F },
        { -0.91703606F, 1.680049F }, { -2.2842684F, 3.9003782F },
        { -3.4486551F, 6.9517965F }, { 3.1955976F, -1.1083975F },
        { 7.0205793F, -0.43157673F }, { 1.7957077F, -6.0400753F },
        { 0.2768669F, -4.2680655F }, { -4.822446F, -2.7079973F },
        { -2.9519367F, 4.9048004F }, { -0.6061506F, -7.3571415F },
        { -0.29903412F, 1.630621F }, { -2.9988117F, -4.96305F },
        { 6.303422F, 0.54669F }, { 2.6861887F, -2.780264F },
        { 5.348835F, 3.0062895F }, { 2.8420105F, -5.7955685F },
        { 3.6081371F, 1.0425978F }, { 0.5484028F, -5.6863594F },
        { -1.7953892F, -4.1015463F }, { -5.824873F, 0.33255386F },
        { -3.8293476F, -3.440812F }, { -0.39912796F, 1.4853029F },
        { 6.241824F, 0.05519581F }, { 2.9867077F, 5.904166F },
        { -2.014122F, 5.3445377F }, { -0.60240936F, -0.057998657F },
        { 4.4297743F, 5.204445F }, { -2.8133993F, -0.75135994F },
        { -3.640812F, -4.8832912F }, { 6.3292246F, -2.1298532F },
        { -2.9107714F, 5.828767F }, { 1.2107735F, 6.5890274F },
        { 1.1559448F, 1.0640926F }, { -0.7079649F, 2.6578302F },
        { -3.9934063F, -0.5538292F }, { 3.889967F, 5.5014305F },
        { 2.725645F, 3.5368567F }, { -4.715502F, -0.4971962F },
        { -2.104227F, -6.0719376F }, { 3.256114F, -1.8509674F },
        { -2.3260107F, -1.0728207F }, { -0.8945408F, -1.6566029F },
        { -5.723627F, -2.8819857F }, { 1.403635F, 0.49191666F },
        { -0.8523493F, -1.0426922F }, { 0.30985546F, -4.0269403F },
        { -2.7291746F, 4.967086F }, { 3.0777283F, 1.8074589F },
        { -0.48645592F, -3.265954F }, { 4.959483F, -3.0194263F },
        { -6.0207367F, 4.529707F }, { -2.5848818F, -3.3705826F },
        { 4.4815445F, 2.1572647F }, { 0.9505129F, 4.857009F },
        { 2.7066345F, 4.1801662F }, { 3.6286068F, -1.5163803F },
        { 0.24843502F, -3.1484585F }, { 1.9957523F, -5.8735714F },
        { -4.9087048F, 4.4907513F }, { 1.1999502F, 5.77277F },
        { 5.286433F, 4.100648F }, { -4.5640564F, 0.6614504F },
        { 1.745594F, -1.8136215F }, { 3.2785263F, -2.6919212F },
        { -4.1207314F, 2.0990715F }, { -4.0159445F, -2.3861122F },
        { 4.2193403F, 1.2742815F }, { 3.6755972F, 1.2831049F },
        { -1.7320757F, 6.1466236F }, { 0.8029642F, -6.0089874F },
        { -2.6495132F, -4.9630394F }, { 3.8204794F, -6.402973F },
        { -4.1727753F, -4.4292164F }, { -4.7819357F, -3.110403F },
        { 0.35328865F, -7.7226887F }, { 7.288595F, 2.1262388F },
        { -6.2593317F, -0.27199554F }, { -5.9290237F, -4.389036F },
        { -2.4697733F, 7.5769596F }, { -3.8224382F, -1.8733482F },
        { 3.6995964F, -4.072591F }, { 1.7795973F, 6.504443F },
        { -1.5709858F, 0.7630291F }, { 1.5598125F, 0.32142067F },
        { -6.985466F, 1.6389561F }, { 3.1576319F, -4.237113F },
        { 1.013258F, 4.04101F }, { -3.1427298F, 5.927229F },
        { -2.0242186F, -5.85005F }, { 0.46317673F, 3.6217031F },
        { -2.746601F, 1.8166819F }, { -2.900669F, 0.26395893F },
        { 5.0829725F, 4.6984053F }, { 5.240571F, -2.968073F },
        { 0.91314125F, 7.1210594F }, { -0.4233055F, -4.8511543F },
        { 7.330844F, -1.2985678F }, { 5.947714F, -5.012225F },
        { -1.4522514F, 3.6130562F }, { -3.9779253F, 5.6484146F },
        { 4.671255F, 3.5204039F }, { 2.794814F, -5.54776F },
        { -2.503912F, -1.1924467F }, { -6.8598986F, 0.94030094F },
        { 1.2877798F, -0.035969734F }, { 0.82538795F, 0.07227898F },
        { -5.163848F, -2.904005F }, { -3.7201643F, -3.1090002F },
        { 3.2099228F, -2.2964954F }, { 3.02244F, -2.8392582F },
        { -4.9444504F, 1.937355F }, { 5.5102825F, -4.841568F },
        { -3.3948965F, 1.3752975F }, { -0.71218204F, 7.8010645F },
        { -0.75121975F, 1.312027F }, { 5.3979254F, -3.0434942F },
        { 3.0145597F, 3.8240147F }, { -2.797845F, 5.7614784F },
        { 1.795743F, -4.0254297F }, { -3.3273354F, 3.1529388F },
        { -0.38446808F, -0.68012714F }, { 5.471016F, -4.2364273F },
        { 2.330408F, 0.11768246F }, { -3.331645F, -0.06438732F },
        { -6.028287F, 3.861333F }, { -1.078208F, -4.1738853F },
        { -0.69485855F, -1.9734297F }, { -7.6510496F, -2.0100422F },
        { 6.2732706F, 4.198924F }, { 3.6626177F, -6.637208F },
        { 6.3601656F, 1.6636181F }, { 0.42441845F, 3.3661451F },
        { 0.36493206F, -1.282052F }, { 2.074419F, -6.571846F },
        { 3.0548248F, 4.515621F }, { 1.4514036F, 3.9602537F },
        { 3.8165474F, 2.3885612F }, { -0.30739212F, -1.5289383F },
        { -3.2194786F, 4.739977F }, { 3.9553366F, -0.3538189F },
        { -3.898674F, 0.6526871F }, { -3.4424162F, 6.134142F },
        { 6.3875914F, -1.4542408F }, { -5.9171476F, 4.8097258F },
        { 0.8149853F, 6.127575F }, { 6.48258F, -4.5852766F },
        { 3.0031214F, 0.91169643F }, { -1.7149935F, -2.510108F },
        { -3.8700647F, 0.6363373F }, { 2.3211021F, -6.3688784F },
        { 3.5849047F, 1.4878969F }, { 5.9436064F, 1.5246449F },
        { 3.6294336F, 6.027177F }, { 0.25597477F, 3.3971958F },
        { 0.97574615F, 2.6639843F }, { -2.598133F, 3.882595F },
        { 5.76999F, -2.8026123F }, { -1.8087568F, -3.9360886F },
        { -7.8890514F, 1.22861F }, { -2.308156F, 2.5071335F },
        { -6.7223787F, -1.055088F }, { -5.2492895F, 0.90389156F },
        { 5.139557F, 2.9174347F }, { -3.927122F, -5.819277F },
        { 5.6655035F, 1.8603868F }, { 6.834318F, 1.4735498F },
        { -6.021901F, -0.84407043F }, { -1.3447256F, -0.7130995F },
        { -5.5833006F, 1.2211218F }, { 7.361429F, 1.7603464F },
        { -6.2022104F, -0.95774555F }, { -5.1206503F, -5.195285F },
        { 0.21802902F, 6.6563044F }, { -7.1141376F, 1.6068096F },
        { -0.4638691F, -6.366416F }, { -0.8433943F, 4.0814953F },
        { -0.52078724F, -4.7438536F }, { 4.391841F, -2.0690403F },
        { 6.0862503F, -0.45537853F }, { 3.2416105F, 3.323409F },
        { -7.9757986F, 0.36829567F }, { -1.0896654F, -0.85644436F },
        { 1.067894F, -2.073803F }, { -7.4566927F, -2.2928019F },
        { 4.915044F, 5.10991F }, { -0.19211578F, 4.1070786F },
        { 4.2927427F, 6.1728363F }, { -6.414192F, 0.49674988F },
        { 4.290288F, -3.7961607F }, { -2.9070692F, -7.299185F },
        { -1.5572481F, 6.435503F }, { -2.8416195F, 2.9477348F },
        { 0.19526386F, 6.536065F }, { 1.1709929F, 6.461603F },
        { -0.09862423F, 4.7985945F }, { -6.14056F, 0.29640388F },
        { -1.5281134F, 3.832983F }, { -0.9049969F, 3.0198212F },
        { 5.4714804F, 1.7479763F }, { -5.121189F, -3.0689392F },
        { -3.5284195F, -4.2051134F }, { -3.065301F, -5.760638F },
        { 4.2340307F, 4.302243F }, { 2.6507072F, 0.1437273F },
        { -4.3487377F, -2.817649F }, { 0.7546959F, -1.9373055F },
        { 2.380928F, -4.4123945F }, { -2.3025885F, -5.014248F },
        { -2.107686F, -3.5570545F }, { 3.5084171F, 4.3852882F },
        { 6.33568F, -2.1329937F }, { 1.634552F, 3.5055609F },
        { 1.8227654F, -5.974805F }, { -0.2180872F, 0.2896881F },
        { -5.1178083F, -1.6258507F }, { 3.1594772F, 5.8372917F },
        { -3.2287817F, -4.968006F }, { -1.2852306F, 0.6637411F },
        { -2.8478546F, -3.7897587F }, { -2.331541F, -6.0130787F },
        { -1.3534603F, 0.779871F }, { -7.1265144F, -2.818902F },
        { 2.0975971F, 6.006955F }, { -0.94052124F, 1.4574566F },
        { -3.0718193F, 6.0207167F }, { -3.2047462F, -0.510911F },
        { -0.11391735F, -3.8155289F }, { 0.28037453F, 0.44003105F },
        { -6.6819363F, -1.8370628F }, { -2.9757824F, 4.580146F },
        { -1.5500889F, -6.79679F }, { 3.1030254F, 6.269638F },
        { -7.000621F, 1.0288277F }, { 0.89383984F, 5.9625206F },
        { -6.038995F, -0.39920902F }, { -0.09801674F, -0.7820196F },
        { -4.6710253F, 5.6907005F }, { 4.7080584F, 1.5396166F },
        { -4.5330324F, -4.377203F }, { 4.867296F, 1.3342705F },
        { 3.9711723F, 3.9489727F }, { 3.6949883F, 3.4027681F },
        { 3.93149F, 4.8101873F }, { 6.8788986F, -2.4234848F },
        { -5.367872F, -3.0610914F }, { 5.963786F, -0.10942078F },
        { -1.6114702F, -3.3614645F }, { -3.0580416F, -7.314308F },
        { -0.96409225F, 0.9641342F }, { -2.1179667F, 5.5854053F } };
};
