package com.melrolia.note.cache;

import android.graphics.Bitmap;

/**
 * Cache of bitmaps by string key. Scaled entries also take a sample size, separate from plain get and
 * put.
 */
public interface BitmapCache {

    public Bitmap getScaled(String key, int sampleSize);
    public void putScaled(String key, int sampleSize, Bitmap bitmap);

    public void setAlias(String key, String alias);
    public Bitmap get(String key);
    public void put(String key, Bitmap value);

    public void putIfAbsent(String key, Bitmap value);

}
