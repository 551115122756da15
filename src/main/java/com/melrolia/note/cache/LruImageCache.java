package com.melrolia.note.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * BitmapCache on an LruCache weighed in bytes. As in MemoryCache, a file path key is stored as
 * path + last-modified time + length (+ width for scaled entries), so a rewritten file misses.
 */
public class LruImageCache implements BitmapCache {

    private final LruCache<String, Bitmap> cache;

    public LruImageCache(int maxBytes) {
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Null for a null path or a missing file.
     */
    private static String fileKey(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return path + file.lastModified() + file.length();
    }

    @Override
    public Bitmap getScaled(String key, int width) {
        String k = fileKey(key);
        return k == null ? null : cache.get(k + width);
    }

    @Override
    public void putScaled(String key, int width, Bitmap bitmap) {
        String k = fileKey(key);
        if (k != null && bitmap != null) {
            cache.put(k + width, bitmap);
        }
    }

    /**
     * Both keys are used as given (already composite); the entry moves from key to alias.
     */
    @Override
    public void setAlias(String key, String alias) {
        synchronized (cache) {
            Bitmap bitmap = cache.remove(key);
            if (bitmap != null) {
                cache.put(alias, bitmap);
            }
        }
    }

    @Override
    public Bitmap get(String key) {
        String k = fileKey(key);
        return k == null ? null : cache.get(k);
    }

    @Override
    public void put(String key, Bitmap value) {
        String k = fileKey(key);
        if (k != null && value != null) {
            cache.put(k, value);
        }
    }

    @Override
    public void putIfAbsent(String key, Bitmap value) {
        synchronized (cache) {
            if (get(key) == null) {
                put(key, value);
            }
        }
    }
}
