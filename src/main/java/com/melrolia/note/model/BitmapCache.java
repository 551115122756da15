/*
 * Turns raw pixel dumps saved as .tempcache files into PNG files on a background thread, and
 * serves note images from the application's image cache. A Handler on that thread takes message
 * what 1 with a temp file path to convert it, and what 2 with a note path to load that note and
 * remove its orphan files. Conversion decodes the dump with loadTempBitmap and writes a .temppng
 * sibling. It renames that file to the name without the suffix, points the image cache from the
 * temp file's key to the PNG's key, and then deletes the temp file. loadBitmap asks the cache for
 * the PNG path when that file exists and for the .tempcache path otherwise, so an image can be
 * shown before its conversion finishes.
 */
package com.melrolia.note.model;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.melrolia.note.NotesApplication;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class BitmapCache {
    
    /**
     * Static, so one thread serves the whole process. Its messages run one at a time in the order
     * they are sent, so a conversion and a cleanup never overlap.
     */
    private final static HandlerThread cacheThread = new HandlerThread("BitmapCompressThread");
    private static final Handler cacheHandler;
    static {
        // The thread has to be started before getLooper is called, because getLooper returns null
        // for a thread that is not alive. The static block keeps that order.
        cacheThread.start();
        cacheHandler = new Handler(cacheThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // msg.obj has to hold a String path for both cases, and any other what value is
                // ignored.
                case 1:
                    convertTempFile((String)msg.obj);
                    break;
                case 2:
                    cleanOrphanFiles((String)msg.obj);
                    break;
                default:
                    break;
                }
            }
            
        };
    }
    
    private static void cleanOrphanFiles(String notePath) {
        NoteUtils.cleanOrphanFiles(notePath, ParseUtils.loadNote(notePath));
    }
    
    private static void convertTempFile(String fileName) {
        // Only paths ending in .tempcache are handled, so null, empty or other names do nothing.
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".tempcache")) {
            File fileObj = new File(fileName);
            if (fileObj.exists()) {
                // For example, /n/a.png.tempcache gives /n/a.png.temppng for the write and
                // /n/a.png for the final file.
                File tempPNGFile = new File(fileName.substring(0, fileName.lastIndexOf(".tempcache")) + ".temppng");
                File pngFile = new File(fileName.substring(0, fileName.lastIndexOf(".tempcache")));
                // Stale files at both names are removed before a new PNG is written.
                if (tempPNGFile.exists()) {
                    tempPNGFile.delete();
                }
                if (pngFile.exists()) {
                    pngFile.delete();
                }
                // If the dump can't be decoded, the work stops here with the old PNG already
                // deleted and the temp file kept.
                Bitmap b = loadTempBitmap(fileName);
                if (b != null) {
                    FileOutputStream saver = null;
                    try {
                        saver = new FileOutputStream(tempPNGFile);
                        // PNG is lossless, so compress ignores the quality argument 0. A false
                        // return leaves the temp file and whatever .temppng was written in place.
                        if (!b.compress(Bitmap.CompressFormat.PNG, 0, saver)) {
                            return;
                        }
                        // Pixel memory is freed as soon as the PNG is written, and the finally
                        // block also recycles on every path, including the early returns.
                        b.recycle();
                        
                        // Writing to .temppng and then renaming means the final PNG name appears
                        // only once the file is complete. A failed rename keeps the temp file and
                        // sets no alias.
                        if (!tempPNGFile.renameTo(pngFile)) {
                            return;
                        }
                        
                        // Each cache key is the absolute path, the modification time and the
                        // length joined as text, for example /n/a.png.tempcache + 5000 + 20012.
                        // The alias has to be set before the temp file is deleted, because a
                        // deleted file reports 0 for both time and length.
                        NotesApplication.getInstance().getImageCache().setAlias(fileObj.getAbsolutePath() + fileObj.lastModified() +fileObj.length(), pngFile.getAbsolutePath() + pngFile.lastModified() +pngFile.length());
                        fileObj.delete();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (b != null) {
                            b.recycle();
                        }
                        
                        if (saver != null) {
                            try {
                                saver.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }            
        }
    }
    
    // A temp cache file holds width, height and config ordinal as ints, followed by the raw pixels.
    public static Bitmap loadTempBitmap(String fileName) {
        // Stays null for a wrong name, a missing file, a read error or a pixel size mismatch.
        Bitmap result = null;
        if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".tempcache")) {
            File file = new File(fileName);
            if (file.exists()) {
                FileInputStream finput = null;
                DataInputStream dis = null;
                try {
                    finput = new FileInputStream(file);
                    dis = new DataInputStream(finput);
                    int width = dis.readInt();
                    int height = dis.readInt();
                    int configOrd = dis.readInt();
                    Bitmap.Config configs[] = Bitmap.Config.values();
                    // Everything after the 12 header bytes is pixel data.
                    byte[] pixels = new byte[(int)file.length() - 4 * 3];
                    dis.readFully(pixels);
                    ByteBuffer buffer = ByteBuffer.wrap(pixels);
                    int bytesPerPixel = 0;
                    // Bytes per pixel is 1, 2 or 4. Any other config leaves it 0, which only matches
                    // an empty image.
                    switch (configs[configOrd]) {
                    case ALPHA_8:
                        bytesPerPixel = 1;
                        break;
                    case ARGB_4444:
                    case RGB_565:
                        bytesPerPixel = 2;
                        break;
                    case ARGB_8888:
                        bytesPerPixel = 4;
                        break;
                    default:
                        break;
                    }
                    
                    // The bitmap is built only when the byte count matches exactly. For example,
                    // 100 x 50 in ARGB_8888 needs 4 * 5000 = 20000 bytes, which is a 20012-byte
                    // file.
                    if (buffer.remaining() == bytesPerPixel * (width * height)) {
                        result = Bitmap.createBitmap(width, height, configs[configOrd]);
                        result.copyPixelsFromBuffer(buffer);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Both streams are closed in finally, so this runs after success and after
                    // each caught error.
                    if (dis != null) {
                        try {
                            dis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    if (finput != null) {
                        try {
                            finput.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    public static Bitmap loadBitmap(String fileName) {
        Bitmap result = null;
        // A null or empty name returns null without touching the cache.
        if (TextUtils.isEmpty(fileName)) {
            return result;
        } else {
            File file = new File(fileName);
            // If the PNG isn't on disk yet, the lookup falls back to the key of its .tempcache
            // file, which is the name convertTempFile works from.
            if (file.exists()) {
                result = NotesApplication.getInstance().getImageCache().get(fileName);
            } else {
                result = NotesApplication.getInstance().getImageCache().get(fileName + ".tempcache");
            }
        }
        
        return result;
    }
}
