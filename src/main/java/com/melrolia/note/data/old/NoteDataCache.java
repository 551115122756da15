/*
 * Stores page bitmaps as raw pixel dumps in .tempcache files, converts them to PNG files on a
 * background thread, and reads them back through an in-memory cache held by the application
 * object. A write stores the raw dump and registers the bitmap in memory. compress later turns
 * that dump into a PNG at the same path without the suffix, then deletes the dump. Readers try
 * memory first, then the PNG, then the dump, so a page stays readable before, during and after
 * conversion.
 */
package com.melrolia.note.data.old;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.utility.LogTool;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NoteDataCache {
	private static final String TAG = "NoteDataCache";
	private static final int MSG_BITMAP_COMPRESS_START = 1;
	private static final int MSG_CLEAR_GARBAGE = 2;
	private static final int BITMAP_SAMPLE_SIZE = 4;
	/**
	 * A single worker thread, so compress and garbage-clearing requests run one at a time, in the
	 * order they were posted, off the caller's thread.
	 */
	private static final HandlerThread BitmapCompressThread = new HandlerThread("BitmapCompressThread");
	private static final Handler handler;
	static {
		BitmapCompressThread.start();
		handler = new Handler(BitmapCompressThread.getLooper()){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case MSG_BITMAP_COMPRESS_START:
					compressBitmap2PNG((String)msg.obj);
					break;
				case MSG_CLEAR_GARBAGE:
					clearGarbage((String)msg.obj);
					break;
				default:
					break;
				}
			};
		};
	}
	
	/**
	 * Queues conversion of a .tempcache file to PNG and returns at once; the caller gets no report
	 * of the result.
	 */
	public static void compress(String path){
		Message msg = new Message();
		msg.what = MSG_BITMAP_COMPRESS_START;
		msg.obj = path;
		handler.sendMessage(msg);
	}
	
	/**
	 * Queues garbage clearing on the same worker, so it runs after any compress requests already
	 * queued.
	 */
	public static void clearNoteGarbage(String path){
		Message msg = new Message();
		msg.what = MSG_CLEAR_GARBAGE;
		msg.obj = path;
		handler.sendMessage(msg);
	}
	
	/**
	 * Runs on the worker thread, so the index parsing and file work never block the caller.
	 */
	private static void clearGarbage(String path){
		IndexObject index = ParseUtils.parseIndex(path);
		NoteUtils.clearNoteGarbage(path, index);
	}
	
	/**
	 * For a/page.png.tempcache this writes a/page.png.temppng, renames it to a/page.png, then
	 * deletes the dump. Writing under a temporary name first means the final path never holds a
	 * half-written PNG. Leftover temp or final files are deleted first so the rename does not
	 * collide.
	 */
	private static void compressBitmap2PNG(String pageContentAbsPath){
		LogTool.logD(TAG, "compressBitmap2PNG ->["+pageContentAbsPath+"]");
		if(TextUtils.isEmpty(pageContentAbsPath) || !pageContentAbsPath.endsWith(".tempcache")){
			LogTool.logE(TAG, "wrong parameter");
			return;
		}
		File cacheFile  = new File(pageContentAbsPath);
		if(!cacheFile.exists()){
			LogTool.logE(TAG, "cache file not exist");
			return;
		}
		File tmpPngFile = new File(pageContentAbsPath.substring(0, pageContentAbsPath.lastIndexOf(".tempcache"))+".temppng");
		File newPngFile = new File(pageContentAbsPath.substring(0, pageContentAbsPath.lastIndexOf(".tempcache")));
		if(tmpPngFile.exists()){
			tmpPngFile.delete();
		}
		if(newPngFile.exists()){
			newPngFile.delete();
		}
		 Bitmap bitmap = readBitmapFromCacheData(pageContentAbsPath);
		if(bitmap == null){
			return;
		}
		boolean isSuccess = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(tmpPngFile);
			// On failure the early return leaves the dump in place, and the finally block recycles
			// the bitmap.
			if(!bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)){
				LogTool.logE(TAG, "compress to png failed");
				return;
			}
			bitmap.recycle();
			if(!tmpPngFile.renameTo(newPngFile)){
				LogTool.logE(TAG, "rename png failed");
				return;
			}
			// Keys here join absolute path, modification time and length. The entry must move
			// after the rename, when the PNG's time and length are final, and before the dump is
			// deleted, while its values can still be read.
			NotesApplication.getInstance().replaceKeyInMemCache((cacheFile.getAbsolutePath()+cacheFile.lastModified()+cacheFile.length()), (newPngFile.getAbsolutePath()+newPngFile.lastModified()+newPngFile.length()));
			cacheFile.delete();
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			LogTool.logE(TAG, "FileNotFoundException["+e.getMessage()+"]");
		}finally{
			// Covers every exit before success, including the early returns inside the try block.
			if(!isSuccess && bitmap !=null){
				bitmap.recycle();
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
		
	}
	
	/**
	 * Copies the pixels in the bitmap's own config layout, getByteCount bytes in all, for example
	 * 4 per pixel for ARGB_8888. allocate gives an array-backed buffer, so the array is the whole
	 * pixel dump.
	 */
	private static byte[] Bitmap2Bytes(Bitmap bm) {
		byte[] data = null;
    	if(bm!=null){
    		int size = bm.getByteCount();
            ByteBuffer dst = ByteBuffer.allocate(size);
            bm.copyPixelsToBuffer(dst);
            if(dst.hasArray()){
            	data = dst.array();
            }
    	}
        return data;
    }
	
	/**
	 * Reads a dump written by writeBitmap2CacheData: three big-endian ints (width, height, config
	 * ordinal), then raw pixels. Returns null for a path without the .tempcache suffix, a missing
	 * file, an IOException or a size mismatch.
	 */
	public static Bitmap readBitmapFromCacheData(String pageContentAbsPath){
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(pageContentAbsPath) && pageContentAbsPath.endsWith(".tempcache")){
			File cacheFile  = new File(pageContentAbsPath);
			if(!cacheFile.exists()){
				return null;
			}
			FileInputStream fis = null;
			DataInputStream dis = null;
			try {
				fis = new FileInputStream(cacheFile);
				dis = new DataInputStream(fis);
				int width = dis.readInt();
				int height = dis.readInt();
				// The ordinal indexes Bitmap.Config.values(), so a dump reads back correctly only
				// while that enum order matches the writer's; an out-of-range value throws
				// ArrayIndexOutOfBoundsException, which is not caught here.
				Bitmap.Config config = Bitmap.Config.values()[dis.readInt()];
				
				// The 12 bytes subtracted are the three header ints; the rest is pixel data.
				byte[] data = new byte[(int)cacheFile.length()-12];
				dis.readFully(data);
				ByteBuffer buffer = ByteBuffer.wrap(data);
				int perPixelWidth = 0;
				switch (config) {
				case ALPHA_8:
					perPixelWidth = 1;
					break;
				case RGB_565:
					perPixelWidth = 2;
					break;
				case ARGB_4444:
					perPixelWidth = 2;
					break;
				case ARGB_8888:
					perPixelWidth = 4;
					break;
				default:
					break;
				}
				// Example: a 100 x 50 ARGB_8888 dump must hold 100*50*4 = 20000 pixel bytes, a
				// 20012-byte file. A config not listed leaves the per-pixel width at 0, so any
				// non-empty data is rejected.
				if(buffer.remaining() !=  width * height * perPixelWidth){
					LogTool.logE(TAG, "CacheData broken when read");
					return null;
				}
				bitmap = Bitmap.createBitmap(width, height, config);
				bitmap.copyPixelsFromBuffer(buffer);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch(IOException e) {
				e.printStackTrace();
			}finally{
				if(dis!=null){
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * Deletes any existing file, writes the header and pixel dump, then registers the bitmap in
	 * memory. Returns true only when the pixels were copied and written without an IOException. If
	 * the file's directory name ends in Thumbnails, the passed bitmap is recycled during
	 * registration and must not be used afterwards.
	 */
	@SuppressWarnings("resource")
	public static boolean writeBitmap2CacheData(Bitmap bitmap,String pageContentAbsPath){
		boolean isSuccess = false;
		if(bitmap != null && !TextUtils.isEmpty(pageContentAbsPath)){
			File cacheFile  = new File(pageContentAbsPath);
			if(cacheFile.exists()){
				cacheFile.delete();
			}
			FileOutputStream fos = null;
			DataOutputStream dos = null;
			try {
				fos = new FileOutputStream(cacheFile);
				dos = new DataOutputStream(fos);
				byte[] bitmapByte = Bitmap2Bytes(bitmap);
				if(bitmapByte!=null){
					// Layout: width, height, config ordinal, then the raw pixel bytes
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					dos.writeInt(width);
					dos.writeInt(height);
					dos.writeInt(bitmap.getConfig().ordinal());
					dos.write(bitmapByte);
					// Called while the stream is still open; the file already exists by then, so
					// the memory key is the path itself.
					putBitmap2MemCache(pageContentAbsPath, bitmap,true);
					isSuccess = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(dos!=null){
					try {
						dos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * Keys the entry by the path if that file exists, otherwise by the path plus .tempcache, the
	 * same rule getBitmapFromMemCache uses for lookup. With isLimitSize, a bitmap under a
	 * Thumbnails directory is shrunk to a quarter of each side (800 x 600 becomes 200 x 150), and
	 * the original is recycled.
	 */
	private static void putBitmap2MemCache(String pageContentAbsPath,Bitmap bitmap,boolean isLimitSize){
		if(!TextUtils.isEmpty(pageContentAbsPath) && bitmap!=null){
			Bitmap cacheBitmap = bitmap;
			if(isLimitSize){
				File file = new File(pageContentAbsPath);
				if(file.getParent().endsWith("Thumbnails")){
					cacheBitmap = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth()/BITMAP_SAMPLE_SIZE, bitmap.getHeight()/BITMAP_SAMPLE_SIZE);
					bitmap.recycle();
				}
			}
			File file = new File(pageContentAbsPath);
			if(file.exists()){
				NotesApplication.getInstance().AddBitmapToMemCache(pageContentAbsPath, cacheBitmap);
			}else{
				NotesApplication.getInstance().AddBitmapToMemCache(pageContentAbsPath+".tempcache", cacheBitmap);
			}
		}
	}
	
	/**
	 * Chooses the key by the same file-exists rule as putBitmap2MemCache. A lookup before
	 * conversion finds the dump's entry, and one after finds the PNG's.
	 */
	public static Bitmap getBitmapFromMemCache(String pageContentAbsPath){
		if(TextUtils.isEmpty(pageContentAbsPath)){
			return null;
		}
		Bitmap bitmap = null;
		
		File file = new File(pageContentAbsPath);
		if(file.exists()){
			bitmap = NotesApplication.getInstance().getBitmapFromMemCache(pageContentAbsPath);
		}else{
			bitmap = NotesApplication.getInstance().getBitmapFromMemCache(pageContentAbsPath+".tempcache");
		}
		return bitmap;
	}
	
	/**
	 * Tries memory, then the PNG at the path, then the .tempcache dump, and caches what it found;
	 * a null result is not cached. Under a Thumbnails directory the PNG is decoded at a quarter of
	 * each side.
	 */
	public static Bitmap getBitmapFromPath(String pageContentAbsPath){
		Bitmap retBitmap = getBitmapFromMemCache(pageContentAbsPath);
		if (retBitmap == null){
			if(TextUtils.isEmpty(pageContentAbsPath)){
				return null;
			}
			File file = new File(pageContentAbsPath);
			if(file.exists()){
				LogTool.logD(TAG, "Decode from path");
				BitmapFactory.Options options = new BitmapFactory.Options();
				if(file.getParent().endsWith("Thumbnails")){
					options.inSampleSize = BITMAP_SAMPLE_SIZE;
				}else{
					options.inSampleSize = 1;
				}
				retBitmap = BitmapFactory.decodeFile(pageContentAbsPath, options);
			}else{
				File cacheFile  = new File(pageContentAbsPath+".tempcache");
				if(cacheFile.exists()){
					LogTool.logD(TAG, "Decode from datacache");
					retBitmap = readBitmapFromCacheData(pageContentAbsPath+".tempcache");
				}
				// The worker may rename the dump to the PNG and delete the dump between the first
				// exists check and the dump read, so the PNG is checked again.
				if(retBitmap == null && file.exists()){
					LogTool.logD(TAG, "Decode from path again");
					BitmapFactory.Options options = new BitmapFactory.Options();
					if(file.getParent().endsWith("Thumbnails")){
						options.inSampleSize = BITMAP_SAMPLE_SIZE;
					}else{
						options.inSampleSize = 1;
					}
					retBitmap = BitmapFactory.decodeFile(pageContentAbsPath, options);
				}
			}
			
			// isLimitSize is false: a PNG decode has already applied the Thumbnails sampling, and
			// a bitmap read from a dump is stored at full size.
			putBitmap2MemCache(pageContentAbsPath,retBitmap,false);
		}
		
		return retBitmap;
	}
	
	/**
	 * Full-resolution variant: decodes the PNG without sampling, falls back to the dump, and never
	 * reads or fills the memory cache.
	 */
	public static Bitmap getOrgBitmapFromPath(String pageContentAbsPath){
		Bitmap retBitmap = null;
		if(TextUtils.isEmpty(pageContentAbsPath)){
			return null;
		}
		File file = new File(pageContentAbsPath);
		if(file.exists()){
			retBitmap = BitmapFactory.decodeFile(pageContentAbsPath);
		}else{
			File cacheFile  = new File(pageContentAbsPath+".tempcache");
			if(cacheFile.exists()){
				LogTool.logD(TAG, "Decode from datacache");
				retBitmap = readBitmapFromCacheData(pageContentAbsPath+".tempcache");
			}
			if(retBitmap == null && file.exists()){
				LogTool.logD(TAG, "Decode from path again");
				retBitmap = BitmapFactory.decodeFile(pageContentAbsPath);
			}
		}
		return retBitmap;
	}
	
}
