/*
 * Decodes note thumbnails off the calling thread and delivers them through a Handler. Decoded
 * bitmaps go into an LRU cache of about 2 MB that every instance shares. loadBitmap answers from
 * the cache when it can. Otherwise it decodes on a two-thread pool through ThumbnailLoader, posts
 * the result, then caches it. evictBitmap drops one entry so the next load decodes again, and
 * shutdown stops the pool, which the next load recreates.
 */
package com.melrolia.note.note3.store;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import com.melrolia.note.ThumbnailLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapLoader
{
    private ExecutorService executor;

    /**
     * Static, so all loaders share one cache keyed by file name. The limit is counted in bytes
     * through sizeOf, so 2 MB is 2,097,152 bytes.
     */
    private static LruCache<String, Bitmap> cache;

    public interface Callback
    {
        void onBitmapLoaded(Bitmap bitmap, String fileName);
    }

    private static void initCache()
    {
        if (cache == null)
        {
            cache = new LruCache<String, Bitmap>(1024 * 1024 * 2)
            {
                @Override
                protected int sizeOf(String k, Bitmap b)
                {
                    return bitmapSize(k, b);
                }

                protected int bitmapSize(String key, Bitmap bitmap)
                {
                    // Bytes per row times height. For example, a 100 by 100 ARGB_8888 bitmap
                    // counts 400 × 100 = 40,000 bytes, so about 52 such thumbnails fit.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
    }

    public BitmapLoader()
    {
        BitmapLoader.initCache();
    }

    private ExecutorService getExecutor()
    {
        // Created lazily, so a loader that only gets cache hits starts no threads. After shutdown,
        // the next miss builds a fresh pool.
        if (executor == null)
        {
            synchronized (ExecutorService.class)
            {
                if (executor == null)
                {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }

        return executor;
    }

    private void cacheBitmap(String fileName, Bitmap bitmap)
    {
        // Keeps the first bitmap stored under a name, so a later decode of the same name does not
        // replace it.
        Bitmap cached = getCachedBitmap(fileName);
        if ( cached == null && bitmap != null)
        {
            cache.put(fileName, bitmap);
        }
    }

    public void evictBitmap(String fileName)
    {
        if (!TextUtils.isEmpty(fileName) && cache != null)
        {
            Object obj = cache.get(fileName);
            if (obj != null)
            {
                cache.remove(fileName);
            }
        }

    }

    private Bitmap getCachedBitmap(String fileName)
    {
        return cache.get(fileName);
    }

    public void loadBitmap(final String fileName, final String title, final Callback callback)
    {
        // A null or empty name is answered at once, on the caller's thread, with a null bitmap.
        if (TextUtils.isEmpty(fileName))
        {
            callback.onBitmapLoaded(null, null);
            return;
        }
        
        // new Handler() binds to the calling thread's Looper, so loadBitmap must be called on a
        // thread that has one, and callbacks run on that thread.
        final Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // Both delivery paths pass null as the file name, so callers have to match results
                // to their own requests.
                callback.onBitmapLoaded((Bitmap) msg.obj, null);
            }
        };

        Bitmap cachedBitmap = getCachedBitmap(fileName);
        if (cachedBitmap != null)
        {
            // A cache hit is also posted through the Handler, so the callback arrives after
            // loadBitmap returns, never inside it.
            final Message message = handler.obtainMessage();
            message.obj = cachedBitmap;
            handler.sendMessage(message);
        }
        else
        {
            getExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Bitmap bitmap = decodeBitmap(fileName, title);
                    Message message = handler.obtainMessage();
                    message.obj = bitmap;
                    // The result is posted before it is cached. A null result from a failed decode
                    // is not cached, so that file is decoded again on each load.
                    handler.sendMessage(message);
                    
                    if ( bitmap != null )
                    {
                        cacheBitmap(fileName, bitmap);
                    }
                }
            });
        }
    }

    public synchronized void shutdown()
    {
        if (executor != null)
        {
            // Interrupts running decodes and drops queued ones. Clearing the field lets
            // getExecutor create a new pool.
            executor.shutdownNow();
            executor = null;
        }
    }

    private Bitmap decodeBitmap(String fileName, String title)
    {
        ThumbnailLoader loader = new ThumbnailLoader();
        return loader.loadThumbnail(fileName, title);
    }

}
